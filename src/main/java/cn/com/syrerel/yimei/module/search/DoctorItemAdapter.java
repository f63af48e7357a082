/*
 * Lists the doctors found by a search. Rows are capped at FIRST_ROWS unless showAll is set. Each
 * recycled row is filled with the doctor's photo, name, job and hospital, and gets a click that
 * opens DoctorDetailActivity with the doctor's id.
 */
package cn.com.syrerel.yimei.module.search;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.common.util.IntentUtils;

import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.model.SearchResult;
import cn.com.syrerel.yimei.module.base.AbsBaseMulitiImgAdapter;
import cn.com.syrerel.yimei.module.discount.DoctorDetailActivity;

/**
 * Doctors found by a search. The results page shows the first four, the "more" page all of
 * them. A row opens the doctor's home page.
 */
public class DoctorItemAdapter extends AbsBaseMulitiImgAdapter<SearchResult.DoctorEntity.DataEntity> {

    private static final int FIRST_ROWS = 4;
    /**
     * Fixed at construction; the same adapter class serves both the capped list and the full list.
     */
    private final boolean showAll;

    public DoctorItemAdapter(Context context, boolean showAll) {
        super(context);
        this.showAll = showAll;
    }

    @Override
    public int getCount() {
        // With 9 results and showAll false, this gives min(4, 9) = 4; with 2 results it gives 2;
        // with showAll true it gives all 9.
        return showAll ? data.size() : Math.min(FIRST_ROWS, data.size());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_doctor_item, parent, false);
        }
        // final so that the click listener below keeps this row's doctor.
        final SearchResult.DoctorEntity.DataEntity doctor = data.get(position);
        imageLoader.displayImage(doctor.getImageUrl(), (ImageView) convertView.findViewById(R.id.img_doctor), displayImageOptions);
        ((TextView) convertView.findViewById(R.id.txt_name)).setText(doctor.getName());
        ((TextView) convertView.findViewById(R.id.txt_job)).setText(doctor.getJob());
        ((TextView) convertView.findViewById(R.id.txt_hospital)).setText(doctor.getHospital());
        // A new listener replaces the one a recycled row had, so a tap always opens the doctor the
        // row shows now.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("doctorID", doctor.getDoctorID());
                // The cast requires that the adapter was built with an Activity as its context.
                IntentUtils.startActivity((Activity) context, DoctorDetailActivity.class, bundle);
            }
        });
        return convertView;
    }
}

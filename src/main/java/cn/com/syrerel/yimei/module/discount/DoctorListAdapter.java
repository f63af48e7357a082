/*
 * Binds a list of DoctorList items to rows showing each doctor's photo, name and job. The owning
 * activity passes in the list with setDoctorListses and then calls notifyDataSetChanged. Tapping a
 * row opens DoctorDetailActivity with that doctor's ID.
 */
package cn.com.syrerel.yimei.module.discount;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.model.DoctorList;

import com.android.common.util.IntentUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 医生列表适配器
 */
public class DoctorListAdapter extends BaseAdapter {

    private Activity context;
    private DisplayImageOptions displayImageOptions;
    /**
     * Stays null until setDoctorListses is called; the adapter holds the caller's list rather than
     * copying it.
     */
    private ArrayList<DoctorList> doctorListses;
    public DoctorListAdapter(Activity context, DisplayImageOptions displayImageOptions) {
        this.context = context;
        this.displayImageOptions = displayImageOptions;
    }

    public void setDoctorListses(ArrayList<DoctorList> doctorListses) {
        this.doctorListses = doctorListses;
    }

    @Override
    public int getCount() {
        // Reports no rows while no list has been set.
        return doctorListses==null?0:doctorListses.size();
    }

    @Override
    public Object getItem(int position) {
        return doctorListses==null||doctorListses.get(position)==null?null:doctorListses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_doctorlist_item, null);
            holder.img=(ImageView) convertView.findViewById(R.id.doctorlist_item_img);
            holder.name=(TextView) convertView.findViewById(R.id.doctorlist_item_name);
            holder.job=(TextView) convertView.findViewById(R.id.doctorlist_item_job);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final DoctorList doctorList=doctorListses.get(position);
        ImageLoader.getInstance().displayImage(doctorList.getImageUrl(), holder.img, displayImageOptions);
        holder.name.setText(doctorList.getName());
        holder.job.setText(doctorList.getJob());
        // The listener is set again on every bind, so a recycled row opens the doctor it now shows
        // rather than the one it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                Bundle bundle=new Bundle();
                // DoctorDetailActivity reads this doctorID key when it starts.
                bundle.putInt("doctorID", doctorList.getDoctorID());
                IntentUtils.startActivity(context, DoctorDetailActivity.class, bundle);
            }
        });
        
        return convertView;
    }
    /**
     * Caches the three child views so findViewById runs only when a row is first inflated.
     */
    private class ViewHolder {
        private ImageView img;
        private TextView name,job;
    }

}

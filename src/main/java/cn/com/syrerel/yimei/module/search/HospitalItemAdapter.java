/*
 * Binds hospital search results to list rows that show an image, a name and a department, and
 * tapping a row opens DetailActivity as that hospital's page. Rows are recycled through a
 * ViewHolder stored in the row's tag. Entries of type 2 or type 3 get an icon appended after the
 * name as an image span, while other types show the plain name.
 */
package cn.com.syrerel.yimei.module.search;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.model.SearchResult;
import cn.com.syrerel.yimei.module.base.AbsBaseMulitiImgAdapter;
import cn.com.syrerel.yimei.module.discount.DetailActivity;
import cn.com.syrerel.yimei.utils.TextUtils;

import com.android.common.util.DisplayUtils;
import com.android.common.util.IntentUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HospitalItemAdapter extends AbsBaseMulitiImgAdapter<SearchResult.HospitalEntity.DataEntity> {
    private Map<Integer, HashMap<String, Boolean>> urlMap = new HashMap<Integer, HashMap<String, Boolean>>();
    /**
     * The one-argument constructor is the one FindResultActivity uses. Rows are then supplied
     * later through the base adapter's data.
     */
    public HospitalItemAdapter(Context context) {
        super(context);
    }

    public HospitalItemAdapter(Context context, List<SearchResult.HospitalEntity.DataEntity> hosList){
        super(context, hosList);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflates and caches the three child views only for a new row. A recycled row reuses the
        // holder it was given when it was first inflated.
        if (convertView==null){
            convertView = inflater.inflate(R.layout.adapter_hospital_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.img_hospital=(ImageView)convertView.findViewById(R.id.img_hospital);
            viewHolder.txt_title=(TextView)convertView.findViewById(R.id.txt_title);
            viewHolder.txt_department=(TextView)convertView.findViewById(R.id.txt_department);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // An empty image URL, name or department clears the matching view, so a recycled row does
        // not keep what it showed for an earlier item.
        if (!TextUtils.isEmpty(data.get(position).getImageUrl())) {
            imageLoader.displayImage(data.get(position).getImageUrl(), viewHolder.img_hospital, displayImageOptions, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        } else {
            // Cancelling the pending load stops an earlier item's image from arriving in this
            // recycled row after it has been cleared.
            imageLoader.cancelDisplayTask(viewHolder.img_hospital);
            viewHolder.img_hospital.setImageDrawable(null);
        }
        if (!TextUtils.isEmpty(data.get(position).getName())) {
            ImageSpan imageSpan;
            if(data.get(position).getType()==2)
            {
                // Three spaces are appended, and the span runs from the name's length + 2 to the
                // end, so only the last space becomes the icon. For a 4-character name the text
                // has 7 characters and the icon replaces index 6, leaving two spaces as a gap.
                SpannableString span = new SpannableString(data.get(position).getName()+"   ");
                Drawable d = context.getResources().getDrawable(R.mipmap.syrerel_icon);
                // Both the top and bottom bounds are shifted down by 5 dp. This keeps the
                // drawable's minimum size while lowering it relative to the text baseline.
                d.setBounds(0, DisplayUtils.convertDIP2PX(context,5), d.getMinimumWidth(), d.getMinimumHeight()+DisplayUtils.convertDIP2PX(context,5));
                imageSpan = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
                span.setSpan(imageSpan, data.get(position).getName().length() + 2, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                viewHolder.txt_title.setText(span);
            }else if(data.get(position).getType()==3){//vip会员图标
                SpannableString span = new SpannableString(data.get(position).getName()+"   ");
                Drawable d = context.getResources().getDrawable(R.mipmap.vip_icon);
                d.setBounds(0, DisplayUtils.convertDIP2PX(context,5), d.getMinimumWidth(), d.getMinimumHeight()+DisplayUtils.convertDIP2PX(context,5));
                imageSpan = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
                span.setSpan(imageSpan, data.get(position).getName().length() + 2, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                viewHolder.txt_title.setText(span);
            }else{
                viewHolder.txt_title.setText(data.get(position).getName());
            }
        } else {
            viewHolder.txt_title.setText("");
        }
        if (!TextUtils.isEmpty(data.get(position).getDepartment())) {
            viewHolder.txt_department.setText(data.get(position).getDepartment());
        } else {
            viewHolder.txt_department.setText("");
        }
        // A new listener is set on every bind so that a recycled row opens the hospital at its
        // current position. The cast requires the adapter's context to be an Activity. The bundle
        // carries hospitalID as businessID, along with type 3 and counttype 970.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putInt("businessID", data.get(position).getHospitalID());
                bundle.putInt("type", 3);
                bundle.putString("title", "医院主页");
                bundle.putInt("counttype", 970);
                IntentUtils.startActivity((Activity) context, DetailActivity.class, bundle);
            }
        });
        return convertView;
    }
    private class ViewHolder {
        ImageView img_hospital;
        TextView txt_title;
        TextView txt_department;
    }
}

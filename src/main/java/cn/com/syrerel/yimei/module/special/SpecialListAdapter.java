/*
 * Turns a list of special entries into rows showing an image, discount, title, city and buyer
 * count, and opens a detail screen filled with the row's fields when a row is tapped. The list
 * arrives by reference through setSpecialListses, so changes the caller makes later appear after
 * notifyDataSetChanged.
 */
package cn.com.syrerel.yimei.module.special;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.config.Env;
import cn.com.syrerel.yimei.model.SpecialLists;
import cn.com.syrerel.yimei.module.base.AbsBaseMulitiImgAdapter;
import cn.com.syrerel.yimei.utils.ImageLoaderOptionUtils;

import com.android.common.util.DisplayUtils;
import com.android.common.util.IntentUtils;

import java.util.ArrayList;

public class SpecialListAdapter extends AbsBaseMulitiImgAdapter {
    private ArrayList<SpecialLists> specialListses;
    /**
     * The screen width is read once, when the adapter is created, and is used as the image width
     * in every row.
     */
    private int weight = Env.screenWidth;
    /**
     * Holds 5dp converted to pixels, used for the image margins.
     */
    private int dip_5;
    public SpecialListAdapter(Activity context) {
        super(context);
        dip_5 = DisplayUtils.convertDIP2PX(context, 5);
        ImageLoaderOptionUtils.BuildParams buildParams = new ImageLoaderOptionUtils.BuildParams();
        // The same placeholder drawable is shown while an image loads and when it fails.
        buildParams.setLoadingImg(R.mipmap.default_640x298);
        buildParams.setFailImg(R.mipmap.default_640x298);
        setImageLoaderParams(buildParams);
    }

    public void setSpecialListses(ArrayList<SpecialLists> specialListses) {
        this.specialListses = specialListses;
    }

    @Override
    public int getCount() {
        // A list that was never set counts as empty, so the list view shows no rows.
        return specialListses == null ? 0 : specialListses.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null when no list is set or the slot holds null; a position outside the list
        // still throws from ArrayList.get.
        if (specialListses != null && specialListses.get(position) != null) {
            return specialListses.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        final SpecialListViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.special_layout_item,
                    null);
            holder = new SpecialListViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (SpecialListViewHolder) convertView.getTag();
        }

        final SpecialLists specialLists = specialListses.get(position);
        holder.discount.setText(specialLists.getDiscount());
        holder.title.setText(specialLists.getTitle());
        holder.city.setText(specialLists.getCity());
        // The buyer count is placed between a fixed prefix and suffix.
        holder.buyTotal.setText("共" + specialLists.getBuyTotal() + "人已抢购");
        RelativeLayout.LayoutParams ps;
            // The image height is 0.465 of the width; for example, 1080 px wide gives 502 px after
            // truncating 502.2.
            int high = (int) (weight * 0.465);
            ps = new RelativeLayout.LayoutParams(weight, high);
        // Sets a 5dp margin on the left, top and right, and none at the bottom.
        ps.setMargins(dip_5, dip_5,dip_5,0);
        holder.image.setLayoutParams(ps);
        imageLoader.displayImage(specialLists.getImageUrl(), holder.image,
                displayImageOptions);
        // A new listener is set on every bind so that a recycled row opens the item it now shows,
        // not the one it was first created for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("bar_title", "专场详情");
                bundle.putString("imgUrl", specialLists.getImageUrl());
                bundle.putString("title", specialLists.getTitle());
                bundle.putString("city", specialLists.getCity());
                // Every extra goes in as a string, so the buyer count is converted here.
                bundle.putString("buyTotal", String.valueOf(specialLists.getBuyTotal()));
                bundle.putString("specialId", specialLists.getSpecialID());
                bundle.putString("discount", specialLists.getDiscount());
                IntentUtils.startActivity((Activity) context, SpecialDetailActivity.class, bundle);
            }
        });
        return convertView;
    }
}

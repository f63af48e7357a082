/*
 * Holds the five child views of one special-list row, looked up once when the row is inflated so
 * the adapter can rebind them without searching the layout again.
 */
package cn.com.syrerel.yimei.module.special;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.syrerel.yimei.R;

public class SpecialListViewHolder {
    public ImageView image;
    public TextView discount;
    public TextView title;
    public TextView city;
    public TextView buyTotal;
    public SpecialListViewHolder(View convertView) {
        image = (ImageView) convertView.findViewById(R.id.special_list_image);
        discount = (TextView) convertView.findViewById(R.id.special_list_discount);
        title = (TextView) convertView.findViewById(R.id.special_list_title);
        city = (TextView) convertView.findViewById(R.id.special_list_city);
        buyTotal = (TextView) convertView.findViewById(R.id.special_list_buyTotal);
    }
}

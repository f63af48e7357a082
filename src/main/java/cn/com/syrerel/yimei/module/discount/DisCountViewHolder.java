/*
 * Caches the child views of a list row that shows two discount entries, so a caller can fill both
 * halves without repeated lookups; every field ending in 1 belongs to the first half and every
 * field ending in 2 to the second.
 */
package cn.com.syrerel.yimei.module.discount;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.syrerel.yimei.R;

public class DisCountViewHolder {

    /**
     * Containers of the two entries; each other field is found inside one of them.
     */
    public View view1, view2;

    public ImageView image1, typeImg1, state1;
    public TextView title1, businessName1, price1, buyTotal1, typeName1;

    public ImageView image2, typeImg2, state2;
    public TextView title2, businessName2, price2, buyTotal2, typeName2;

    /**
     * Both halves reuse the same child ids, so each lookup runs on its own container rather than
     * on convertView, which would keep finding the same matching view for both halves.
     */
    public DisCountViewHolder(View convertView) {

        view1 = convertView.findViewById(R.id.discount_item_one);
        image1 = (ImageView) view1.findViewById(R.id.discount_item_image);
        typeImg1 = (ImageView) view1.findViewById(R.id.discount_item__type_image);
        title1 = (TextView) view1.findViewById(R.id.discount_item_title);
        businessName1 = (TextView) view1.findViewById(R.id.discount_item_businessName);
        price1 = (TextView) view1.findViewById(R.id.discount_item_price_integer);
        buyTotal1 = (TextView) view1.findViewById(R.id.discount_item_buyTotal);
        typeName1 = (TextView) view1.findViewById(R.id.discount_item__type_text);

        view2 = convertView.findViewById(R.id.discount_item_two);
        image2 = (ImageView) view2.findViewById(R.id.discount_item_image);
        typeImg2 = (ImageView) view2.findViewById(R.id.discount_item__type_image);
        title2 = (TextView) view2.findViewById(R.id.discount_item_title);
        businessName2 = (TextView) view2.findViewById(R.id.discount_item_businessName);
        price2 = (TextView) view2.findViewById(R.id.discount_item_price_integer);
        buyTotal2 = (TextView) view2.findViewById(R.id.discount_item_buyTotal);
        typeName2 = (TextView) view2.findViewById(R.id.discount_item__type_text);

    }
}

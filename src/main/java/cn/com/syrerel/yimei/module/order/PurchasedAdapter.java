/*
 * Binds Discounts to rows of purchased_item, reusing recycled rows, and loads each picture through
 * the base class's imageLoader and displayImageOptions.
 */
package cn.com.syrerel.yimei.module.order;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.model.Discounts;
import cn.com.syrerel.yimei.module.base.AbsBaseMulitiImgAdapter;

/**
 * Deals that others bought along with this one: picture, title, hospital and price.
 */
public class PurchasedAdapter extends AbsBaseMulitiImgAdapter<Discounts> {

    public PurchasedAdapter(Context context, List<Discounts> discounts) {
        super(context, discounts);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already has the layout, so only a fresh row is inflated. Every field is
        // set again below, so no values from an earlier item remain.
        if (convertView == null) {
            // Inflated with parent but not attached, so the row takes the list's layout params.
            convertView = inflater.inflate(R.layout.purchased_item, parent, false);
        }
        // position indexes data directly, so the row order follows the list's order.
        Discounts discount = data.get(position);
        imageLoader.displayImage(discount.getImageUrl(), (ImageView) convertView.findViewById(R.id.iv_purchased), displayImageOptions);
        ((TextView) convertView.findViewById(R.id.tv_purchased_title)).setText(discount.getTitle());
        ((TextView) convertView.findViewById(R.id.tv_purchased_business)).setText(discount.getBusinessName());
        ((TextView) convertView.findViewById(R.id.tv_purchased_price)).setText("￥" + discount.getDiscountPrice());
        return convertView;
    }
}

/*
 * Binds a list of Discounts to rows of R.layout.special_detail_item. Each row shows a square
 * picture whose side is 2/7 of the screen width, the title, the business name, the sale price, the
 * struck-through original price, a purchase count and a corner badge chosen from the item's state
 * and stock. Callers supply the data with setDiscountses and the seckill flag through the
 * constructor or setIsSecKill, and getView reads both. Tapping a row opens DetailActivity with a
 * Bundle describing the item, and row pictures load through the base class's imageLoader.
 */
package cn.com.syrerel.yimei.module.discount;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.config.Env;
import cn.com.syrerel.yimei.model.Discounts;
import cn.com.syrerel.yimei.module.base.AbsBaseMulitiImgAdapter;

import com.android.common.util.IntentUtils;
import com.android.common.util.StringUtils;

import java.util.ArrayList;

public class DisCountAdapter extends AbsBaseMulitiImgAdapter {

    private ArrayList<Discounts> discountses;
    /**
     * Side length in pixels of the row picture: with a screen width of 1080 it is 1080 * 2 / 7 =
     * 308 in integer arithmetic, and the badge uses half of that.
     */
    private int weight;
    /**
     * Boxed Boolean that is unboxed into the Bundle at tap time, so it must not be null then.
     */
    private Boolean isSecKill = false; // 秒杀标识，传给详情页

    public DisCountAdapter(Activity context, Boolean isSecKill) {
        super(context);
        this.isSecKill = isSecKill;
        weight = Env.screenWidth * 2 / 7;
    }

    public void setIsSecKill(boolean isSecKill) {
        this.isSecKill = isSecKill;
    }

    public void setDiscountses(ArrayList<Discounts> discountses) {
        this.discountses = discountses;
    }

    @Override
    public int getCount() {
        // A null list shows as an empty adapter.
        return discountses != null ? discountses.size() : 0;
    }

    @Override
    public Discounts getItem(int position) {

        return (discountses != null && discountses.get(position) != null) ? discountses.get(position) : null;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Rows are recycled: a new row looks up its child views once and stores them in a
        // ViewHolder tag, and a reused row takes them back from that tag.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.special_detail_item, null);
            holder.img = (ImageView) convertView.findViewById(R.id.special_detail_item_img);

            holder.title = (TextView) convertView.findViewById(R.id.special_detail_item_title);

            holder.hosptail = (TextView) convertView.findViewById(R.id.special_detail_item_hosptail);

            holder.price = (TextView) convertView.findViewById(R.id.special_detail_item_price);

            holder.oldPrice = (TextView) convertView.findViewById(R.id.old_price);

            holder.buyTotal = (TextView) convertView.findViewById(R.id.special_detail_item_buyTotal);

            holder.typeImg = (ImageView) convertView.findViewById(R.id.discount_item__type_image);

            holder.typeName = (TextView) convertView.findViewById(R.id.discount_item_type_text);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Picture params are rebuilt on every bind, so recycled rows always get the
        // weight-by-weight size.
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(weight, weight);
        param.setMargins(0, 0, 0, 0);
        holder.img.setLayoutParams(param);

        String sTitle = discountses.get(position).getTitle();
        holder.title.setText(StringUtils.ToDBC(sTitle));

        if (discountses.get(position).getBusinessName() != null
                && !discountses.get(position).getBusinessName().equals("")) {
            holder.hosptail.setVisibility(View.VISIBLE);
            holder.hosptail.setText(discountses.get(position).getBusinessName());
        } else {
            // INVISIBLE keeps the line's space in the layout, unlike GONE.
            holder.hosptail.setVisibility(View.INVISIBLE);
        }

        if (discountses.get(position).getDiscountPrice() != null
                && !discountses.get(position).getDiscountPrice().equals("")) {
            holder.price.setText("￥" + discountses.get(position).getDiscountPrice());
        } else {
            holder.price.setText("");
        }
        if (discountses.get(position).getPrice() != null && !discountses.get(position).getPrice().equals("")) {
            holder.oldPrice.setText("￥" + discountses.get(position).getPrice());
            // setFlags replaces the paint's flags with strike-through plus anti-aliasing, so the
            // old price is drawn crossed out.
            holder.oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
        } else {
            holder.oldPrice.setText("");
        }

        int buyTotal = discountses.get(position).getBuyTotal();
        String typeName = discountses.get(position).getTypeName();
        // Counts above 999 are capped: 1200 reads "999+人已抢购", while 37 reads "37人已抢购".
        if (buyTotal > 999) {
            holder.buyTotal.setText("999+人已抢购");
        } else {
            holder.buyTotal.setText(discountses.get(position).getBuyTotal() + "人已抢购");
        }

        int state = discountses.get(position).getState();

        // The badge is a square half the picture's side, and the label is 4/5 as tall and shifted
        // left by a twentieth of weight; weight 308 gives a badge of 154 by 154, a label of 154 by
        // 123 and a -15 left margin.
        RelativeLayout.LayoutParams typeImgParam = new RelativeLayout.LayoutParams(weight / 2, weight / 2);
        typeImgParam.setMargins(-1, -1, 0, 0);
        RelativeLayout.LayoutParams typeNameParam = new RelativeLayout.LayoutParams(weight / 2, weight / 2 * 4 / 5);
        typeNameParam.setMargins(-weight / 20, 0, 0, 0);

        // In state 3, a sold-out label appears when no stock is left from a positive total, and an
        // ended label appears otherwise; both use the no-data badge background.
        if (state == 3) {
            int surplusTotal = discountses.get(position).getSurplusTotal(); // 剩余数量
            int total = discountses.get(position).getTotal(); // 总量

            if ((surplusTotal < 1) && total > 0) {
                holder.typeImg.setLayoutParams(typeImgParam);
                holder.typeName.setLayoutParams(typeNameParam);
                holder.typeName.setText("已售空");
                holder.typeImg.setVisibility(View.VISIBLE);
                holder.typeImg.setBackgroundResource(R.mipmap.bg_activity_type_nodata);
                holder.typeName.setVisibility(View.VISIBLE);
            } else {
                holder.typeImg.setLayoutParams(typeImgParam);
                holder.typeName.setLayoutParams(typeNameParam);
                holder.typeName.setText("已结束");
                holder.typeImg.setBackgroundResource(R.mipmap.bg_activity_type_nodata);
                holder.typeImg.setVisibility(View.VISIBLE);
                holder.typeName.setVisibility(View.VISIBLE);
            }
        } else if (state == 2) {
            // State 2 overwrites the purchase count set above and shows the type badge only when
            // typeName is non-empty; typeName must be non-null for these equals calls.
            holder.buyTotal.setText("即将开始");

            if (!typeName.equals("")) {
                holder.typeImg.setLayoutParams(typeImgParam);
                holder.typeName.setLayoutParams(typeNameParam);
                holder.typeImg.setBackgroundResource(R.mipmap.bg_activity_type);
                holder.typeName.setText(typeName);
                holder.typeImg.setVisibility(View.VISIBLE);
                holder.typeName.setVisibility(View.VISIBLE);
            } else {
                holder.typeImg.setVisibility(View.GONE);
                holder.typeName.setVisibility(View.GONE);
            }
        } else if (state == 1) {
            // In state 1, surplus 0 of total 50 shows sold out, while surplus 0 of total 0, or any
            // remaining stock, shows the type badge when typeName is non-empty.
            int surplusTotal = discountses.get(position).getSurplusTotal(); // 剩余数量
            int total = discountses.get(position).getTotal(); // 总量

            if ((surplusTotal < 1) && total > 0) {
                holder.typeImg.setLayoutParams(typeImgParam);
                holder.typeName.setLayoutParams(typeNameParam);
                holder.typeName.setText("已售空");
                holder.typeImg.setVisibility(View.VISIBLE);
                holder.typeImg.setBackgroundResource(R.mipmap.bg_activity_type_nodata);
                holder.typeName.setVisibility(View.VISIBLE);
            } else if (surplusTotal == 0 && total == 0) {
                if (!typeName.equals("")) {
                    holder.typeImg.setLayoutParams(typeImgParam);
                    holder.typeName.setLayoutParams(typeNameParam);
                    holder.typeImg.setBackgroundResource(R.mipmap.bg_activity_type);
                    holder.typeName.setText(typeName);

                    holder.typeImg.setVisibility(View.VISIBLE);
                    holder.typeName.setVisibility(View.VISIBLE);
                } else {
                    holder.typeImg.setVisibility(View.GONE);
                    holder.typeName.setVisibility(View.GONE);
                }
            } else {
                if (!typeName.equals("")) {
                    holder.typeImg.setLayoutParams(typeImgParam);
                    holder.typeName.setLayoutParams(typeNameParam);
                    holder.typeImg.setBackgroundResource(R.mipmap.bg_activity_type);
                    holder.typeName.setText(typeName);
                    holder.typeImg.setVisibility(View.VISIBLE);
                    holder.typeName.setVisibility(View.VISIBLE);
                } else {
                    holder.typeImg.setVisibility(View.GONE);
                    holder.typeName.setVisibility(View.GONE);
                }
            }
        }
        // Loads the image through the base class's imageLoader, using its displayImageOptions,
        // into the sized picture view.
        imageLoader.displayImage(discountses.get(position).getImageUrl(), holder.img, displayImageOptions);
        // A new listener is set on each bind, and it reads discountses at tap time for the
        // captured position.
        convertView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                Bundle bundle = new Bundle();

                // The Bundle carries the activity id, type 1, a fixed title, the seckill flag and
                // counttype 968 to DetailActivity.
                bundle.putInt("activitiesID", discountses.get(position).getActivitiesID());
                bundle.putInt("type", 1);
                bundle.putString("title", "优惠详情");
                bundle.putBoolean("isSecKill", isSecKill);

                bundle.putInt("counttype", 968);
                IntentUtils.startActivity((Activity) context, DetailActivity.class, bundle);
            }
        });

        return convertView;
    }

    /**
     * Holds a row's child views so getView finds them without repeated findViewById calls.
     */
    private class ViewHolder {
        private ImageView img;

        private TextView title;

        private TextView hosptail;

        private TextView price;

        private TextView oldPrice;

        private TextView buyTotal;

        private ImageView typeImg;

        private TextView typeName;
    }

}

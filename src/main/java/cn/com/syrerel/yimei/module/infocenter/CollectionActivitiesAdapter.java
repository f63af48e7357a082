/*
 * Fills list rows with a user's collected promotion items: image, title, business name, a discount
 * price and a struck-through original price, and a status badge and action button chosen from each
 * item's state. Setting the item list also rebuilds a static selection map, restoring positions
 * found in the static hasSelected list. In edit mode getView reads that map to tick each row's
 * checkbox. Rows are recycled through a ViewHolder kept in the view tag, so getView clears the
 * button's click handling before every bind. Only the on-sale button outside edit mode opens the
 * detail screen.
 */
package cn.com.syrerel.yimei.module.infocenter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.config.Env;
import cn.com.syrerel.yimei.model.ActivityCollectionItem;
import cn.com.syrerel.yimei.module.discount.DetailActivity;
import cn.com.syrerel.yimei.utils.ImageLoaderOptionUtils;

import com.android.common.util.DisplayUtils;
import com.android.common.util.IntentUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @ClassName: CollectionActivitiesAdapter
 * @Description: 我的收藏 产品Item
 */
public class CollectionActivitiesAdapter extends BaseAdapter {

    /**
     * Used to inflate rows, convert sp and dp to pixels, and launch the detail screen.
     */
    private Activity context;
    private List<ActivityCollectionItem> activityCollectionItems;
    /**
     * Maps row position to checked state. It is static, so it is shared by every adapter instance
     * and any outside code. getView unboxes its values, so each shown position needs an entry
     * before an edit-mode bind.
     */
    public static Map<Integer, Boolean> isSelect;
    /**
     * Positions to restore as checked whenever init refills the map; this class only reads it.
     */
    public static List<Integer> hasSelected = new ArrayList<Integer>();
    private boolean isEdit;
    /**
     * Half the screen width in pixels; the status badge is sized from it. For example, a width of
     * 720 gives 360, so the badge is 120x120, its label 120x96, and the label's left margin is
     * -12.
     */
    private int weight;
    /**
     * Price-digit sizes in sp. The constructor always overwrites both.
     */
    private int dTextSize = 14;
    private int oTextSize = 12;
    private ImageLoader imageloader = ImageLoader.getInstance();
    protected DisplayImageOptions displayImageOptions = ImageLoaderOptionUtils.instanceOption(null);

    public CollectionActivitiesAdapter(Activity context, boolean isEdit) {
        this.context = context;
        this.isEdit = isEdit;
        this.weight = Env.screenWidth / 2;
        // Screens at least 720 px wide get 18/15 sp digits, narrower ones 14/11; the currency sign
        // stays at 12 sp either way.
        if (Env.screenWidth >= 720) {
            this.dTextSize = 18;
            this.oTextSize = 15;
        } else {
            this.dTextSize = 14;
            this.oTextSize = 11;
        }
    }

    /**
     * Does not call notifyDataSetChanged, so the caller must refresh the list. A null list throws
     * at size().
     */
    public void setActivityCollectionItem(List<ActivityCollectionItem> activityCollectionItems) {
        this.activityCollectionItems = activityCollectionItems;
        int size = activityCollectionItems.size();
        init(size);
    }

    public void setEdit(boolean isEdit) {
        this.isEdit = isEdit;
    }

    /**
     * The first call creates the map with all entries false. Later calls reset positions 0 to
     * size-1 to false, then set to true any position listed in hasSelected. For example, size 3
     * with hasSelected [2] gives {0:false, 1:false, 2:true}. Entries at or beyond size are left as
     * they were.
     */
    private void init(int size) {
        if (isSelect == null) {
            isSelect = new HashMap<Integer, Boolean>();
            for (int i = 0; i < size; i++) {
                isSelect.put(i, false);

            }
        } else {
            for (int i = 0; i < size; i++) {
                isSelect.put(i, false);
                //将已经选择的项选为选中
                int length = hasSelected.size();
                for (int j = 0; j < length; j++) {
                    // The Integer from the list is unboxed, so positions compare by value, not by
                    // reference.
                    if (i == hasSelected.get(j)) {
                        isSelect.put(i, true);
                    }
                }
            }
        }
    }

    @Override
    public int getCount() {
        // Returns zero rows until a list has been set.
        return activityCollectionItems == null ? 0 : activityCollectionItems.size();
    }

    @Override
    public Object getItem(int position) {
        return activityCollectionItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated and its child views are looked up only once; recycled rows reuse the
        // cached holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.adapter_mycollectionactivities_item, null);
            holder = new ViewHolder();
            holder.llayout_parent = (LinearLayout) convertView.findViewById(R.id.llayout_parent);
            holder.cb_select = (CheckBox) convertView.findViewById(R.id.cb_select);
            holder.iv_collection = (ImageView) convertView.findViewById(R.id.iv_collection);

            holder.iv_bg_status = (ImageView) convertView.findViewById(R.id.iv_bg_status);
            holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);

            holder.tv_activitiy_title = (TextView) convertView.findViewById(R.id.tv_activitiy_title);
            holder.tv_position = (TextView) convertView.findViewById(R.id.tv_position);
            holder.tv_activity_discountPrice = (TextView) convertView.findViewById(R.id.tv_activity_discountPrice);
            holder.tv_activity_originalPrice = (TextView) convertView.findViewById(R.id.tv_activity_originalPrice);
            holder.tv_activity_status = (TextView) convertView.findViewById(R.id.tv_activity_status);
            holder.iv_divider = (ImageView) convertView.findViewById(R.id.iv_divider);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ActivityCollectionItem activityCollectionItem = activityCollectionItems.get(position);

        // A missing or empty URL skips the load and leaves the image view as it was.
        if (activityCollectionItem.getImageUrl() != null && !"".equals(activityCollectionItem.getImageUrl())) {
            imageloader.displayImage(activityCollectionItem.getImageUrl(), holder.iv_collection, displayImageOptions);
        }
        holder.tv_activitiy_title.setText(activityCollectionItem.getTitle() + " ");
        //商家名
        holder.tv_position.setText(activityCollectionItem.getBusinessName() + " ");
        //折扣价格
        String discountPrice = activityCollectionItem.getDiscountPrice();
        // Draws the currency sign at 12 sp and the digits at the screen-dependent size.
        holder.tv_activity_discountPrice.setText(setDifferentSize("￥" + discountPrice, 12, this.dTextSize), TextView.BufferType.SPANNABLE);
        //原始价格
        String originalPrice = activityCollectionItem.getPrice();
        // A null or empty original price hides the field entirely.
        if (!"".equals(originalPrice) && originalPrice != null) {
            holder.tv_activity_originalPrice.setVisibility(View.VISIBLE);
            holder.tv_activity_originalPrice.setText(setDifferentSize("￥" + originalPrice, 12, this.oTextSize), TextView.BufferType.SPANNABLE);
            // setFlags replaces every paint flag with strike-through only, so anti-aliasing must
            // be switched on again afterwards.
            holder.tv_activity_originalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            holder.tv_activity_originalPrice.getPaint().setAntiAlias(true);
        } else {
            holder.tv_activity_originalPrice.setVisibility(View.GONE);
        }

        // Stays null for state 3 and unknown states, so the button text is cleared for them.
        String activity_status = null;
        int state = activityCollectionItem.getState();
        String typeName = activityCollectionItem.getTypeName();
        // Badge and label sizes are rebuilt on every bind so recycled rows don't keep stale
        // params.
        RelativeLayout.LayoutParams ivStatusParam = new RelativeLayout.LayoutParams(weight/3, weight/3);
        ivStatusParam.setMargins(0, 0, 0, 0);

       RelativeLayout.LayoutParams tvStatusParam = new RelativeLayout.LayoutParams(weight/3,weight/3*4/5);

        tvStatusParam.setMargins(-weight/30, 0, 0, 0);
        holder.iv_bg_status.setLayoutParams(ivStatusParam);
        holder.tv_status.setLayoutParams(tvStatusParam);
        // Recycled rows may carry a listener or a disabled state from an earlier item, so both are
        // reset here.
        holder.tv_activity_status.setOnClickListener(null);
        holder.tv_activity_status.setClickable(false);
        holder.tv_activity_status.setEnabled(true);

        switch (state) {
            case 1://疯抢中

                // An item counts as sold out only when nothing remains and the total is nonzero; a
                // total of zero never triggers this.
                if (activityCollectionItem.getSurplusTotal() == 0 && activityCollectionItem.getTotal() != 0) {
                    holder.tv_activity_status.setVisibility(View.GONE);
                    holder.iv_bg_status.setVisibility(View.VISIBLE);
                    holder.tv_status.setVisibility(View.VISIBLE);
                    holder.iv_bg_status.setBackgroundResource(R.mipmap.bg_activity_type_nodata);
                    holder.tv_status.setText("已售空");
                } else if (!"".equals(typeName) && typeName != null) {
                    holder.tv_activity_status.setVisibility(View.VISIBLE);
                    holder.iv_bg_status.setVisibility(View.VISIBLE);
                    holder.tv_status.setVisibility(View.VISIBLE);
                    holder.iv_bg_status.setBackgroundResource(R.mipmap.bg_activity_type);
                    holder.tv_status.setText(typeName);
                    activity_status = "抢购";
                } else {
                    holder.tv_activity_status.setVisibility(View.VISIBLE);
                    holder.iv_bg_status.setVisibility(View.GONE);
                    holder.tv_status.setVisibility(View.GONE);
                    holder.tv_activity_status.setBackgroundResource(R.drawable.tv_bg_akaroa);
                    activity_status = "抢购";

                    // In edit mode the button is disabled and gets no listener.
                    if (isEdit) {
                        holder.tv_activity_status.setEnabled(false);
                    } else {
                        holder.tv_activity_status.setEnabled(true);
                        // A final copy is needed because holder is assigned in two branches and
                        // the anonymous class can only capture a final local.
                        final ViewHolder holder1 = holder;
                        holder.tv_activity_status.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                holder1.tv_activity_status.setClickable(true);
                                Intent intent = new Intent(context, DetailActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putInt("type", 1);
                                // Reads the item at click time from the current list, using the
                                // captured position.
                                bundle.putInt("activitiesID", Integer.valueOf(activityCollectionItems.get(position).getActivitiesID()));
                                bundle.putInt("ad", 84);
                                bundle.putString("title", "优惠详情");
                                intent.putExtras(bundle);
                                IntentUtils.startActivity(context, intent);
                            }
                        });
                    }
                }
                break;
            case 2://即将开始

                // Both branches label the button the same way; they differ only in whether the
                // type badge shows.
                if (!"".equals(typeName) && typeName != null) {
                    holder.tv_activity_status.setVisibility(View.VISIBLE);
                    holder.iv_bg_status.setVisibility(View.VISIBLE);
                    holder.iv_bg_status.setBackgroundResource(R.mipmap.bg_activity_type);
                    holder.tv_status.setVisibility(View.VISIBLE);
                    holder.tv_status.setText(typeName);
                    holder.tv_activity_status.setBackgroundResource(R.drawable.tv_bg_upcomimg);
                    activity_status = "即将开始";
                } else {
                    holder.tv_activity_status.setBackgroundResource(R.drawable.tv_bg_upcomimg);
                    // Only this branch sets a text color, and no branch resets it, so recycled
                    // rows keep white text.
                    holder.tv_activity_status.setTextColor(Color.WHITE);
                    holder.tv_activity_status.setVisibility(View.VISIBLE);
                    holder.iv_bg_status.setVisibility(View.GONE);
                    holder.tv_status.setVisibility(View.GONE);
                    activity_status = "即将开始";
                }

                break;
            case 3://已售空

                // Uses the same sold-out test as state 1. Otherwise the item is shown as ended.
                // Either way the button is hidden.
                if (activityCollectionItem.getSurplusTotal() == 0 && activityCollectionItem.getTotal() != 0) {
                    holder.tv_activity_status.setVisibility(View.GONE);
                    holder.iv_bg_status.setVisibility(View.VISIBLE);
                    holder.tv_status.setVisibility(View.VISIBLE);
                    holder.iv_bg_status.setBackgroundResource(R.mipmap.bg_activity_type_nodata);
                    holder.tv_status.setText("已售空");
                } else {//已结束
                    holder.tv_activity_status.setVisibility(View.GONE);
                    holder.iv_bg_status.setVisibility(View.VISIBLE);
                    holder.tv_status.setVisibility(View.VISIBLE);
                    holder.iv_bg_status.setBackgroundResource(R.mipmap.bg_activity_type_nodata);
                    holder.tv_status.setText("已结束");
                }

                break;
            default:

                break;
        }
        // Sets the button text after the switch, so a null clears any recycled label.
        holder.tv_activity_status.setText(activity_status);
        // On narrow screens the button is moved 240 dp from the left and aligned to the bottom.
        // Wider screens keep whatever params the view already has.
        if(Env.screenWidth<720){
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin=DisplayUtils.convertDIP2PX(context,240);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            holder.tv_activity_status.setLayoutParams(params);
        }

        // Edit mode shows the checkbox container and takes its checked state from the shared map.
        if (isEdit) {
            holder.llayout_parent.setVisibility(View.VISIBLE);
             /* 根据isSelected来设置checkbox的选中状况 */
            holder.cb_select.setChecked(isSelect.get(position));
        } else {
            holder.cb_select.setChecked(false);
            holder.llayout_parent.setVisibility(View.GONE);
        }

        // The last row hides its divider, so the list ends without a trailing line.
        if (position == activityCollectionItems.size() - 1) {
            holder.iv_divider.setVisibility(View.GONE);
        } else {
            holder.iv_divider.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * 价格前￥显示小点
     */
    private SpannableString setDifferentSize(String content, int... sizes) {
        // Sizes the first character with sizes[0] and the rest with sizes[1], both in sp, so
        // callers must pass at least two sizes. For example, "￥99" with 12 and 18 gives a 12 sp
        // sign and 18 sp digits.
        SpannableString spannable = new SpannableString(content);
        spannable.setSpan(new AbsoluteSizeSpan(DisplayUtils.sp2px(context, sizes[0])), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new AbsoluteSizeSpan(DisplayUtils.sp2px(context, sizes[1])), 1, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * Caches a row's child views so recycled rows skip repeated findViewById lookups.
     */
    class ViewHolder {
        LinearLayout llayout_parent;
        CheckBox cb_select;
        ImageView iv_collection;

        ImageView iv_bg_status;
        TextView tv_status;

        TextView tv_activitiy_title;
        TextView tv_position;
        TextView tv_activity_discountPrice;
        TextView tv_activity_originalPrice;
        TextView tv_activity_status;
        ImageView iv_divider;
    }
}

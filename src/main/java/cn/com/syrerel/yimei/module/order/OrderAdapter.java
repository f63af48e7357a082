/*
 * Binds a list of order records to the rows of an Android list view, reusing rows through a
 * ViewHolder stored as each row's tag. The caller hands over the list with setorderList, and
 * getView then fills each row with the order's image, title, summed price and quantity. It also
 * picks a status label and which action button to show from the order's numeric state and its
 * check-state string. Tapping the action button reads the same list at click time. Depending on
 * the state, it opens the payment screen through submitOrder, a diary-publishing screen, or an
 * existing post, and logs a counter event first.
 */
package cn.com.syrerel.yimei.module.order;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.config.Count;
import cn.com.syrerel.yimei.model.Order.OrderItem;
import cn.com.syrerel.yimei.module.diary.PublishDiaryActivity;
import cn.com.syrerel.yimei.module.post.PostsActivity;
import cn.com.syrerel.yimei.utils.CountUtils;
import cn.com.syrerel.yimei.utils.ImageLoaderOptionUtils;
import cn.com.syrerel.yimei.utils.TextUtils;

import com.android.common.util.IntentUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class OrderAdapter extends BaseAdapter {
    private LayoutInflater mInflater = null;
    /**
     * Held by reference, not copied. getCount treats null as empty, but getItem, getView and the
     * click handler all assume the list is non-null.
     */
    private List<OrderItem> orderList;
    /**
     * Serves as the source of color resources and as the context that IntentUtils.startActivity
     * launches screens from.
     */
    private Activity context;
    protected DisplayImageOptions displayImageOptions;
    private ImageLoader imageloader;

    public OrderAdapter(Activity context) {
        this.mInflater = context.getLayoutInflater();
        this.context = context;
        displayImageOptions = ImageLoaderOptionUtils.instanceOption(null);
        imageloader = ImageLoader.getInstance();
    }

    /**
     * Only swaps the reference. The caller must call notifyDataSetChanged afterwards, or the list
     * view keeps showing the old rows.
     */
    public void setorderList(List<OrderItem> orderList) {
        this.orderList = orderList;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so getView is never asked for a position before a list is
        // set.
        return orderList == null ? 0 : orderList.size();
    }

    @Override
    public Object getItem(int position) {

        return orderList.get(position);
    }

    @Override
    public long getItemId(int position) {

        // The row position doubles as the ID, so an ID names a different order after the list is
        // replaced.
        return position;
    }

    @Override
    public View getView(final int position, View convertView,
                        ViewGroup viewGroup) {
        ViewHolder holder = null;
        // Row views are inflated and looked up once, then reused through the tag on later binds of
        // a recycled row.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_order_item, null);
            holder = new ViewHolder();
            holder.order_layout = (RelativeLayout) convertView.findViewById(R.id.order_layout);
            holder.order_image = (ImageView) convertView.findViewById(R.id.order_image);
            holder.order_title = (TextView) convertView.findViewById(R.id.tv_order_title);
            holder.tv_pay_total = (TextView) convertView.findViewById(R.id.tv_pay_total);
            holder.tv_order_num = (TextView) convertView.findViewById(R.id.tv_order_num);
            holder.tv_order_state = (TextView) convertView.findViewById(R.id.tv_order_state);
            holder.tv_order_action = (TextView) convertView.findViewById(R.id.tv_order_action);
            holder.tv_order_pw_action = (TextView) convertView.findViewById(R.id.tv_order_pw_action);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        OrderItem orderItem = orderList.get(position);
        // An image request is made only for a non-null, non-empty URL.
        if (orderItem.getImageUrl() != null && !"".equals(orderItem.getImageUrl())) {
            imageloader.displayImage(orderItem.getImageUrl(), holder.order_image, displayImageOptions);
        }
        holder.order_title.setText(orderItem.getTitle());
        // The label is the parsed price total plus the points used, as a double. For example, a
        // price total of 100 and 20 points gives "120.0元".
        holder.tv_pay_total.setText((Double.valueOf(orderItem.getPriceTotal()) + orderItem.getUseScore()) + "元");
        holder.tv_order_num.setText(orderItem.getTotal() + "");
        if (orderList != null || orderList.size() > 0) {
            // Both action views are hidden before the state branches because a recycled row may
            // still show the button of its previous order. Each branch turns on only the one it
            // needs.
            holder.tv_order_pw_action.setVisibility(View.GONE);
            holder.tv_order_action.setVisibility(View.GONE);
            // Focus handling is reset for the same reason, since the state-2 branch switches a row
            // to blocking its children's focus.
            holder.order_layout.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
            if (orderList.get(position).getState() == 1) {
                holder.tv_order_state.setText("待付款");
                holder.tv_order_state.setTextColor(context.getResources().getColor(R.color.red));
                holder.tv_order_action.setVisibility(View.VISIBLE);
                holder.tv_order_action.setBackgroundResource(R.drawable.tv_bg_akaroa);
                holder.tv_order_action.setTextColor(context.getResources().getColor(R.color.white));
                holder.tv_order_action.setText("  去付款  ");
            } else if (orderList.get(position).getState() == 2) {
                holder.order_layout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                holder.tv_order_state.setText("未消费");
                holder.tv_order_state.setTextColor(context.getResources().getColor(R.color.green));
                holder.tv_order_pw_action.setVisibility(View.VISIBLE);
                holder.tv_order_pw_action.setText("查看密码");
                holder.tv_order_pw_action.setTextColor(context.getResources().getColor(R.color.theme));
                holder.tv_order_pw_action.setBackgroundResource(R.drawable.btn_white_selector);
            } else if (orderList.get(position).getState() == 3) {
                holder.tv_order_state.setText("已消费");
                holder.tv_order_state.setTextColor(context.getResources().getColor(R.color.yellow));
                holder.tv_order_action.setVisibility(View.VISIBLE);
                // An empty check state shows the publish button. Otherwise the string is parsed:
                // zero or above shows the view button, -5 shows the pending label, and any other
                // negative shows the rejected label. Because -5 is tested before the general
                // negative case, "-5" gets the pending label and not the rejected one.
                if (TextUtils.isEmpty(orderList.get(position).getCheckState())) {
                    holder.tv_order_action.setBackgroundResource(R.drawable.btn_white_selector);
                    holder.tv_order_action.setTextColor(context.getResources().getColor(R.color.theme));
                    holder.tv_order_action.setText("去晒单");
                } else {
                    // Integer.parseInt throws NumberFormatException if the check state is not
                    // numeric.
                    int checkState = Integer.parseInt(orderList.get(position).getCheckState());
                    if (checkState >= 0) {
                        holder.tv_order_action.setBackgroundResource(R.drawable.btn_white_selector);
                        holder.tv_order_action.setTextColor(context.getResources().getColor(R.color.theme));
                        holder.tv_order_action.setText("查看晒单");
                    } else if (checkState == -5) {
                        holder.tv_order_action.setBackgroundResource(R.drawable.tv_bg_upcomimg);
                        holder.tv_order_action.setTextColor(context.getResources().getColor(R.color.white));
                        holder.tv_order_action.setText("审核中");
                    } else if (checkState < 0) {
                        holder.tv_order_action.setBackgroundResource(R.drawable.tv_bg_upcomimg);
                        holder.tv_order_action.setTextColor(context.getResources().getColor(R.color.white));
                        holder.tv_order_action.setText("晒单不通过");
                    }
                }
            } else if (orderList.get(position).getState() == 4) {
                holder.tv_order_state.setText("已失效");
                holder.tv_order_state.setTextColor(context.getResources().getColor(R.color.gray));
            } else if (orderList.get(position).getState() == 5) {
                holder.tv_order_state.setText("已过期");
                holder.tv_order_state.setTextColor(context.getResources().getColor(R.color.gray));
            }
        }
        // The listener is replaced on every bind, so a recycled row's handler captures the current
        // position. It looks the order up in orderList only when tapped.
        holder.tv_order_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (orderList.get(position).getState() == 1) { //未支付去支付
                    CountUtils.incCounterAsyn(1005, "", Count.DEVIEC_ID);
                    submitOrder(orderList.get(position));
                } else if (orderList.get(position).getState() == 3) { //已消费
                    Bundle bundle = new Bundle();
                    // The state-3 order with no check state goes to the publish screen with type
                    // 3, its order ID and its activity ID.
                    if (TextUtils.isEmpty(orderList.get(position).getCheckState())) {
                        CountUtils.incCounterAsyn(1443, "", Count.DEVIEC_ID);
                        bundle.putInt("type", 3);
                        bundle.putString("orderID", orderList.get(position).getOrderID() + "");
                        bundle.putString("activitiesID", orderList.get(position).getActivitiesID());
                        IntentUtils.startActivity(context, PublishDiaryActivity.class, bundle);
                    } else {
                        int checkState = Integer.parseInt(orderList.get(position).getCheckState());
                        // Negative check states fall through without doing anything, so tapping a
                        // pending or rejected button opens nothing.
                        if (checkState >= 0) {
                            CountUtils.incCounterAsyn(1444, "", Count.DEVIEC_ID);
                            bundle.putString("contentID", orderList.get(position).getShowOrderID());
                            bundle.putInt("type", 1);
                            IntentUtils.startActivity(context, PostsActivity.class, bundle);
                        }
                    }
                }
            }
        });
        return convertView;
    }

    /**
     * Packs the order into a Bundle and opens PayActivity. Points needed are fixed at 0, and the
     * usable points are the order's used points.
     */
    private void submitOrder(OrderItem orderItem) {
        Bundle bundle = new Bundle();
        bundle.putString("orderID", orderItem.getOrderID() + "");
        bundle.putString("orderNO", orderItem.getOrderNO());
        bundle.putString("order_subject", orderItem.getTitle());
        bundle.putInt("order_count", orderItem.getTotal());
        // The expression is evaluated left to right, so the double and int are added before the
        // empty string turns the sum into text. This matches the row's price label without the
        // currency suffix.
        bundle.putString("order_prize", Double.valueOf(orderItem.getPriceTotal()) + orderItem.getUseScore() + "");
        bundle.putInt("order_needscore", 0);
        bundle.putString("order_phone", orderItem.getPhone());
        bundle.putString("contacts", orderItem.getContacts());
        // The activity ID is stored as a String on the order but parsed to int here. A non-numeric
        // value throws NumberFormatException before the payment screen opens.
        bundle.putInt("activitiesID", Integer.valueOf(orderItem.getActivitiesID()));
        bundle.putInt("order_canusescore", orderItem.getUseScore());
        IntentUtils.startActivity(context, PayActivity.class, bundle);
    }

    /**
     * Caches the row's child views so getView skips repeated findViewById lookups on recycled
     * rows.
     */
    private class ViewHolder {
        private RelativeLayout order_layout;
        private ImageView order_image;
        private TextView order_title;
        private TextView tv_pay_total;
        private TextView tv_order_num;
        private TextView tv_order_state;
        private TextView tv_order_action;
        private TextView tv_order_pw_action;
    }

}

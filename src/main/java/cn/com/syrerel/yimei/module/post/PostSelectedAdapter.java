/*
 * Drives a list of selected-post cards, where each row shows a full-width image, a title, an
 * optional corner tag and an optional message line. Tapping a row opens PostSelectedDetailActivity
 * with that item's contentID and title in a Bundle. The caller supplies rows through
 * setPostSelectedLists and then notifies the adapter; until then getCount is 0, so getView never
 * runs. Every size is derived from the screen width read at construction. Images are loaded by the
 * base adapter's imageLoader with the options set up in the constructor.
 */
package cn.com.syrerel.yimei.module.post;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.config.Env;
import cn.com.syrerel.yimei.model.PostSelectedLists;
import cn.com.syrerel.yimei.module.base.AbsBaseMulitiImgAdapter;
import cn.com.syrerel.yimei.utils.ImageLoaderOptionUtils;

import com.android.common.util.DisplayUtils;
import com.android.common.util.IntentUtils;

import java.util.ArrayList;

public class PostSelectedAdapter extends AbsBaseMulitiImgAdapter {
    /**
     * Held by reference, not copied, so changes the caller makes to this list show up after the
     * next notify.
     */
    private ArrayList<PostSelectedLists> postSelectedListses;
    private Context context;
    /**
     * Screen width in pixels, read once; all row sizes below scale from it.
     */
    private int weight;
    /**
     * Pixel equivalents of 5, 10 and 15 dp for the current display density, computed once per
     * adapter.
     */
    private int dip_5;
    private int dip_10;
    private int dip_15;

    public PostSelectedAdapter(final Activity context) {
        super(context);
        this.context = context;
        weight = Env.screenWidth;
        dip_5 = DisplayUtils.convertDIP2PX(context, 5);
        dip_10 = DisplayUtils.convertDIP2PX(context, 10);
        dip_15 = DisplayUtils.convertDIP2PX(context, 15);
        // One placeholder is used both while loading and on failure, and it is handed to the base
        // adapter before any row is drawn.
        ImageLoaderOptionUtils.BuildParams buildParams = new ImageLoaderOptionUtils.BuildParams();
        buildParams.setLoadingImg(R.mipmap.default_640x298);
        buildParams.setFailImg(R.mipmap.default_640x298);
        setImageLoaderParams(buildParams);
    }

    /**
     * Only swaps the reference; the caller must call notifyDataSetChanged for the list to redraw.
     */
    public void setPostSelectedLists(ArrayList<PostSelectedLists> postSelectedListses) {
        this.postSelectedListses = postSelectedListses;
    }

    @Override
    public int getCount() {
        return postSelectedListses == null ? 0 : postSelectedListses.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null list or a null element; an out-of-range position still throws
        // from ArrayList.get.
        return postSelectedListses == null || postSelectedListses.get(position) == null ? null : postSelectedListses
                .get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay stable when the list is replaced.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        PostSelectedViewHolder holder;
        // View-holder pattern: inflate and look up the children once, keep them in the tag, and
        // reuse them when a row is recycled.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.post_selected_item, null);
            holder = new PostSelectedViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.post_selected_image);
            holder.cornerTypeTv = (TextView) convertView.findViewById(R.id.post_selected_cornerType);
            holder.titleTv = (TextView) convertView.findViewById(R.id.post_selected_title);
            holder.messageTv = (TextView) convertView.findViewById(R.id.post_selected_message);
            convertView.setTag(holder);
        } else {
            holder = (PostSelectedViewHolder) convertView.getTag();
        }
        final PostSelectedLists postSelectedLists = postSelectedListses.get(position);
        //设置item的margin
        int textWeight = (int) (weight * 0.22);
        // Tag size is a fixed fraction of the screen width; at 1080 px it is 237 x 75 px
        // (1080*0.22=237.6 and 1080*0.07=75.6, both truncated), with a 10 dp top margin.
        int textHigh = (int) (weight * 0.07);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(textWeight, textHigh);
        param.setMargins(0, dip_10, 0, 0);
        holder.cornerTypeTv.setLayoutParams(param);
        // Visibility is set explicitly in both branches because a recycled row may still carry the
        // previous item's state; a null or empty type hides the tag.
        if (TextUtils.isEmpty(postSelectedLists.getContentType())) {
            holder.cornerTypeTv.setVisibility(View.GONE);
        } else {
            holder.cornerTypeTv.setText(postSelectedLists.getContentType());
            holder.cornerTypeTv.setVisibility(View.VISIBLE);
        }
        holder.cornerTypeTv.setText(postSelectedLists.getContentType());
        holder.titleTv.setText(postSelectedLists.getTitle());
        // A non-empty message is shown after a fixed label; otherwise the line is GONE, so a
        // recycled row cannot show an older message.
        if (!TextUtils.isEmpty(postSelectedLists.getMessage())) {
            holder.messageTv.setText("帮主说两句：" + postSelectedLists.getMessage());
            holder.messageTv.setVisibility(View.VISIBLE);
        } else {
            holder.messageTv.setVisibility(View.GONE);
        }
        //设置图片宽高
        int high = (int) (weight * 0.465);
        RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(weight, high);
        param2.setMargins(0, 0, 0, 0);
        holder.image.setLayoutParams(param2);
        //加载图片
        imageLoader.displayImage(postSelectedLists.getImageUrl(), holder.image, displayImageOptions);
        // The listener is rebound on every bind so it captures this row's item; the cast holds
        // because the constructor only accepts an Activity.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("contentID", postSelectedLists.getContentID());
                bundle.putString("title", postSelectedLists.getTitle());
                IntentUtils.startActivity((Activity) context, PostSelectedDetailActivity.class, bundle);
            }
        });
        return convertView;
    }

    class PostSelectedViewHolder {
        ImageView image;
        TextView cornerTypeTv;
        TextView titleTv;
        TextView messageTv;
    }
}

/*
 * Binds each of the user's posts to a row showing its title, its age relative to server time, its
 * like and comment counts, and up to three square thumbnails. The activity owns the list and hands
 * it over, together with the server time, through setUserPosts, then calls notifyDataSetChanged.
 * Until that happens, getCount reports zero. Row views are reused through a ViewHolder stored as
 * the view's tag, so getView resets the parts a previous post may have changed.
 */
package cn.com.syrerel.yimei.module.infocenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.config.Env;
import cn.com.syrerel.yimei.model.UserPostList;
import cn.com.syrerel.yimei.utils.ImageLoaderOptionUtils;

import com.android.common.util.DisplayUtils;
import com.android.common.util.TimeUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的帖子Adapter
 */
public class UserPostAdapter extends BaseAdapter {
    private Context context;
    private List<UserPostList.UserPost> userPosts;
    private boolean isCheckBoxVisible = false;  //复选框是否可见
    /**
     * Server time string in yyyy-MM-dd HH:mm:ss form, used as the reference point for every row's
     * relative time.
     */
    private String sysTime;
    private ImageLoader imageloader;
    protected DisplayImageOptions displayImageOptions;

    public UserPostAdapter(Context context, boolean isCheckBoxVisible) {
        this.context = context;
        this.isCheckBoxVisible = isCheckBoxVisible;
        imageloader = ImageLoader.getInstance();
        displayImageOptions = ImageLoaderOptionUtils.instanceOption(null);
    }

    public void setUserPosts(List<UserPostList.UserPost> userPosts, String sysTime) {
        // Keeps the caller's list object itself, so later edits by the activity appear after
        // notifyDataSetChanged.
        this.userPosts = userPosts;
        this.sysTime = sysTime;
    }

    @Override
    public int getCount() {
        // Null before the first setUserPosts call, which yields an empty list instead of a crash.
        return userPosts == null ? 0 : userPosts.size();
    }

    @Override
    public Object getItem(int position) {
        return userPosts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so ids are not stable across reloads.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated with attachToRoot false because the ListView adds the row itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.userpost_item, parent, false);
            holder = new ViewHolder();
            holder.imgs= (LinearLayout) convertView.findViewById(R.id.imgs);
            holder.ll_root= (LinearLayout) convertView.findViewById(R.id.ll_root);
            holder.ll_parent = (LinearLayout) convertView.findViewById(R.id.ll_parent);
            holder.cb_select = (CheckBox) convertView.findViewById(R.id.cb_select);
            holder.iv_img1 = (ImageView) convertView.findViewById(R.id.iv_img1);
            holder.iv_img2 = (ImageView) convertView.findViewById(R.id.iv_img2);
            holder.iv_img3 = (ImageView) convertView.findViewById(R.id.iv_img3);
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_dateTime = (TextView) convertView.findViewById(R.id.tv_dateTime);
            holder.tv_commentCount = (TextView) convertView.findViewById(R.id.tv_commentCount);
            holder.tv_laudCount = (TextView) convertView.findViewById(R.id.tv_laudCount);
            holder.iv_divider = (ImageView) convertView.findViewById(R.id.iv_divider);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        //初始化3个图片
        holder.iv_img1.setVisibility(View.GONE);
        holder.iv_img2.setVisibility(View.GONE);
        holder.iv_img3.setVisibility(View.GONE);
        // Rebuilt on each bind so the image loop below can address the views by index.
        holder.ivArray = new ImageView[]{holder.iv_img1, holder.iv_img2, holder.iv_img3};

        UserPostList.UserPost userPost = userPosts.get(position);
        holder.tv_title.setText(userPost.getTitle()+"   ");
        // Both times are parsed with the same pattern, and the row shows the gap between them.
        long serverTime = TimeUtils.stringToLong(sysTime, "yyyy-MM-dd HH:mm:ss");
        long publishTime = TimeUtils.stringToLong(userPost.getDateTime(), "yyyy-MM-dd HH:mm:ss");
        holder.tv_dateTime.setText(TimeUtils.getTime(serverTime, publishTime, 2));
        int laudCount = userPost.getLaudCount();
        // A zero count hides its label instead of showing 0.
        if (laudCount == 0) {
            holder.tv_laudCount.setVisibility(View.GONE);
        } else {
            holder.tv_laudCount.setVisibility(View.VISIBLE);
            holder.tv_laudCount.setText(laudCount + "");
        }
        int commentCount = userPost.getCommentCount();
        if (commentCount == 0) {
            holder.tv_commentCount.setVisibility(View.GONE);
        } else {
            holder.tv_commentCount.setVisibility(View.VISIBLE);
            holder.tv_commentCount.setText(commentCount + "");
        }
        List<String> imageUrls= new ArrayList<>();
        String imageUrlList= userPost.getImageUrls();
        // imageUrls is a comma-separated string. For example, "a.jpg,b.jpg" yields two entries, a
        // string without a comma becomes one entry, and null or empty yields none.
        if(imageUrlList!=null && !"".equals(imageUrlList)){
            if(imageUrlList.indexOf(",")!=-1){
                String[] imageUrl=imageUrlList.split(",");
                for (String images:imageUrl){
                    imageUrls.add(images);
                }
            }else{
                imageUrls.add(imageUrlList);
            }
        }

        //设置宽高相等
        int width=(Env.screenWidth- DisplayUtils.convertDIP2PX(context,52.0F))/3;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width,width);
        holder.iv_img1.setLayoutParams(lp);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(width,width);
        // Gives the second and third images a 13dp left gap. They share one params object since
        // their values are identical.
        lp2.setMargins(DisplayUtils.convertDIP2PX(context,13.0F), 0, 0, 0);
        holder.iv_img2.setLayoutParams(lp2);
        holder.iv_img3.setLayoutParams(lp2);

        //替换3个图片的地址
        if(imageUrls!=null && imageUrls.size()>0){
            for(int i=0;i<imageUrls.size() && i<holder.ivArray.length;i++){
                if(imageUrls.get(i)!=null){
                    holder.imgs.setVisibility(View.VISIBLE);
                    imageloader.displayImage(imageUrls.get(i), holder.ivArray[i], displayImageOptions);
                    holder.ivArray[i].setVisibility(View.VISIBLE);
                }else{
                    holder.ivArray[i].setVisibility(View.GONE);
                }
            }
        }else{
            // A post with no image URLs hides the whole thumbnail strip.
            holder.imgs.setVisibility(View.GONE);
        }

        // The last row drops its divider.
        if (position == userPosts.size() - 1) {
            holder.iv_divider.setVisibility(View.GONE);
        } else {
            holder.iv_divider.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Caches the row's child views so recycled rows skip repeated findViewById lookups.
     */
    class ViewHolder {
        private CheckBox cb_select;
        private ImageView iv_img1;
        private ImageView iv_img2;
        private ImageView iv_img3;
        private TextView tv_title;
        private TextView tv_dateTime;
        private TextView tv_commentCount;
        private TextView tv_laudCount;
        private ImageView iv_divider;
        private LinearLayout imgs;
        private LinearLayout ll_root;
        private LinearLayout ll_parent;
        private ImageView[] ivArray =null;
    }
}

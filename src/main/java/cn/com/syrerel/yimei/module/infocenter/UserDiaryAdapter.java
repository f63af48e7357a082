/*
 * Binds each diary to a list row: its title with smileys replaced, its time relative to the server
 * time passed in with the list, a project image, and a continue link. The link opens
 * PublishDiaryActivity with that diary's id, title and surgery date. The activity supplies the
 * list and server time through setUserDiaries and then calls notifyDataSetChanged. Rows reuse
 * inflated views through a ViewHolder stored in each view's tag.
 */
package cn.com.syrerel.yimei.module.infocenter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.config.Env;
import cn.com.syrerel.yimei.model.UserDiaryList.UserDiary;
import cn.com.syrerel.yimei.module.diary.PublishDiaryActivity;
import cn.com.syrerel.yimei.utils.ImageLoaderOptionUtils;
import cn.com.syrerel.yimei.utils.SmileyParser;
import cn.com.syrerel.yimei.utils.TextUtils;

import com.android.common.util.IntentUtils;
import com.android.common.util.TimeUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class UserDiaryAdapter extends BaseAdapter {
    private Context context;
    /**
     * Holds the caller's list reference as given; it is null until setUserDiaries is first called,
     * and getCount reports 0 in that case.
     */
    private List<UserDiary> userDiaries;
    private SmileyParser smileyParser;
    /**
     * Server time string in the yyyy-MM-dd HH:mm:ss pattern that getView parses.
     */
    private String sysTime;
    private boolean isDelete;
    private ImageLoader imageloader;
    protected DisplayImageOptions displayImageOptions;

    public UserDiaryAdapter(Context context, boolean isDelete) {
        this.context = context;
        smileyParser = new SmileyParser(context);
        this.isDelete = isDelete;
        imageloader = ImageLoader.getInstance();
        displayImageOptions = ImageLoaderOptionUtils.instanceOption(null);
    }

    /**
     * Only swaps the references; the caller must call notifyDataSetChanged for rows to redraw.
     */
    public void setUserDiaries(List<UserDiary> userDiaries, String sysTime) {
        this.userDiaries = userDiaries;
        this.sysTime = sysTime;
    }

    @Override
    public int getCount() {
        return userDiaries == null ? 0 : userDiaries.size();
    }

    @Override
    public Object getItem(int position) {
        // Unlike getCount this has no null guard, so it relies on being asked only for positions
        // below getCount.
        return userDiaries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // Views are inflated only the first time; after that the holder saved in the tag skips the
        // findViewById lookups.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.userdiary_item, viewGroup, false);
            holder.ll_parent = (LinearLayout) view.findViewById(R.id.ll_parent);
            holder.cb_select = (CheckBox) view.findViewById(R.id.cb_select);
            holder.iv_project = (ImageView) view.findViewById(R.id.iv_project);
            holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
            holder.tv_dateTime = (TextView) view.findViewById(R.id.tv_dateTime);
            holder.iv_continue = (TextView) view.findViewById(R.id.iv_continue);
            holder.iv_bottomDivider = (ImageView) view.findViewById(R.id.iv_bottomDivider);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        UserDiary userDiary = userDiaries.get(position);
        // A width of 720 or more allows up to 10 ems; a width of 480 allows 8.
        if (Env.screenWidth >= 720) {//小屏幕上缩短标题宽度
        	holder.tv_title.setMaxEms(10);
        }else{
        	holder.tv_title.setMaxEms(8);
        }
        
        String title = userDiary.getTitle();
        // Empty or null titles are set directly and never reach the smiley parser.
        if(TextUtils.isEmpty(title)){
        	holder.tv_title.setText(title);
        }else{
        	holder.tv_title.setText(smileyParser.replace(title));
        }
        
        // Both times are parsed with the same pattern, and the displayed age uses the server time
        // rather than the device clock.
        long serverTime = TimeUtils.stringToLong(sysTime, "yyyy-MM-dd HH:mm:ss");
        long publishTime = TimeUtils.stringToLong(userDiary.getDateTime(), "yyyy-MM-dd HH:mm:ss");
        
        holder.tv_dateTime.setText(TimeUtils.getTime(serverTime, publishTime, 2));
        
        String imageUrl = userDiary.getImageUrl();
        if (imageUrl != null && !"".equals(imageUrl)) {
            imageloader.displayImage(imageUrl, holder.iv_project, displayImageOptions);
        } else {
            imageloader.cancelDisplayTask(holder.iv_project);
            holder.iv_project.setImageDrawable(null);
        }
        // A new listener is attached on each bind so it captures this row's position, and it reads
        // the list at click time.
        holder.iv_continue.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putInt("type", 1);
                bundle.putString("diaryID", userDiaries.get(position).getContentID());
                bundle.putString("title", userDiaries.get(position).getTitle());
                bundle.putBoolean("isFromDetailInto", false);//不是从编辑手术日期点进来的
                Log.i("test", "UserDiaryAdapter==>surgeryDate==>"+userDiaries.get(position).getSurgeryDate());
                bundle.putString("surgeryDate", userDiaries.get(position).getSurgeryDate());
                // The context is cast to Activity, so the adapter must be built with an Activity,
                // as UserDiaryActivity does.
                IntentUtils.startActivity((Activity) context, PublishDiaryActivity.class, bundle);
            }
        });

        // The divider is hidden only under the last row; it is shown again otherwise, because
        // recycled views keep their old visibility.
        if (position == userDiaries.size() - 1) {
            holder.iv_bottomDivider.setVisibility(View.GONE);
        } else {
            holder.iv_bottomDivider.setVisibility(View.VISIBLE);
        }
        return view;
    }

    class ViewHolder {
        LinearLayout ll_parent;
        CheckBox cb_select;
        ImageView iv_project;
        TextView tv_title, tv_dateTime, iv_continue;
        ImageView iv_bottomDivider;
    }

}

/*
 * Supplies the pages of an auto-scrolling focus-picture pager: each page is a stretched ImageView
 * showing one FocusPic, and tapping it opens a screen picked by the picture's type. getCount
 * reports Integer.MAX_VALUE, and getView maps any position onto the list with a modulo, so the
 * pictures repeat as the user scrolls. Views are recycled through a ViewHolder tag, and the click
 * listener is rebuilt on each bind. The context must be an Activity, and a YimeiMainTabActivity
 * for the tab-switching types, because the click handler casts it.
 */
package cn.com.syrerel.yimei.module.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.com.syrerel.widget.activity.FullScreenActivity;
import cn.com.syrerel.widget.autoscrollviewpager.RecyclingPagerAdapter;
import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.config.Env;
import cn.com.syrerel.yimei.model.FocusPic;
import cn.com.syrerel.yimei.module.diary.OrganizationListActivity;
import cn.com.syrerel.yimei.module.discount.DetailActivity;
import cn.com.syrerel.yimei.module.discount.DiscountListActivity;
import cn.com.syrerel.yimei.module.infocenter.LoginActivity;
import cn.com.syrerel.yimei.module.infocenter.UserScoreActivity;
import cn.com.syrerel.yimei.module.main.YimeiMainTabActivity;
import cn.com.syrerel.yimei.module.post.PostsActivity;
import cn.com.syrerel.yimei.module.special.SpecialDetailActivity;
import cn.com.syrerel.yimei.utils.AccountUtils;
import cn.com.syrerel.yimei.utils.ImageLoaderOptionUtils;
import cn.com.syrerel.yimei.utils.TextUtils;

import com.android.common.util.IntentUtils;
import com.velrelin.android.basic.Mofang;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ImagePagerAdapter extends RecyclingPagerAdapter {

    private Context context;
    private List<FocusPic> imageIdList;
    private int size;
    private boolean isInfiniteLoop;
    private  ImageLoader imageLoader;
    private DisplayImageOptions displayImageOptions;

    public ImagePagerAdapter(Context context, List<FocusPic> imageIdList) {
        this.context = context;
        this.imageIdList = imageIdList;
        // The list must not be null here, since size() is called on it at once.
        this.size = imageIdList.size();
        // Shared loader; the display options come from ImageLoaderOptionUtils, with the 640x252
        // placeholder used while loading and on failure.
        imageLoader = ImageLoader.getInstance();
        isInfiniteLoop = false;
        ImageLoaderOptionUtils.BuildParams buildParams = new ImageLoaderOptionUtils.BuildParams();
        buildParams.setLoadingImg(R.mipmap.default_640x252);
        buildParams.setFailImg(R.mipmap.default_640x252);
        displayImageOptions=ImageLoaderOptionUtils.instanceOption(buildParams);
    }

    @Override
    public int getCount() {
        // Infinite loop
        return Integer.MAX_VALUE;
    }

    /**
     * get really position
     */
    private int getPosition(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup container) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = new ImageView(context);
            holder.imageView = (ImageView) view;
            // FIT_XY stretches each picture to fill the page, whatever its aspect ratio.
            holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Exceptions while binding are printed and the view is still returned; onClick runs later,
        // so its code is outside this try.
        try {
			// With a null or empty list, the page is returned without an image load or click
			// handler being set here.
			if (imageIdList != null && imageIdList.size() > 0) {
			    if (position % imageIdList.size() < imageIdList.size()) {
					// The modulo picks the picture: with three pictures, position 7 gives 7 % 3 =
					// 1, the second one.
					final FocusPic focusPic = imageIdList.get(position % imageIdList.size());
					imageLoader.displayImage(focusPic.getImage(), holder.imageView, displayImageOptions);
					//焦点图点击跳转
					view.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						int type = focusPic.getType();
						String contentID = focusPic.getContentID();
						String url = focusPic.getUrl();
						String circleContentType = focusPic.getCircleContentType();
						String circleContentID = focusPic.getCircleContentID();
						switch (type) {
						case 1:// 活动
							Mofang.onEvent(context, "index_user_behavior", "点击文章");
							Bundle ActivityBunder =new Bundle();
							// The ID comes from contentID if it is set, else from the text after
							// the last '/' of url; for a url ending in "/123" that is 123.
							// Non-numeric text makes Integer.parseInt throw.
							if(!TextUtils.isEmpty(contentID)){
								ActivityBunder.putInt("activitiesID", Integer.parseInt(contentID));
							}else{
								ActivityBunder.putInt("activitiesID", Integer.parseInt(url.substring(url.lastIndexOf('/')+1)));
							}
							ActivityBunder.putString("title", "活动详情");
							ActivityBunder.putInt("type", 1);
							IntentUtils.startActivity((Activity)context, DetailActivity.class, ActivityBunder);
							break;
						case 2:// 专场
							Bundle specialBunder =new Bundle();
							if(!TextUtils.isEmpty(contentID)){
								// Special IDs are kept as strings, so no parsing happens here.
								specialBunder.putString("specialId", contentID);
							}else{
								specialBunder.putString("specialId", url.substring(url.lastIndexOf('/')+1));
							}
							specialBunder.putString("title", "专场详情");
							IntentUtils.startActivity((Activity)context, SpecialDetailActivity.class, specialBunder);
							
							break;
						case 3: //案例
						   	 Mofang.onEvent(context, "index_user_behavior", "点击文章");
							Bundle exampleBunder=new Bundle();
							if(!TextUtils.isEmpty(contentID)){
								exampleBunder.putInt("exampleID", Integer.parseInt(contentID));
								
							}else{
								exampleBunder.putInt("exampleID", Integer.parseInt(url.substring(url.lastIndexOf('/')+1)));
							}
							exampleBunder.putString("title", "案例详情");
							// Cases 1, 3 and 4 all open DetailActivity and tell it what to show
							// through type (1, 2 or 6), with the ID under a matching key.
							exampleBunder.putInt("type", 2);
							IntentUtils.startActivity((Activity)context, DetailActivity.class, exampleBunder);
							break;
						case 4://项目
							Mofang.onEvent(context, "index_user_behavior", "点击文章");
							Bundle itembundle = new Bundle();
							if(!TextUtils.isEmpty(contentID)){
								itembundle.putInt("projectID", Integer.parseInt(contentID));
							}else{
								itembundle.putInt("projectID", Integer.parseInt(url.substring(url.lastIndexOf('/')+1)));
							}
							itembundle.putString("title", "项目详情");
							
							itembundle.putInt("type", 6);
							IntentUtils.startActivity((Activity)context, DetailActivity.class, itembundle);
							break;
						case 5://海报社区详情页
							Mofang.onEvent(context, "index_user_behavior", "点击文章");
							Bundle postBunder =new Bundle();
							// Without a post ID the url is opened full screen; otherwise a
							// circleContentType of "1" selects type 1, and any other value selects
							// type 2, for PostsActivity.
							if (TextUtils.isEmpty(circleContentID)) {
								// 没有帖子ID时打开网页
								postBunder.putString("url", url);
								IntentUtils.startActivity((Activity) context,
										FullScreenActivity.class, postBunder);
							} else {
								
								postBunder.putString("contentID",
										circleContentID);
								if (circleContentType.equals("1")) {
									postBunder.putInt("type", 1);
								} else {
									postBunder.putInt("type", 2);
								}
								IntentUtils.startActivity((Activity) context,
										PostsActivity.class, postBunder);
							}
						
							break;
						case 6:
							// Raises the shared Env flag before switching the main tab host; cases
							// 6 and 7 go to tab 1, case 8 to tab 2.
							Env.isHomeToOtherTab = true;
							((YimeiMainTabActivity)context).tabHost.setCurrentTab(1);
							break;
						case 7:
							Env.isHomeToOtherTab = true;
							((YimeiMainTabActivity)context).tabHost.setCurrentTab(1);
							break;
						case 8:
							Env.isHomeToOtherTab = true;
							 ((YimeiMainTabActivity)context).tabHost.setCurrentTab(2);
							break;
							case 9://积分页，未登录时先登录
								// Logged-out users are sent to LoginActivity with
								// Env.isSettingToLogin raised; logged-in users get
								// UserScoreActivity started for a result with request code 0.
								if (AccountUtils.isLogin(context) == false) {
									Env.isSettingToLogin = true;
								    context.startActivity(new Intent(context, LoginActivity.class));
								} else {
								    IntentUtils.startActivityForResult((Activity)context,UserScoreActivity.class,null,0);
								}
								break;
							case 10://特价列表
								Bundle discountListBundle = new Bundle();
								discountListBundle.putString("seckill", "1");//限时抢购
								IntentUtils.startActivity((Activity) context,DiscountListActivity.class, discountListBundle);
								break;
							case 11://找机构
								IntentUtils.startActivity((Activity)context,OrganizationListActivity.class,null);
								break;
							// Type 12 opens the url full screen, as case 5 does without a post ID;
							// types outside 1 to 12 match no case, so the tap does nothing.
							case 12:
								Bundle boutiquebunder=new Bundle();
								boutiquebunder.putString("url",url);
								IntentUtils.startActivity((Activity)context,
										FullScreenActivity.class, boutiquebunder);
								break;
						}

					}

				});
			    }
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
        return view;
    }

    public boolean isInfiniteLoop() {
        return isInfiniteLoop;
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public ImagePagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
        this.isInfiniteLoop = isInfiniteLoop;
        return this;
    }


    private static class ViewHolder {
        ImageView imageView;

    }
}

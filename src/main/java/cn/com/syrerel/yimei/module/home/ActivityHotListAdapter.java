/*
 * Feeds a list view of promoted activities, one banner image per row, from the list handed in
 * through setactivityLike. getView reuses row views through a ViewHolder kept in the view tag. It
 * sizes each image to the screen width less 24dp and loads it through the base adapter's
 * imageLoader and displayImageOptions. Each row opens DetailActivity when tapped. The list must be
 * set before rows are shown; until then getCount reports 0.
 */
package cn.com.syrerel.yimei.module.home;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.config.Count;
import cn.com.syrerel.yimei.config.Env;
import cn.com.syrerel.yimei.config.Urls;
import cn.com.syrerel.yimei.model.ActivityLike;
import cn.com.syrerel.yimei.module.base.AbsBaseMulitiImgAdapter;
import cn.com.syrerel.yimei.module.discount.DetailActivity;
import cn.com.syrerel.yimei.utils.CountUtils;
import cn.com.syrerel.yimei.utils.ImageLoaderOptionUtils;

import com.android.common.util.DisplayUtils;
import com.android.common.util.IntentUtils;
import com.velrelin.android.basic.Mofang;

import java.util.ArrayList;

public class ActivityHotListAdapter extends AbsBaseMulitiImgAdapter {
	
	private Activity context;
	private ArrayList<ActivityLike> activitylist;
	private LayoutInflater inflater;
	/**
	 * Overwritten on every getView call; the click handlers read the list by position instead, so
	 * they don't depend on this field.
	 */
	private ActivityLike article;
	private final int width;
	public ActivityHotListAdapter(Activity context) {
		super(context);
		this.context = context;
		inflater = LayoutInflater.from(context);
		 // Placeholder and failure image are handed to the base adapter, which supplies the
		 // displayImageOptions used in getView.
		 ImageLoaderOptionUtils.BuildParams buildParams = new ImageLoaderOptionUtils.BuildParams();
		    buildParams.setLoadingImg(R.mipmap.default_592x276);
		    buildParams.setFailImg(R.mipmap.default_592x276);
		    setImageLoaderParams(buildParams);
		    // Screen width minus the 12dp left and right margins that getView sets on each image.
		    width=Env.screenWidth-DisplayUtils.convertDIP2PX(context, 24);
		
	}
    public void setactivityLike(ArrayList<ActivityLike> activitylist){
    	this.activitylist=activitylist;
    }
	@Override
	public int getCount() {
		return activitylist==null? 0:activitylist.size();
	}

	@Override
	public Object getItem(int position) {
		return (activitylist!=null&&activitylist.get(position)!=null)? activitylist.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_activitylike,  parent,false);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.iv_index_like_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if(activitylist!=null&&activitylist.size()>0){
			article=activitylist.get(position);
			// Height keeps the 592:276 shape of the placeholder; with integer math a width of 1056
			// px gives 1056*276/592 = 492 px.
			RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(width, width*276/592);
			lp.setMargins(DisplayUtils.convertDIP2PX(context, 12), DisplayUtils.convertDIP2PX(context, 12), DisplayUtils.convertDIP2PX(context, 12), 0);
			holder.image.setLayoutParams(lp);
			imageLoader.displayImage(article.getImageUrl(), holder.image, displayImageOptions);
			// The listener is rebuilt on every bind, so a recycled row opens the item now at its
			// position; the list is read when the row is tapped, not when it is bound.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					//点击统计事件1022
					CountUtils.incCounterAsyn(1022, Urls.DISCOUNT_DETAIL+"activitiesID="+activitylist.get(position).getLikeID()+"&ad=79", Count.DEVIEC_ID);
					Mofang.onEvent(context, "index_user_behavior", "点击文章");
					Bundle bundle = new Bundle();
					bundle.putInt("activitiesID",Integer.valueOf(activitylist.get(position).getLikeID()));
					bundle.putInt("type", 1);//1优惠详情
					bundle.putString("title", "优惠详情");
					IntentUtils.startActivity(context, DetailActivity.class,bundle);
				}
			});
		}
		return convertView;
	}
	
	private class ViewHolder {
		
		private ImageView image;
		 
		
	}
}

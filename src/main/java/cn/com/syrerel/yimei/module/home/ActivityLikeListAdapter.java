/*
 * Feeds a list view of discounted activities: each row shows an image, title, business name, a
 * struck-through original price and the discount price. Rows come from the list given to
 * setactivityLike and are recycled through a ViewHolder kept in the view tag. Tapping a row opens
 * DetailActivity. Images load through the ImageLoader passed to the constructor, using display
 * options built from the placeholder handed to the base adapter.
 */
package cn.com.syrerel.yimei.module.home;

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
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ActivityLikeListAdapter extends AbsBaseMulitiImgAdapter {
	
	private Activity context;
	private ArrayList<ActivityLike> activitylist;
	private LayoutInflater inflater;
	private ActivityLike activity;
	/**
	 * Loader supplied by the caller; getView displays every image through this one.
	 */
	private final ImageLoader imageloader;
	private final int  width;
	public ActivityLikeListAdapter(Activity context , ImageLoader imageloader) {
		this.context = context; 
		this.imageloader=imageloader;
		inflater = LayoutInflater.from(context);
		 ImageLoaderOptionUtils.BuildParams buildParams = new ImageLoaderOptionUtils.BuildParams();
		    buildParams.setLoadingImg(R.mipmap.default_592x276);
		    buildParams.setFailImg(R.mipmap.default_592x276);
		    setImageLoaderParams(buildParams);
		    // Images span the screen width minus 24dp, matching the 12dp side margins applied in
		    // getView.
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
			// Same row layout as the hot list, but here the text and price views are also looked
			// up once and cached in the holder.
			convertView = inflater.inflate(R.layout.list_item_activitylike,  parent,false);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.iv_index_like_img);
			holder.introduce=(TextView) convertView.findViewById(R.id.tv_index_like_desc);
			holder.name=(TextView) convertView.findViewById(R.id.tv_index_like_address);
			holder.yPrice=(TextView) convertView.findViewById(R.id.tv_oldprice);
			holder.xPrice=(TextView) convertView.findViewById(R.id.tv_dicountprice);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if(activitylist!=null&&activitylist.size()>0){
			activity=activitylist.get(position);
			
			holder.introduce.setText(activity.getTitle());
			holder.name.setText(activity.getBusinessName());
			// Set on every bind, so both newly inflated and recycled rows show the original price
			// crossed out.
			holder.yPrice.getPaint().setFlags(Paint. STRIKE_THRU_TEXT_FLAG );//设置中间的横杠
			
			holder.yPrice.setText(activity.getPrice());
			// The discount price is parsed as a double; null, empty or non-numeric text is
			// shown as the raw string. Values strictly between 0 and 1 are shown in Double form, so
			// "0.50" shows as "0.5". All other values show the raw string.
			double discountPrice=0;
			try{
				discountPrice=Double.parseDouble(activity.getDiscountPrice());
			}catch(NumberFormatException | NullPointerException e){
			}
			if(discountPrice<1&&discountPrice>0){
				holder.xPrice.setText("" + discountPrice);
			}else{
				holder.xPrice.setText(activity.getDiscountPrice());
			}
			 
			// Height is three eighths of the width, so 1056 px wide gives 396 px; unlike the hot
			// list, a 12dp bottom margin is added too.
			RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(width, width*3/8);
			lp.setMargins(DisplayUtils.convertDIP2PX(context, 12), DisplayUtils.convertDIP2PX(context, 12), DisplayUtils.convertDIP2PX(context, 12), DisplayUtils.convertDIP2PX(context, 12));
			holder.image.setLayoutParams(lp);
			
			imageloader.displayImage(activity.getImageUrl(), holder.image, displayImageOptions);
			// Bound anew on each getView, so a recycled row opens the activity now at its
			// position; the ID is read from the list at click time and turned into an int for
			// DetailActivity.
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
	
	/**
	 * Caches the five views of a row, so findViewById runs only when a row is first inflated.
	 */
	private class ViewHolder {
		
		private ImageView image;
		private TextView introduce;
		private TextView name;
		private TextView yPrice;
		private TextView xPrice;
		
	}
}

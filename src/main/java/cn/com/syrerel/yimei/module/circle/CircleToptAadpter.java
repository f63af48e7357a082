/*
 * Feeds a list-style view with one row per CircleTop entry, each row showing a rounded image and a
 * title. setCircleTop stores the list and sets the loading and failure placeholder for the
 * inherited image loader, so it must run before rows can appear; until then getCount reports zero.
 * getView reuses recycled rows through a ViewHolder kept in the view tag and fills them from the
 * stored list by position.
 */
package cn.com.syrerel.yimei.module.circle;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.syrerel.widget.RoundImageView;
import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.model.CircleList;
import cn.com.syrerel.yimei.module.base.AbsBaseMulitiImgAdapter;
import cn.com.syrerel.yimei.utils.ImageLoaderOptionUtils;

import com.android.common.util.DisplayUtils;

import java.util.ArrayList;

public class CircleToptAadpter extends AbsBaseMulitiImgAdapter {

	/**
	 * Held by reference, not copied; stays null until setCircleTop runs.
	 */
	private ArrayList<CircleList.CircleTop> circleTops;
	private Context mContext;

	public CircleToptAadpter(Context context) {
		super(context);
		mContext = context;
	}

	public void setCircleTop(ArrayList<CircleList.CircleTop> circleTops) {
		this.circleTops =  circleTops;

		// The same placeholder resource covers both the loading state and a failed load.
		ImageLoaderOptionUtils.BuildParams params = new ImageLoaderOptionUtils.BuildParams();
		params.setLoadingImg(R.mipmap.default_282x240);
		params.setFailImg(R.mipmap.default_282x240);
		setImageLoaderParams(params);
	}

	@Override
	public int getCount() {
		return  circleTops == null ? 0 : circleTops.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the CircleTop, so callers must index the list
		// themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.circle_top_item, null);
			holder.frameLayout = (FrameLayout) convertView.findViewById(R.id.fl_circle_top);
			holder.image = (RoundImageView) convertView.findViewById(R.id.iv_circle_top);
			holder.title = (TextView) convertView.findViewById(R.id.tv_circle_top_title);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A fresh LayoutParams is built on every bind, and the else branch resets the margin to
		// zero so that a recycled first row does not keep its 10 dp left offset.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		if (position == 0){
			params.setMargins(DisplayUtils.convertDIP2PX(mContext, 10.0f), 0, 0, 0);
		}else {
			params.setMargins(0, 0, 0, 0);
		}
		holder.frameLayout.setLayoutParams(params);
		holder.image.setType(1);
		holder.image.setBorderRadius(6);
		if (circleTops.get(position).getTitle() != null){
			holder.title.setText(circleTops.get(position).getTitle());
		}
		// Only a non-null URL starts a load through the inherited imageLoader.
		if (circleTops.get(position).getImageUrl() != null){
			imageLoader.displayImage(circleTops.get(position).getImageUrl(), holder.image, displayImageOptions);
		}
		return convertView;
	}

	private class ViewHolder {
		private FrameLayout frameLayout;
		private RoundImageView image;
		private TextView title;
	}
}

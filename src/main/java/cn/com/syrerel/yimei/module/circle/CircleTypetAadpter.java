/*
 * Feeds a list of circle categories, each row showing an icon, a name and a guide marker.
 * setCircleTypes stores the list by reference. getView reads each CircleType's selected flag to
 * choose between the normal and selected icon arrays, show or hide the guide image, and switch the
 * title colour between red and light gray. Which row looks selected is decided entirely by those
 * flags in the CircleType objects.
 */
package cn.com.syrerel.yimei.module.circle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.model.CircleType;

import java.util.ArrayList;

public class CircleTypetAadpter extends BaseAdapter {

	private ArrayList<CircleType> circleTypes;
	private Context mContext;
	private LayoutInflater mInflater;
	private int selectIndex = -1;
	/**
	 * Icons are indexed by row position, so row i draws mImage[i] and only rows 0 to 11 have an
	 * icon. mImageSelected pairs with this array index for index.
	 */
	final int[] mImage = new int[] { R.mipmap.circle_type_normal_1, R.mipmap.circle_type_normal_2, R.mipmap.circle_type_normal_3, R.mipmap.circle_type_normal_4, R.mipmap.circle_type_normal_5, R.mipmap.circle_type_normal_6,
			R.mipmap.circle_type_normal_7, R.mipmap.circle_type_normal_8, R.mipmap.circle_type_normal_9, R.mipmap.circle_type_normal_10, R.mipmap.circle_type_normal_11, R.mipmap.circle_type_normal_12 };

	final int[] mImageSelected = new int[] { R.mipmap.circle_type_selected_1, R.mipmap.circle_type_selected_2, R.mipmap.circle_type_selected_3, R.mipmap.circle_type_selected_4, R.mipmap.circle_type_selected_5,
			R.mipmap.circle_type_selected_6, R.mipmap.circle_type_selected_7, R.mipmap.circle_type_selected_8, R.mipmap.circle_type_selected_9, R.mipmap.circle_type_selected_10, R.mipmap.circle_type_selected_11,
			R.mipmap.circle_type_selected_12 };

	public CircleTypetAadpter(Context context) {
		mContext = context;
		// The inflater is fetched once from the system service and reused for every new row.
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setCircleTypes(ArrayList<CircleType> circleTypes) {
		this.circleTypes = circleTypes;
	}

	@Override
	public int getCount() {
		return circleTypes == null ? 0 : circleTypes.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null){
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.circle_type_item, null);
			holder.all = (LinearLayout) convertView.findViewById(R.id.ll_circle_type);
			holder.mImage = (ImageView) convertView.findViewById(R.id.iv_circle_type);
			holder.mTitle = (TextView) convertView.findViewById(R.id.tv_circle_type);
			holder.guide = (ImageView) convertView.findViewById(R.id.iv_circle_guide);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Padding is in raw pixels, not dp. The first row gets a 30 px left inset, the last row
		// gets 40 px left plus 40 px bottom, and the others get 40 px left. A one-item list
		// matches position 0 first, so it gets no bottom padding.
		if (position == 0){
			holder.all.setPadding(30, 20, 0, 0);
		}else if (position == circleTypes.size() - 1){
			holder.all.setPadding(40, 20, 0, 40);
		}else {
			holder.all.setPadding(40, 20, 0, 0);
		}
		if (circleTypes != null || position < circleTypes.size()){
			holder.mTitle.setText(circleTypes.get(position).getName());
		}
		// Both branches set the icon, the guide visibility and the title colour, so a recycled row
		// never carries over the previous row's selected look.
		if (circleTypes.get(position).getSelected()){
			holder.mImage.setImageResource(mImageSelected[position]);
			holder.guide.setVisibility(View.VISIBLE);
			holder.mTitle.setTextColor(mContext.getResources().getColor(R.color.color_red));
		}else {
			holder.mImage.setImageResource(mImage[position]);
			// INVISIBLE keeps the guide's layout space, so the row does not shift when its
			// selection changes.
			holder.guide.setVisibility(View.INVISIBLE);
			holder.mTitle.setTextColor(mContext.getResources().getColor(R.color.text_lightgray));
		}
		return convertView;
	}

	/**
	 * Caches the four child views of a row so a recycled view skips the findViewById lookups.
	 */
	private class ViewHolder{
		private LinearLayout all;
		private ImageView mImage;
		private TextView mTitle;
		private ImageView guide;
	}
}

/*
 * Adapter that renders DiscountChooseBean lists as text rows with an optional icon, used for each
 * filter list of the discount chooser. Taps on a row's content area go to a single
 * OnItemClickListener along with the row position. Each bean's selected flag makes its text red,
 * and unselected rows are black. With isCity set, rows 1 and 4 also show a section label above
 * their content.
 */
package cn.com.syrerel.yimei.module.discount;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.model.DiscountChooseBean;

import java.util.ArrayList;

public class DiscountChooseAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * Held by reference, so selection flags changed by the owner appear on the next redraw.
	 */
	private ArrayList<DiscountChooseBean> mArrayData;
	public String selectedText = "";
	private boolean isCity = false;
	public OnItemClickListener onItemClickListener;
	public interface OnItemClickListener {

		public void onItemClick(View view, int position);
	}

	public DiscountChooseAdapter(Context context, ArrayList<DiscountChooseBean> ArrayData, boolean isCity) {
		this.mContext = context;
		this.mArrayData = ArrayData;
		this.isCity = isCity;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Swaps the backing list without redrawing, so notifyDataSetChanged must be called afterwards.
	 */
	public void setValue(ArrayList<DiscountChooseBean> mArrayData) {
		this.mArrayData = mArrayData;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so getView is never asked to draw a row in that case.
		return mArrayData == null ? 0 : mArrayData.size();
	}

	@Override
	public Object getItem(int position) {
		return (mArrayData == null || mArrayData.get(position) == null ? null : mArrayData.get(position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final int location = position;
		final ViewHolder viewHolder;
		// Recycled rows get their ViewHolder back from the tag, so every per-row setting below
		// must be applied on each call.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.discount_choose_item, null);
			viewHolder = new ViewHolder();
			viewHolder.textView = (TextView) convertView.findViewById(R.id.discount_choose_item_text);
			viewHolder.image = (ImageView) convertView.findViewById(R.id.discount_choose_item_image);
			viewHolder.txt_more_item = (TextView) convertView.findViewById(R.id.txt_more_item);//更多，热门城市
			viewHolder.ll_realcontent = (LinearLayout) convertView.findViewById(R.id.ll_realcontent);
			convertView.setTag(viewHolder);
		} else
			viewHolder = (ViewHolder) convertView.getTag();			

		if (mArrayData.get(position).isHasImage()) {
			viewHolder.image.setImageResource(mArrayData.get(position).getImageId());
		}

		viewHolder.textView.setText(mArrayData.get(position).getName());
		
		// Only rows 1 and 4 of a city list show the label, each with its own title. All other rows
		// hide it with GONE, so the label takes no space there.
		if (isCity &&(position == 1 || position == 4)) {
			viewHolder.txt_more_item.setVisibility(View.VISIBLE);
			if(position == 1) {
				viewHolder.txt_more_item.setText("热门城市");
			}
			if (position == 4) {
				viewHolder.txt_more_item.setText("更多城市");
			}
		} else {
			viewHolder.txt_more_item.setVisibility(View.GONE);
		}

		if (mArrayData.get(position).isSelected()) {	
			viewHolder.textView.setTextColor(0xffff0000);
		} else {
			viewHolder.textView.setTextColor(0xff000000);
		}
		
		// A new listener is attached on each call, so a recycled row reports its current position,
		// which is captured in location.
		viewHolder.ll_realcontent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onItemClickListener != null) {
					onItemClickListener.onItemClick(v, location);
				}
			}
		});
		return convertView;
	}

	class ViewHolder {
		public TextView textView;
		public ImageView image;
		private TextView txt_more_item;
		private LinearLayout ll_realcontent;
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}
}

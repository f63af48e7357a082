/*
 * Binds a special's item list into rows that show a square thumbnail, title, business name,
 * discounted price, struck-through original price and buy count. The list arrives through
 * setSpecialListses and is stored by reference, so the owning screen edits it and calls
 * notifyDataSetChanged. Row views are recycled through a ViewHolder kept in the view tag, and
 * tapping a row opens DetailActivity for that item's activitiesID.
 */
package cn.com.syrerel.yimei.module.special;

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
import cn.com.syrerel.yimei.config.Env;
import cn.com.syrerel.yimei.model.SpecialDetailBottom;
import cn.com.syrerel.yimei.module.base.AbsBaseMulitiImgAdapter;
import cn.com.syrerel.yimei.module.discount.DetailActivity;
import cn.com.syrerel.yimei.utils.ImageLoaderOptionUtils;

import com.android.common.util.IntentUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 专场列表
 *
 */
public class SpecialDetailAdapter extends AbsBaseMulitiImgAdapter {
	private Activity context;
	/**
	 * Stores the given list without copying it. Until this is called, getCount reports 0.
	 */
	public void setSpecialListses(ArrayList<SpecialDetailBottom> specialDetailBottoms) {
		this.specialDetailBottoms = specialDetailBottoms;
	}

	private ArrayList<SpecialDetailBottom> specialDetailBottoms;

	private ImageLoader imageLoader;
	private int weight;

	public SpecialDetailAdapter(Activity context) {
		this.context = context;
		if (imageLoader == null) {
			imageLoader = ImageLoader.getInstance();
		}
		ImageLoaderOptionUtils.BuildParams buildParams = new ImageLoaderOptionUtils.BuildParams();
		setImageLoaderParams(buildParams);
		// Thumbnail side length. The multiplication comes first, so on a 1080-pixel screen 2160 /
		// 7 gives 308 pixels after integer division.
		weight = Env.screenWidth * 2/7;
	}

	@Override
	public int getCount() {
		return specialDetailBottoms == null ? 0 : specialDetailBottoms.size();
	}

	@Override
	public Object getItem(int position) {
		return specialDetailBottoms != null && specialDetailBottoms.get(position) != null ? specialDetailBottoms
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder = null;
		// A fresh row is inflated only when no recycled view is offered. Otherwise its holder is
		// read back from the tag set below.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.special_detail_item, null);
			holder.img = (ImageView) convertView
					.findViewById(R.id.special_detail_item_img);
			holder.title = (TextView) convertView
					.findViewById(R.id.special_detail_item_title);
			holder.hosptail = (TextView) convertView
					.findViewById(R.id.special_detail_item_hosptail);
			holder.price = (TextView) convertView
					.findViewById(R.id.special_detail_item_price);
			holder.oldPrice = (TextView) convertView.findViewById(R.id.old_price);

			holder.buyTotal = (TextView) convertView
					.findViewById(R.id.special_detail_item_buyTotal);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every bind resets the thumbnail to a weight-by-weight square with no margins.
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(weight, weight);
		param.setMargins(0, 0, 0, 0);
		holder.img.setLayoutParams(param);
		final SpecialDetailBottom specialDetailBottom = specialDetailBottoms.get(position);
		imageLoader.displayImage(specialDetailBottom.getImageUrl(), holder.img, displayImageOptions);
		holder.title.setText(specialDetailBottom.getTitle());

		holder.hosptail.setText(specialDetailBottom.getBusinessName());
        // Both price fields are cleared explicitly when empty, because a recycled row would
        // otherwise keep the previous item's text.
        if(specialDetailBottom.getDiscountPrice() != null && !specialDetailBottom.getDiscountPrice().equals("")) {
            holder.price.setText("￥" + specialDetailBottom.getDiscountPrice());
		} else {
			holder.price.setText("");
		}
		if(specialDetailBottom.getPrice() != null && !specialDetailBottom.getPrice().equals("")) {
			holder.oldPrice.setText("￥" + specialDetailBottom.getPrice());
			// setFlags replaces the paint's flags with strike-through plus anti-aliasing. The
			// flags stay on a recycled row but have no visible effect on empty text.
			holder.oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		} else {
			holder.oldPrice.setText("");
		}
		// Counts above 999 are capped in the label, so 1500 shows as 999+, while 999 itself shows
		// in full.
		if (specialDetailBottom.getBuyTotal() > 999) {
			holder.buyTotal.setText("999+人已抢购");
		} else {
			holder.buyTotal.setText(specialDetailBottom.getBuyTotal()
					+ "人已抢购");
		}
		// The listener is replaced on each bind and captures this row's item, so a recycled view
		// never opens the previous item's detail.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				Bundle bundle=new Bundle();
            	// DetailActivity receives the item id, type 1 and a fixed title in the bundle.
            	bundle.putInt("activitiesID", specialDetailBottom.getActivitiesID());
            	bundle.putInt("type",1);
            	bundle.putString("title", "优惠详情");
            	IntentUtils.startActivity(context, DetailActivity.class, bundle);
			}
		});
		return convertView;
	}

	private class ViewHolder {
		private ImageView img;
		private TextView title;
		private TextView hosptail;
		private TextView price;
		private TextView oldPrice;
		private TextView buyTotal;
	}
}

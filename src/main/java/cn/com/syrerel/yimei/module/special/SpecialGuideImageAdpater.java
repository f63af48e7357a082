/*
 * Binds a special's guide images into rows of a fixed width. When an image's width and height are
 * both known, the row is also sized to the height that keeps the image's proportions, and then the
 * image loader fills it.
 */
package cn.com.syrerel.yimei.module.special;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.model.Special;
import cn.com.syrerel.yimei.module.base.AbsBaseMulitiImgAdapter;

import com.android.common.util.DisplayUtils;

public class SpecialGuideImageAdpater extends
		AbsBaseMulitiImgAdapter<Special.GuideEntity.GuideImageEntity> {
	/**
	 * Set once at construction to the screen width minus 31dp; every sized row uses this width.
	 */
	private int layoutWidth;

	public SpecialGuideImageAdpater(Context context) {
		super(context);
		this.context = context;
		layoutWidth = DisplayUtils.getScreenWidth(context) - DisplayUtils.dip2px(context, 31);
	}
	private class ViewHolder {
		ImageView guideImg;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A row is inflated only when no recycled view is offered, and the holder saved as its tag
		// avoids repeated findViewById calls.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_specialsuideimage,
					parent, false);
			viewHolder.guideImg = (ImageView) convertView.findViewById(R.id.img_guide);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Special.GuideEntity.GuideImageEntity imageEntity = data
				.get(position);
		if (imageEntity != null
				&& imageEntity.getImageUrl() != null
				&& !imageEntity.getImageUrl().equals("")) {
			String imageUri = imageEntity.getImageUrl();
			// When either dimension is 0 the ratio cannot be computed, so the view keeps the
			// layout params it already has, including any left by a recycled row.
			if (imageEntity.getHeight() == 0 || imageEntity.getWidth() == 0) {
			} else {
				int imageWidth = imageEntity.getWidth();
				int imageHeight = imageEntity.getHeight();
				// Scale the height to keep the image's aspect ratio at full layout width
				int width = layoutWidth;
				// Multiplying by 1.0D makes the division floating-point. For example, a
				// layoutWidth of 1000 with an 800x400 image gives 1000/800*400 = 500 pixels, which
				// the cast then truncates.
				int height = (int) (layoutWidth * 1.0D
						/ imageEntity.getWidth() * imageEntity.getHeight());
				LinearLayout.LayoutParams ps = new LinearLayout.LayoutParams(
						width, height);
				viewHolder.guideImg.setLayoutParams(ps);
			}
			imageLoader.displayImage(imageUri, viewHolder.guideImg,
					displayImageOptions);
		}
		return convertView;
	}

}

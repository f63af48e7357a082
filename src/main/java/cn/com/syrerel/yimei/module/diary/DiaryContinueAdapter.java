/*
 * A list adapter over diary items that shows at most the first two entries, each with an image, a
 * title and a time computed against the reference time from setRelTime. Tapping a row's write view
 * opens PublishDiaryActivity with that entry's data and then finishes the hosting activity, so the
 * context must be an Activity.
 */
package cn.com.syrerel.yimei.module.diary;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.model.MyDiary;
import cn.com.syrerel.yimei.module.base.AbsBaseMulitiImgAdapter;
import cn.com.syrerel.yimei.utils.TextUtils;

import com.android.common.util.IntentUtils;
import com.android.common.util.TimeUtils;

import java.util.List;

public class DiaryContinueAdapter extends AbsBaseMulitiImgAdapter<MyDiary.DiaryItem> {
	/**
	 * Empty until setRelTime is called. getView reads it while binding, so it must be set before
	 * rows are bound.
	 */
	private String relTime="";

	public DiaryContinueAdapter(Context c) {
		super(c);
	}

	public DiaryContinueAdapter(Context c, List<MyDiary.DiaryItem> list) {
		super(c, list);
	}

	@Override
	public int getCount() {
		if (data == null) {
			return 0;
		}
		// Caps the row count at two: five items give 2, one item gives 1, and an empty list gives
		// 0.
		return data.size() > 2 ? 2 : (data != null && data.size() > 0 ? data
				.size() : 0);

	}
	public void setRelTime(String relTime){
		this.relTime = relTime;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_continue_diary,
					parent, false);
			mHolder = new ViewHolder();
			mHolder.img_header = (ImageView) convertView
					.findViewById(R.id.img_header);
			mHolder.iv_diary_write = (TextView) convertView
					.findViewById(R.id.iv_diary_write);
			mHolder.tv_diary_title = (TextView) convertView
					.findViewById(R.id.tv_diary_title);
			mHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(mHolder);
		}else{
			mHolder = (ViewHolder) convertView.getTag();
		}
		final MyDiary.DiaryItem diaryItem = data.get(position);
		imageLoader.displayImage(diaryItem.getImageUrl(),
				mHolder.img_header, displayImageOptions);
		mHolder.tv_diary_title.setText(diaryItem.getTitle());
		// With no reference time, tv_time is not set here and keeps whatever text the view already
		// holds.
		if(!TextUtils.isEmpty(relTime)){
			// Both strings are parsed with the same pattern before being passed to getTime.
			long time = TimeUtils.stringToLong(relTime, "yyyy-MM-dd HH:mm:ss");
			long pubTime = TimeUtils.stringToLong(diaryItem.getDateTime(), "yyyy-MM-dd HH:mm:ss");
			mHolder.tv_time.setText(TimeUtils.getTime(time, pubTime, 2));
		}

		mHolder.iv_diary_write.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Bundle bundle = new Bundle();
				// type 1 and isFromDetailInto false are passed with the entry's id, title and
				// surgery date.
				bundle.putInt("type", 1);
				bundle.putString("diaryID", data.get(position).getContentID());
				bundle.putString("title", data.get(position).getTitle());
				bundle.putBoolean("isFromDetailInto", false);
				Log.i("test", "DiaryContinueAdapter==surgeryDate==>"+diaryItem.getSurgeryDate());
				bundle.putString("surgeryDate", diaryItem.getSurgeryDate());
				// The casts need the adapter's context to be an Activity; the current screen is
				// finished right after the publish screen is started.
				IntentUtils.startActivity((Activity)context, PublishDiaryActivity.class, bundle);
				((Activity) context).finish();
			}
		});
		return convertView;
	}

	static class ViewHolder {
		ImageView img_header;
		TextView iv_diary_write;
		TextView tv_diary_title;
		TextView tv_time;
	}
}

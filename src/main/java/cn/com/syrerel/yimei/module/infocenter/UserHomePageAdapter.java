/*
 * Binds one user's home-page entries, each a diary or a post, to list rows. setUserHomePageLists
 * supplies the entries, the server time, one avatar URL and the identity badge URLs, all shared by
 * every row, and getView fills a recycled row from them. Each row shows up to three thumbnails
 * parsed from a comma-separated image string, a relative publish time measured against the server
 * time, and counts that are hidden at zero. Tapping a row opens PostsActivity with the entry's
 * content ID. getCount reports zero until a list is set.
 */
package cn.com.syrerel.yimei.module.infocenter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.config.Env;
import cn.com.syrerel.yimei.model.UserHomePageList;
import cn.com.syrerel.yimei.module.post.PostsActivity;
import cn.com.syrerel.yimei.utils.ImageLoaderOptionUtils;
import cn.com.syrerel.yimei.view.cropphoto.CircularImage;

import com.android.common.util.DisplayUtils;
import com.android.common.util.IntentUtils;
import com.android.common.util.TimeUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class UserHomePageAdapter extends BaseAdapter {

	private List<UserHomePageList.UserHomePage> userHomePageLists;
	protected DisplayImageOptions displayImageOptions;
	private Context context;
	private ImageLoader imageloader;
	/**
	 * Server time string in yyyy-MM-dd HH:mm:ss form; every row's relative date is measured from
	 * it rather than from the device clock.
	 */
	private String sysTime;
	/**
	 * The same URL is drawn into every row's avatar.
	 */
	private String headUrl;
	/**
	 * Badge image URLs; each row gets one small ImageView per entry, and a null or empty array
	 * leaves the identity strip empty.
	 */
	private String[] userTypeImage;
	private DisplayImageOptions headImageOptions;
	private long timeMillis;

	public UserHomePageAdapter(Context mContext) {

		this.context = mContext;
		imageloader = ImageLoader.getInstance();
		displayImageOptions = ImageLoaderOptionUtils.instanceOption(null);
		headImageOptions = ImageLoaderOptionUtils.faceOptionInstance();
	}

	/**
	 * Only stores the references; the caller must call notifyDataSetChanged afterwards for the
	 * list to redraw.
	 */
	public void setUserHomePageLists(
			List<UserHomePageList.UserHomePage> userHomePageLists,
			String sysTime, String headUrl, String[] userTypeImage) {
		this.userHomePageLists = userHomePageLists;
		this.sysTime = sysTime;
		this.headUrl = headUrl;
		this.userTypeImage = userTypeImage;
	}

	public void setTimeMillis(long timeMillis) {
		this.timeMillis = timeMillis;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be attached before any data arrives.
		return userHomePageLists == null ? 0 : userHomePageLists.size();
	}

	@Override
	public Object getItem(int position) {
		return userHomePageLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;

		// A row is inflated once and its child views are cached in a ViewHolder tag; recycled rows
		// reuse that lookup, which is why every view state below is set again on each bind.
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.userhomepage_item, parent, false);
			viewHolder.iv_avatar = (CircularImage) view.findViewById(R.id.iv_avatar);
			viewHolder.ll_imgs = (LinearLayout) view.findViewById(R.id.ll_imgs);
			viewHolder.iv_img1 = (ImageView) view.findViewById(R.id.iv_img1);
			viewHolder.iv_img2 = (ImageView) view.findViewById(R.id.iv_img2);
			viewHolder.iv_img3 = (ImageView) view.findViewById(R.id.iv_img3);
			viewHolder.iv_jinghua = (ImageView) view.findViewById(R.id.iv_jinghua);
			viewHolder.iv_saidan = (ImageView) view.findViewById(R.id.iv_saidan);
			viewHolder.llayout_identity = (LinearLayout) view.findViewById(R.id.llayout_identity);
			viewHolder.tv_nickName = (TextView) view.findViewById(R.id.tv_nickName);
			viewHolder.tv_type = (TextView) view.findViewById(R.id.tv_type);
			viewHolder.tv_title = (TextView) view.findViewById(R.id.tv_title);
			viewHolder.tv_dateTime = (TextView) view.findViewById(R.id.tv_dateTime);
			viewHolder.tv_commentCount = (TextView) view.findViewById(R.id.tv_commentCount);
			viewHolder.tv_laudCount = (TextView) view.findViewById(R.id.tv_laudCount);
			viewHolder.tv_divider = (TextView) view.findViewById(R.id.tv_divider);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		final UserHomePageList.UserHomePage userHomePageList = userHomePageLists.get(position);
		imageloader.displayImage(headUrl, viewHolder.iv_avatar, headImageOptions);
		// Types other than "1" and "2" leave the label text unchanged.
		if ("1".equals(userHomePageList.getType())) {// 日记
			viewHolder.tv_type.setText("日记");
		} else if ("2".equals(userHomePageList.getType())) {
			viewHolder.tv_type.setText("帖子");
		}

		// All three thumbnails start hidden so a recycled row that showed three images does not
		// keep them when this entry has fewer.
		viewHolder.iv_img1.setVisibility(View.GONE);
		viewHolder.iv_img2.setVisibility(View.GONE);
		viewHolder.iv_img3.setVisibility(View.GONE);

		// The slots are held in an array so the loop below can put the i-th URL into the i-th
		// view.
		viewHolder.ivArray = new ImageView[3];
		viewHolder.ivArray[0] = viewHolder.iv_img1;
		viewHolder.ivArray[1] = viewHolder.iv_img2;
		viewHolder.ivArray[2] = viewHolder.iv_img3;

		List<String> imageUrl = new ArrayList<String>();

		String imageUrlList = userHomePageList.getImageUrl();
		// A comma-separated string becomes a list; for example "a,b,c,d" yields four entries, of
		// which only the first three are shown. A null or empty string yields no images.
		if (imageUrlList != null && !"".equals(imageUrlList)) {
			if (imageUrlList.indexOf(",") != -1) {
				String[] images = imageUrlList.split(",");
				for (int i = 0; i < images.length; i++) {
					imageUrl.add(images[i]);
				}
			} else {
				imageUrl.add(imageUrlList);
			}
		}

		// Three equal squares share the screen width minus 52 dp; for example, on a 1080-pixel
		// screen where 52 dp comes to 156 px, each is (1080 - 156) / 3 = 308 px.
		int width = (Env.screenWidth - DisplayUtils.convertDIP2PX(context, 52)) / 3;
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(width, width);
		viewHolder.iv_img1.setLayoutParams(lp1);

		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(width, width);
		// The second and third images get a 13 dp left gap and share this one LayoutParams object.
		lp2.setMargins(DisplayUtils.convertDIP2PX(context, 13), 0, 0, 0);
		viewHolder.iv_img2.setLayoutParams(lp2);
		viewHolder.iv_img3.setLayoutParams(lp2);

		if (imageUrl != null && imageUrl.size() > 0) {
			// only as many images as there are image slots
			for (int i = 0; i < imageUrl.size() && i < viewHolder.ivArray.length; i++) {
				if (imageUrl.get(i) != null) {
					// The strip is shown only when at least one URL exists, and it is hidden in
					// the else branch so a recycled row does not keep an empty gap.
					viewHolder.ll_imgs.setVisibility(View.VISIBLE);
					imageloader.displayImage(imageUrl.get(i), viewHolder.ivArray[i], displayImageOptions);
					viewHolder.ivArray[i].setVisibility(View.VISIBLE);
				} else {
					viewHolder.ivArray[i].setVisibility(View.GONE);
				}
			}
		} else {
			viewHolder.ll_imgs.setVisibility(View.GONE);
		}
		viewHolder.tv_nickName.setText(userHomePageList.getNickName());
		if (userTypeImage != null && userTypeImage.length > 0) {
			// Cleared before adding so a recycled row does not collect badges from earlier binds.
			viewHolder.llayout_identity.removeAllViews();
			for (int i = 0; i < userTypeImage.length; i++) {
				Log.i("test", "userTypeImage==>" + userTypeImage[i]);
				ImageView iv_userIdentity = new ImageView(context);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.CENTER_VERTICAL;
				params.rightMargin = DisplayUtils.convertDIP2PX(context, 2);
				// The fixed 29 x 13 dp size replaces the WRAP_CONTENT values passed to the
				// constructor.
				params.width = DisplayUtils.convertDIP2PX(context, 29);
				params.height = DisplayUtils.convertDIP2PX(context, 13);
				iv_userIdentity.setLayoutParams(params);
				viewHolder.llayout_identity.addView(iv_userIdentity);
				ImageLoader.getInstance().displayImage(userTypeImage[i],iv_userIdentity, displayImageOptions);
			}
		} else {
			viewHolder.llayout_identity.removeAllViews();
		}
		viewHolder.tv_title.setText(userHomePageList.getTitle());

		// Both strings are parsed with the same pattern and passed to TimeUtils.getTime with mode
		// 2 to build the relative time label.
		long serverTime = TimeUtils.stringToLong(sysTime, "yyyy-MM-dd HH:mm:ss");
		long publishTime = TimeUtils.stringToLong(userHomePageList.getDateTime(), "yyyy-MM-dd HH:mm:ss");
		viewHolder.tv_dateTime.setText(TimeUtils.getTime(serverTime, publishTime, 2));

		int tv_laudCount = userHomePageList.getLaudCount();
		// A count of zero hides the view instead of showing "0".
		if (tv_laudCount == 0) {
			viewHolder.tv_laudCount.setVisibility(View.GONE);
		} else {
			viewHolder.tv_laudCount.setVisibility(View.VISIBLE);
			viewHolder.tv_laudCount.setText("" + tv_laudCount);
		}

		int tv_commentCount = userHomePageList.getCommentCount();
		if (tv_commentCount == 0) {
			viewHolder.tv_commentCount.setVisibility(View.GONE);
		} else {
			viewHolder.tv_commentCount.setVisibility(View.VISIBLE);
			viewHolder.tv_commentCount.setText("" + tv_commentCount);
		}
		if (userHomePageList.getIsessence() == 1) {
			viewHolder.iv_jinghua.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the icon's space in the layout, while the icon below uses GONE and
			// frees it.
			viewHolder.iv_jinghua.setVisibility(View.INVISIBLE);
		}
		if (userHomePageList.getIspublicationPhoto() == 1) {
			viewHolder.iv_saidan.setVisibility(View.VISIBLE);
		} else {
			viewHolder.iv_saidan.setVisibility(View.GONE);
		}
		// Only the last row hides its divider.
		if (position == userHomePageLists.size() - 1) {
			viewHolder.tv_divider.setVisibility(View.GONE);
		} else {
			viewHolder.tv_divider.setVisibility(View.VISIBLE);
		}
		
		// A new listener is attached on every bind, so a tap always refers to this position's
		// entry and not to one the recycled view held before.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String type = userHomePageList.getType();
				String contentID = userHomePageList.getContentID();
				Bundle bundle = new Bundle();
				bundle.putString("contentID", contentID);
				// Types other than "1" and "2" put no type into the bundle.
				if ("1".equals(type)) {
					bundle.putInt("type", 1);
				} else if ("2".equals(type)) {
					bundle.putInt("type", 2);
				}
				// The context is cast to Activity, so the adapter must be built with an Activity
				// or a tap throws ClassCastException.
				IntentUtils.startActivity((Activity) context, PostsActivity.class, bundle);
			}
		});

		return view;
	}

	class ViewHolder {
		private CircularImage iv_avatar;
		LinearLayout ll_imgs;
		LinearLayout llayout_identity;
		ImageView iv_img1;
		ImageView iv_img2;
		ImageView iv_img3;
		ImageView iv_jinghua;
		ImageView iv_saidan;
		TextView tv_nickName;
		TextView tv_title;
		TextView tv_type;// 类型
		TextView tv_dateTime; // 时间
		TextView tv_commentCount;// 评论量
		TextView tv_laudCount;// 点赞量
		TextView tv_divider;
		private ImageView[] ivArray = null;

	}

}

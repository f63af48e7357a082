/*
 * Feeds a home-screen list of recommended diaries and posts, one row per Recommendation. The
 * caller hands in the list with setRecommendation and, optionally, a timestamp with setTimeMillis;
 * getView then fills a recycled row through a ViewHolder with circle name, title, cover image,
 * avatar, nickname, identity badges, and comment and like counts. Taps on the circle name, the
 * avatar or nickname, or the row itself open circle, user or content screens. Those screens are
 * opened by casting the stored Context to Activity, so the adapter must be built with an Activity.
 */
package cn.com.syrerel.yimei.module.home;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.config.Count;
import cn.com.syrerel.yimei.config.Env;
import cn.com.syrerel.yimei.config.Urls;
import cn.com.syrerel.yimei.model.Recommendation;
import cn.com.syrerel.yimei.module.base.AbsBaseMulitiImgAdapter;
import cn.com.syrerel.yimei.module.circle.CircleDetailActivity;
import cn.com.syrerel.yimei.module.infocenter.UserHomePageActivity;
import cn.com.syrerel.yimei.module.post.PostsActivity;
import cn.com.syrerel.yimei.utils.AccountUtils;
import cn.com.syrerel.yimei.utils.CountUtils;
import cn.com.syrerel.yimei.utils.ImageLoaderOptionUtils;
import cn.com.syrerel.yimei.utils.TextUtils;
import cn.com.syrerel.yimei.view.cropphoto.CircularImage;

import com.android.common.util.DisplayUtils;
import com.android.common.util.IntentUtils;
import com.android.common.util.StringUtils;
import com.android.common.util.TimeUtils;
import com.velrelin.android.basic.Mofang;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class RecommendationAdapter extends AbsBaseMulitiImgAdapter {

	/**
	 * Held by reference, not copied, so later changes to the caller's list show up on the next
	 * getView or click; null means an empty list.
	 */
	private ArrayList<Recommendation> recommendationList;
	private final LayoutInflater inflater;
	private Context context;
	private final int width;
	/**
	 * The avatar and cover-image option sets differ only in the placeholder shown while loading
	 * and on failure.
	 */
	private DisplayImageOptions avatarOptions, imageOptions;
	/**
	 * Scratch fields reused by every getView call; they only carry values within a single call.
	 */
	private String headURL;
	private Recommendation recommendation;

	/**
	 * Read only when building the avatar URL for the logged-in user's own rows; it stays 0 until
	 * setTimeMillis is called.
	 */
	private long timeMillis;

	public RecommendationAdapter(Context context) {
		super(context);
		this.context = context;
		inflater = LayoutInflater.from(context);
		// Cover images span the screen minus 24dp, which matches the 12dp left and right margins
		// set on each image in getView.
		width = Env.screenWidth - DisplayUtils.convertDIP2PX(context, 24);
		ImageLoaderOptionUtils.BuildParams params = new ImageLoaderOptionUtils.BuildParams();
		params.setLoadingImg(R.mipmap.personal_home_avatar_default);
		params.setFailImg(R.mipmap.personal_home_avatar_default);
		avatarOptions = ImageLoaderOptionUtils.instanceOption(params);
		ImageLoaderOptionUtils.BuildParams params1 = new ImageLoaderOptionUtils.BuildParams();
		params1.setLoadingImg(R.mipmap.default_592x276);
		params1.setFailImg(R.mipmap.default_592x276);
		imageOptions = ImageLoaderOptionUtils.instanceOption(params1);
	}

	public void setRecommendation(ArrayList<Recommendation> list) {
		this.recommendationList = list;
	}

	@Override
	public int getCount() {
		// A list that was never set counts as empty, so the list shows no rows instead of failing.
		if (recommendationList == null)
			return 0;
		return recommendationList.size();
	}

	@Override
	public Object getItem(int position) {
		if (recommendationList == null)
			return null;
		if (recommendationList.get(position) == null)
			return null;
		return recommendationList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so they change when the list is replaced.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated only when there is nothing to recycle; the holder caches its child
		// views in the row's tag so recycled rows skip findViewById.
		if (convertView == null) {
			convertView = this.inflater.inflate(
					R.layout.recommendation_list_item, parent, false);
			holder = new ViewHolder();
			holder.tv_circle_list_title_line1 = (TextView) convertView
					.findViewById(R.id.tv_circle_list_title_line1);
			holder.tv_circle_list_title_line2 = (TextView) convertView
					.findViewById(R.id.tv_circle_list_title_line2);
			holder.recommendation_type = (TextView) convertView
					.findViewById(R.id.recommendation_type);
			holder.recommendation_title = (TextView) convertView
					.findViewById(R.id.recommendation_title);
			holder.recommendation_img = (ImageView) convertView
					.findViewById(R.id.recommendation_img);
			holder.recommendation_head = (CircularImage) convertView
					.findViewById(R.id.recommendation_head);
			holder.llayout_identity = (LinearLayout) convertView
					.findViewById(R.id.llayout_identity);
			holder.recommendation_username = (TextView) convertView
					.findViewById(R.id.recommendation_username);
			holder.recommendation_commentCount = (TextView) convertView
					.findViewById(R.id.recommendation_commentCount);
			holder.view_line = convertView.findViewById(R.id.view_line);

			holder.recommendation_laudcount = (TextView) convertView
					.findViewById(R.id.recommendation_laudcount);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Log.i("test", "recommendationList.toString()==>"
				+ recommendationList.toString());
		if (recommendationList != null && recommendationList.size() > 0) {
			recommendation = recommendationList.get(position);
			String circleName = recommendation.getCircleName();
			// An empty circle name hides both title lines and the circle label; GONE views take no
			// clicks, so a listener left from earlier use of the row cannot fire.
			if (TextUtils.isEmpty(circleName)) {
				holder.tv_circle_list_title_line1.setVisibility(View.GONE);
				holder.tv_circle_list_title_line2.setVisibility(View.GONE);
				holder.recommendation_type.setVisibility(View.GONE);
			} else {
				holder.tv_circle_list_title_line1.setVisibility(View.VISIBLE);
				holder.recommendation_type.setVisibility(View.VISIBLE);
				holder.recommendation_type.setText(circleName);
				holder.recommendation_type
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The listener reads the list again at click time, so it uses
								// whatever list is current at that position rather than the one
								// present at bind time.
								Bundle bundle = new Bundle();
								bundle.putString(
										"circleName",
										recommendationList.get(position)
												.getCircleName());
								bundle.putInt("circleId", recommendationList.get(position).getCircleId());
								IntentUtils.startActivity(
										(Activity) context,
										CircleDetailActivity.class, bundle);
							}
						});
				holder.tv_circle_list_title_line2.setVisibility(View.VISIBLE);
			}
			holder.recommendation_title.setText(recommendation.getTitle());
			// Height keeps the 592:276 ratio of the placeholder; for example a width of 1056 px
			// gives 1056 * 276 / 592 = 492 px with integer division.
			LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(width,
					width * 276 / 592);
			l.setMargins(DisplayUtils.convertDIP2PX(context, 12),
					DisplayUtils.convertDIP2PX(context, 6),
					DisplayUtils.convertDIP2PX(context, 12),
					DisplayUtils.convertDIP2PX(context, 12));
			holder.recommendation_img.setLayoutParams(l);
			imageLoader.displayImage(recommendation.getImageUrl(),
					holder.recommendation_img, imageOptions);

			// The avatar URL is built from a fixed prefix, a path piece from
			// StringUtils.divisionByP on the user id, and the id with an "_50x50" suffix; a null
			// user id would fail at the equals check below.
			final String userID = recommendation.getUserID();
			String head = "http://img.example/images/upload/upc/face/";
			String userpart = StringUtils.divisionByP(userID, 2, "/");
			final String url = head + userpart + "/" + userID + "_50x50";
			// 当前登录用户的头像地址加时间参数，避免读取到旧的缓存
			if (AccountUtils.isLogin(context)) {
				// Only the logged-in user's own rows get the time query; other users' avatars keep
				// the bare URL so they share one cache entry.
				if (userID.equals(AccountUtils.getUserID(context))) {
					headURL = url + "?time="
							+ TimeUtils.getTimeFromStampWithHour(timeMillis);
				} else {
					headURL = url;
				}
			} else {
				headURL = url;
			}
			imageLoader.displayImage(headURL, holder.recommendation_head,
					avatarOptions);

			holder.recommendation_username.setText(StringUtils
					.replaceSpecialchar(recommendation.getNickName()));

			final String[] userTypeImage = recommendationList.get(position)
					.getUserTypeImage();
			if (userTypeImage != null && userTypeImage.length > 0) {
				// Badges are added by hand, so old ones must be cleared first or a recycled row
				// would keep the previous user's badges.
				holder.llayout_identity.removeAllViews();
				for (int i = 0; i < userTypeImage.length; i++) {
					Log.i("test", "position==>" + position + "  nickName==>"
							+ recommendationList.get(position).getNickName()
							+ " userTypeImage==>" + userTypeImage[i]);
					ImageView iv_userIdentity = new ImageView(context);
					// Each badge is a 29x13dp image, centered vertically, with 2dp of space to its
					// right.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					params.gravity = Gravity.CENTER_VERTICAL;
					params.rightMargin = DisplayUtils.convertDIP2PX(context, 2);
					params.width = DisplayUtils.convertDIP2PX(context, 29);
					params.height = DisplayUtils.convertDIP2PX(context, 13);
					iv_userIdentity.setLayoutParams(params);
					holder.llayout_identity.addView(iv_userIdentity);
					ImageLoader.getInstance().displayImage(userTypeImage[i],
							iv_userIdentity, displayImageOptions);
				}
			} else {
				Log.i("test", "position==>" + position + "  nickName==>"
						+ recommendationList.get(position).getNickName());
				// Clearing here as well keeps a recycled row from showing badges when this user
				// has none.
				holder.llayout_identity.removeAllViews();
			}

			// A count of zero hides the label instead of showing "0"; the same rule applies to the
			// like count below.
			if (recommendation.getCommentCount() != 0) {
				holder.recommendation_commentCount.setVisibility(View.VISIBLE);
				holder.recommendation_commentCount.setText(""
						+ recommendation.getCommentCount());
			} else {
				holder.recommendation_commentCount.setVisibility(View.GONE);
			}
			// The divider is hidden under the last row only.
			if (position == (recommendationList.size() - 1)) {
				holder.view_line.setVisibility(View.GONE);
			} else {
				holder.view_line.setVisibility(View.VISIBLE);
			}
			if (recommendation.getLaudCount() != 0) {
				holder.recommendation_laudcount.setVisibility(View.VISIBLE);
				holder.recommendation_laudcount.setText(""
						+ recommendation.getLaudCount());
			} else {
				holder.recommendation_laudcount.setVisibility(View.GONE);
			}

			holder.recommendation_head
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Bundle bundle = new Bundle();
							// The user page gets the URL without the time query, even for the
							// logged-in user.
							bundle.putString("userID", userID);
							bundle.putString("headUrl", url);
							IntentUtils.startActivity(
									(Activity) context,
									UserHomePageActivity.class, bundle);
						}
					});
			holder.recommendation_username
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Bundle bundle = new Bundle();
							bundle.putString("userID", userID);
							bundle.putString("headUrl", url);
							IntentUtils.startActivity(
									(Activity) context,
									UserHomePageActivity.class, bundle);
						}
					});

			// The whole row opens PostsActivity; type "1" is sent as a diary and any other type,
			// null excepted, as a post.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(recommendationList.get(position).getType().equals("1")) {
						// Before opening, a click is counted asynchronously under a fixed counter
						// id with the detail URL for this content, and an analytics event names
						// the chosen kind.
						CountUtils.incCounterAsyn(1555, Urls.DIARY_DETAIL+"diaryID="+recommendationList.get(position).getContentID()+"&ad=152", Count.DEVIEC_ID);
						Mofang.onEvent(context, "selected_ type", "日记");
						Bundle bundle = new Bundle();
						bundle.putString("contentID", recommendationList.get(position).getContentID());
						bundle.putString("contentType", "1");
						bundle.putInt("type", 1);
						IntentUtils.startActivity((Activity) context,
								PostsActivity.class, bundle);
					} else {
						CountUtils.incCounterAsyn(1555, Urls.POST_DETAIL+"postID="+recommendationList.get(position).getContentID()+"&ad=152", Count.DEVIEC_ID);
						Mofang.onEvent(context, "selected_ type", "帖子");
						Bundle bundle = new Bundle();
						bundle.putString("contentID", recommendationList.get(position).getContentID());
						bundle.putString("contentType", "2");
						bundle.putInt("type", 2);
						// Only posts pass the isExample flag; diaries do not.
						bundle.putInt("isExample",recommendationList.get(position).getIsExample());
						IntentUtils.startActivity((Activity) context,
								PostsActivity.class, bundle);
					}
				}
			});
		}
		return convertView;
	}

	/**
	 * Caches the child views of one inflated row; it is stored in that row's tag and reused while
	 * the row is recycled.
	 */
	private class ViewHolder {
		private ImageView recommendation_head, recommendation_img;
		private TextView tv_circle_list_title_line1,
				tv_circle_list_title_line2, recommendation_type,
				recommendation_title, recommendation_username,
				recommendation_commentCount, recommendation_laudcount;
		public View view_line;
		private LinearLayout llayout_identity;
	}

	/**
	 * Used only for rows by the logged-in user, so calling it with a new value changes those
	 * avatar URLs on the next rebind.
	 */
	public void setTimeMillis(long timeMillis) {
		this.timeMillis = timeMillis;
	}
}

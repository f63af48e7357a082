/*
 * Binds CircleCollection items to list rows that show an avatar, identity badges, a title, up to
 * three thumbnails, a relative time, and laud and comment counts. setCircleCollections supplies
 * the items and a server time string, then rebuilds the selection map through init. getView reuses
 * one ViewHolder per recycled row. In edit mode each row shows a checkbox whose state comes from
 * isSelect; otherwise tapping the avatar opens the user's home page. The selection state lives in
 * static fields, so every adapter instance shares it and it outlives any one of them.
 */
package cn.com.syrerel.yimei.module.infocenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.config.Env;
import cn.com.syrerel.yimei.model.CircleCollection;
import cn.com.syrerel.yimei.utils.AccountUtils;
import cn.com.syrerel.yimei.utils.ImageLoaderOptionUtils;
import cn.com.syrerel.yimei.utils.TextUtils;
import cn.com.syrerel.yimei.view.cropphoto.CircularImage;

import com.android.common.util.DisplayUtils;
import com.android.common.util.IntentUtils;
import com.android.common.util.StringUtils;
import com.android.common.util.TimeUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


public class CollectionCircleAdapter extends BaseAdapter {
	/**
	 * Maps each row position to its checked state and is read in getView when isEdit is true.
	 * Because it is static and public, all instances and any outside code share the same map.
	 */
	public static Map<Integer, Boolean> isSelect;
	/**
	 * Positions listed here are marked checked again when init runs on an existing map. This lets
	 * a selection survive a data reload.
	 */
	public static List<Integer> hasSelected = new ArrayList<Integer>();
	private DisplayImageOptions headImageOptions;
	private ImageLoader imageloader;
	private List<CircleCollection> circleCollections;
	protected DisplayImageOptions displayImageOptions;
	private Context context;
	private boolean isEdit;
	/**
	 * Server time string, parsed with the pattern "yyyy-MM-dd HH:mm:ss". Each row's time label is
	 * measured against this value rather than the device clock.
	 */
	private String sysTime;
	/**
	 * Appended to the logged-in user's avatar URL. Changing it makes that URL differ, so the image
	 * loader treats the new URL as a new image.
	 */
	private long timeMillis;
	public CollectionCircleAdapter(Context context, boolean isEdit) {
		this.context = context;
		this.isEdit = isEdit;
		imageloader = ImageLoader.getInstance();
		displayImageOptions = ImageLoaderOptionUtils.instanceOption(null);
		headImageOptions = ImageLoaderOptionUtils.faceOptionInstance();
	}

	/**
	 * Must be called with a non-null list before the adapter is shown, since getItem and getView
	 * read the list without a check. Calling it also resizes the selection map to the new length.
	 */
	public void setCircleCollections(List<CircleCollection> circleCollections,String sysTime) {
		this.circleCollections = circleCollections;
		this.sysTime = sysTime;
		int len = circleCollections.size();
		init(len);
	}

	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
	}

	public void setTimeMillis(long timeMillis) {
		this.timeMillis = timeMillis;
	}

	/**
	 * The first call creates the map with positions 0 to len-1 unchecked. Later calls reset those
	 * positions to false, then set true each one found in hasSelected. For example, with len 3 and
	 * hasSelected [2], the map becomes {0:false, 1:false, 2:true}. Keys at or beyond len are left
	 * as they were.
	 */
	public void init(int len) {
		if (isSelect == null) {
			isSelect = new HashMap<Integer, Boolean>();

			for (int i = 0; i < len; i++) {
				isSelect.put(i, false);
			}
		} else {
			for (int i = 0; i < len; i++) {
				isSelect.put(i, false);
				// Scans the whole of hasSelected for every position, so the cost is len times the
				// list size.
				for (int m = 0, length = hasSelected.size(); m < length; m++) {
					if (i == hasSelected.get(m)) {
						isSelect.put(i, true);
					}
				}
			}
		}
	}

	public int getCount() {
		return circleCollections == null ? 0 : circleCollections.size();
	}

	public Object getItem(int position) {
		return circleCollections.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled row keeps its child views in the holder stored as the tag, so findViewById
		// runs only once per inflated row.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.usercollectioncircle_item, parent, false);
			holder.llayout_root = (LinearLayout) convertView.findViewById(R.id.llayout_root);
			holder.llayout_parent = (LinearLayout) convertView
					.findViewById(R.id.llayout_parent);
			holder.cb_select = (CheckBox) convertView.findViewById(R.id.cb_select);
			holder.llayout_avatar = (LinearLayout) convertView.findViewById(R.id.llayout_avatar);
			holder.iv_avatar = (CircularImage) convertView.findViewById(R.id.iv_avatar);
			holder.llayout_identity = (LinearLayout) convertView.findViewById(R.id.llayout_identity);
			holder.tv_nickName = (TextView) convertView.findViewById(R.id.tv_nickName);
			holder.tv_status = (TextView) convertView
					.findViewById(R.id.tv_status);
			holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.iv_jinghua = (ImageView) convertView
					.findViewById(R.id.iv_jinghua);
			holder.iv_saidan = (ImageView) convertView
					.findViewById(R.id.iv_saidan);
			holder.ll_imgs = (LinearLayout) convertView
					.findViewById(R.id.imgs);
			holder.iv_img1 = (ImageView) convertView
					.findViewById(R.id.iv_img1);
			holder.iv_img2 = (ImageView) convertView
					.findViewById(R.id.iv_img2);
			holder.iv_img3 = (ImageView) convertView
					.findViewById(R.id.iv_img3);
			holder.tv_dateTime = (TextView) convertView
					.findViewById(R.id.tv_dateTime);
			holder.tv_commentCount = (TextView) convertView
					.findViewById(R.id.tv_commentCount);
			holder.tv_laudCount = (TextView) convertView
					.findViewById(R.id.tv_laudCount);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final CircleCollection circleCollection = circleCollections.get(position);
		String userID = circleCollection.getUserID();
		String headUrl = "http://img.example/images/upload/upc/face/";
		String temp = StringUtils.divisionByP(userID, 2, "/");
		
		// A user ID that is null or empty gives a null URL, so the loader falls back to the
		// default face handling in headImageOptions.
		if(!TextUtils.isEmpty(userID)){
			// Only the logged-in user's own avatar gets the timeMillis query. Other users' URLs
			// stay fixed.
			if(userID.equals(AccountUtils.getLoginAccount(context).getUserId())){
				headUrl += temp + "/" + userID+ "_50x50"+"?time="+timeMillis;
			}else{
				headUrl += temp + "/" + userID+ "_50x50";
			}
		}else{
			headUrl = null;
		}
		
		imageloader.displayImage(headUrl,holder.iv_avatar,headImageOptions);	
		
		String[] strUserType = circleCollections.get(position).getUserTypeImage();
		if(strUserType!=null && strUserType.length>0){
		    // Recycled rows still hold the badges of their previous item, so the container is
		    // cleared before new ones are added. The else branch clears it too.
		    holder.llayout_identity.removeAllViews();
			for(int m=0;m<strUserType.length;m++){
				Log.i("test","position==>"+position+
						            "  nickName==>"+circleCollections.get(position).getNickName()+" userTypeImage==>"+strUserType[m]);
					// Each badge is 29 by 13 dp, centred vertically, with 2 dp of space on its
					// right. The loader fills it asynchronously from the badge URL.
					ImageView iv_userIdentity = new ImageView(context);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					params.gravity = Gravity.CENTER_VERTICAL;
					params.rightMargin = DisplayUtils.convertDIP2PX(context, 2);
					params.width = DisplayUtils.convertDIP2PX(context, 29);
					params.height = DisplayUtils.convertDIP2PX(context, 13);
					iv_userIdentity.setLayoutParams(params);
					holder.llayout_identity.addView(iv_userIdentity);
					ImageLoader.getInstance().displayImage(strUserType[m], iv_userIdentity, displayImageOptions);	
			}
		}else{
			Log.i("test","position==>"+position+
		            "  nickName==>"+circleCollections.get(position).getNickName());
		holder.llayout_identity.removeAllViews();
		}
		
		
		if ("1".equals(circleCollection.getType())) {
			holder.tv_type.setText("日记");

		} else if ("2".equals(circleCollection.getType())) {
			holder.tv_type.setText("帖子");

		}

		// All three thumbnails are hidden first. The loop below then shows only the slots that get
		// a URL, so a recycled row never keeps images from its previous item.
		holder.iv_img1.setVisibility(View.GONE);
		holder.iv_img2.setVisibility(View.GONE);
		holder.iv_img3.setVisibility(View.GONE);

		holder.ivArray = new ImageView[3];
		holder.ivArray[0] = holder.iv_img1;
		holder.ivArray[1] = holder.iv_img2;
		holder.ivArray[2] = holder.iv_img3;

		List<String> imageUrls = new ArrayList<String>();
		String imageUrlList = circleCollection.getImageUrl();
		if (imageUrlList != null && !"".equals(imageUrlList)) {
			// A comma-separated value such as "a,b,c,d" gives four URLs, but only the first three
			// are displayed. A value with no comma becomes a single URL.
			if (imageUrlList.indexOf(",") != -1) {
				String[] imageUrl = imageUrlList.split(",");
				for (String images : imageUrl) {
					imageUrls.add(images);
				}
			} else {
				imageUrls.add(imageUrlList);
			}
		}
		// Three square thumbnails share the screen width minus 52 dp. For example, if the screen
		// is 720 px wide and 52 dp converts to 104 px, the result is (720 - 104) / 3 = 205 px
		// each.
		int mWidth = (Env.screenWidth - DisplayUtils.convertDIP2PX(context, 52)) / 3;

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mWidth,
				mWidth);
		holder.iv_img1.setLayoutParams(lp);

		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(mWidth,
				mWidth);
		// The second and third thumbnails share these params, so each gets a 13 dp left gap.
		lp2.setMargins(DisplayUtils.convertDIP2PX(context, 13), 0, 0, 0);
		holder.iv_img2.setLayoutParams(lp2);

		holder.iv_img3.setLayoutParams(lp2);

		if (imageUrls != null && imageUrls.size() > 0) {
			// only as many images as there are image views
			for (int m = 0; m < imageUrls.size() && m < holder.ivArray.length; m++) {
				if (imageUrls.get(m) != null) {
					holder.ll_imgs.setVisibility(View.VISIBLE);
					imageloader.displayImage(imageUrls.get(m),
							holder.ivArray[m], displayImageOptions);
					holder.ivArray[m].setVisibility(View.VISIBLE);
				} else {
					holder.ivArray[m].setVisibility(View.GONE);
				}
			}
		} else {
			holder.ll_imgs.setVisibility(View.GONE);
		}

		holder.tv_nickName.setText(circleCollection.getNickName().trim());

		int hasDelete = circleCollection.getHasDelete();

		// tv_status is shown only when hasDelete equals 1.
		if (hasDelete == 1) {
			holder.tv_status.setVisibility(View.VISIBLE);
		} else {
			holder.tv_status.setVisibility(View.GONE);
		}

		// On screens narrower than 720 px, the status and comment count get a fixed left margin of
		// 260 dp instead of the params from the layout file.
		if (Env.screenWidth < 720) {
			RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			p1.leftMargin = DisplayUtils.convertDIP2PX(context, 260);
			p1.addRule(RelativeLayout.CENTER_VERTICAL);
			holder.tv_status.setLayoutParams(p1);
			
			RelativeLayout.LayoutParams p3 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			p3.leftMargin = DisplayUtils.convertDIP2PX(context, 260);
			p3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			holder.tv_commentCount.setLayoutParams(p3);
		}

		holder.tv_title.setText(circleCollection.getTitle());
		
		long serverTimes = TimeUtils.stringToLong(sysTime, "yyyy-MM-dd HH:mm:ss");
		long sendTime = TimeUtils.stringToLong(circleCollection.getDateTime(), "yyyy-MM-dd HH:mm:ss");
		
		// The label depends on the server time and the item's date string. Both are parsed with
		// the same pattern, so they must use that format.
		holder.tv_dateTime.setText(TimeUtils.getTime(serverTimes, sendTime, 2));
		int laudCound = circleCollection.getLaudCount();		
		int commentCount = circleCollection.getCommentCount();
		
		if (laudCound == 0) {
			holder.tv_laudCount.setVisibility(View.GONE);
		}else{
			holder.tv_laudCount.setVisibility(View.VISIBLE);
			holder.tv_laudCount.setText(laudCound + "");
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// When the comment count is shown, the laud count moves left to make room. It uses 200
			// dp instead of 260 dp on narrow screens, and 230 dp instead of 295 dp otherwise.
			if(Env.screenWidth<720){			
				if(commentCount==0){			
					params.leftMargin = DisplayUtils.convertDIP2PX(context, 260);
				}else{
					params.leftMargin = DisplayUtils.convertDIP2PX(context, 200);
				}
			}else{
				if(commentCount==0){						
					params.leftMargin = DisplayUtils.convertDIP2PX(context, 295);
				}else{
					params.leftMargin = DisplayUtils.convertDIP2PX(context, 230);
				}
			}			
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			holder.tv_laudCount.setLayoutParams(params);
		}
		
		if (commentCount == 0) {
			holder.tv_commentCount.setVisibility(View.GONE);
		} else {
			holder.tv_commentCount.setVisibility(View.VISIBLE);
			holder.tv_commentCount.setText(commentCount + "");
		}
		
		
		if (circleCollection.getIsessence() == 1) {
			holder.iv_jinghua.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the icon's space in the layout, whereas iv_saidan below uses GONE
			// and gives its space up.
			holder.iv_jinghua.setVisibility(View.INVISIBLE);
		}

		if (circleCollection.getIspublicationPhoto() == 1) {
			holder.iv_saidan.setVisibility(View.VISIBLE);
		} else {
			holder.iv_saidan.setVisibility(View.GONE);
		}

		// In edit mode the avatar listener is cleared, so taps do not open the home page while
		// rows are being selected. The checkbox reflects isSelect for this position.
		if (isEdit) {
			holder.llayout_parent.setVisibility(View.VISIBLE);
			holder.cb_select.setChecked(isSelect.get(position));
			holder.llayout_avatar.setOnClickListener(null);

		} else {
			holder.llayout_parent.setVisibility(View.GONE);
			holder.llayout_avatar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String userID = circleCollection.getUserID();
					// A fresh time query is built from the current clock when the tap happens, so
					// the URL passed on differs from the one used for the list thumbnail.
					String headUrl = "http://img.example/images/upload/upc/face/";
					String temp = StringUtils.divisionByP(userID, 2, "/");
					headUrl += temp + "/" + userID+ "_50x50"+"?time="+TimeUtils.getTimeFromStampWithHour(System.currentTimeMillis());
					Intent in = new Intent(context,UserHomePageActivity.class);
					in.putExtra("userID", userID);
					in.putExtra("headUrl", headUrl);
					// The cast requires the adapter to have been constructed with an Activity as
					// its context.
					IntentUtils.startActivity((Activity) context, in);
				}
			});
		}

		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.llayout_root.getLayoutParams();
		// Every row except the last gets a 10 dp bottom gap, which spaces the rows apart without
		// adding extra space after the final one.
		if(position==(circleCollections.size()-1)){
			params.bottomMargin = 0;
		}else{
			params.bottomMargin = DisplayUtils.convertDIP2PX(context, 10);
		}
		holder.llayout_root.setLayoutParams(params);
		return convertView;
	}

	class ViewHolder {
		CheckBox cb_select;
		TextView tv_nickName;
		TextView tv_status;
		TextView tv_title;
		TextView tv_type;
		TextView tv_dateTime;
		TextView tv_commentCount;
		TextView tv_laudCount;
		CircularImage iv_avatar;
		LinearLayout llayout_identity;
		ImageView iv_jinghua;
		ImageView iv_saidan;
		ImageView iv_img1;
		ImageView iv_img2;
		ImageView iv_img3;
		LinearLayout ll_imgs;
		LinearLayout llayout_avatar;
		LinearLayout llayout_parent;
		LinearLayout llayout_root;
		/**
		 * The three thumbnail views are collected here in order so the image loop can index them
		 * by URL position.
		 */
		ImageView[] ivArray = null;
	}
}

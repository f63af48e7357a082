package cn.com.syrerel.yimei.module.circle;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.config.BusProvider;
import cn.com.syrerel.yimei.config.Config;
import cn.com.syrerel.yimei.config.Count;
import cn.com.syrerel.yimei.config.Env;
import cn.com.syrerel.yimei.config.Urls;
import cn.com.syrerel.yimei.json.Json2List;
import cn.com.syrerel.yimei.json.okhttp.OkHttpJsonToObjectUtils;
import cn.com.syrerel.yimei.model.CircleType;
import cn.com.syrerel.yimei.module.base.BaseMultiImgFragment;
import cn.com.syrerel.yimei.module.diary.SelectDiaryOrPostActivity;
import cn.com.syrerel.yimei.module.infocenter.LoginActivity;
import cn.com.syrerel.yimei.utils.AccountUtils;
import cn.com.syrerel.yimei.utils.CountUtils;
import cn.com.syrerel.yimei.utils.ObjectSeriToFileUtil;

import com.android.common.framework.http.client.AsyncHttpClient;
import com.android.common.framework.http.client.AsyncHttpResponseHandler;
import com.android.common.util.IntentUtils;
import com.velrelin.android.basic.Mofang;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CircleFragment extends BaseMultiImgFragment implements View.OnClickListener {
	private ImageView img_write;
	private ArrayList<CircleType> circleTypes = new ArrayList<CircleType>();
	private ViewPager viewPager;
	private Pagerdapter pagerdapter;
	private LayoutInflater inflater;
	private TextView[] typesTextViews;
	private ImageView[] typeGuide;
	private ImageView[] typeImageView;
	private HorizontalScrollView scrollView;
	private int scrllViewWidth = 0;
	private int scrollViewMiddle = 0;
	private View mRootView = null;
	private int newsTotal = 0;
	private String userId = "";
	private int queryTyp = 2;
	private int isTotal = 0;
	private View[] views;
	private int currentItem = 0;

	private HashMap<Integer, Integer> imageMap = new HashMap<Integer, Integer>() {
		{
			put(0, R.mipmap.circle_type_normal_1);
			put(23, R.mipmap.circle_type_normal_2);
			put(24, R.mipmap.circle_type_normal_3);
			put(25, R.mipmap.circle_type_normal_4);
			put(26, R.mipmap.circle_type_normal_5);
			put(27, R.mipmap.circle_type_normal_6);
			put(28, R.mipmap.circle_type_normal_7);
			put(29, R.mipmap.circle_type_normal_8);
			put(30, R.mipmap.circle_type_normal_9);
			put(31, R.mipmap.circle_type_normal_10);
			put(32, R.mipmap.circle_type_normal_11);
			put(33, R.mipmap.circle_type_normal_12);
		}
	};

	private HashMap<Integer, Integer> imageMapSelected = new HashMap<Integer, Integer>() {
		{
			put(0, R.mipmap.circle_type_selected_1);
			put(23, R.mipmap.circle_type_selected_2);
			put(24, R.mipmap.circle_type_selected_3);
			put(25, R.mipmap.circle_type_selected_4);
			put(26, R.mipmap.circle_type_selected_5);
			put(27, R.mipmap.circle_type_selected_6);
			put(28, R.mipmap.circle_type_selected_7);
			put(29, R.mipmap.circle_type_selected_8);
			put(30, R.mipmap.circle_type_selected_9);
			put(31, R.mipmap.circle_type_selected_10);
			put(32, R.mipmap.circle_type_selected_11);
			put(33, R.mipmap.circle_type_selected_12);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BusProvider.getEventBusInstance().register(this);
		if (getArguments() != null) {

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.fragment_circle, null);
			initView(mRootView);
			if (ObjectSeriToFileUtil.getObjectFromFile(getActivity(), "circle") != null) {
				circleTypes = (ArrayList<CircleType>) ObjectSeriToFileUtil.getObjectFromFile(getActivity(), "circle");
			}
			if (circleTypes.isEmpty()) {
				getCircleTypes();
			} else {
				showTypeView(mRootView);
			}
			pagerdapter = new Pagerdapter(getFragmentManager());
			viewPager.setOffscreenPageLimit(1);
			viewPager.setAdapter(pagerdapter);
			viewPager.setOnPageChangeListener(onPageChangeListener);
		} else {
			ViewGroup viewGroup = (ViewGroup) mRootView.getParent();
			if (viewGroup != null) {
				viewGroup.removeAllViewsInLayout();
			}
		}
		return mRootView;
	}

	public void onEventMainThread(Message message) {
		if (message.what == 32 && AccountUtils.isLogin(getActivity())) {
			getNewMessage();
		}
	}

	/** Loads the categories once and keeps them in the "circle" file, which the publisher reads too. */
	private void getCircleTypes() {
		OkHttpJsonToObjectUtils.RequestTList(getActivity(), Urls.CIRCLE_TYPE, CircleType.class,
				new OkHttpJsonToObjectUtils.OkHttpCallBack<CircleType>() {
					@Override
					public void onSuccess(Json2List<CircleType> tList) {
						if (getActivity() == null || tList.getData() == null || tList.getData().isEmpty()) {
							return;
						}
						circleTypes = new ArrayList<CircleType>(tList.getData());
						ObjectSeriToFileUtil.saveObjectToFile(getActivity(), circleTypes, "circle");
						showTypeView(mRootView);
						initUI();
					}
				});
	}

	/** Asks for the logged-in user's unread messages, {total, userID}; the My page shows the same count. */
	public static void getNewMessage(Context context, AsyncHttpResponseHandler handler) {
		String newsUrl = Urls.GET_LATEST_MESSAGE + "act=getNumAndId&accountId="
				+ AccountUtils.getLoginAccount(context).getUserId() + "&typeIds=4103";
		String sessionId = AccountUtils.getLoginAccount(context).getSessionId();
		Map<String, String> headers = new HashMap<>();
		if (sessionId != null && sessionId.length() > 0)
			headers.put("Cookie", Config.COMMON_SESSION_ID + "=" + sessionId);
		AsyncHttpClient.getHttpClientInstance().get(context, newsUrl, headers, null, null, handler);
	}

	private void getNewMessage() {
		getNewMessage(getActivity(),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						try {
							JSONObject jsonObject = new JSONObject(content);
							newsTotal = jsonObject.optInt("total");
							userId = jsonObject.optString("userID");
							Message message = Message.obtain();
							message.what = 33;
							message.arg1 = newsTotal;
							if (userId == null)
								userId = "";
							message.obj = userId;
							BusProvider.getEventBusInstance().post(message);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
					}
				});
	}

	private void initView(View v) {
		img_write = (ImageView) v.findViewById(R.id.img_write);
		scrollView = (HorizontalScrollView) v.findViewById(R.id.circle_scrlllview);
		img_write.setOnClickListener(this);
		viewPager = (ViewPager) v.findViewById(R.id.circle_pager);
		inflater = LayoutInflater.from(getActivity());
	}

	private void initUI() {
		pagerdapter = new Pagerdapter(getFragmentManager());
		viewPager.setAdapter(pagerdapter);
		viewPager.setOnPageChangeListener(onPageChangeListener);
	}

	private void showTypeView(View v) {
		LinearLayout typesLayout = (LinearLayout) v.findViewById(R.id.ll_circle_typeList);
		typesTextViews = new TextView[circleTypes.size()];
		typeImageView = new ImageView[circleTypes.size()];
		typeGuide = new ImageView[circleTypes.size()];
		views = new View[circleTypes.size()];
		for (int i = 0; i < circleTypes.size(); i++) {
			View view = inflater.inflate(R.layout.circle_type_item, null);
			view.setId(i);
			view.setOnClickListener(typeItemListener);
			TextView textView = (TextView) view.findViewById(R.id.tv_circle_type);
			ImageView imageView = (ImageView) view.findViewById(R.id.iv_circle_type);
			ImageView guide = (ImageView) view.findViewById(R.id.iv_circle_guide);
			textView.setText(circleTypes.get(i).getName());
			typesLayout.addView(view);
			typesTextViews[i] = textView;
			typeImageView[i] = imageView;
			typeGuide[i] = guide;
			views[i] = view;
		}
		changeState(0);
	}

	private void changeState(int id) {
		for (int i = 0; i < circleTypes.size(); i++) {
			if (i != id) {
				typesTextViews[i].setTextColor(getActivity().getResources().getColor(R.color.text_lightgray));
				typeImageView[i].setImageResource(imageMap.get(circleTypes.get(i).getImageID()));
				typeGuide[i].setVisibility(View.INVISIBLE);
			}
		}
		typesTextViews[id].setTextColor(getActivity().getResources().getColor(R.color.color_red));
		typeImageView[id].setImageResource(imageMapSelected.get(circleTypes.get(id).getImageID()));
		typeGuide[id].setVisibility(View.VISIBLE);
	}

	private void changeLocation(int clickPosition) {
		int x = views[clickPosition].getRight() - getScrollViewMiddle()
				+ getViewWidth(views[clickPosition]) / 2;
		scrollView.smoothScrollTo(x, 0);
	}

	private int getScrollViewMiddle() {
		if (scrollViewMiddle == 0)
			scrollViewMiddle = getScrollViewheight() / 2;
		return scrollViewMiddle;
	}

	private int getScrollViewheight() {
		if (scrllViewWidth == 0)
			scrllViewWidth = scrollView.getRight() - scrollView.getLeft();
		return scrllViewWidth;
	}

	private int getViewWidth(View view) {
		return view.getRight() - view.getLeft();
	}

	/**
	 * 分类布局点击事件
	 */
	private View.OnClickListener typeItemListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(v.getId());
		}
	};

	/**
	 * 切页监听
	 */
	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			Mofang.onEvent(getActivity(), "community_project", circleTypes.get(position).getName());
			if (viewPager.getCurrentItem() != position) {
				viewPager.setCurrentItem(position);
			}
			if (currentItem != position) {
				changeState(position);
				changeLocation(position);
			}
			currentItem = position;
		}
	};

	private class Pagerdapter extends FragmentStatePagerAdapter {
		public Pagerdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			FragmentCircleList fragmentCircleList = new FragmentCircleList();
			Bundle bundle = new Bundle();
			bundle.putInt("newsTotal", newsTotal);
			bundle.putString("userId", userId);
			bundle.putInt("typeID", circleTypes.get(position).getTypeID());
			if (position == 0) {
				bundle.putInt("isTotal", 1);
				bundle.putInt("queryType", 1);
			} else {
				bundle.putInt("isTotal", 0);
				bundle.putInt("queryType", 3);
			}
			fragmentCircleList.setArguments(bundle);
			return fragmentCircleList;
		}

		@Override
		public int getCount() {
			return circleTypes.size();
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_write:
			CountUtils.incCounterAsyn(1421, "", Count.DEVIEC_ID);
			if (!AccountUtils.isLogin(getActivity())) {
				Env.isFromLoginBack = true;
				IntentUtils.startActivity(getActivity(), LoginActivity.class, null);
			} else {
				IntentUtils.startActivityFromBottom(getActivity(), SelectDiaryOrPostActivity.class, null);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (Env.isFromLoginBack && AccountUtils.isLogin(getActivity()))
			IntentUtils.startActivityFromBottom(getActivity(), SelectDiaryOrPostActivity.class, null);
		Env.isFromLoginBack = false;
		if (AccountUtils.isLogin(getActivity())) {
			getNewMessage();
		} else {
			Message message = Message.obtain();
			message.what = 33;
			message.arg1 = 0;
			userId = "";
			message.obj = userId;
			BusProvider.getEventBusInstance().post(message);
		}
		Mofang.onResume(getActivity(), "圈子");
	}

	@Override
	public void onPause() {
		super.onPause();
		Mofang.onPause(getActivity());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		BusProvider.getEventBusInstance().unregister(this);
	}
}

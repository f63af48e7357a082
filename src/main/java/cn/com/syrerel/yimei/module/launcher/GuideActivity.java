/*
 * Shows a full-screen, swipeable intro of four images, and a tap on the last image opens the main
 * tab screen and finishes this one. While the user swipes, it loads the server's city list into
 * arrayList and starts a location lookup at the same time. When a location arrives after the list
 * has loaded, a located name equal to a listed city plus 市 is stored, without the suffix, in the
 * city preferences. The last page's click later posts the located city string on the event bus,
 * 200 ms after the main screen starts.
 */
package cn.com.syrerel.yimei.module.launcher;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import cn.com.syrerel.common.okhttp.HttpManager;
import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.config.BusProvider;
import cn.com.syrerel.yimei.config.Env;
import cn.com.syrerel.yimei.config.Urls;
import cn.com.syrerel.yimei.json.okhttp.OkHttpJsonToObjectUtils;
import cn.com.syrerel.yimei.model.CityList;
import cn.com.syrerel.yimei.module.base.BaseFragmentActivity;
import cn.com.syrerel.yimei.module.main.YimeiMainTabActivity;
import cn.com.syrerel.yimei.utils.PcGroupLocationService;
import cn.com.syrerel.yimei.utils.TextUtils;

import com.android.common.util.IntentUtils;
import com.android.common.util.PreferencesUtils;

import java.util.ArrayList;

public class GuideActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener {

	private ViewPager viewPager;

	private ArrayList<ImageView> lists;
	private Button mBtnSkip;
	private ArrayList<String> arrayList; //城市列表的数据
	/**
	 * Holds the raw city from the location result, and becomes the name without the 市 suffix once
	 * it matches a listed city; stays null until a location arrives.
	 */
	private String locationCity;//定位的城市
	private String city; //上面两个城市的遍历
	private Handler handler;

	// 引导页背景图片
	private Integer[] images = { R.mipmap.app_guide_1,
			R.mipmap.app_guide_2, R.mipmap.app_guide_3, R.mipmap.app_guide_4 };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before the content view is set, so the no-title and
		// full-screen flags come first.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_guide_activity);
		// initView builds the page list before the adapter below is created, since getCount and
		// instantiateItem read it.
		initView();
		// The handler is only used by the last page's click, so creating it after initView is
		// enough.
		handler = new Handler();
		// Both requests run at the same time; the location callback can only match cities if the
		// list response arrived first, otherwise it leaves the preference untouched.
		getChooseData();
		getLacation();
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		GuideAdapter adapter = new GuideAdapter();
		viewPager.setAdapter(adapter);
	}

	/**
	 * Fills arrayList with the city names from the list response; an empty or missing data list
	 * leaves any earlier contents as they were, and failures go only to the base callback.
	 */
	private void getChooseData() {
		OkHttpJsonToObjectUtils.RequestT(this, Urls.CITY_LIST, CityList.class, HttpManager.RequestType.NETWORK_FIRST, null,
				new OkHttpJsonToObjectUtils.OkHttpCallBack<CityList>() {
					@Override
					public void onSuccess(CityList obj) {
						super.onSuccess(obj);
						if (obj != null) {
							if (obj.getData()!=null && obj.getData().size()>0) {
								if (arrayList==null) {
									arrayList = new ArrayList<String>();
								}
								arrayList.clear();
								for (CityList.DataEntity dataEntity : obj.getData()) {
									arrayList.add(dataEntity.getName());
								}
							}
						}
					}
					@Override
					public void onFailure(String content) {
						super.onFailure(content);
					}
					@Override
					public void onFailure(Context context, Throwable error) {
						super.onFailure(context, error);
					}
				});
	}

	private void getLacation() {
		PcGroupLocationService.startLocation(this, new PcGroupLocationService.LocationSuccessListener() {
			@Override
			public void onLocationResult(PcGroupLocationService.LocationResult result) {
				if (result != null) {
					locationCity = result.getCity();
					// Matching needs both a located name and a loaded list; with either missing,
					// nothing is stored.
					if (locationCity != null && !"".equals(locationCity) && arrayList != null && !"".equals(arrayList)) {
						for (int i = 0; i < arrayList.size(); i++) {
							city = arrayList.get(i);
							// Example: located "广州市" and list entry "广州" give "广州" + "市", equal to
							// the located name, so this entry matches.
							if (locationCity.equals(city + "市")) {
								if (locationCity.contains("市")) {
									// Keeps the text before the first 市, so "广州市" becomes "广州";
									// after this, later entries no longer match because the
									// located name has lost its suffix.
									locationCity = locationCity.split("市")[0];
								}
								String cityname = PreferencesUtils.getPreference(GuideActivity.this, "city_info_prefenrences", "city_name", "");
								// Env.cityName is updated only when the stored name already equals
								// the located one; the preference is overwritten either way.
								if (cityname.equals(locationCity)) {
									Env.cityName = cityname;
								}
								PreferencesUtils.setPreferences(GuideActivity.this, "city_info_prefenrences", "city_name", locationCity);
							}
						}
					}
				}
			}
		});
	}

	private void initView() {
		lists = new ArrayList<ImageView>();
		for (int i = 0; i < images.length; i++) {
			ImageView view = new ImageView(this);
			view.setScaleType(ImageView.ScaleType.CENTER_CROP);
			view.setImageResource(images[i]);
			lists.add(view);
		}

		// Only the last page is clickable, so the user has to swipe through all images to leave.
		lists.get(lists.size()-1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentUtils.startActivity(GuideActivity.this, YimeiMainTabActivity.class, null);
				if (!TextUtils.isEmpty(locationCity)) {
					// The post runs 200 ms after the main screen is started; if no city was
					// located, nothing is posted.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							BusProvider.getEventBusInstance().post(locationCity);
						}
					},200);
				}
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Lists are dropped here; getCount guards against a null list.
		images = null;
		lists = null;
		super.onDestroy();
	}

	/**
	 * Pages are the prebuilt ImageViews themselves, so each view doubles as its page key and
	 * isViewFromObject compares by identity.
	 */
	private class GuideAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return lists != null ? lists.size() : 0;
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return view == obj;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(lists.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(lists.get(position));
			return lists.get(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
}

/*
 * Shows a full-screen splash image, turns on crash collection and network-speed monitoring, and
 * after one second forwards to the next screen. Env.isFirstIn decides the route: on first run it
 * goes to GuideActivity and skips city work; otherwise it loads the city list and starts a
 * location lookup, and the main tab screen follows. A view intent with the handled custom scheme
 * instead brings the top activity reported by AppUtils to the front, or the main tab screen when
 * none is reported. Located cities that match the list are saved to the city preferences, and a
 * bus message carrying the city is posted three seconds after the location arrives.
 */
package cn.com.syrerel.yimei.module.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;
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

import com.android.common.util.AppUtils;
import com.android.common.util.PreferencesUtils;
import com.velrelin.android.basic.MFNetSpeedMonitor;
import com.velrelin.android.basic.Mofang;

import java.util.ArrayList;

public class LauncherActivity extends BaseFragmentActivity {
	private String locationCity; //定位到的城市
	private String[] citylist; //城市列表数据
	private ArrayList<String> arrayList; //城市列表的数据
	private String city; //上面两个城市的遍历
	private ImageView imageView;
	private Handler handler;
	/**
	 * The single forwarding task, kept so onDestroy can remove it if the activity goes away before
	 * the one-second delay ends.
	 */
	private MRunnable runnable;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.launcher);
		Mofang.enableCrashCollector(this);
		MFNetSpeedMonitor.setMonitorEnable(true);
		// Read again by MRunnable to choose between GuideActivity and the main tab screen.
		Env.isFirstIn = AppUtils.isFirstIn(this);
		handler = new Handler();
		runnable = new MRunnable();
		imageView = (ImageView)findViewById(R.id.launcher_img);
		// On first run no city list or location is requested here; GuideActivity requests both
		// itself.
		if (!Env.isFirstIn){
			getChooseData();
			getLocation();
		}
		jump();
	}
	private void getLocation() {
		PcGroupLocationService.startLocation(this, new PcGroupLocationService.LocationSuccessListener() {
			@Override
			public void onLocationResult(PcGroupLocationService.LocationResult result) {
				if (result != null) {
					locationCity = result.getCity();
					// Matching needs both a located name and a loaded list; if the list request
					// has not finished, nothing is stored or posted.
					if (locationCity != null && !"".equals(locationCity) && arrayList != null && !"".equals(arrayList)) {
						for (int i = 0; i < arrayList.size(); i++) {
							city = arrayList.get(i);
							if (locationCity.equals(city + "市")) {
								if (locationCity.contains("市")) {
									// Keeps the text before the first 市, so "广州市" becomes "广州".
									locationCity = locationCity.split("市")[0];
								}
								String cityname = PreferencesUtils.getPreference(LauncherActivity.this, "city_info_prefenrences", "city_name", "");
								if (cityname.equals(locationCity)) {
									Env.cityName = cityname;
								}
								PreferencesUtils.setPreferences(LauncherActivity.this, "city_info_prefenrences", "city_name", locationCity);
								// Unlike GuideActivity, the loop stops at the first match.
								break;
							}
						}
						// Posted whenever a located name and a loaded list exist, even without a
						// match; the message carries what=21 and the located name, stripped of 市
						// only if it matched.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								Message m = Message.obtain();
								m.what = 21;
								m.obj = locationCity;
								BusProvider.getEventBusInstance().post(m);
							}
						},3000);
					}
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
	}
	@Override
	protected void onResume() {
		super.onResume();
		Mofang.onResume(this,"启动界面");
	}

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

	@Override
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}

	@Override
	protected void onDestroy() {
		if (handler!=null){
			// Removes a still-pending forwarding task so it does not start a screen after this
			// activity is destroyed.
			handler.removeCallbacks(runnable);
		}
		super.onDestroy();
	}

	private void forwordActivity(Class<?> class1) {
		Intent intent = new Intent(this, class1);
		startActivity(intent);
		this.finish();
		// Called right after startActivity and finish so the custom enter and exit animations
		// replace the default ones.
		overridePendingTransition(R.anim.right_fade_in, R.anim.sham_translate);
	}

	public void jump(){
		if (handler!=null){
			// Without a handler nothing is scheduled and the splash stays.
			handler.postDelayed(runnable, 1000);
		}
	}

	private class MRunnable implements Runnable {
		@Override
		public void run() {
			PreferencesUtils.getPreference(LauncherActivity.this, "app_info_prefenrences", "versionCode", 0);
			PreferencesUtils.setPreferences(LauncherActivity.this, "app_info_prefenrences", "versionCode", Env.versionCode);
			// A view intent is only acted on for the matching scheme; with any other scheme no
			// screen is started and the splash just finishes.
			if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
				Intent intent = getIntent();
				if(intent.getScheme().equals("pcladyytbbrowser")){
					String activityName = AppUtils.getTopActivity(LauncherActivity.this);
					if(!TextUtils.isEmpty(activityName)){
						intent.setAction(Intent.ACTION_MAIN);
						intent.addCategory(Intent.CATEGORY_LAUNCHER);
						try {
							// The reported class name is loaded by reflection; if the class is not
							// found, the component stays unset and the intent is still started.
							intent.setComponent(new ComponentName(LauncherActivity.this, Class.forName(activityName)));
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}
						// REORDER_TO_FRONT brings an existing instance of that activity forward
						// instead of stacking a new one.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent);
					}else{
						forwordActivity(YimeiMainTabActivity.class);
					}
				}
			}else{
				forwordActivity(Env.isFirstIn ? GuideActivity.class : YimeiMainTabActivity.class);
			}
			// Finishing here covers the deep-link branch, which starts an activity without going
			// through forwordActivity.
			finish();
		}
	}
}

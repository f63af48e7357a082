/*
 * Asks a new user for an age group and a set of interests, then opens the main tab screen.
 * Interest items come from the server, with a bundled asset file as fallback when the response is
 * empty or the request fails; both paths refill the list that the grid adapter shares. The three
 * age checkboxes act as a radio group that can also be left empty. The Visit button saves the
 * chosen interests from Config.interestList to a file and the age group to preferences.
 */
package cn.com.syrerel.yimei.module.launcher;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import cn.com.syrerel.widget.expandview.ExpandGridView;
import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.config.Config;
import cn.com.syrerel.yimei.config.Urls;
import cn.com.syrerel.yimei.json.HttpToObjectUtil;
import cn.com.syrerel.yimei.json.JSONHelper;
import cn.com.syrerel.yimei.model.InterestItem;
import cn.com.syrerel.yimei.model.ResponseData;
import cn.com.syrerel.yimei.module.base.BaseFragmentActivity;
import cn.com.syrerel.yimei.module.main.YimeiMainTabActivity;
import cn.com.syrerel.yimei.utils.ObjectSeriToFileUtil;

import com.android.common.framework.http.client.CacheParams;
import com.android.common.util.FileUtils;
import com.android.common.util.IntentUtils;
import com.android.common.util.PreferencesUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class NewerGuideActivity extends BaseFragmentActivity implements View.OnClickListener {
	private ArrayList<InterestItem> interestCollect;
	private ExpandGridView guide_interset;
	private NewerGuideAdapter guideAdapter;
	private CheckBox guide90, guide80, guide70;
	/**
	 * Holds "90", "80", "70", or an empty string when no age box is checked; saved as is on Visit.
	 */
	String ageGroup = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Placed after super.onCreate but still before setContentView, which is the call it must
		// precede.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_newer_guide);
		initView();
		getData();
	}

	private void getData() {
		CacheParams cacheParams = new CacheParams(1, 3600, true);
		HttpToObjectUtil.RequestT(this, Urls.GUIDPROJECT, ResponseData.class,
				null, new HttpToObjectUtil.HttpToObjectHelper(){
					@Override
					public void onSuccess(int statusCode, Object obj) {
						super.onSuccess(statusCode,obj);
						// A null or empty response is treated like a failure and falls back to the
						// asset list.
						if (obj!=null && !obj.equals("")) {
							ResponseData data = (ResponseData)obj;
							// The data payload is turned back into text and parsed as a JSON array
							// of InterestItem.
							ArrayList<InterestItem> itemArrayList = JSONHelper.getList(data.getData().toString(), InterestItem.class);
							updateGuideGrid(itemArrayList);
						}else{
							readGuideDataFromAssets();
						}
					}
					@Override
					public void onFailure(Context context, Throwable throwable, String s) {
						throwable.printStackTrace();
						readGuideDataFromAssets();
						super.onFailure(context, throwable, s);
					}
				}
		);

	}

	/**
	 * The adapter keeps a reference to interestCollect, so the list is refilled in place, not
	 * replaced, and then the grid is told to redraw.
	 */
	private void updateGuideGrid(ArrayList<InterestItem> itemArrayList) {
		interestCollect.clear();
		interestCollect.addAll(itemArrayList);
		guideAdapter.notifyDataSetChanged();
	}

	private void readGuideDataFromAssets() {
		InputStream inputStream = null;
		try {
			// Reads the bundled guidelist.config asset; any error while opening or parsing leaves
			// the grid as it was.
			inputStream = this.getAssets().open("guidelist.config");
			String strJson = FileUtils.readTextInputStream(inputStream);
			ArrayList<InterestItem> itemArrayList = JSONHelper.getList(strJson, InterestItem.class);
			updateGuideGrid(itemArrayList);
		}catch (Exception e){
			e.printStackTrace();
		}finally {
			if (inputStream!=null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void initView() {
		// Must exist before the adapter below, which is given this same list.
		interestCollect = new ArrayList<InterestItem>();
		guide90 = (CheckBox) findViewById(R.id.radio_guide_age_90);
		guide80 = (CheckBox) findViewById(R.id.radio_guide_age_80);
		guide70 = (CheckBox) findViewById(R.id.radio_guide_age_70);
		setAgeListener();

		guide_interset = (ExpandGridView) findViewById(R.id.gv_guide_interest);
		guideAdapter  = new NewerGuideAdapter(this,interestCollect);
		guide_interset.setAdapter(guideAdapter);
		Button visit = (Button) findViewById(R.id.btn_guide_visit);
		visit.setOnClickListener(this);
	}

	private void setAgeListener() {
		guide90.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				checkedChanged(buttonView, isChecked);
			}
		});
		guide80.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				checkedChanged(buttonView, isChecked);
			}
		});
		guide70.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				checkedChanged(buttonView, isChecked);
			}
		});
	}

	/**
	 * Checking one box unchecks the other two, and each of those unchecks calls back into this
	 * method with isChecked false, which clears ageGroup. Example: with 80 checked, checking 90
	 * runs guide80.setChecked(false), which sets ageGroup to "", and only then sets ageGroup to
	 * "90". The assignment must stay after the setChecked calls.
	 */
	public void checkedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
			case R.id.radio_guide_age_90:
				if (isChecked) {
					guide80.setChecked(false);
					guide70.setChecked(false);
					ageGroup = "90";
					// Checked boxes show white text and unchecked ones rgb(70, 0, 0).
					guide90.setTextColor(Color.WHITE);
					guide80.setTextColor(Color.rgb(70, 0, 0));
					guide70.setTextColor(Color.rgb(70, 0, 0));
				}else{
					guide90.setTextColor(Color.rgb(70, 0, 0));
					ageGroup = "";
				}
				break;
			case R.id.radio_guide_age_80:
				if (isChecked) {
					guide90.setChecked(false);
					guide70.setChecked(false);
					ageGroup = "80";
					guide80.setTextColor(Color.WHITE);
					guide90.setTextColor(Color.rgb(70, 0, 0));
					guide70.setTextColor(Color.rgb(70, 0, 0));
				}else{
					guide80.setTextColor(Color.rgb(70, 0, 0));
					ageGroup = "";
				}
				break;
			case R.id.radio_guide_age_70:
				if (isChecked) {
					guide80.setChecked(false);
					guide90.setChecked(false);
					guide70.setTextColor(Color.WHITE);
					guide80.setTextColor(Color.rgb(70, 0, 0));
					guide90.setTextColor(Color.rgb(70, 0, 0));
					ageGroup = "70";
				}else{
					guide70.setTextColor(Color.rgb(70, 0, 0));
					ageGroup = "";
				}
				break;
		}
	}

	@Override
	public void onBackPressed() {
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_guide_visit: //访问
				savaInterestToFile();
				// Saved even when empty, so an unchosen age group is stored as an empty string.
				PreferencesUtils.setPreferences(this, Config.ageGroup, "age", ageGroup);
				IntentUtils.startActivity(this, YimeiMainTabActivity.class, null);
				finish();
				break;
		}
	}
	//兴趣项写入文件保存
	private void savaInterestToFile() {
		// Nothing is written when no interest was selected.
		if (Config.interestList!=null && Config.interestList.size()>0) {
			ObjectSeriToFileUtil.saveObjectToFile(this, Config.interestList, "interest");
		}
	}
}

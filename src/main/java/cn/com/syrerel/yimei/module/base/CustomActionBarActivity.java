/*
 * Activity base that puts every subclass layout inside a shared frame topped by a CustomActionBar.
 * onCreate loads that frame and wires the bar's left button to onBackPressed and its share button
 * to onSharePressed. Both setContentView overrides then add the subclass view into the root
 * container instead of replacing the window content, so subclasses must call super.onCreate before
 * setting their content.
 */
package cn.com.syrerel.yimei.module.base;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.com.syrerel.widget.CustomActionBar;
import cn.com.syrerel.yimei.R;

public class CustomActionBarActivity extends BaseFragmentActivity {

	public CustomActionBar actionBar;
	public ViewGroup root;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Calls the superclass version directly, because this class's override would add the view
		// into root, which is still null at this point.
		super.setContentView(R.layout.actionbar_act);// 填充页面        
		actionBar = (CustomActionBar) findViewById(R.id.customActionBar);//填充头       
		root = (ViewGroup) findViewById(R.id.root); //填充要显示的内容区
		handleButton();
	}

	/**
	 * Subclasses may override this to change the buttons; the base onSharePressed does nothing.
	 */
	protected void handleButton() {

		Button leftBtn = actionBar.getActionLeftIV();
		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				onBackPressed();
			}
		});
		Button rightBtn = actionBar.getShareBtn();
		rightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onSharePressed();
			}
		});
	}
	
	@Override
	public void setContentView(int layoutResID) {
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// Inflating with a null parent drops the layout root's own params, so match-parent params
		// are supplied here.
		root.addView(getLayoutInflater().inflate(layoutResID, null), lp);
	}

	@Override
	public void setContentView(View view) {

		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// The caller's layout params on this view are replaced with match-parent params before it
		// is added.
		view.setLayoutParams(lp);
		root.addView(view);
	}
	

	/**
	 * 设置不显示标题栏
	 */
	public void hideHeader(){

		actionBar.setVisibility(View.GONE);
	}
	
	/**
	 * 设置显示标题栏
	 */
	public void showHeader(){

		actionBar.setVisibility(View.VISIBLE);
	}
	

	@Override
	protected void onResume() {

		super.onResume();
	}
}

/*
 * Shows two tabs over a shared container, R.id.content, with child fragments tagged "activity"
 * (ActivityFragment) and "special" (SpecialFragment). initView adds or shows the activity fragment
 * at startup. Each tab click starts a new child transaction that hides the other tab's fragment,
 * adds its own fragment on first use or shows it afterwards, recolours both tabs and records a
 * counter through CountUtils. Because fragments are hidden rather than removed, each keeps its
 * state between switches.
 */
package cn.com.syrerel.yimei.module.discount;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.config.Count;
import cn.com.syrerel.yimei.module.special.SpecialFragment;
import cn.com.syrerel.yimei.utils.CountUtils;

public class DisCountFragment extends Fragment {

	private TextView activity, special;

	/**
	 * Reassigned in each click handler, because a committed transaction cannot be reused.
	 */
	private FragmentTransaction fragmentTransaction;

	private FragmentManager fragmentManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Inflated once and returned again on later onCreateView calls.
	 */
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_dis_count, null);
			initView(view);
		} else {
			// A view can have only one parent, so the cached view is detached from its old
			// container before it is returned; removeAllViewsInLayout clears that container
			// without requesting a layout.
			ViewGroup p = (ViewGroup) view.getParent();
			if (p != null) {
				p.removeAllViewsInLayout();
			}
		}

		return view;
	}

	private void initView(View view) {
		// The child fragment manager ties the tab fragments to this fragment's lifecycle.
		fragmentManager = getChildFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();
		activity = (TextView) view.findViewById(R.id.tv_discount_activity);
		special = (TextView) view.findViewById(R.id.tv_discount_special);
		activity.setTextColor(Color.WHITE);
		special.setTextColor(getResources().getColor(R.color.color_red));
		Fragment activityFramgent = fragmentManager
				.findFragmentByTag("activity");
		// Looking the fragment up by tag first avoids adding a second ActivityFragment when the
		// manager already holds one.
		if (activityFramgent == null) {
			activityFramgent = new ActivityFragment();
			fragmentTransaction.add(R.id.content, activityFramgent, "activity");
		} else {
			fragmentTransaction.show(activityFramgent);
		}
		fragmentTransaction.commit();
		activity.setOnClickListener(new MyTextListener(0));
		special.setOnClickListener(new MyTextListener(1));
	}

	private class MyTextListener implements View.OnClickListener {
		private int index;

		public MyTextListener(int tabIndex) {
			index = tabIndex;
		}

		@Override
		public void onClick(View v) {
			fragmentTransaction = fragmentManager.beginTransaction();
			Fragment activityFramgent = fragmentManager
					.findFragmentByTag("activity");
			Fragment specialFramgent = fragmentManager
					.findFragmentByTag("special");
			switch (index) {
			case 0:
				// Records the tap asynchronously under counter 1430 with Count.DEVIEC_ID; the
				// other tab uses 1431.
				CountUtils.incCounterAsyn(1430,"",Count.DEVIEC_ID);

				activity.setTextColor(Color.WHITE);
				activity.setBackgroundResource(R.drawable.app_discount_topactivity_pressed);
				special.setTextColor(getResources().getColor(R.color.color_red));
				special.setBackgroundResource(R.drawable.app_discount_topspecial_defaul);
				if (specialFramgent != null) {
					fragmentTransaction.hide(specialFramgent);
				}

				if (activityFramgent == null) {
					activityFramgent = new ActivityFragment();
					fragmentTransaction.add(R.id.content, activityFramgent,
							"activity");
				} else {
					fragmentTransaction.show(activityFramgent);
				}

				fragmentTransaction.commit();
				break;

			case 1:

				if (activityFramgent != null) {
					fragmentTransaction.hide(activityFramgent);
				}
				/*
				 * 浮层正在显示时，先将其关闭
				 */
				if (activityFramgent instanceof ActivityFragment) {
					if (((ActivityFragment) activityFramgent).getPopupWindow() != null) {
						if (((ActivityFragment) activityFramgent)
								.getPopupWindow().isShowing()) {
							int hasCheck = ((ActivityFragment) activityFramgent).hascheck;
							ImageView checkedImg = ((ActivityFragment) activityFramgent).checkedImg;
							((ActivityFragment) activityFramgent)
									.showOrHide(hasCheck, checkedImg);
						}
					}

				}

				CountUtils.incCounterAsyn(1431,"",Count.DEVIEC_ID);
				special.setTextColor(Color.WHITE);
				special.setBackgroundResource(R.drawable.app_discount_topspecial_pressed);
				activity.setTextColor(getResources().getColor(R.color.color_red));
				activity.setBackgroundResource(R.drawable.app_discount_topactivity_defaul);
				// SpecialFragment is created on the first switch only and shown on later ones.
				if (specialFramgent == null) {
					specialFramgent = new SpecialFragment();
					fragmentTransaction.add(R.id.content, specialFramgent,
							"special");
				} else {
					fragmentTransaction.show(specialFramgent);
				}
				fragmentTransaction.commit();
				break;

			default:
				break;
			}
		}
	}
}

/*
 * Feeds the interest grid one checkbox per InterestItem from the list it is given, which
 * NewerGuideActivity refills in place. Each box's checked state mirrors membership in the shared
 * Config.interestList. Toggling a box adds or removes its item there, and the activity saves that
 * list later.
 */
package cn.com.syrerel.yimei.module.launcher;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.config.Config;
import cn.com.syrerel.yimei.model.InterestItem;

import java.util.ArrayList;

public class NewerGuideAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	private ArrayList<InterestItem> seletedCollect;
	private Context context = null;
	public NewerGuideAdapter(Context context, ArrayList<InterestItem> seletedCollect) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.seletedCollect = seletedCollect;
	}

	@Override
	public int getCount() {
		return seletedCollect == null ? 0 : seletedCollect.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the InterestItem.
		return position;

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Recycled cells reuse their tagged ViewHolder instead of looking up the checkbox again.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.app_guide_interest_item,parent, false);
			holder.name = (CheckBox) convertView.findViewById(R.id.btn_guide_interest);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(seletedCollect.get(position).getName());
		// The old listener is removed before setChecked; otherwise restoring state on a recycled
		// cell would fire the listener bound to its previous position and change the wrong item in
		// Config.interestList.
		holder.name.setOnCheckedChangeListener(null);
		boolean checked = Config.interestList.contains(seletedCollect.get(position));
		holder.name.setChecked(checked);
		holder.name.setTextColor(checked ? Color.WHITE : Color.rgb(70, 0, 0));
		final ViewHolder holderRef = holder;
		holder.name.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (holderRef.name.isChecked()) {
					holderRef.name.setTextColor(Color.WHITE);
					// The membership checks keep the shared list free of duplicates.
					if (!Config.interestList.contains(seletedCollect.get(position))) {
						Config.interestList.add(seletedCollect.get(position));
					}
				}else{
					if (Config.interestList.contains(seletedCollect.get(position))) {
						Config.interestList.remove(seletedCollect.get(position));
					}
					holderRef.name.setTextColor(Color.rgb(70, 0, 0));
				}
			}
		});
		return convertView;
	}
}

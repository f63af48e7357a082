/*
 * Backs a list of score records, inflating one row per record and reusing rows through a
 * ViewHolder stored in each row's tag. The caller supplies the list through SetScoreRecord. Count
 * and items are read from that list on demand, and a null list shows as empty.
 */
package cn.com.syrerel.yimei.module.infocenter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.model.ScoreRecord;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

public class ScoreRecordAdapter extends BaseAdapter {

	private ArrayList<ScoreRecord> scoreRecords;
	private Activity context;
	private DisplayImageOptions displayImageOptions;

	public ScoreRecordAdapter(Activity context,
			DisplayImageOptions displayImageOptions) {
		this.context = context;
		this.displayImageOptions = displayImageOptions;
	}

	/**
	 * Replaces only the list reference; nothing here notifies the list view of the change.
	 */
	public void SetScoreRecord(ArrayList<ScoreRecord> scoreRecords) {
		this.scoreRecords = scoreRecords;
	}

	@Override
	public int getCount() {
		return (scoreRecords == null) ? 0 : scoreRecords.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null when no list is set. The position must still be below getCount.
		return (scoreRecords == null || scoreRecords.get(position) == null) ? null
				: scoreRecords.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		ViewHolder holder;
		// A recycled row already carries its holder in the tag, so the findViewById lookups run
		// only for newly inflated rows.
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.userscore_record_item, null);
			holder.content = (TextView) view.findViewById(R.id.scorerecord_item_content);
			holder.time = (TextView) view.findViewById(R.id.scorerecord_item_time);
			holder.score = (TextView) view.findViewById(R.id.scorerecord_item_score);
			holder.type = (TextView) view.findViewById(R.id.scorerecord_item_type);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		ScoreRecord scoreRecord = scoreRecords.get(position);
		holder.content.setText(scoreRecord.getContent());
		holder.time.setText(scoreRecord.getTime());
		// 类型1为收入，其余为支出
		if( scoreRecord.getType()==1){
			// Only income gets a "+" prefix; other scores are printed as stored. For example, a
			// score of 20 shows as +20 for income and 20 for expense.
			holder.score.setText("+"+scoreRecord.getScore());
			holder.score.setTextColor(Color.rgb(114,220,217));
			holder.type.setText("收入");
		}
		else{
			holder.score.setText(""+scoreRecord.getScore());
			holder.score.setTextColor(Color.rgb(252,168,75));
			holder.type.setText("支出");
		}
		return view;
	}
	private class ViewHolder {
		private TextView content;
		private TextView time;
		private TextView score;
		private TextView type;
	}
}

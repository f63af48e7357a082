/*
 * Lists the passwords of one order, one row per entry, with each entry's use state. getView reuses
 * recycled rows through a ViewHolder, then fills the label, the password and a state-dependent
 * status line from the entry at that position.
 */
package cn.com.syrerel.yimei.module.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.model.OrderInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class PassWordAdapter extends BaseAdapter{
	private List<OrderInfo.OrderData.Info> pwList;
	private Context context;
	public PassWordAdapter(Context context, List<OrderInfo.OrderData.Info> pwList) {
		this.context = context;
		this.pwList = pwList;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are drawn.
		return pwList == null ? 0 : pwList.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return pwList.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Child views are looked up once per inflated row and cached in its tag; recycled rows
		// take them back from the tag.
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_password, null);
			viewHolder.tv_pw_ser = (TextView)convertView.findViewById(R.id.tv_pw_ser);
			viewHolder.tv_pw_num = (TextView)convertView.findViewById(R.id.tv_pw_num);
			viewHolder.tv_consumtime = (TextView)convertView.findViewById(R.id.tv_consumtime);
			viewHolder.tv_consumstatus = (TextView)convertView.findViewById(R.id.tv_consumstatus);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		OrderInfo.OrderData.Info info = pwList.get(position);
		// The label and password are written only for a non-empty password. Labels number rows
		// from 1, so position 0 reads as password 1.
		if(info.getPassword() != null && !"".equals(info.getPassword())){
			viewHolder.tv_pw_ser.setText("密码" + (position + 1) + "      ");
			viewHolder.tv_pw_num.setText(info.getPassword());

		}
		// The time line is hidden by default and shown only for states 0 and 1, which also set its
		// text.
		viewHolder.tv_consumtime.setVisibility(View.GONE);
		// State 0 is shown as unused, in green, with an expiry date taken from delayTime.
		if(info.getState() == 0){
			viewHolder.tv_consumstatus.setText("未消费");
			viewHolder.tv_consumstatus.setTextColor(context.getResources().getColor(R.color.green));
			viewHolder.tv_consumtime.setVisibility(View.VISIBLE);
			SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd");
            try {
				// delayTime is parsed with the pattern yyyy-MM-d H:m:s, which accepts an unpadded
				// day, hour, minute and second, and is reformatted as a padded yyyy-MM-dd date; if
				// parsing fails, the time line keeps whatever text it already had.
				viewHolder.tv_consumtime.setText("有效期至  " + sdf.format(new SimpleDateFormat("yyyy-MM-d H:m:s").parse(info.getDelayTime())));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}else if(info.getState() == 1){
			// State 1 is shown as used, in yellow, with the userTime string as given.
			viewHolder.tv_consumstatus.setText("已消费");
			viewHolder.tv_consumstatus.setTextColor(context.getResources().getColor(R.color.yellow));
			viewHolder.tv_consumtime.setVisibility(View.VISIBLE);
			viewHolder.tv_consumtime.setText("消费时间 " + info.getUserTime());
		}else if(info.getState() == -1){
			// State -1 shows the expired label in gray with no time line; state -2 sets only the
			// label text, and any other state leaves the status text untouched.
			viewHolder.tv_consumstatus.setText("已过期");
			viewHolder.tv_consumstatus.setTextColor(context.getResources().getColor(R.color.gray));
		}else if(info.getState() == -2){
			viewHolder.tv_consumstatus.setText("已失效");
		}
		return convertView;
	}
	
	private class ViewHolder {
		TextView tv_pw_ser;
		TextView tv_pw_num;
		TextView tv_consumtime;
		TextView tv_consumstatus;
	}
	
	
}

/*
 * Binds checkbox rows for choosing interests on a profile completion screen, keeping the static
 * Config.interestList in step with what the user ticks. Each bind clears the row, marks it checked
 * when its name matches an entry of the selected list, and points Config.interestList at that same
 * list. The per-row listener reads the shared list's type IDs, appends the row's item on check
 * when its ID is absent and drops it on uncheck when present.
 */
package cn.com.syrerel.yimei.module.infocenter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.config.Config;
import cn.com.syrerel.yimei.model.InterestItem;

import java.util.ArrayList;
import java.util.List;

/*
 * 数据完善页面中兴趣选择节目的适配器
 */
public class ChooseInterestItemAdapter extends BaseAdapter {
    private Context context = null;
    private LayoutInflater inflater;
    /**
     * Rows to show; positions in getView index this list.
     */
    private ArrayList<InterestItem> interestItems;
    private ArrayList<InterestItem> selectedInterestItems;

    public ChooseInterestItemAdapter(Context context, ArrayList<InterestItem> items, ArrayList<InterestItem> selected) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.interestItems = items;
        this.selectedInterestItems = selected;
    }

    @Override
    public int getCount() {
        return interestItems == null ? 0 : interestItems.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.data_complete_interest_item, parent, false);
            holder.name = (CheckBox) convertView.findViewById(R.id.cb_interest_item);
            holder.iv_choosed = (ImageView) convertView.findViewById(R.id.iv_choosed);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Listener removed first so the setChecked calls below on a reused row do not edit
        // Config.interestList on behalf of the row's earlier position.
        holder.name.setOnCheckedChangeListener(null);
        holder.name.setChecked(false);
        holder.iv_choosed.setVisibility(View.INVISIBLE);
        // Text is set before the match loop because the loop compares against the checkbox's
        // current text.
        holder.name.setText(interestItems.get(position).getName());
        if (selectedInterestItems != null) {
            for (InterestItem interestItem : selectedInterestItems) {
                if (holder.name.getText().toString().equals(interestItem.getName())) {
                    holder.name.setChecked(true);
                    holder.iv_choosed.setVisibility(View.VISIBLE);
                }
            }
            // Same object, not a copy: ticks in this adapter modify the list the caller passed as
            // selected.
            Config.interestList = selectedInterestItems;
        }
        final ViewHolder finalHolder = holder;
        holder.name.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Rebuilt on each change from the shared list, whose order it mirrors index for
                // index.
                List<String> ids = new ArrayList<>();
                if (Config.interestList != null) {
                    for (InterestItem item : Config.interestList) {
                        ids.add(item.getTypeID());
                    }
                } else {
                    // A null shared list is replaced with an empty one so the add below has a
                    // target.
                    Config.interestList = new ArrayList<>();
                }

                if (finalHolder.name.isChecked()) {
                    finalHolder.iv_choosed.setVisibility(View.VISIBLE);
                    // Adding only when the type ID is missing stops a re-check from appending the
                    // same item twice.
                    if (!ids.contains(interestItems.get(position).getTypeID())) {
                        Config.interestList.add(interestItems.get(position));
                        ids.add(interestItems.get(position).getTypeID());
                    }
                } else {
                    finalHolder.iv_choosed.setVisibility(View.INVISIBLE);
                    if (ids.contains(interestItems.get(position).getTypeID())) {
                        // Example: shared IDs [2, 5, 9], unchecking type 5 finds index 1 and
                        // removes that element from Config.interestList.
                        int poss = ids.indexOf(interestItems.get(position).getTypeID());
                        ids.remove(interestItems.get(position).getTypeID());
                        Config.interestList.remove(poss);
                    }
                    // Resets unchecked row text to dark gray rgb(51,51,51); checking leaves the
                    // color as it is.
                    finalHolder.name.setTextColor(Color.rgb(51,51,51));
                }
            }
        });
        return convertView;
    }

    class ViewHolder {
        CheckBox name;
        ImageView iv_choosed;
    }
}

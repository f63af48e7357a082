/*
 * Binds interest checkboxes for a profile completion screen and mirrors every check or uncheck
 * into the shared static list Config.didItemList. Rows arrive checked when their name equals a
 * name in the selected list given to the constructor; that list also becomes Config.didItemList
 * each time a row binds, so later changes alter the caller's list object too. The change listener
 * is rebuilt per bind and identifies items by type ID, adding on check only when the ID is absent
 * and removing on uncheck only when present.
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
public class ChooseDidItemAdapter extends BaseAdapter {
    private Context context = null;
    private LayoutInflater inflater;
    private ArrayList<InterestItem> didItems;
    /**
     * Items shown as checked; matched against rows by name, not by type ID.
     */
    private ArrayList<InterestItem> selectedDidItems;

    public ChooseDidItemAdapter(Context context, ArrayList<InterestItem> items, ArrayList<InterestItem> selected) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.didItems = items;
        this.selectedDidItems = selected;
    }

    @Override
    public int getCount() {
        return didItems==null?0:didItems.size();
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
            holder.iv_choosed = (ImageView)convertView.findViewById(R.id.iv_choosed);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Text is set before the match loop because the loop compares against the checkbox's
        // current text.
        holder.name.setText(didItems.get(position).getName());
        // Detaches the previous listener before resetting the check state, otherwise a recycled
        // row's old listener would fire and add or remove the item of whatever position it last
        // showed.
        holder.name.setOnCheckedChangeListener(null);
        holder.name.setChecked(false);
        holder.iv_choosed.setVisibility(View.INVISIBLE);
        if (selectedDidItems != null) {
            for (InterestItem interestItem : selectedDidItems) {
                if (holder.name.getText().toString().equals(interestItem.getName())) {
                    holder.name.setChecked(true);
                    holder.iv_choosed.setVisibility(View.VISIBLE);
                }
            }
            // Assigns the reference, so Config.didItemList and selectedDidItems are the same list
            // from here on.
            Config.didItemList = selectedDidItems;
        }
        final ViewHolder finalHolder = holder;
        holder.name.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Type IDs are collected fresh from the shared list on every change so they
                // reflect edits made through other rows.
                List<String> ids = new ArrayList<>();
                if (Config.didItemList != null) {
                    for(InterestItem item:Config.didItemList){
                        ids.add(item.getTypeID());
                    }
                } else {
                    Config.didItemList = new ArrayList<>();
                }

                if (finalHolder.name.isChecked()) {
                    finalHolder.iv_choosed.setVisibility(View.VISIBLE);
                    // The type ID check avoids a second copy when an item already in the shared
                    // list is checked again.
                    if(!ids.contains(didItems.get(position).getTypeID())){
                        Config.didItemList.add(didItems.get(position));
                        ids.add(didItems.get(position).getTypeID());
                    }
                } else {
                    finalHolder.iv_choosed.setVisibility(View.INVISIBLE);
                    if(ids.contains(didItems.get(position).getTypeID())){
                        // ids was built in the same order as the shared list, so its index points
                        // at the matching element; e.g. IDs [3, 7] and unchecking type 7 give poss
                        // 1 and remove the second item.
                        int poss = ids.indexOf(didItems.get(position).getTypeID());
                        ids.remove(didItems.get(position).getTypeID());
                        Config.didItemList.remove(poss);
                    }
                    // Unchecked rows get dark gray text; checking does not change the color.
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

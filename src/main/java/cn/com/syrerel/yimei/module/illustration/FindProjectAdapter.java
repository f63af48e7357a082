/*
 * Adapter for a flow layout that inflates a new chip TextView for each position and shows the
 * item's name and selected state. A tap either starts ProjectDetailActivity with the item's type
 * id, or flips the item's selected flag in the model, updates the chip and hands the item to the
 * optional listener.
 */
package cn.com.syrerel.yimei.module.illustration;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.common.util.IntentUtils;

import java.util.List;

import cn.com.syrerel.widget.flowlist.CustomAdapter;
import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.model.ChildProjectItem;

/**
 * The projects of one group as chips. Looking projects up (jumpType 0), a chip opens the
 * project's page; choosing them for a diary (jumpType 1), it is picked or dropped.
 */
public class FindProjectAdapter extends CustomAdapter {

    private final Context context;
    private final List<ChildProjectItem> items;
    /**
     * 0 opens the project page on tap; any other value toggles the item's selection.
     */
    private final int jumpType;
    private FindProjectFragment.OnProjectSelectedListener listener;
    private boolean showAll;

    public FindProjectAdapter(Context context, List<ChildProjectItem> items, int jumpType) {
        this.context = context;
        this.items = items;
        this.jumpType = jumpType;
    }

    public void setSelcetecdListener(FindProjectFragment.OnProjectSelectedListener listener) {
        this.listener = listener;
    }

    public void setShowAll(boolean showAll) {
        this.showAll = showAll;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ChildProjectItem item = items.get(position);
        // A new chip is inflated on every call and convertView is not reused, so each chip's click
        // listener holds its own item.
        final TextView chip = (TextView) LayoutInflater.from(context).inflate(R.layout.adapter_find_project_item, parent, false);
        chip.setText(item.getName());
        chip.setSelected(item.getSelected());
        chip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (jumpType == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("projectID", item.getTypeId());
                    // The context is cast to Activity, so with jumpType 0 the adapter must be
                    // built with an Activity.
                    IntentUtils.startActivity((Activity) context, ProjectDetailActivity.class, bundle);
                } else {
                    // The selection is stored in the ChildProjectItem, so it outlives the chip and
                    // is what later getView calls show.
                    item.setSelected(!item.getSelected());
                    chip.setSelected(item.getSelected());
                    if (listener != null) {
                        // The listener gets the item after its flag changed, so getSelected
                        // already holds the new state.
                        listener.onSelectedItem(item);
                    }
                }
            }
        });
        return chip;
    }
}

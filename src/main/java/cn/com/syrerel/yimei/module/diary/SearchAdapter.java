/*
 * List adapter that shows each string of the list as one search_item row.
 */
package cn.com.syrerel.yimei.module.diary;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.module.base.AbsBaseAdapter;

/**
 * The hospital or doctor names that match what is typed.
 */
public class SearchAdapter extends AbsBaseAdapter<String> {

    public SearchAdapter(Context context, List<String> names) {
        super(context, names);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused and only their text is reset, so a row is inflated once per
        // visible slot.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.search_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_search_name)).setText(data.get(position));
        return convertView;
    }
}

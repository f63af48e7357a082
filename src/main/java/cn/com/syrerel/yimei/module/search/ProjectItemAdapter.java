/*
 * Lays project search results out two per row. The row count is the item count halved and rounded
 * up, and each row binds the items at 2·position and 2·position+1. Tapping a cell opens
 * ProjectDetailActivity with that project's id. When the last row has only one item, its second
 * cell is hidden but keeps its space.
 */
package cn.com.syrerel.yimei.module.search;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.model.SearchResult;
import cn.com.syrerel.yimei.module.base.AbsBaseAdapter;
import cn.com.syrerel.yimei.module.illustration.ProjectDetailActivity;
import cn.com.syrerel.yimei.utils.TextUtils;

import com.android.common.util.IntentUtils;

import java.util.List;

public class ProjectItemAdapter extends AbsBaseAdapter<SearchResult.ProjectEntity.DataEntity> {

    public ProjectItemAdapter(Context context) {
        super(context);
    }

    public ProjectItemAdapter(Context context, List<SearchResult.ProjectEntity.DataEntity> data) {
        super(context, data);
    }

    @Override
    public int getCount() {
        // For example, 5 items give 5/2 + 1 = 3 rows, 4 items give 2 rows, and null data gives 0.
        return data != null ? (data.size() % 2 > 0 ? data.size() / 2 +1 : data.size() / 2) : 0;
    }

    @Override
    public Object getItem(int position) {
        // cellCount is 2 except on the last row of an odd-sized list. For example, 5 items at
        // position 2 give 5 - 4 = 1.
        int cellCount = (data.size() - position * 2) < 2 ? (data.size() - position * 2) : 2;
        List<SearchResult.ProjectEntity.DataEntity> itemList = data.subList(position * 2, position * 2 + cellCount);
        return itemList.size() > 1 ? itemList.get(1) : itemList.get(0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_project_item_two, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Uses the same slicing as getItem, so itemList holds one or two entries starting at index
        // 2·position.
        int cellCount = (data.size() - position * 2) < 2 ? (data.size() - position * 2) : 2;
        List<SearchResult.ProjectEntity.DataEntity> itemList = data.subList(position * 2, position * 2 + cellCount);
        // data1 is final so the click listener captures this row's first item rather than reading
        // the list again on tap.
        final SearchResult.ProjectEntity.DataEntity data1 = itemList.get(0);
        if (!TextUtils.isEmpty(data1.getName())) {
            viewHolder.txt_pro1.setText(data1.getName());
        }
        viewHolder.view1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("projectID", data1.getProjectID());
                IntentUtils.startActivity((Activity) context, ProjectDetailActivity.class, bundle);
            }
        });
        if (itemList.size() > 1) {
            viewHolder.view2.setVisibility(View.VISIBLE);
            final SearchResult.ProjectEntity.DataEntity data2 = itemList.get(1);
            if (!TextUtils.isEmpty(data2.getName())) {
                viewHolder.txt_pro2.setText(data2.getName());
            }
            viewHolder.view2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("projectID", data2.getProjectID());
                    IntentUtils.startActivity((Activity) context, ProjectDetailActivity.class, bundle);
                }
            });
        }else{
            // INVISIBLE rather than GONE keeps the second cell's space in the layout, so a lone
            // last item stays the same width as items in full rows.
            viewHolder.view2.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    private class ViewHolder {
        View view1;
        TextView txt_pro1;
        View view2;
        TextView txt_pro2;
        /**
         * Both cells use the same txt_pro id, so each text view is looked up inside its own cell
         * rather than from the row root.
         */
        public ViewHolder(View convertView) {
            view1=convertView.findViewById(R.id.project_item_one);
            txt_pro1=(TextView)view1.findViewById(R.id.txt_pro);
            view2=convertView.findViewById(R.id.project_item_two);
            txt_pro2=(TextView)view2.findViewById(R.id.txt_pro);
        }
    }
}

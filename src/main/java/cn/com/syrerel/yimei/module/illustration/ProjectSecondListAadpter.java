/*
 * Feeds a list widget with one text row per StyleProjectItem, showing each item's name and reusing
 * row views through a ViewHolder kept in the view tag.
 */
package cn.com.syrerel.yimei.module.illustration;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.model.StyleProjectItem;

import java.util.ArrayList;

public class ProjectSecondListAadpter extends BaseAdapter {
    private Context mContext;
    private ArrayList<StyleProjectItem> projectstyle;
    public int subProjectID = 0;
    private LayoutInflater mInflater;

    public ProjectSecondListAadpter(Context context,ArrayList<StyleProjectItem> projectstyle) {
        super();
        this.mContext = context;
        this.projectstyle = projectstyle;
        this.subProjectID = subProjectID;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getView is never asked for a row.
        return projectstyle == null ? 0 : projectstyle.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the StyleProjectItem; callers wanting the data must
        // index the list they passed in.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates and caches the TextView lookup only for new rows; recycled rows reuse the
        // holder stored in their tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.illustration_secondproject_item, null);
            holder.name = (TextView) convertView.findViewById(R.id.tv_illustration_project_second);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every row's text is rewritten here, so a recycled row never keeps its previous item's
        // name.
        if (projectstyle != null && projectstyle.size() > 0) {
            holder.name.setText(projectstyle.get(position).getName());
        }
        return convertView;
    }

    class ViewHolder {
        private TextView name;
    }
}

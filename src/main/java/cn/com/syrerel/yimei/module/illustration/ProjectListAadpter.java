/*
 * List adapter whose position 0 is a fixed "全部" entry and whose position n shows project n-1; the
 * icon comes from the array at the same shifted index, wrapping round when there are more projects
 * than icons.
 */
package cn.com.syrerel.yimei.module.illustration;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.model.PartProjectItem;

/**
 * The cases tab's project strip: "全部" first, then each project with its icon, by the same index
 * in the project list and the icon array.
 */
public class ProjectListAadpter extends BaseAdapter {

    private final Context context;
    private final List<PartProjectItem> projects;
    private final int[] images;

    public ProjectListAadpter(Context context, List<PartProjectItem> projects, int[] images) {
        this.context = context;
        this.projects = projects;
        this.images = images;
    }

    @Override
    public int getCount() {
        // One extra row for "全部"; e.g. 4 projects give 5 rows, and a null list still gives that
        // one row.
        return projects == null ? 1 : projects.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // The leading entry has no project, so callers get null for position 0.
        return position == 0 ? null : projects.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.illustration_project_item, parent, false);
        }
        ImageView icon = (ImageView) convertView.findViewById(R.id.iv_project_icon);
        TextView name = (TextView) convertView.findViewById(R.id.tv_project_name);
        if (position == 0) {
            icon.setImageResource(R.mipmap.porject_type_discount_quanbu);
            name.setText("全部");
        } else {
            // The modulo wraps the icons: with 3 icons, position 5 shows project 4 with icon 4 % 3
            // = 1; images must hold at least one icon.
            icon.setImageResource(images[(position - 1) % images.length]);
            name.setText(projects.get(position - 1).getName());
        }
        return convertView;
    }
}

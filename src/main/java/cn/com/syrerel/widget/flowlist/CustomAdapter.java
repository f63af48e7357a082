/*
 * Holds a back reference that CustomListView.setAdapter sets through attach, so
 * notifyDataSetChanged can reach the list; before attach that call does nothing. The list always
 * passes null as convertView, so getView must build a new view each time.
 */
package cn.com.syrerel.widget.flowlist;

import android.view.View;
import android.view.ViewGroup;

/**
 * The items of a CustomListView. notifyDataSetChanged makes the list build its views again.
 */
public abstract class CustomAdapter {

    private CustomListView listView;

    public abstract int getCount();

    public abstract Object getItem(int position);

    public abstract View getView(int position, View convertView, ViewGroup parent);

    void attach(CustomListView listView) {
        this.listView = listView;
    }

    public void notifyDataSetChanged() {
        if (listView != null) {
            listView.rebuild();
        }
    }
}

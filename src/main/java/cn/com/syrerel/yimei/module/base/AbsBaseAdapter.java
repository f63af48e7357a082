/*
 * Base adapter that holds the rows as a list and answers the count, item and id queries of a list
 * view, leaving getView to subclasses; the list is never null, because the constructor and setData
 * both use an empty list in place of null.
 */
package cn.com.syrerel.yimei.module.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * An adapter over a list of T; subclasses draw the rows.
 */
public abstract class AbsBaseAdapter<T> extends BaseAdapter {

    protected Context context;
    protected LayoutInflater inflater;
    protected List<T> data = new ArrayList<T>();

    public AbsBaseAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to it show after
     * notifyDataSetChanged; a null list leaves the empty default.
     */
    public AbsBaseAdapter(Context context, List<T> data) {
        this(context);
        if (data != null) {
            this.data = data;
        }
    }

    /**
     * Shows the given rows instead of the current ones.
     */
    public void setData(List<T> data) {
        // Null becomes a fresh empty list, so getCount and getItem never meet null.
        this.data = data == null ? new ArrayList<T>() : data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so it does not follow a row that moves.
        return position;
    }
}

/*
 * Base adapter like the plain one that also holds the shared ImageLoader and the display options
 * its rows pass to it. The options start as those built for null params and are rebuilt whenever
 * setImageLoaderParams runs. Rows can change in two ways: setData swaps the list reference, while
 * replaceAll refills the list already held.
 */
package cn.com.syrerel.yimei.module.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import cn.com.syrerel.yimei.utils.ImageLoaderOptionUtils;

/**
 * An adapter over a list of T whose rows show images through the shared image loader.
 */
public abstract class AbsBaseMulitiImgAdapter<T> extends BaseAdapter {

    protected Context context;
    protected LayoutInflater inflater;
    protected List<T> data = new ArrayList<T>();
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    protected ImageLoaderOptionUtils.BuildParams buildParams;
    protected DisplayImageOptions displayImageOptions = ImageLoaderOptionUtils.instanceOption(null);

    /**
     * Leaves context and inflater null, so a subclass using this constructor must not inflate
     * through them until it sets them.
     */
    public AbsBaseMulitiImgAdapter() {
    }

    public AbsBaseMulitiImgAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public AbsBaseMulitiImgAdapter(Context context, List<T> data) {
        this(context);
        if (data != null) {
            this.data = data;
        }
    }

    /**
     * Rows drawn after this call use the options rebuilt from the new params.
     */
    public void setImageLoaderParams(ImageLoaderOptionUtils.BuildParams buildParams) {
        this.buildParams = buildParams;
        this.displayImageOptions = ImageLoaderOptionUtils.instanceOption(buildParams);
    }

    /**
     * Shows the given rows instead of the current ones.
     */
    public void setData(List<T> data) {
        this.data = data == null ? new ArrayList<T>() : data;
        notifyDataSetChanged();
    }

    /**
     * Keeps the same list object and refills it with the given rows.
     */
    public void replaceAll(List<T> elements) {
        // When elements is the list already held, clearing it first would empty both, so that case
        // skips straight to the notify.
        if (elements != data) {
            data.clear();
            if (elements != null) {
                data.addAll(elements);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The null check covers a subclass that sets data to null itself; setData never does.
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}

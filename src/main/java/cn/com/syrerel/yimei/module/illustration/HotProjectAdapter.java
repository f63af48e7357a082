/*
 * Shows hot projects as image-only cells: each image is sized from the screen width at a fixed
 * 192:128 ratio and loaded asynchronously through the shared ImageLoader. The backing list can be
 * swapped with setHotProjectList, which redraws; a null list shows no cells. Tapping a cell first
 * records a counter hit for the project-detail URL, then opens ProjectDetailActivity with the
 * project's type id under "projectID".
 */
package cn.com.syrerel.yimei.module.illustration;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.config.Count;
import cn.com.syrerel.yimei.config.Env;
import cn.com.syrerel.yimei.config.Urls;
import cn.com.syrerel.yimei.model.HotProject;
import cn.com.syrerel.yimei.utils.CountUtils;
import cn.com.syrerel.yimei.utils.ImageLoaderOptionUtils;

import com.android.common.util.DisplayUtils;
import com.android.common.util.IntentUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class HotProjectAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<HotProject> hotProjectList;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayImageOptions;

    public HotProjectAdapter(Context context, List<HotProject> list) {
        this.context = context;
        this.hotProjectList = list;
        inflater = LayoutInflater.from(context);
        // The ImageLoader singleton and default display options are fetched once here so that
        // every getView call reuses them.
        imageLoader = ImageLoader.getInstance();
        displayImageOptions = ImageLoaderOptionUtils.instanceOption(null);
    }

    /**
     * Stores the caller's list reference itself and redraws at once; passing null empties the
     * view, because getCount then returns 0.
     */
    public void setHotProjectList(List<HotProject> list) {
        this.hotProjectList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.hotProjectList == null ? 0 : this.hotProjectList.size();
    }

    @Override
    public Object getItem(int position) {
        return hotProjectList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // Each item view is inflated once and caches its ImageView in a ViewHolder tag, so
        // recycled views skip findViewById.
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.gv_hotproject_item, null);
            holder.iv_hotProject = (ImageView) view.findViewById(R.id.iv_hotProject);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final HotProject hotProject = hotProjectList.get(position);

        // Edits the image's existing params in place, so the image's parent in the item layout
        // must be a LinearLayout or this cast fails.
        LinearLayout.LayoutParams lllps = (LinearLayout.LayoutParams) holder.iv_hotProject.getLayoutParams();
        // A third of the screen width minus 6dp on each side, with integer math; for example,
        // 1080px at density 3 gives 360 - 36 = 324 wide and 324 * 128 / 192 = 216 high.
        int width = Env.screenWidth / 3 - DisplayUtils.convertDIP2PX(context, 6) * 2;
        int height = width * 128 / 192;
        lllps.width = width;
        lllps.height = height;
        holder.iv_hotProject.setLayoutParams(lllps);
        holder.iv_hotProject.setScaleType(ImageView.ScaleType.FIT_XY);

        // A null or empty URL skips loading; no placeholder is set here.
        if (!TextUtils.isEmpty(hotProject.getImageUrl())) {
            imageLoader.displayImage(hotProject.getImageUrl(), holder.iv_hotProject, displayImageOptions);
        }
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The counter hit is sent asynchronously before navigation, so the tap is logged
                // even if the detail screen fails to open.
                CountUtils.incCounterAsyn(1759, Urls.Illustration_PROJECT_DETAIL
                        + "?projectID=" + hotProject.getTypeId() + "&ad=242", Count.DEVIEC_ID);
                Bundle bundle = new Bundle();
                bundle.putInt("projectID", hotProject.getTypeId());
                // The constructor's context must be an Activity, or this cast throws on click.
                IntentUtils.startActivity((Activity) context, ProjectDetailActivity.class, bundle);
            }
        });
        return view;
    }

    private class ViewHolder {
        ImageView iv_hotProject;
    }
}

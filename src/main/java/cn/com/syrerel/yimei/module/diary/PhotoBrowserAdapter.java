/*
 * Pages through local image files full screen, giving each file a zoomable photo view, a
 * background image and a progress bar. instantiateItem inflates a page, adds it to the pager and
 * starts an asynchronous load whose listener switches from the background image to the photo once
 * loading completes. A tap on the photo toggles the action bar of the host activity, which must be
 * an UploadPhotoPreViewActivity. Because every page reports POSITION_NONE, notifyDataSetChanged
 * rebuilds all pages after setData.
 */
package cn.com.syrerel.yimei.module.diary;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.com.syrerel.widget.photoview.PhotoView;
import cn.com.syrerel.widget.photoview.PhotoViewAttacher;
import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.utils.ImageLoaderOptionUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class PhotoBrowserAdapter extends PagerAdapter {
    private Activity context = null;
    private LayoutInflater inflater = null;
    private List<String> images = null;
    private ImageLoader imageLoader = null;
    private DisplayImageOptions options = null;

    public PhotoBrowserAdapter(Activity context, List<String> images) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.images = images;

        imageLoader = ImageLoader.getInstance();
        this.options = ImageLoaderOptionUtils.instanceOption(null);
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages.
        return images != null ? images.size() : 0;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE tells the pager to destroy and recreate every page on
        // notifyDataSetChanged, so pages match a list swapped in through setData.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The inflated root view itself is the key object returned by instantiateItem.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The page is added to the container by hand and never attached during inflation, which is
        // why the parent passed here is null.
        RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.album_browser_item, null);
        final PhotoView photoView = (PhotoView) view.findViewById(R.id.pv);
        photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        final ImageView ivBg = (ImageView) view.findViewById(R.id.iv_bg);
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        container.addView(view);
        String changedUrl = images.get(position);
        // A null entry leaves a page with only its background image and no tap listener.
        if (changedUrl != null) {
            imageLoader.displayImage("file://" + changedUrl, photoView, options, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // On failure the background image stays and the photo view is never shown.
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    progressBar.setVisibility(View.GONE);
                    ivBg.setVisibility(View.GONE);
                    photoView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    progressBar.setVisibility(View.GONE);
                }
            });
            // 单击时的监听事件
            photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

                @Override
                public void onViewTap(View tappedView, float x, float y) {
                    ((UploadPhotoPreViewActivity) context).toggleActionBar();
                }
            });
        }

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
    }

    /**
     * Replaces the list without redrawing; callers must call notifyDataSetChanged afterwards.
     */
    public void setData(List<String> images) {
        this.images = images;
    }

}

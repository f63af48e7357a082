/*
 * Supplies the full-screen pages of the album preview pager. Each page is an inflated layout
 * holding a zoomable PhotoView, a background image and a progress bar, and the photo's local file
 * is loaded into it asynchronously through the shared ImageLoader. The Photo list is held by
 * reference, so setData followed by notifyDataSetChanged rebuilds every page. Tapping a photo
 * calls back into the owning AlbumPreViewActivity to show or hide its bars.
 */
package cn.com.syrerel.yimei.module.album;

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
import cn.com.syrerel.yimei.model.Photo;
import cn.com.syrerel.yimei.utils.ImageLoaderOptionUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class AlbumPhotoBrowserAdapter extends PagerAdapter{
    private Activity context=null;
    private LayoutInflater inflater=null;
    private List<Photo> photoList=null;
    private ImageLoader imageLoader=null;
    private DisplayImageOptions options=null;
    public AlbumPhotoBrowserAdapter(Activity context,List<Photo> picPaths){
        this.context=context;
        this.inflater=LayoutInflater.from(this.context);
        this.photoList=picPaths;
        this.imageLoader=ImageLoader.getInstance();
        // The display options are built once here and reused for every page's load.
        this.options= ImageLoaderOptionUtils.instanceOption(null);
    }
    @Override
    public int getCount() {
        return photoList!=null?photoList.size():0;
    }
    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager discard and recreate every page on notifyDataSetChanged,
        // so a list passed through setData is shown instead of stale pages.
        return POSITION_NONE;
    }
    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // instantiateItem returns the page view itself as its key, so an identity comparison
        // matches each page to its view.
        return arg0==arg1;
    }
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without a parent and added to the container explicitly; destroyItem later
        // removes this same object.
        RelativeLayout view=(RelativeLayout)this.inflater.inflate(R.layout.album_browser_item, null);
        final PhotoView photoView=(PhotoView) view.findViewById(R.id.pv);
        photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        final ImageView ivBg=(ImageView)view.findViewById(R.id.iv_bg);
        final ProgressBar progressBar=(ProgressBar)view.findViewById(R.id.progressbar);
        container.addView(view);
        String path=photoList.get(position).getImagePath();
        if (path!=null){
            this.imageLoader.displayImage("file://"+path, photoView, this.options,new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    progressBar.setVisibility(View.GONE);
                }
                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    progressBar.setVisibility(View.GONE);
                    // Only a successful load hides the background image and reveals the photo;
                    // failure or cancellation just stops the spinner.
                    ivBg.setVisibility(View.GONE);
                    photoView.setVisibility(View.VISIBLE);
                }
                @Override
                public void onLoadingCancelled(String s, View view) {
                    progressBar.setVisibility(View.GONE);
                }
            });
            // The cast requires the adapter to have been built with an AlbumPreViewActivity; with
            // any other Activity, a tap throws ClassCastException.
            photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float v, float v2) {
                    ((AlbumPreViewActivity)context).toggleActionBar();
                }
            });
        }
        return view;
    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((ViewGroup)object);
    }

    public void setData(List<Photo> paths){
        this.photoList=paths;
    }
}

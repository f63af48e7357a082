/*
 * A ViewPager adapter that builds one zoomable full-screen page per image URL and loads each image
 * asynchronously through the shared ImageLoader while the page's progress bar reflects the load.
 * instantiateItem inflates a page, adds it to the pager and returns that FrameLayout;
 * isViewFromObject matches pages by identity with it, and destroyItem removes it. Tapping an image
 * finishes the hosting activity, which must be an ImageShowLargerActivity.
 */
package cn.com.syrerel.yimei.module.diary;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.com.syrerel.widget.photoview.PhotoView;
import cn.com.syrerel.widget.photoview.PhotoViewAttacher;
import cn.com.syrerel.yimei.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class ImageLargePageAdapter extends PagerAdapter {
    private Activity context;
    private List<String> imagesUrl;
    /**
     * Never assigned in this class, so it is null when passed to displayImage.
     */
    private DisplayImageOptions options;
    /**
     * Overwritten by each new page, so it refers only to the progress bar of the page inflated
     * last.
     */
    private ProgressBar progressBar;

    public ImageLargePageAdapter(Activity context, List<String> imagesUrl) {
        super();
        this.context = context;
        this.imagesUrl = imagesUrl;
    }

    public int getCount() {
        return imagesUrl != null ? imagesUrl.size() : 0;
    }

    public CharSequence getPageTitle(int position) {
        return null;
    }

    @Override
    public Object instantiateItem(View view, int index) {
        FrameLayout view2 = null;
        // When the list is empty or the index is out of range, nothing is added and null is
        // returned.
        if (imagesUrl != null && !imagesUrl.isEmpty() && index < imagesUrl.size()) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view2 = (FrameLayout) inflater.inflate(R.layout.diarydetail_big_image_item, null);
            
            
            final PhotoView imageView = (PhotoView) view2.findViewById(R.id.photos_gridview_detail_big_image);
            progressBar = (ProgressBar) view2.findViewById(R.id.gridview_image_load_progress);
            // each page keeps its own progress bar for its loading callbacks
            final ProgressBar itemProgressBar = progressBar;
            // The image stays hidden until onLoadingComplete shows it, so after a failed or
            // cancelled load it remains invisible.
            imageView.setVisibility(View.INVISIBLE);
            ((ViewPager) view).addView(view2);
            String imageUrl = imagesUrl.get(index);
            // A null or empty URL skips loading; the page is still added, with its image hidden.
            if (imageUrl != null && !"".equals(imageUrl)) {
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
                layout.gravity = Gravity.CENTER;
                imageView.setLayoutParams(layout);
                ImageLoader.getInstance().displayImage(imageUrl, imageView,options,new ImageLoadingListener() {
                    
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        itemProgressBar.setVisibility(View.VISIBLE);
                        
                    }
                    
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        itemProgressBar.setVisibility(View.INVISIBLE);
                    }
                    
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        itemProgressBar.setVisibility(View.GONE);
                        imageView.setVisibility(View.VISIBLE);
                        
                    }
                    
                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        itemProgressBar.setVisibility(View.GONE);
                    }
                });
            }
            
            // The cast needs the adapter's activity to be an ImageShowLargerActivity, or tapping
            // throws ClassCastException.
            imageView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
				
				@Override
				public void onViewTap(View arg0, float arg1, float arg2) {
					((ImageShowLargerActivity)context).finish();
				}
			});
        }
        return view2;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison with the FrameLayout that instantiateItem returned.
        return view == (FrameLayout) object;
    }

    @Override
    public int getItemPosition(Object object)
    {
        // POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged rather than
        // keep existing ones.
        return POSITION_NONE;
    }

    /**
     * Removes the same FrameLayout that instantiateItem added.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((FrameLayout) object);
    }
}

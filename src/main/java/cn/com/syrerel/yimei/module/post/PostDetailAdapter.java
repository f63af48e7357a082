/*
 * Shows each post of a post-detail list as a row with a relative publish time, text with smiley
 * codes replaced, and a nested list of that post's images. Every getView call builds a fresh row
 * view and a fresh ImgAdapter, ignoring convertView. When a thumbnail URL finishes loading for the
 * first time, its pixel size goes into the static sizeMap and the registered
 * OnImagesSizeChangListener is called. Later bindings of that URL then get an ImageView as wide as
 * the screen, with its height scaled to keep the image's proportions. Tapping an image opens
 * ImageShowLargerActivity with the post's large-image URLs and the tapped index.
 */
package cn.com.syrerel.yimei.module.post;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.syrerel.widget.ExpandListView;
import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.config.Env;
import cn.com.syrerel.yimei.model.PostDetail;
import cn.com.syrerel.yimei.module.base.AbsBaseMulitiImgAdapter;
import cn.com.syrerel.yimei.module.diary.ImageShowLargerActivity;
import cn.com.syrerel.yimei.utils.SmileyParser;

import com.android.common.util.IntentUtils;
import com.android.common.util.TimeUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Uses inflater, imageLoader and displayImageOptions from AbsBaseMulitiImgAdapter.
 * setImagesSizeChangListener should be called before any thumbnail finishes loading, because
 * onLoadingComplete calls the listener directly.
 */
public class PostDetailAdapter extends AbsBaseMulitiImgAdapter {

    private SmileyParser mSmileyParser;
    private ArrayList<PostDetail.Post> postItems;
    /**
     * Server time in the form yyyy-MM-dd HH:mm:ss, used as the reference point for each post's
     * relative time. When it is null, the time text is never set.
     */
    private String webTime = "";
    private OnImagesSizeChangListener changListener = null;

    private class ViewHolder {
        TextView content;
        TextView postTime;
        ExpandListView listView;
    }

    /**
     * 存放图片的长宽
     */
    private static HashMap<String, ImageSize> sizeMap = null;
    private Context context;

    /**
     * Replaces the static sizeMap with an empty map, so building any instance drops the sizes
     * cached by earlier instances.
     */
    public PostDetailAdapter(Activity context) {
        super(context);
        this.context = context;
        sizeMap = new HashMap<String, ImageSize>();
        mSmileyParser = new SmileyParser(context);
    }

    /**
     * Keeps the list reference as given and does not notify observers, so the caller refreshes the
     * view itself.
     */
    public void setData(ArrayList<PostDetail.Post> postItems, String webTime) {
        this.postItems = postItems;
        this.webTime = webTime;

    }

    @Override
    public int getCount() {
        // With no data set yet (null list), the list shows zero rows.
        return postItems == null ? 0 : postItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the post, so callers cannot get a Post through getItem.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so every call inflates a new row and finds its views again.
        convertView = inflater.inflate(R.layout.activity_post_detail_item, parent, false);
        TextView content = (TextView) convertView.findViewById(R.id.tv_postDetail_content);
        TextView postTime = (TextView) convertView.findViewById(R.id.tv_post_detail_time);
        ExpandListView listView = (ExpandListView) convertView.findViewById(R.id.lv_tv_post_detail_img);
        // The two true flags pause image loading while the nested list scrolls and while it
        // flings.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));

        String creatTime = postItems.get(position).getCreateTime();
        // Both strings are parsed with the same pattern, and TimeUtils.getTime turns the pair into
        // the displayed text, with 2 as its third argument.
        if (webTime != null) {
            long serverTime = TimeUtils.stringToLong(webTime, "yyyy-MM-dd HH:mm:ss");
            long pubTime = TimeUtils.stringToLong(creatTime, "yyyy-MM-dd HH:mm:ss");
            String timeString = TimeUtils.getTime(serverTime, pubTime, 2);
            postTime.setText(timeString);
        }
        // An empty content string hides the text view completely (GONE), so it takes no space in
        // the row.
        if (!postItems.get(position).getContent().equals("")) {
            content.setVisibility(View.VISIBLE);
            // Creates the parser again if it was cleared, before smiley codes are replaced.
            if (mSmileyParser == null)
                mSmileyParser = new SmileyParser(context);
            content.setText(mSmileyParser.replace(postItems.get(position).getContent()));
        } else {
            content.setVisibility(View.GONE);
        }

        ArrayList<String> imageList = postItems.get(position).getImageList();
        ArrayList<String> largeImageList = postItems.get(position).getLargeImageList();

        // Each row gets its own ImgAdapter, bound to that post's thumbnail list and its matching
        // large-image list.
        ImgAdapter imgAdapter = new ImgAdapter(context);
        listView.setAdapter(imgAdapter);
        imgAdapter.setData(imageList, largeImageList);
        return convertView;
    }

    /**
     * Lists one post's images, one per row. The same position indexes imageList and
     * largeImageList, so the two lists must line up.
     */
    class ImgAdapter extends BaseAdapter {

        private Context context;
        private ArrayList<String> imageList;
        private ArrayList<String> largeImageList;

        public ImgAdapter(Context context) {
            this.context = context;
        }

        class ImgHolder {
            private ImageView imageView;

        }

        public void setData(ArrayList<String> imageList, ArrayList<String> largeImageList) {
            this.imageList = imageList;
            this.largeImageList = largeImageList;
        }

        @Override
        public int getCount() {
            // A post with no image list shows no image rows.
            return imageList == null ? 0 : imageList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Inflates a new image row on every call, without reusing convertView.
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_post_detail__img_item, parent, false);

            ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_postDetail_item_img);

            // For a cached URL, the width is the screen width and the height is the screen width
            // times height over width. For example, screen 1080 and a 600x400 image give
            // 1080*400/600 = 720 px. Multiplying before dividing keeps the integer truncation to
            // one step.
            if (sizeMap.containsKey(imageList.get(position))) {
                ImageSize imageSize = sizeMap.get(imageList.get(position));
                int height = imageSize.getHeight();
                int width = imageSize.getWidth();
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Env.screenWidth, Env.screenWidth * height / width);
                imageView.setLayoutParams(lp);

            }

            // Only non-null, non-empty URLs are loaded. Other rows keep the ImageView empty but
            // are still clickable.
            if (imageList.get(position) != null && !imageList.get(position).equals("")) {
                imageLoader.displayImage(imageList.get(position), imageView, displayImageOptions, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                        // Only the first completed load of a URL records its bitmap size and
                        // notifies the listener. The owner can then redraw the list, so that rows
                        // rebind with the sizing branch above. Later loads of that URL skip both
                        // steps.
                        if (!sizeMap.containsKey(imageList.get(position))) {
                            int height = loadedImage.getHeight();
                            int width = loadedImage.getWidth();
                            ImageSize imageSize = new ImageSize(width, height);
                            sizeMap.put(imageList.get(position), imageSize);
                            changListener.imagesSizeChange();
                        }

                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });

            }


            // Passes the full large-image list plus this row's index, so the viewer can open at
            // the tapped picture. The cast works because the context is the Activity given to the
            // outer constructor.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(context, ImageShowLargerActivity.class);
                    intent.putStringArrayListExtra("images", largeImageList);
                    intent.putExtra("pos", position);
                    IntentUtils.startActivity((Activity) context, intent);

                }
            });

            return convertView;
        }
    }

    /**
     * Width and height of a loaded thumbnail bitmap, as stored in sizeMap under its URL.
     */
    public class ImageSize {
        int width = 0;
        int height = 0;

        public ImageSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

    }

    /**
     * Called once for each URL whose size is recorded for the first time, so the owner can redraw
     * the list with sized image rows.
     */
    public interface OnImagesSizeChangListener {
        public void imagesSizeChange();
    }

    public void setImagesSizeChangListener(OnImagesSizeChangListener changListener) {
        this.changListener = changListener;
    }

}

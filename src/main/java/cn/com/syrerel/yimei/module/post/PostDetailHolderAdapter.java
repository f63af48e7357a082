/*
 * Binds posts to detail rows showing relative time, smiley-parsed text and a nested image list,
 * like PostDetailAdapter. Unlike it, this adapter reuses recycled views: the outer rows keep their
 * child views in a ViewHolder tag, and image rows keep theirs in an ImgHolder tag. The data flow
 * is the same: setData supplies the posts and the server time string, and each bind creates a new
 * ImgAdapter for the post's thumbnails. Each thumbnail URL's first completed load caches its size
 * in the static sizeMap and calls OnImagesSizeChangListener. Later binds then size that ImageView
 * to screen width at the image's proportions. Tapping an image opens ImageShowLargerActivity with
 * the large-image list and the tapped index.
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
 * inflater, imageLoader and displayImageOptions come from AbsBaseMulitiImgAdapter. The size
 * listener is called without a check, so it should be registered before images load.
 */
public class PostDetailHolderAdapter extends AbsBaseMulitiImgAdapter {

    private SmileyParser mSmileyParser;
    private ArrayList<PostDetail.Post> postItems;
    /**
     * Server time string in the form yyyy-MM-dd HH:mm:ss. The relative time is computed against
     * it, and a null value leaves the time text as it was.
     */
    private String webTime = "";
    private OnImagesSizeChangListener changListener = null;

    /**
     * 存放图片的长宽
     */
    private static HashMap<String, ImageSize> sizeMap = null;
    private Context context;

    /**
     * Every construction replaces the shared static sizeMap with an empty one, so sizes cached by
     * earlier instances are lost.
     */
    public PostDetailHolderAdapter(Activity context) {
        super(context);
        this.context = context;
        sizeMap = new HashMap<String, ImageSize>();
        mSmileyParser = new SmileyParser(context);
    }

    /**
     * Stores the reference only. Redrawing the list is left to the caller, for example through
     * notifyDataSetChanged.
     */
    public void setData(ArrayList<PostDetail.Post> postItems, String webTime) {
        this.postItems = postItems;
        this.webTime = webTime;

    }

    @Override
    public int getCount() {
        // Returns zero until setData supplies a non-null list.
        return postItems == null ? 0 : postItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the Post at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // A row is inflated only when no recycled view is given. Its three child views are looked
        // up once and kept in the tag, and reused rows read them back from it.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.activity_post_detail_item, parent, false);
            viewHolder.content = (TextView) convertView.findViewById(R.id.tv_postDetail_content);
            viewHolder.postTime = (TextView) convertView.findViewById(R.id.tv_post_detail_time);
            viewHolder.listView = (ExpandListView) convertView.findViewById(R.id.lv_tv_post_detail_img);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        // Each bind sets a new pause-on-scroll-and-fling listener, replacing the one attached to
        // the reused nested list.
        viewHolder.listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));

        String creatTime = postItems.get(position).getCreateTime();
        // Relative time is computed only when webTime is non-null. Both times are parsed with the
        // same pattern before TimeUtils.getTime formats them.
        if (webTime != null) {
            long serverTime = TimeUtils.stringToLong(webTime, "yyyy-MM-dd HH:mm:ss");
            long pubTime = TimeUtils.stringToLong(creatTime, "yyyy-MM-dd HH:mm:ss");
            String timeString = TimeUtils.getTime(serverTime, pubTime, 2);
            viewHolder.postTime.setText(timeString);
        }
        // Empty content sets the text view to GONE. Because rows are reused, the other branch must
        // set VISIBLE again explicitly.
        if (!postItems.get(position).getContent().equals("")) {
            viewHolder.content.setVisibility(View.VISIBLE);
            if (mSmileyParser == null)
                mSmileyParser = new SmileyParser(context);
            viewHolder.content.setText(mSmileyParser.replace(postItems.get(position).getContent()));
        } else {
            viewHolder.content.setVisibility(View.GONE);
        }

        ArrayList<String> imageList = postItems.get(position).getImageList();
        ArrayList<String> largeImageList = postItems.get(position).getLargeImageList();
        // A reused row still gets a new ImgAdapter, which replaces the nested list's previous
        // adapter and so its previous images.
        ImgAdapter imgAdapter = new ImgAdapter(context);
        viewHolder.listView.setAdapter(imgAdapter);
        imgAdapter.setData(imageList, largeImageList);
        return convertView;
    }

    /**
     * Adapter for one post's images. A position picks both the thumbnail in imageList and the
     * matching entry in largeImageList.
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
            // Returns zero rows when the post has no image list.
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
            ImgHolder imgHolder;
            // Image rows are recycled too. The ImageView is found once at inflation and reached
            // through the ImgHolder tag afterwards.
            if (convertView == null) {
                imgHolder = new ImgHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.activity_post_detail__img_item, parent, false);
                imgHolder.imageView = (ImageView) convertView.findViewById(R.id.iv_postDetail_item_img);
                convertView.setTag(imgHolder);
            } else {
                imgHolder = (ImgHolder) convertView.getTag();
            }


            // For a known size, the width is the screen width and the height keeps the image's
            // proportions. For example, screen 720 and an 800x600 image give 720*600/800 = 540 px.
            // The multiplication runs first, so integer division truncates only once.
            if (sizeMap.containsKey(imageList.get(position))) {
                ImageSize imageSize = sizeMap.get(imageList.get(position));
                int height = imageSize.getHeight();
                int width = imageSize.getWidth();
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Env.screenWidth, Env.screenWidth * height / width);
                imgHolder.imageView.setLayoutParams(lp);

            }

            // Loading is skipped for a null or empty URL.
            if (imageList.get(position) != null && !imageList.get(position).equals("")) {
                imageLoader.displayImage(imageList.get(position), imgHolder.imageView, displayImageOptions, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                        // Only the first load of a URL stores its bitmap size and calls the
                        // listener. Once the owner redraws, rows bound to that URL take the sized
                        // layout.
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


            // The listener is set again on each bind, so a recycled row opens the viewer at its
            // current position.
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
     * Keeps a row's looked-up child views on the row through setTag, for reuse when the row is
     * recycled.
     */
    private class ViewHolder {
        TextView content;
        TextView postTime;
        ExpandListView listView;
    }

    /**
     * Pixel width and height of a loaded thumbnail, as cached in sizeMap.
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
     * Fired when a URL's size is cached for the first time, so the owner can redraw the list.
     */
    public interface OnImagesSizeChangListener {
        public void imagesSizeChange();
    }

    public void setImagesSizeChangListener(OnImagesSizeChangListener changListener) {
        this.changListener = changListener;
    }

}

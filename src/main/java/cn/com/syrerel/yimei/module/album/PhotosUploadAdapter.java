/*
 * Feeds a grid of images chosen for upload. Each cell shows a local image with a delete button and
 * an upload-progress overlay, and while fewer images than the limit are held, a final cell shows
 * the add icon. How a cell is drawn depends on its UploadImage's status and progress, so the owner
 * updates the items and refreshes the adapter to show progress. Deletion and retries of failed
 * uploads go to listeners registered through the two setters; the first receives the cell position
 * and the second the file path.
 */
package cn.com.syrerel.yimei.module.album;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.com.syrerel.widget.ProcessImageView;
import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.config.Env;
import cn.com.syrerel.yimei.model.UploadImage;
import cn.com.syrerel.yimei.module.base.AbsBaseMulitiImgAdapter;

import com.android.common.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片上传适配器
 *
 */
public class PhotosUploadAdapter extends AbsBaseMulitiImgAdapter<UploadImage> {

    private RelativeLayout.LayoutParams lp = null;
    /**
     * Set by the three-argument constructor; the two-argument one leaves -1.
     */
    private int limit = -1;
    private OnPhotoDelClickListener onPhotoDelClickListener = null;
    private OnReUploadListener onReUploadListener = null;

    public PhotosUploadAdapter(Context mCtx, List<UploadImage> paths) {
        super(mCtx, paths);
        // Cell height is a quarter of the screen width after 45dp of spacing. For example, on a
        // 1080px screen where 45dp converts to 135px, (1080 - 135) / 4 = 236px.
        int width = (Env.screenWidth - DisplayUtils.convertDIP2PX(context, 45)) / 4;
        this.lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, width);
    }

    public PhotosUploadAdapter(Context mCtx, List<UploadImage> paths, int limit) {
        this(mCtx, paths);
        this.limit = limit;
    }

    @Override
    public int getCount() {
        // Adds one cell for the add tile while below the limit and caps the count at limit. With
        // limit 9, 3 images give 4 cells, 9 images give 9, and null data gives 0.
        return data != null ? data.size() < limit ? data.size() + 1 : limit : 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh view is inflated for every position and convertView is not reused, so no
        // listener or visibility state carries over between cells.
        View view = inflater.inflate(R.layout.album_upload_photo_item, parent, false);
        ImageView iv = (ImageView) view.findViewById(R.id.iv);
        iv.setLayoutParams(lp);
        final ImageView ivDel = (ImageView) view.findViewById(R.id.iv_del);
        final ProcessImageView iv_progress = (ProcessImageView) view.findViewById(R.id.iv_progress);
        iv_progress.setLayoutParams(lp);
        final LinearLayout ll_err = (LinearLayout) view.findViewById(R.id.ll_err);
        ll_err.setVisibility(View.GONE);
        iv_progress.setVisibility(View.GONE);

        // The last cell is the add tile only when below the limit; at the limit every cell is an
        // image.
        if (position == getCount() - 1 && data.size() < limit) {
            iv.setImageResource(R.mipmap.album_photo_add);
            ivDel.setVisibility(View.GONE);
        } else {
            ivDel.setVisibility(View.VISIBLE);
            imageLoader.displayImage("file://" + data.get(position).getFilePath(), iv, displayImageOptions);

            ivDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onPhotoDelClickListener != null) {
                        // The add tile is always last, so the position passed here is also the
                        // item's index in data.
                        onPhotoDelClickListener.onPhotoDel(position);
                    }
                }
            });

            iv_progress.setVisibility(View.VISIBLE);
            // The fail flag is reset first because it later gates retries. Statuses 0 and 1 keep a
            // plain visible overlay, and status 2 hides it entirely.
            iv_progress.setFailStauts(false);
            final UploadImage item = data.get(position);
            // 0: start, 1: in progress, 2: complete, 3: failed
            if (item.getStatus() != 0) {
                if (item.getStatus() == 1) {
                    iv_progress.setProgress(item.getCurProgress());
                } else if (item.getStatus() == 2) {
                    iv_progress.setProgress(item.getCurProgress());
                    iv_progress.setVisibility(View.GONE);
                } else if (item.getStatus() == 3) {
                    ll_err.setVisibility(View.VISIBLE);
                    iv_progress.setVisibility(View.VISIBLE);
                    iv_progress.setFailStauts(true);
                }
            }
            iv_progress.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 设置为上传失败后才可重新上传
                    if (iv_progress.getFailStatus()) {
                        // The error row is hidden at once, and the listener receives the file path
                        // rather than the position.
                        ll_err.setVisibility(View.GONE);
                        if (onReUploadListener != null) {
                            onReUploadListener.onSingleUpload(item.getFilePath());
                        }
                    }
                }
            });
        }

        return view;
    }

    public void replaceAll(ArrayList<UploadImage> elem) {
        super.replaceAll(elem);
    }

    public void setOnPhotoDelClickListener(OnPhotoDelClickListener onPhotoDelClickListener) {
        this.onPhotoDelClickListener = onPhotoDelClickListener;
    }

    /**
     * 照片删除接口
     *
     */
    public interface OnPhotoDelClickListener {
        /**
         * Receives the position of the image cell whose delete button was tapped.
         */
        void onPhotoDel(int position);
    }

    private static class ViewHolder {
        private ImageView iv;
        private ImageView ivDel;
        private ProcessImageView iv_progress;
        private LinearLayout ll_err;
    }

    public void setonReUploadListener(OnReUploadListener onReUploadListener) {
        this.onReUploadListener = onReUploadListener;
    }

    public interface OnReUploadListener {
        /**
         * Receives the file path of a failed image whose overlay was tapped.
         */
        void onSingleUpload(String filePath);
    }
}

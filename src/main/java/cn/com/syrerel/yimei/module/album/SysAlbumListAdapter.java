/*
 * Binds each ImageBucket in data to an album row, using the inflater, imageLoader and
 * displayImageOptions inherited from AbsBaseMulitiImgAdapter.
 */
package cn.com.syrerel.yimei.module.album;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.model.ImageBucket;
import cn.com.syrerel.yimei.module.base.AbsBaseMulitiImgAdapter;

/**
 * The gallery's albums: cover picture, name and number of pictures.
 */
public class SysAlbumListAdapter extends AbsBaseMulitiImgAdapter<ImageBucket> {

    public SysAlbumListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is. A new row is inflated against parent for its layout
        // params, but not attached, because the list attaches it.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.album_list_item, parent, false);
        }
        ImageBucket bucket = data.get(position);
        // The name and count are set straight from the bucket, with the count followed by the unit
        // text 张.
        ImageView cover = (ImageView) convertView.findViewById(R.id.iv_album_cover);
        ((TextView) convertView.findViewById(R.id.tv_album_name)).setText(bucket.bucketName);
        ((TextView) convertView.findViewById(R.id.tv_album_count)).setText(bucket.count + "张");
        // The first picture is the album's newest, since AlbumHelper reads rows newest first.
        if (bucket.imageList != null && !bucket.imageList.isEmpty()) {
            imageLoader.displayImage("file://" + bucket.imageList.get(0).getImagePath(), cover, displayImageOptions);
        }
        return convertView;
    }
}

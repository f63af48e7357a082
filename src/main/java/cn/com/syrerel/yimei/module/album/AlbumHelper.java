/*
 * One shared instance queries the device's image table, groups the rows by bucket id into
 * ImageBucket albums and caches that list. init must run first, because every query goes through
 * the resolver it stores. getImageListByBucketId always rereads the table, then returns one
 * album's ImageItem objects with their selected flags set from the given paths. Because those
 * items are the cached objects, the flags change in the cache too.
 */
package cn.com.syrerel.yimei.module.album;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.com.syrerel.yimei.model.ImageBucket;
import cn.com.syrerel.yimei.model.ImageItem;

/**
 * Reads the gallery's pictures and their albums (buckets) from the MediaStore, newest first.
 */
public class AlbumHelper {

    /**
     * An eagerly built singleton, so every caller shares the one cache in buckets.
     */
    private static final AlbumHelper INSTANCE = new AlbumHelper();
    private static final String[] COLUMNS = {MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA};

    private ContentResolver resolver;
    private List<ImageBucket> buckets;

    public static AlbumHelper getHelper() {
        return INSTANCE;
    }

    public void init(Context context) {
        // Keeps the application context's resolver, so the singleton holds no reference to a
        // short-lived activity. Without this call, resolver stays null and the first query fails.
        resolver = context.getApplicationContext().getContentResolver();
    }

    /** The albums, each with its pictures; read again when refresh is set or nothing was read yet. */
    public List<ImageBucket> getImagesBucketList(boolean refresh) {
        // A cached list is returned as is, even an empty one from an earlier read.
        if (buckets != null && !refresh) {
            return buckets;
        }
        // LinkedHashMap keeps albums in the order of their first row. Rows read newest first, such
        // as (A, p3), (B, p2), (A, p1), give A with [p3, p1] and count 2, then B with [p2] and
        // count 1. So the album with the newest picture comes first, and each album's first
        // picture is its newest.
        Map<String, ImageBucket> byId = new LinkedHashMap<String, ImageBucket>();
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, COLUMNS, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor leaves the map empty, so an empty list is cached and returned.
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String id = cursor.getString(0);
                    ImageBucket bucket = byId.get(id);
                    if (bucket == null) {
                        bucket = new ImageBucket();
                        bucket.bucketId = id;
                        bucket.bucketName = cursor.getString(1);
                        bucket.imageList = new ArrayList<ImageItem>();
                        byId.put(id, bucket);
                    }
                    ImageItem item = new ImageItem();
                    item.setImagePath(cursor.getString(2));
                    bucket.imageList.add(item);
                    // count rises by one per row, in step with imageList's size.
                    bucket.count++;
                }
            } finally {
                // finally closes the cursor even if reading a row throws.
                cursor.close();
            }
        }
        buckets = new ArrayList<ImageBucket>(byId.values());
        return buckets;
    }

    /** The pictures of one album, those in selectedImages marked selected. */
    public ArrayList<ImageItem> getImageListByBucketId(String bucketId, List<String> selectedImages) {
        ArrayList<ImageItem> items = new ArrayList<ImageItem>();
        // Passing true rereads the MediaStore on every call, so pictures added since the last read
        // appear.
        for (ImageBucket bucket : getImagesBucketList(true)) {
            if (bucket.bucketId.equals(bucketId)) {
                for (ImageItem item : bucket.imageList) {
                    // Paths are matched by exact string, and a null selectedImages marks every
                    // picture unselected.
                    item.setSelected(selectedImages != null && selectedImages.contains(item.getImagePath()));
                    items.add(item);
                }
            }
        }
        // An unknown bucketId yields an empty list.
        return items;
    }
}

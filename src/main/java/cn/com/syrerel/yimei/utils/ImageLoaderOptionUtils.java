/*
 * Builds Universal Image Loader display options. instanceOption takes an optional BuildParams
 * whose chained setters fill a private Params holder. Any field left unset keeps the
 * default_182x182 placeholder with memory and disk caching on, and a null argument means all
 * defaults. faceOptionInstance is a fixed variant for avatars. Both decode with RGB_565 and
 * in-sample scaling and honour EXIF orientation.
 */
package cn.com.syrerel.yimei.utils;

import android.graphics.Bitmap;

import cn.com.syrerel.yimei.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class ImageLoaderOptionUtils {

    public static DisplayImageOptions instanceOption(BuildParams tempParams) {

        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        BuildParams params = tempParams;
        // A null argument is replaced by a fresh BuildParams, so callers can pass null to get
        // every default.
        if(params == null){
            params = new BuildParams();
        }
        DisplayImageOptions  options = builder.showImageOnLoading(params.params.loadingImg)
                .cacheInMemory(params.getCacheMemoryStatus())
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .showImageOnFail(params.params.failImg)
                .showImageForEmptyUri(params.params.loadingImg)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheOnDisk(params.getCacheDiskStatus())
                .considerExifParams(true)
                .build();

        return options;
    }

    /**
     * Fixed options for avatars: personal_home_avatar_default is shown while loading, on failure
     * and for an empty URI, and caching is always on.
     */
    public static DisplayImageOptions faceOptionInstance() {

        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        DisplayImageOptions options = builder
                .showImageOnLoading(R.mipmap.personal_home_avatar_default)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .showImageOnFail(R.mipmap.personal_home_avatar_default)
                .showImageForEmptyUri(R.mipmap.personal_home_avatar_default)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
        return options;
    }

    /**
     * Each setter returns this so calls can chain. For example, new
     * BuildParams().setFailImg(id).setCacheToDisk(false) keeps the default loading image and
     * memory caching.
     */
    public static class BuildParams {

        Params params = new Params();

        public BuildParams setLoadingImg(int mipmap) {
            params.loadingImg = mipmap;
            return this;
        }

        public BuildParams setFailImg(int mipmap) {
            params.failImg = mipmap;
            return this;
        }

        public BuildParams setCacheToMemory(boolean isCache) {
            params.isCacheMemory = isCache;
            return this;
        }

        public BuildParams setCacheToDisk(boolean isCache) {
            params.isCacheDisk = isCache;
            return this;
        }

        public boolean getCacheMemoryStatus() {

            return params.isCacheMemory;
        }

        public boolean getCacheDiskStatus() {

            return params.isCacheDisk;
        }
    }

    /**
     * Holds the values used when a setter is not called. Its private fields are readable from
     * BuildParams and instanceOption because all three are nested in the same outer class.
     */
    private static class Params {
        private int loadingImg = R.mipmap.default_182x182;
        private int failImg = R.mipmap.default_182x182;
        private boolean isCacheMemory = true;
        private boolean isCacheDisk = true;
    }
}

/*
 * Wraps the Universal Image Loader singleton: the constructor configures it once per process, and
 * the methods display images into ImageViews with one placeholder for loading, empty url and
 * failure. The first instance decides the global configuration; later instances skip init and
 * share it. An instance must be created before imgLoader runs, because displayImage needs an
 * initialized loader.
 */
package com.fendavo.sharecom.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

/**
 * 图片异步加载(Universal Image Loader)：内存和磁盘缓存，加载中、地址为空和失败时显示默认图
 */
public class UniversalImageLoader {

    public UniversalImageLoader(Context context) {
        if (!ImageLoader.getInstance().isInited()) {
            // Threads run at priority 3 (NORM_PRIORITY 5 minus 2) to stay behind the UI thread;
            // memory keeps one size per image, disk files get MD5 names within 50 MB, and LIFO
            // order loads the most recently requested images, such as newly scrolled rows, first.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                    .threadPriority(Thread.NORM_PRIORITY - 2)
                    .denyCacheImageMultipleSizesInMemory()
                    .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                    .diskCacheSize(50 * 1024 * 1024)
                    .tasksProcessingOrder(QueueProcessingType.LIFO)
                    .build();
            ImageLoader.getInstance().init(config);
        }
    }

    /**
     * @param isRound true 把图片裁成圆形显示
     */
    public void imgLoader(String url, ImageView imageView, int defaultRes, boolean isRound) {
        // Options are rebuilt on every call; RGB_565 uses 2 bytes per pixel instead of 4, halving
        // bitmap memory but dropping alpha.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultRes)
                .showImageForEmptyUri(defaultRes)
                .showImageOnFail(defaultRes)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(isRound ? new CircleBitmapDisplayer() : new SimpleBitmapDisplayer())
                .build();
        ImageLoader.getInstance().displayImage(url, imageView, options);
    }

    /**
     * 同一个控件已经在显示(或加载)这个地址时不再重复加载，刷新列表时图片不闪
     */
    public void imgLoaderNoRepeat(String url, ImageView imageView, int defaultRes, boolean isRound) {
        // The url is stored as the view's tag before loading, so this method owns that tag; url
        // must be non-null because equals is called on it.
        if (!url.equals(imageView.getTag())) {
            imageView.setTag(url);
            imgLoader(url, imageView, defaultRes, isRound);
        }
    }
}

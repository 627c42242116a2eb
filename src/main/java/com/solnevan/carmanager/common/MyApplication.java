/*
 * Keeps a process-wide instance and initialises the image loader once in onCreate. The loader's
 * downloader passes each network URI through OkHttpClientManager.realUrl, so images follow the
 * same server override as requests. Every display-option getter starts from one shared builder
 * with memory and disk caching, EXIF orientation and RGB_565 bitmaps. Only the rounded small-image
 * option adds a displayer; the others are identical.
 */
package com.solnevan.carmanager.common;

import android.app.Application;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.solnevan.carmanager.okhttp.OkHttpClientManager;

import java.io.IOException;
import java.io.InputStream;

/**
 * 应用入口：初始化图片加载（网络图片与请求一样改发到 carmanager.server），并提供各处使用的图片显示参数
 */
public class MyApplication extends Application {

    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the loader is initialised; getInstance returns null until this onCreate has
        // run.
        instance = this;
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .imageDownloader(new BaseImageDownloader(this) {
                    @Override
                    protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
                        // Only network loads are rewritten; file, asset and content URIs go
                        // through the base downloader unchanged.
                        return super.getStreamFromNetwork(OkHttpClientManager.realUrl(imageUri), extra);
                    }
                }).build());
    }

    /** 卖车、车位照片 */
    public static DisplayImageOptions getSellDisplayDefaultOption() {
        return baseOption().build();
    }

    /** 上传车辆照片 */
    public static DisplayImageOptions getDisplayDefaultOption() {
        return baseOption().build();
    }

    /** 保养项目小图，圆角 */
    public static DisplayImageOptions getSmallDisplayOption_round() {
        // Rounds corners with a radius of 10 pixels.
        return baseOption().displayer(new RoundedBitmapDisplayer(10)).build();
    }

    /** 网点图片 */
    public DisplayImageOptions getRectDisplayOption() {
        return baseOption().build();
    }

    /** 地图弹窗中的小图 */
    public DisplayImageOptions getDisplaySmallOption() {
        return baseOption().build();
    }

    /**
     * Each call returns a new builder, so the displayer added for one option never leaks into
     * another. RGB_565 uses half the memory of ARGB_8888 but has no alpha channel.
     */
    private static DisplayImageOptions.Builder baseOption() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565);
    }
}

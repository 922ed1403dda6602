/*
 * Fills one or more image views from images kept in the app file cache, downloading each missing
 * one on a background thread. doInBackground walks the URL list by index and, for each entry,
 * publishes a status code, the URL (or null) and the index. onProgressUpdate runs on the UI thread
 * and uses that index to pick the matching view, then decodes the cached file into it or applies a
 * fallback image. Network availability is read once, in the constructor. The listener fires after
 * every published entry, so once per URL, and never if the SD card check fails.
 */
package com.prideza.doulaizu.task;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.prideza.doulaizu.Const;
import com.prideza.doulaizu.hmd.R;
import com.prideza.doulaizu.utils.AppFileCache;
import com.prideza.doulaizu.utils.UpdateManager;
import com.prideza.libs.network.Network;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 图片加载AsyncTask
 */
public class ImageTask extends AsyncTask<Void, Object, Void> {
    // 下载成功
    private static final int DOWNLOAD_FINISHED = 1;
    // 下载失败
    private static final int DOWNLOAD_FAILED = 2;
    // 无网络环境
    private static final int DOWNLOAD_NONETWORK = 3;

    /**
     * Shared cache: getDataSavePath(url) gives the same file in doInBackground and
     * onProgressUpdate, so the UI side finds what the background side wrote.
     */
    private final AppFileCache fileCache = Const.$AppFileCache;

    /**
     * Parallel to urls: the view at index i shows the URL at index i, so this list must be at
     * least as long as urls or get(index) throws on the UI thread.
     */
    private final List<ImageView> images;
    private final List<String> urls;
    public Context context;

    public interface OnLoadFinishListener {
        void onLodFinish();
    }

    private OnLoadFinishListener listener;

    /**
     * 默认图片资源
     */
    private int defaltImage;

    /**
     * 是否有网络
     */
    private boolean isMobileConnected = false;

    /**
     * Network state is sampled here, not when the task runs, so a task executed later uses the
     * value from construction time.
     */
    public ImageTask(Context context, String url, ImageView image) {
        super();
        this.context = context;
        images = new ArrayList<ImageView>();
        urls = new ArrayList<String>();
        isMobileConnected = Network.isAvailable(context);
        urls.add(url);
        images.add(image);
    }

    /**
     * defaltImage is a drawable resource id; only values above 0 are ever applied.
     */
    public ImageTask(Context context, String url, ImageView image,
                     int defaltImage) {
        super();
        this.context = context;
        images = new ArrayList<ImageView>();
        urls = new ArrayList<String>();
        isMobileConnected = Network.isAvailable(context);
        this.defaltImage = defaltImage;
        urls.add(url);
        images.add(image);
    }

    /**
     * The listener is called once per URL entry, here once in total because there is a single URL.
     */
    public ImageTask(Context context, String url, ImageView image,
                     OnLoadFinishListener listener) {
        super();
        this.context = context;
        images = new ArrayList<ImageView>();
        urls = new ArrayList<String>();
        isMobileConnected = Network.isAvailable(context);
        this.listener = listener;
        urls.add(url);
        images.add(image);
    }

    /**
     * The given lists are stored as passed, not copied, so later changes by the caller are seen by
     * the task.
     */
    public ImageTask(Context context, List<String> urls,
                     List<ImageView> images) {
        super();
        this.context = context;
        this.images = images;
        this.urls = urls;
        isMobileConnected = Network.isAvailable(context);
    }

    public ImageTask(Context context, List<String> urls,
                     List<ImageView> images, int defaltImage) {
        super();
        this.context = context;
        this.images = images;
        this.urls = urls;
        this.defaltImage = defaltImage;
        isMobileConnected = Network.isAvailable(context);
    }

    /**
     * Arrays.asList returns fixed-size lists backed by the given arrays.
     */
    public ImageTask(Context context, String[] url, ImageView[] image) {
        super();
        this.context = context;
        images = Arrays.asList(image);
        urls = Arrays.asList(url);
        isMobileConnected = Network.isAvailable(context);
    }

    @Override
    protected Void doInBackground(Void... params) {
        // When the result is neither AVAILABLE nor CREATED_AND_AVAILABLE, nothing is published:
        // views keep their current image and the listener is not called.
        int result = fileCache.checkSdCardAvailable();
        if (result == AppFileCache.AVAILABLE
                || result == AppFileCache.CREATED_AND_AVAILABLE) {
            if (urls != null) {
                for (int i = 0; i < urls.size(); i++) {
                    String urlPath = urls.get(i);
                    // A null URL is reported as a failure so its view still gets a fallback image.
                    if (urlPath == null) {
                        publishProgress(DOWNLOAD_FAILED, null, i);
                    } else {
                        // The file name is derived from the URL, so an existing file counts as a
                        // cache hit and is shown even with no network.
                        File file = new File(fileCache.getDataSavePath(urlPath));
                        if (!file.exists()) {
                            if (isMobileConnected) {
                                // Downloads straight into the cache file.
                                boolean downloadResult = fileCache.download(
                                        urlPath, file);
                                if (downloadResult) {
                                    publishProgress(DOWNLOAD_FINISHED, urlPath, i);
                                } else {
                                    publishProgress(DOWNLOAD_FAILED, null, i);
                                }
                            } else {
                                publishProgress(DOWNLOAD_NONETWORK, null, i);
                            }
                        } else {
                            publishProgress(DOWNLOAD_FINISHED, urlPath, i);
                        }
                    }

                }
            }
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        super.onProgressUpdate(values);
        // Every publishProgress call above passes exactly three values: status, URL or null, and
        // index.
        if (values != null && values.length == 3) {
            int message = (Integer) values[0];
            if (message == DOWNLOAD_FINISHED) {
                // Only FINISHED carries a non-null URL, so toString is reached only on that path.
                String urlPath = values[1].toString();
                int index = (Integer) values[2];
                // While an upgrade is running, finished images are not shown, but the listener
                // below is still called.
                if (!UpdateManager.isUpgrading) {
                    ImageView image = images.get(index);
                    try {
                        File file = new File(fileCache.getDataSavePath(urlPath));
                        if (file.exists()) {
                            FileInputStream fis = new FileInputStream(file);
                            image.setImageBitmap(BitmapFactory
                                    .decodeStream(fis));
                            fis.close();
                        } else {
                            // The file can vanish between the background check and this point; the
                            // default image is then used if one is set.
                            if (defaltImage > 0) {
                                image.setImageResource(defaltImage);
                            }
                        }

                    } catch (Exception e) {
                        // Any error opening or decoding the file falls back to the default image
                        // if one is set.
                        e.printStackTrace();
                        if (defaltImage > 0) {
                            image.setImageResource(defaltImage);
                        }
                    }
                }
            }
            if (message == DOWNLOAD_FAILED) {
                int index = (Integer) values[2];
                ImageView image = images.get(index);
                // A failed entry always gets an image: first the built-in default, then
                // defaltImage on top of it if set. A no-network entry gets only defaltImage.
                image.setImageResource(R.drawable.image_default);
                if (defaltImage > 0) {
                    image.setImageResource(defaltImage);
                }
            }
            if (message == DOWNLOAD_NONETWORK) {// 无网络时，显示为默认图片
                int index = (Integer) values[2];
                ImageView image = images.get(index);
                if (defaltImage > 0) {
                    image.setImageResource(defaltImage);
                }
            }
            // Runs for every status message, including failures.
            if (listener != null) {
                listener.onLodFinish();
            }
        }
    }

}

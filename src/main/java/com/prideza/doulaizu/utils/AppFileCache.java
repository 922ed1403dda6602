/*
 * Maps string keys to files in two cache subfolders, one for text and one for data. Each key is
 * hashed with MD5 and saved as "<hash>.data", so the same key always resolves to the same path.
 * The class also checks that the SD card and data folder exist, downloads through the inherited
 * downloadFile, reports the size of each folder and deletes both.
 */
package com.prideza.doulaizu.utils;

import com.prideza.libs.cache.CacheManager;
import com.prideza.libs.extention.MPath;
import com.prideza.libs.extention.MString;
import com.prideza.libs.file.FileHelper;
import com.prideza.libs.file.FileSizeUtil;
import com.prideza.libs.system.Device;

import java.io.File;

/**
 * 实现SD卡上文件下载和存储的类
 */
public class AppFileCache extends CacheManager.File {
    /**
     * Subfolder names: text entries and data files live apart, so one key can exist in both.
     */
    public final static String STORE_TEXT = "text";
    public final static String STORE_DATA = "data";

    public AppFileCache(String appName) {
        super(appName);
    }

    // SD卡或文件目录不能访问，无法保存文件
    public static final int NOT_AVAILABLE = -1;

    // SD卡可以访问，数据目录已存在
    public static final int CREATED_AND_AVAILABLE = 2;

    // SD卡存在，可以保存文件
    public static final int AVAILABLE = 1;

    /**
     * 检查 sd卡是否可用，并且创建数据保存目录
     */
    public int checkSdCardAvailable() {
        // Returns NOT_AVAILABLE without a card, AVAILABLE when the data folder had to be created
        // here, and CREATED_AND_AVAILABLE when it already existed.
        int result = NOT_AVAILABLE;
        boolean sdCardExist = Device.existSDCard();// 判断sd卡是否存在
        if (!sdCardExist) {
            result = NOT_AVAILABLE;
            return result;
        }

        // 获得数据缓存目录的路径
        String cacheDir = FileCache.getCacheFolder();
        // Only the data folder is created here; the text folder is not.
        cacheDir = MPath.combinePath(cacheDir, STORE_DATA);
        File dirFile = new File(cacheDir);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
            result = AVAILABLE;
        } else {
            result = CREATED_AND_AVAILABLE;
        }
        return result;
    }

    /**
     * 判断 文本数据是否存在
     */
    public boolean existsText(String key) {
        return new File(getTextSavePath(key)).exists();
    }

    /**
     * 判断 数据文件是否存在
     */
    public boolean existsData(String key) {
        return new File(getDataSavePath(key)).exists();
    }

    /**
     * 文本数据存储路径
     */
    public String getTextSavePath(String key) {
        // Hashing turns any key, such as a full URL, into a fixed-length file name with no path
        // characters.
        String keyMD5 = MString.md5(key);
        String cacheDir = getCacheDir(STORE_TEXT);
        return MPath.combinePath(cacheDir, keyMD5 + ".data");
    }


    /**
     * 数据文件存储路径
     */
    public String getDataSavePath(String key) {
        String keyMD5 = MString.md5(key);
        String cacheDir = getCacheDir(STORE_DATA);
        return MPath.combinePath(cacheDir, keyMD5 + ".data");
    }

    /**
     * 下载文件
     */
    public boolean download(String urlPath, File localDest) {
        // Delegates to the inherited downloadFile, which writes to localDest.
        return downloadFile(urlPath, localDest);
    }

    /**
     * 获取数据缓存的空间大小
     */
    public long getCacheDataSize() {
        String fileSaveDir = MPath.combinePath(FileCache.getCacheFolder(), STORE_DATA);
        // Stays 0 if measuring throws, so 0 can mean either an empty folder or an error.
        long fileSize = 0;
        try {
            fileSize = FileSizeUtil.getFileSize(new File(fileSaveDir));
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return fileSize;
    }

    /**
     * Same as getCacheDataSize, for the text folder.
     */
    public long getCacheTextSize() {
        String fileSaveDir = MPath.combinePath(FileCache.getCacheFolder(), STORE_TEXT);
        long fileSize = 0;
        try {
            fileSize = FileSizeUtil.getFileSize(new File(fileSaveDir));
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return fileSize;
    }

    /**
     * Removes both cache folders.
     */
    public void clear() {
        String dataPath = MPath.combinePath(FileCache.getCacheFolder(), STORE_DATA);
        String textPath = MPath.combinePath(FileCache.getCacheFolder(), STORE_TEXT);
        FileHelper.deleteFile(new File(dataPath));
        FileHelper.deleteFile(new File(textPath));
    }
}

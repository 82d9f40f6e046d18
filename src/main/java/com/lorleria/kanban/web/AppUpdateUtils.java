/*
 * Resolves per-app folders for downloaded files, trying app-specific external storage first and
 * internal storage second. getCacheDirectory calls the external resolver, then the internal one,
 * and creates the folder if it is missing. Each getDown*File helper passes a fixed sub-folder name
 * and joins the given file name onto the result. Failures to create a folder are only logged, so a
 * caller may get a path that does not exist yet.
 */
package com.lorleria.kanban.web;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;

import java.io.File;

//apk下载到本地的文件
public class AppUpdateUtils {
    //获取手机cache文件夹缓存，外部不可用时使用内部目录
    public static File getCacheDirectory(Context context, String subDir) {
        // A null here, which the external resolver returns when storage is not mounted, sends the
        // lookup to internal storage.
        File appCacheDir = getExternalCacheDirectory(context, subDir);
        if (appCacheDir == null)
            appCacheDir = getInternalCacheDirectory(context, subDir);

        if (appCacheDir == null) {
            LogUtils.e("getCacheDirectory", "getCacheDirectory fail ,the reason is mobile phone unknown exception !");
        } else {
            if (!appCacheDir.exists() && !appCacheDir.mkdirs()) {
                LogUtils.e("getCacheDirectory", "getCacheDirectory fail ,the reason is make directory fail !");
            }
        }

        return appCacheDir;
    }

    /**
     * get app external cache directory
     * 获取外部缓存目录，存储卡未挂载时返回null
     */
    public static File getExternalCacheDirectory(Context context, String type) {
        File appCacheDir = null;
        // With no type, the external cache directory is used; with a type, the app's external
        // files directory for that type is used, so type "down" lands under the files area rather
        // than under cache.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (TextUtils.isEmpty(type)) {
                appCacheDir = context.getExternalCacheDir();
            } else {
                //指定文件夹
                appCacheDir = context.getExternalFilesDir(type);
            }

            // Hand-built path under the external storage root, e.g.
            // Android/data/<package>/cache/down for type "down".
            if (appCacheDir == null) {// 有些手机需要通过自定义目录
                appCacheDir = new File(Environment.getExternalStorageDirectory(), "Android/data/"
                        + context.getPackageName() + "/cache/"  + type);
            }

            if (appCacheDir == null) {
                LogUtils.e("getExternalDirectory", "getExternalDirectory fail ,the reason is sdCard unknown exception !");
            } else {
                if (!appCacheDir.exists() && !appCacheDir.mkdirs()) {
                    LogUtils.e("getExternalDirectory", "getExternalDirectory fail ,the reason is make directory fail !");
                }
            }
        } else {
            LogUtils.e("getExternalDirectory", "getExternalDirectory fail ,the reason is sdCard nonexistence or sdCard mount fail !");
        }
        return appCacheDir;
    }

    /**
     * 获取内部缓存目录
     */
    public static File getInternalCacheDirectory(Context context, String type) {
        File appCacheDir = null;
        // An empty type gives the internal cache directory; any other type becomes a sub-folder of
        // the internal files directory, so the two branches sit under different roots.
        if (TextUtils.isEmpty(type)) {
            appCacheDir = context.getCacheDir();
        } else {
            //指定目录
            appCacheDir = new File(context.getFilesDir(), type);
        }
        if (!appCacheDir.exists() && !appCacheDir.mkdirs()) {
            LogUtils.e("getInternalDirectory", "getInternalDirectory fail ,the reason is make directory fail !");
        }
        return appCacheDir;
    }


    //获取应用下载路径FILE
    public static File getDownAppFile(Context context, String apkName) {
        String dirPath = getCacheDirectory(context, "down").toString();
        return new File(dirPath, apkName);
    }

    //获取产品图片路径FILE
    public static File getDownProductImgFile(Context context, String imgName) {
        String dirPath = getCacheDirectory(context, "product_img").toString();
        return new File(dirPath, imgName);
    }

    //获取分类图片路径FILE
    public static File getDownAssortImgFile(Context context, String imgName) {
        String dirPath = getCacheDirectory(context, "assort_img").toString();
        return new File(dirPath, imgName);
    }
}

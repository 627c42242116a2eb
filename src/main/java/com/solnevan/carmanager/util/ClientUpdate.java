/*
 * Offers an app update: after a network check it shows UpdateDialog with the new version's
 * description and name. When the dialog's callback fires, it posts a notification with a progress
 * bar and starts Update_AsyncTask to download the package from DOWN_PATH. The task writes the file
 * to external storage, or to the cache dir when that is not mounted, pushes throttled progress
 * into the notification's RemoteViews, and compares the package's signature with the installed
 * app's. Fields carry shared state: isConnOk records failure from any step, whitch decides whether
 * callbacks touch the notification, and the static manager and id 88888 tie notify and cancel
 * together. On success the notification is removed and the installer is opened; otherwise a
 * failure or cancel toast appears.
 */
package com.solnevan.carmanager.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.solnevan.carmanager.R;
import com.solnevan.carmanager.activity.CancleUpdate;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.Date;

// 版本更新：弹出更新提示框，下载新版本安装包
// 下载时创建通知栏显示进度条
public class ClientUpdate {
    // 新版本说明
    private String desc;
    // 新版本名称
    private String code_name;
    public AlertDialog.Builder dialog;
    /**
     * Static reference to the most recently started download task; it is the same object as
     * mUpdate_AsyncTask.
     */
    public static Update_AsyncTask mUpdate;
    private Activity activity = null;
    /**
     * Static and null until the first download starts, which is why the failure branch checks it
     * before cancelling.
     */
    private static NotificationManager mNotificationManager = null;
    /**
     * Starts at -1 until the dialog callback sets it to 0, and task callbacks update the
     * notification only when it is 0; being static, it is shared by all instances.
     */
    private static int whitch = -1;

    /**
     * Download address kept as a string; it is parsed into a URL on the worker thread in
     * sendNotification.
     */
    private String DOWN_PATH;
    private Notification notification = null;
    private RemoteViews remoteviews = null;
    // 下载用到的文件，通知栏进度条百分比
    public int count = 0;
    /**
     * Download target, set from getFilePath() just before each task starts.
     */
    private File file = null;
    /**
     * An AsyncTask runs only once, so each sendNotification starts a new one.
     */
    private Update_AsyncTask mUpdate_AsyncTask;
    /**
     * Cleared by a non-200 response, an I/O error or a signature mismatch, reset to true before
     * each download, and read by onPostExecute to choose between installing and reporting failure.
     */
    private boolean isConnOk = true;
    public ClientUpdate() {
    }
    /**
     * Only stores the values; nothing is checked or fetched until check() or checkSetting() runs.
     */
    public ClientUpdate(Activity activity, String url_path, String desc,
                        String code_name) {
        this.activity = activity;
        this.DOWN_PATH = url_path;
        this.desc = desc;
        this.code_name = code_name;
    }

    // 判断是否联网
    public void check() {
        // Without a connection only a toast is shown and the dialog never appears.
        if (!isNetworkAvailable(activity)) {
            Toast.makeText(activity, "网络异常！", Toast.LENGTH_SHORT).show();
        } else {
            checkVersion();
        }
    }

    /**
     * Behaves exactly like check().
     */
    public void checkSetting() {
        if (!isNetworkAvailable(activity)) {
            Toast.makeText(activity, "网络异常！", Toast.LENGTH_SHORT).show();
        } else {
            checkVersion();
        }
    }

    private void checkVersion() {
        // 弹出更新提示
        showUpdateDialog(desc, code_name);
    }

    public void showUpdateDialog(String desc, String code_name) {
        UpdateDialog updateDialog = new UpdateDialog(activity,
                new UpdateDialog.ICallBack() {

                    @Override
                    public void callwitch() {
                        // Setting 0 here is what lets the task's progress and completion callbacks
                        // update the notification.
                        whitch = 0;
                        sendNotification();
                    }
                }, desc, code_name);
        updateDialog.show();
    }

    /**
     * 判断网络状态 得到网络在线状态 返回真或假
     */
    public static boolean isNetworkAvailable(Context ctx) {
        // Any exception, for example from a null context, is logged and counted as offline.
        boolean isNetWorkStatus = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) ctx
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                isNetWorkStatus = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isNetWorkStatus;
    }

    /**
     * 通知栏显示
     */
    private void sendNotification() {
        // Kept in a static field so the task callbacks can update and cancel the same
        // notification.
        mNotificationManager = (NotificationManager) activity
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // 实例化通知栏，设置图标，提示信息，时间
        notification = new Notification(R.mipmap.applogo,
                "版本更新", System.currentTimeMillis());
        // FLAG_NO_CLEAR keeps clear-all from removing the notification during the download; it
        // goes away only through cancel(88888).
        notification.flags = Notification.FLAG_NO_CLEAR;

        // 定义通知栏展现的内容信息
        // 自定义响应事件
        Intent intent = new Intent(activity, CancleUpdate.class);
        intent.putExtra("quxiao", "Cancle");

        // Tapping the cancel view in the notification opens CancleUpdate with the extra quxiao set
        // to Cancle.
        PendingIntent contentItent = PendingIntent.getActivity(activity, 0, intent, 0);
        // 定义Notification的各种属性
        remoteviews = new RemoteViews(activity.getPackageName(),
                R.layout.my_notification);
        remoteviews.setOnClickPendingIntent(R.id.notification_cancle, contentItent);
        remoteviews.setImageViewResource(R.id.logo_image, R.mipmap.applogo);
        notification.contentView = remoteviews;
        // 88888 is the id that every later notify and cancel call uses for this notification.
        mNotificationManager.notify(88888, notification);
        // 下载任务
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // file and isConnOk are reset for each download, so an earlier run's failure
                    // does not carry over.
                    file = new File(getFilePath());
                    isConnOk = true;
                    mUpdate = mUpdate_AsyncTask = new Update_AsyncTask();
                    mUpdate_AsyncTask.execute(new URL(DOWN_PATH));
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * The file name is fixed, so each download overwrites the previous package.
     */
    public String getFilePath() {
        String filePath = null;
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            // 有外部存储
            filePath = Environment.getExternalStorageDirectory().toString()
                    + File.separator + "66车.apk";
        } else {
            // 没有外部存储
            filePath = activity.getCacheDir().getAbsolutePath() + File.separator
                    + "66车.apk";
        }
        return filePath;
    }

    // 安装包须与当前应用包名相同且签名一致
    private boolean hasMatchingSignature(File apk) {
        // A missing file fails the check at once.
        if (apk == null || !apk.exists()) {
            return false;
        }
        PackageManager pm = activity.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(),
                PackageManager.GET_SIGNATURES);
        // The archive must parse, carry signatures and declare the running app's package name; if
        // any of these fails, it is rejected.
        if (archive == null || archive.signatures == null
                || !activity.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(activity.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            // Arrays.equals compares the two signature arrays element by element in order, so they
            // must match exactly, not merely overlap.
            return installed.signatures != null
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // 下载更新的AsyncTask
    // URL：下载地址
    // Integer：下载进度百分比
    public class Update_AsyncTask extends AsyncTask<URL, Integer, Object> {
        /**
         * Starts at 0, so the first chunk read always publishes progress.
         */
        private long lastProgressUpdate = 0; // 上次更新的时间毫秒值
        private double totalSize; // 总大小
        private double nowSize; // 已下载部分的大小

        @Override
        protected Object doInBackground(URL... params) {
            FileOutputStream outStream = null;
            InputStream inStream = null;
            try {
                // 开启一个连接
                URLConnection conn = params[0].openConnection();
                // Any status other than 200 marks failure and returns before the file is created
                // or opened.
                int code = ((HttpURLConnection) conn).getResponseCode();
                if (HttpURLConnection.HTTP_OK == code) {
                    // 获得输入流
                    inStream = conn.getInputStream();
                } else {
                    isConnOk = false;
                    return null;
                }

                // 输入流的长度
                int contentLength = conn.getContentLength();
                // Bytes become megabytes truncated to two decimals: 3,500,000 bytes gives 3.3378,
                // times 100 is 333.78, cast to 333, then divided back to 3.33.
                totalSize = ((int) ((double) contentLength / (1024 * 1024) * 100)) / 100.0;
                // 判断是否又这个文件
                if (!file.exists()) {
                    // 判断父文件夹是否存在
                    if (!file.getParentFile().exists()) {
                        // 如果不存在就创建父文件夹
                        file.getParentFile().mkdirs();
                    }
                    // 创建一个文件
                    file.createNewFile();
                }
                // 创建文件输出流
                outStream = new FileOutputStream(file);
                // 安装程序须能读取该文件（无外部存储时它在应用私有的缓存目录中）
                file.setReadable(true, false);
                byte[] buf = new byte[8192];
                int len = -1;
                int totle = 0;

                // Reads 8 KB chunks, and a cancel is noticed between chunks; breaking out leaves a
                // partial file.
                while ((len = inStream.read(buf)) != -1) {
                    if (isCancelled())
                        break;
                    // 文件写入到手机指定硬盘中
                    outStream.write(buf, 0, len);
                    totle += len;
                    // Truncated percent of bytes so far: 1,750,000 of 3,500,000 gives 50. When the
                    // length is unknown, contentLength is -1 and the value comes out negative.
                    count = (int) ((double) totle / contentLength * 100);

                    nowSize = ((int) ((double) totle / (1024 * 1024) * 100)) / 100.0;

                    // 最多每500毫秒更新一次进度
                    if(!isCancelled()){
                        // Limits notification updates to at most one every 500 ms, because each
                        // publish re-posts the notification.
                        if (new Date().getTime() - lastProgressUpdate > 500) {
                            publishProgress(count);
                            lastProgressUpdate = new Date().getTime();
                        }
                    }


                }

            } catch (IOException e) {
                // An I/O error marks failure; other exceptions leave isConnOk unchanged, so the
                // signature check below decides the outcome.
                isConnOk = false;
            } catch (Exception e) {
                // 其他异常不进行处理
            } finally {
                // 释放各种资源
                if (outStream != null) {
                    try {
                        outStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (inStream != null) {
                    try {
                        inStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            }

            // 校验下载的安装包签名
            if (isConnOk && !isCancelled() && !hasMatchingSignature(file)) {
                // The file is parsed only after the streams above are closed, so the complete
                // package is checked; a mismatch makes onPostExecute report failure instead of
                // installing.
                isConnOk = false;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // 下载完成如果用户没有取消
            if (!isCancelled() && isConnOk) {
                // Shows 100% once and then removes the notification right away.
                if (whitch == 0) {
                    remoteviews.setProgressBar(R.id.downProgressBar, 100, 100,
                            false);
                    remoteviews.setTextViewText(R.id.downPercent, "100%");
                    mNotificationManager.notify(88888, notification);
                    mNotificationManager.cancel(88888);
                }
                // 打开安装包的意图
                Intent notify_Intent = new Intent("android.intent.action.VIEW");
                // 设置数据和类型
                notify_Intent.setDataAndType(
                        Uri.fromFile(new File(getFilePath())),
                        "application/vnd.android.package-archive");
                // Hands the package to the system installer as a file Uri with the APK MIME type.
                activity.startActivity(notify_Intent);
                Toast.makeText(activity, "下载完成", Toast.LENGTH_SHORT).show();
            } else {
                // 如果没有和后台联通就要停止掉下载
                if (mNotificationManager != null) {
                    // 去除当前notification
                    mNotificationManager.cancel(88888);
                }
                Toast.makeText(activity, "下载失败", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * AsyncTask calls this instead of onPostExecute after a cancel, so the notification is
         * removed here.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (whitch == 0) {
                mNotificationManager.cancel(88888);
                Toast.makeText(activity, "您取消了下载", Toast.LENGTH_SHORT).show();
            }

        }

        // 进度条的更新
        // 在doInBackground(Params...)调用publishProgress(Progress...)是调用
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // A call with no values changes nothing.
            if (values.length == 0) {
                return;
            }
            // Values of 99 or more are never drawn here, because onPostExecute shows the final
            // 100%, and negative values from an unknown length are dropped.
            int changeValue = values[0];

            // 进度不在0到98之间，则不更新视图
            if (changeValue < 0 || changeValue >= 99) {
                return;
            }
            if (whitch == 0) {
                remoteviews.setProgressBar(R.id.downProgressBar, 100,
                        changeValue, false);
                remoteviews.setTextViewText(R.id.downPercent, changeValue
                        + "%");
                // 显示已下载大小和总大小
                remoteviews.setTextViewText(R.id.tv_size, nowSize + "M / "
                        + totalSize + "M");
                // Re-posting under the same id replaces the shown notification with the updated
                // RemoteViews.
                mNotificationManager.notify(88888, notification);
            } else if (whitch == 1) {

            }
        }
    }

}

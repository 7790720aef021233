/*
 * Handles each start by downloading the APK at the "download_url" extra on a new thread, into the
 * app's external files directory under the "title" extra. It then posts back to the main thread,
 * where it either opens the package installer or shows a failure toast. Finally it stops itself
 * for that start id.
 */
package com.selrotia.pet.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.selrotia.pet.customview.ToastUtil;
import com.selrotia.pet.util.DebugLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包（download_url），下载完成后打开安装界面。
 */
public class UpdateService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Used only as a started service; binding returns no binder.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final String title = intent.getStringExtra("title");
        final String downloadUrl = intent.getStringExtra("download_url");
        // The file name comes from the title, so a second download with the same title writes over
        // the first file.
        final File apk = new File(getExternalFilesDir(null), title + ".apk");
        // The installer launch and the toasts run on the main looper. download blocks, so it runs
        // on its own thread, because network calls on the main thread throw
        // NetworkOnMainThreadException.
        final Handler handler = new Handler(Looper.getMainLooper());
        ToastUtil.show(this, "正在下载" + title);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean done = download(downloadUrl, apk);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (done) {
                            Intent install = new Intent(Intent.ACTION_VIEW);
                            // Since Android 7 another app is given a file only through a content address.
                            Uri apkUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                                    ? FileProvider.getUriForFile(UpdateService.this, getPackageName() + ".fileprovider", apk) : Uri.fromFile(apk);
                            install.setDataAndType(apkUri, "application/vnd.android.package-archive");
                            // NEW_TASK is required to start an activity from a Service context.
                            // The read grant lets the installer open the content URI.
                            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            startActivity(install);
                        } else {
                            ToastUtil.show(UpdateService.this, "下载失败，请稍后再试");
                        }
                        // stopSelf(startId) stops the service only if this is the most recent
                        // start, so a download started later keeps it running.
                        stopSelf(startId);
                    }
                });
            }
        }).start();
        // If the process is killed, the service is not restarted and the download is not retried.
        return START_NOT_STICKY;
    }

    private boolean download(String downloadUrl, File apk) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(downloadUrl).openConnection();
            // Any status other than 200, including other 2xx codes, counts as a failure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(apk);
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            out.close();
            in.close();
            return true;
        } catch (Exception e) {
            // Any failure, whether a bad URL, an I/O error or a missing storage directory, is
            // logged and reported as false.
            DebugLog.log("update download failed " + e);
            return false;
        }
    }
}

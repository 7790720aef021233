/*
 * Downloads the font named first in the server's chartlet config into the app's private fonts
 * folder and records it. The request callback parses the config into the shared font field and
 * then starts a worker thread, because downloadFont does blocking network and file I/O. After the
 * copy, the font row in the greenDAO database is marked downloaded with its file path, and font_id
 * in preferences points at it.
 */
package com.selrotia.pet.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.gson.Gson;
import com.selrotia.pet.AppController;
import com.selrotia.pet.greendao.Font;
import com.selrotia.pet.greendao.FontDao;
import com.selrotia.pet.util.AppUtil;
import com.selrotia.pet.util.DebugLog;
import com.selrotia.pet.util.PrefsUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 字体下载
 */
public class DownloadFontService extends Service {
    private URLConnection urlConnection;
    private InputStream inputStream;
    private OutputStream outputStream;
    private String fontUrl;
    private int fontIndex;
    private String fontTitle;
    private Font font;
    private boolean isRunning;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
        // Every start issues a new config request and, on success, a new download.
        requestFontConfig();
        return super.onStartCommand(intent, flags, startId);
    }

    private void requestFontConfig(){
        AppUtil.sendSimpleWithRequest(getApplicationContext(), "http://api.service.example/v2/chartletconfig", null, null, new AppUtil.DataListener(){

            @Override
            public void onData(JSONObject response) {
                    Gson gson = new Gson();
                    try {
                        JSONObject config = response.getJSONObject("config");
                        // Only the first entry of config.font is used; any other entries are
                        // ignored.
                        font = gson.fromJson(config.getJSONArray("font").getString(0), Font.class);
                        // font is assigned before start(), so the worker thread sees the value set
                        // here.
                        new Thread(new FontDownloadRunnable()).start();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
            }

            @Override
            public void onNetworkError() {

            }

            @Override
            public void onFailure(int response, String msg) {

            }

            @Override
            public void onFinish() {

            }
        });
    }

    public void downloadFont(String paramFontUrl) {
        try {
            // 转码 、 首先encode,然后替换字符
            fontUrl = URLEncoder.encode(paramFontUrl, "utf-8");
            // 替换不能被识别的字符。
            fontUrl = fontUrl.replaceAll("\\+", "%20");
            fontUrl = fontUrl.replaceAll("%3A", ":");
            fontUrl = fontUrl.replaceAll("%2F", "/");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            URL url = new URL(fontUrl);
            HttpURLConnection httpUrlConnection = (HttpURLConnection) url
                    .openConnection();
            if (httpUrlConnection.getReadTimeout() >= 5) {
                Log.i("---------->", "当前网络有问题");
            }

            // getInputStream opens the connection; an I/O failure here returns before any folder
            // or file is created.
            inputStream = httpUrlConnection.getInputStream();
        } catch (MalformedURLException e2) {
            e2.printStackTrace();
        } catch (ProtocolException e2) {
            e2.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
            return;
        }
        // 创建字体文件夹
        String downloadPath = getApplicationContext().getFilesDir().getAbsolutePath() + "/fonts";
        DebugLog.log("downloadPath is " + downloadPath);

        File file = new File(downloadPath);
        if (!file.exists()) {
            file.mkdir();
        }

        // The name is the font id followed directly by the current milliseconds. Id 7 at time T
        // gives "7", then T's digits, then ".ttf", so every download writes a new file rather than
        // overwriting an older one.
        String downloadFile = downloadPath + File.separator + String.valueOf(font.getId()) + System.currentTimeMillis() + ".ttf";
        DebugLog.log("downloadFile is " + downloadFile);

        file = new File(downloadFile);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }

        try {
            outputStream = new FileOutputStream(file);
            // Copies in 4 KB chunks until read returns -1 at end of stream.
            byte[] buffer = new byte[1024 * 4];
            int temp = 0;
            while ((temp = inputStream.read(buffer, 0, buffer.length)) != -1) {
                outputStream.write(buffer, 0, temp);
            }

            DebugLog.log("downloadFontService is finish path is " + downloadFile);

            //把条目插入数据库
            FontDao fontDao = AppController.getDaoSession(getApplicationContext()).getFontDao();

            Font dbFont = fontDao.queryBuilder().where(FontDao.Properties.Id.eq(font.getId())).unique();

            // A row already marked downloaded is left untouched, so its sd_path keeps pointing at
            // the earlier file and the new copy is not recorded.
            if (dbFont == null || !dbFont.getIs_download()){
                font.setIs_download(true);
                font.setSd_path(downloadFile);
                fontDao.insertOrReplace(font);
            }
            // font_id is updated after every completed copy, even when the database row was left
            // as it was.
            PrefsUtil.putLong(getApplicationContext(), "font_id", font.getId());

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the download off the main thread; any exception is printed and ends the thread without
     * a retry.
     */
    class FontDownloadRunnable implements Runnable{
        @Override
        public void run() {
            try {
                downloadFont(font.getDownload());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

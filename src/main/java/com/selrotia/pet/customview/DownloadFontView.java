/*
 * A list-item view for one font record: it loads the row by id, shows the font's preview picture
 * in a DownloadProgress widget, and on a tap either reports the font as selected or downloads its
 * file. The download runs on a FontDownloadThread that writes into the app's internal files
 * directory and reports back through progressHandler with numbered messages. The handler runs on
 * the thread that built the view and updates the percentage text, the widget state and the
 * database row. Both sides share downloadedBytes, totalBytes and the connection streams as plain
 * fields. The widget shows IMAGE before a download, PROGRESS during one, OUTLINE once the file
 * exists, and FILLED when showWaiting marks the item.
 */
package com.selrotia.pet.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.selrotia.pet.AppController;
import com.selrotia.pet.R;
import com.selrotia.pet.greendao.Font;
import com.selrotia.pet.greendao.FontDao;
import com.selrotia.pet.listener.ViewListener;
import com.selrotia.pet.util.DebugLog;
import com.selrotia.pet.util.PrefsUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

/**
 * 字体下载
 */
public class DownloadFontView extends LinearLayout implements View.OnClickListener {
    /**
     * Draws the preview bitmap and the progress. Its click starts a download or selects the font,
     * and its status is what getSelectStatus returns.
     */
    private DownloadProgress progressView;

    private FontDao fontDao;
    private Font font;
    /**
     * Primary key used to load font, and also the base name of the downloaded file, <fontId>.ttf.
     */
    private long fontId;
    /**
     * onClick calls onViewSelected on this listener with no null check when a downloaded font is
     * tapped, so it must be set before that can happen.
     */
    public ViewListener listener;

    private int maxProgress;
    private TextView percentText;
    private ImageView logoView;
    /**
     * The download thread adds to this count and progressHandler reads it to work out the
     * percentage.
     */
    private int downloadedBytes;
    /**
     * The content length reported by the connection. It is stored before message 0 is sent, so
     * every progress message that follows sees this download's total.
     */
    private int totalBytes;
    private InputStream inputStream;
    private OutputStream outputStream;
    private URLConnection connection;
    private String pendingPath;
    private int percent;


    /**
     * Inflates the layout into this view, loads the font row with unique(), binds the child views,
     * and then chooses the starting widget state from the stored download flag and path.
     */
    public DownloadFontView(Context context, long fontId) {
        super(context);
        this.fontId = fontId;
        LayoutInflater.from(context).inflate(R.layout.yhy_download_text_viewgroup, this, true);
        fontDao = AppController.getDaoSession(getContext()).getFontDao();
        font = fontDao.queryBuilder().where(FontDao.Properties.Id.eq(this.fontId)).unique();

        bindViews();
        bindClickListener();
        // The preview loads asynchronously, and only a successful load passes a bitmap to the
        // widget. A failed or cancelled load leaves the widget's bitmap unchanged.
        ImageLoader.getInstance().loadImage(font.getPicture(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                progressView.setmBitmap(bitmap);
                progressView.postInvalidate();

            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });

        // A row counts as downloaded only if it also has a non-empty path. If the flag is set but
        // the path is empty, the flag is cleared and saved back, so the next tap downloads the
        // font again.
        if (font.getIs_download()) {
            if (!TextUtils.isEmpty(font.getSd_path())) {
                progressView.setStatus(DownloadProgress.STATUS_OUTLINE);
                logoView.setVisibility(View.GONE);
            } else {
                font.setIs_download(false);
                fontDao.insertOrReplace(font);
                progressView.setStatus(DownloadProgress.STATUS_IMAGE);
                logoView.setVisibility(View.VISIBLE);
            }
        } else {
            progressView.setStatus(DownloadProgress.STATUS_IMAGE);
            logoView.setVisibility(View.VISIBLE);
        }

        //与保存的字体id相同时切换状态
        if(PrefsUtil.getLong(getContext(),"font_id")==this.fontId){
            // This runs after the status choice above, so a match with the saved "font_id" puts
            // FILLED in place of OUTLINE or IMAGE.
            showWaiting();
        }
    }

    public void setListener(ViewListener listener) {
        this.listener = listener;
    }

    /**
     * bind views
     */
    private void bindViews() {
        percentText = (TextView) this.findViewById(R.id.yhy_id_download_persent);
        logoView = (ImageView) this.findViewById(R.id.yhy_id_download_logo);
        progressView = (DownloadProgress) this.findViewById(R.id.yhy_id_download_view);

        // The id is passed to the widget only when a path is already stored. After a fresh
        // download, case 2 of progressHandler passes it.
        if (font.getSd_path() != null) {
            progressView.setmFontId(font.getId());
        }
    }

    /**
     * bind listeners
     */
    private void bindClickListener() {
        if(unusedFlag){

        }
        progressView.setOnClickListener(this);
    }



    /**
     * For a downloaded font, a tap goes to the listener. Otherwise a new download thread starts
     * and the widget switches to PROGRESS at once, before any bytes arrive.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.yhy_id_download_view:
                if (font.getIs_download()) {
                    listener.onViewSelected(this);
                }else {
                   new FontDownloadThread(font.getDownload()).start();
                    logoView.setVisibility(View.GONE);
                    percentText.setVisibility(View.VISIBLE);
                    progressView.setStatus(DownloadProgress.STATUS_PROGRESS);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns the widget's current status constant, which lets callers tell downloaded,
     * downloading and filled items apart.
     */
    public int getSelectStatus() {
        return progressView.getStatus();
    }


    /**
     * Downloads one URL into files/fonts/<fontId>.ttf on its own thread. Every outcome is posted
     * to progressHandler as a message code instead of being applied to the views here.
     */
    class FontDownloadThread extends Thread {
        public int retryCount;
        public String url;

        public FontDownloadThread(String url) {
            try {
                this.url = URLEncoder.encode(url, "utf-8").replaceAll("\\+", "%20");
                this.url = this.url.replaceAll("%3A", ":").replaceAll("%2F", "/");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void run() {
            if (this.isAlive()) {
                // Clicks are disabled for the length of the download and re-enabled by the
                // completion or failure message.
                progressView.setClickable(false);
            }

            // If the URL cannot be parsed or the stream cannot be opened, message 3 is sent and
            // the thread ends before any file is created.
            URL fontUrl = null;
            try {
                fontUrl = new URL(url);
                connection = fontUrl.openConnection();
                if (connection.getReadTimeout() >= 5) {
                    Log.i("---------->", "当前网络有问题");
                }
                inputStream = connection.getInputStream();
            } catch (MalformedURLException e) {
                e.printStackTrace();
                progressHandler.sendEmptyMessage(3);
                return;
            } catch (IOException e) {
                e.printStackTrace();
                progressHandler.sendEmptyMessage(3);
                return;
            }
            // Makes the fonts folder under the app's internal files directory. mkdir creates only
            // that one level, and its parent always exists.
            String downloadPath = getContext().getApplicationContext().
                    getFilesDir().getAbsolutePath() + "/fonts";
            DebugLog.log("downloadPath is " + downloadPath);
            File file = new File(downloadPath);
            if (!file.exists()) {
                file.mkdir();
            }
            // Because the file is named after the font id and FileOutputStream truncates it,
            // downloading the same font again overwrites the earlier file.
            String downloadFilePath = downloadPath + File.separator + fontId + ".ttf";
            DebugLog.log("downloadFile is " + downloadFilePath);
            File downloadFile = new File(downloadFilePath);
            if (!downloadFile.exists()) {
                try {
                    downloadFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            Message message = new Message();
            try {
                outputStream = new FileOutputStream(downloadFile);
                byte[] buffer = new byte[1024 * 4];
                int count;
                // This is read before message 0 is posted, so the handler's case 0 and every later
                // progress message use this download's total.
                totalBytes = connection.getContentLength();
                message.what = 0;
                progressHandler.sendMessage(message);

                // Each 4 KB chunk posts a progress message; downloadedBytes is reset only after a
                // failed attempt, so a second download after a success keeps counting from the old
                // total.
                while ((count = inputStream.read(buffer, 0, buffer.length)) != -1) {
                    outputStream.write(buffer, 0, count);
                    downloadedBytes = downloadedBytes + count;
                    Log.i("-------->",""+downloadedBytes);
                    Message message2 = new Message();
                    message2.what = 1;
                    progressHandler.sendMessage(message2);
                }
                // Message 2 carries the finished file's path in its Bundle under the key "path",
                // which case 2 reads back.
                Message message3 = new Message();
                message3.what = 2;
                Bundle bundle = new Bundle();
                bundle.putString("path", downloadFilePath);
                message3.setData(bundle);
                progressHandler.sendMessage(message3);

            } catch (FileNotFoundException e) {
                // If a read or write fails, the partial file is deleted and message 3 returns the
                // view to its not-downloaded look.
                e.printStackTrace();
                downloadFile.delete();
                progressHandler.sendEmptyMessage(3);
            } catch (IOException e) {
                e.printStackTrace();
                downloadFile.delete();
                progressHandler.sendEmptyMessage(3);
            }
        }
    }

    /**
     * Message codes: 0 = total size known, 1 = another chunk written, 2 = finished with the file
     * path in the "path" extra, 3 = download failed.
     */
    private Handler progressHandler = new Handler() {
        // A Handler made with no Looper argument uses the Looper of the thread that constructs
        // this view, so every view change below runs on that thread.
        @Override
        public void handleMessage(Message msg) {
            if (!Thread.currentThread().isInterrupted()) {
                switch (msg.what) {
                    case 0:
                        maxProgress = totalBytes;
                        break;
                    case 1:
                        // Integer percentage of bytes so far. For example, with 40960 of 163840
                        // bytes, 40960*100/163840 gives 25, which is shown as "25%".
                        percent = (int) (downloadedBytes * 100 / totalBytes);
                        percentText.setText(percent + "%");
                        progressView.setProgress(percent);
                        break;
                    case 2:
                        String path = msg.getData().getString("path");
                        // The path and the downloaded flag are saved before the views change, so a
                        // view rebuilt later from the database starts in OUTLINE.
                        font.setSd_path(path);
                        font.setIs_download(true);
                        fontDao.insertOrReplace(font);

                        percentText.setVisibility(View.INVISIBLE);
                        progressView.setClickable(true);
                        progressView.setStatus(DownloadProgress.STATUS_OUTLINE);
                        progressView.setmFontId(fontId);
                        progressView.postInvalidate();
                        logoView.setVisibility(View.GONE);
                        break;
                    case 3:
                        // Clearing the counter means a retry's percentage starts again from zero.
                        downloadedBytes = 0;
                        percentText.setVisibility(View.INVISIBLE);
                        progressView.setClickable(true);
                        // Restores the not-downloaded look and turns taps back on so the user can
                        // try again.
                        progressView.setStatus(DownloadProgress.STATUS_IMAGE);
                        progressView.postInvalidate();
                        logoView.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Switches the widget to FILLED to mark this item. markReady turns it back.
     */
    public void showWaiting() {
        progressView.setStatus(DownloadProgress.STATUS_FILLED);
        progressView.postInvalidate();
    }
    private int unusedCount;
    private boolean unusedFlag;

    private int unusedState=1;
    private boolean unusedActive=false;

    /**
     * Only a FILLED widget goes back to OUTLINE. IMAGE and PROGRESS items are left as they are, so
     * callers can run this on every item.
     */
    public void markReady() {
        if (progressView.getStatus() == DownloadProgress.STATUS_FILLED) {
            progressView.setStatus(DownloadProgress.STATUS_OUTLINE);
            progressView.postInvalidate();
        }
    }

    public long getFontId() {
        return fontId;
    }

    /**
     * Uses the same start sequence as a tap on a font that is not downloaded, but it does not
     * check is_download, so it starts a download even for a font already on disk.
     */
    public void startDownload() {
        new FontDownloadThread(font.getDownload()).start();
        logoView.setVisibility(View.GONE);
        percentText.setVisibility(View.VISIBLE);
        progressView.setStatus(DownloadProgress.STATUS_PROGRESS);
    }
    private String spareText;
    private String spareLabel;
    private int spareIndex;
    private String spareName;

}

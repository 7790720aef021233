/*
 * Full-screen zoomable viewer for one image, whose URL arrives in the "image_url" extra and is
 * loaded by Universal Image Loader with the app's default options. Tapping the image or the back
 * arrow closes the screen. The download button, or a long press followed by the save option, saves
 * the displayed bitmap on a background thread. That thread puts a result text in saveMessage and
 * posts an empty message to messageHandler, which runs on the main thread, re-enables the download
 * button and shows the text as a toast. The file name is chosen once per activity, so repeated
 * saves from one screen reuse it.
 */
package com.selrotia.pet.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.selrotia.pet.util.Md5Util;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrotia.pet.AppController;
import com.selrotia.pet.R;
import com.selrotia.pet.util.AppUtil;
import com.selrotia.pet.util.BitmapUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import uk.co.senab.photoview.PhotoView;

public class ImageActivity extends Activity {

    /**
     * Callers put the image address under this key; a missing or empty value skips loading
     * entirely.
     */
    public static final String IMAGE_URL_EXTRA = "image_url";

    String imageUrl;
    PhotoView photoView;

    ImageView downloadButton;
    PopupWindow menuPopup;

    MediaScannerConnection mediaScanner;

    /**
     * Replaced in onCreate before any click handler can fire, so the save code never reads this
     * initial value.
     */
    private String imageFileName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_img);

        ImageView backBtn = (ImageView) findViewById(R.id.iv_image_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        downloadButton = (ImageView) findViewById(R.id.iv_download);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                downloadButton.setClickable(false);
                // The button is disabled first and re-enabled in messageHandler, after the
                // save thread reports back, or right here when there is nothing to save.
                Drawable drawable = photoView.getDrawable();
                // instanceof is false for a null drawable, so an empty view takes the else branch.
                // A BitmapDrawable whose bitmap is null is refused as well.
                if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {

                    new Thread(saveRunnable).start();

                } else {
                    downloadButton.setClickable(true);
                }
            }
        });

        // The download listener above reads photoView only when clicked, after this assignment has
        // run, so wiring it first does no harm.
        photoView = (PhotoView) findViewById(R.id.div_main);
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Returning true consumes the long press, so the click listener's finish does not also
        // run.
        photoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                showSaveMenu();

                return true;
            }
        });

        imageUrl = getIntent().getStringExtra(IMAGE_URL_EXTRA);

        // random file name: hash of the current time plus a random number
        imageFileName = Md5Util
                .md5(System.currentTimeMillis() + String.valueOf((int) (Math.random() * 10000000)))
                + ".jpg";

        if (!TextUtils.isEmpty(imageUrl)) {
            ImageLoader.getInstance().displayImage(imageUrl, photoView,
                    AppController.getInstance().getDefaultOptions());
        }
    }

    /**
     * Each long press builds a new menu and popup and stores it in menuPopup, which both option
     * listeners dismiss.
     */
    private void showSaveMenu() {

        LinearLayout menuLayout = new LinearLayout(this);
        menuLayout.setOrientation(LinearLayout.VERTICAL);
        menuLayout.setBackgroundColor(Color.parseColor("#52BEA6"));

        // Both option texts share this params object. Weight 1 on each lets them split equally the
        // vertical space left after the getConfigValue(2) divider.
        LinearLayout.LayoutParams menuTextParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                AppUtil.getConfigValue(0));
        menuTextParams.weight = 1;

        TextView saveText = new TextView(this);
        saveText.setLayoutParams(menuTextParams);
        saveText.setText("保存图片");
        saveText.setGravity(Gravity.CENTER);
        saveText.setTextColor(Color.RED);
        saveText.setBackgroundResource(R.drawable.edit_squre_bg);
        saveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Unlike the download button, this path does not disable the button first, though
                // messageHandler re-enables it afterwards. The menu closes whether or not a save
                // started.
                Drawable drawable = photoView.getDrawable();
                if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {

                    new Thread(saveRunnable).start();

                }
                menuPopup.dismiss();
            }
        });

        View deliver = new View(this);
        LinearLayout.LayoutParams dParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                AppUtil.getConfigValue(2));
        deliver.setLayoutParams(dParams);
        deliver.setBackgroundColor(Color.parseColor("#359D82"));

        TextView cancelText = new TextView(this);
        cancelText.setLayoutParams(menuTextParams);
        cancelText.setText("取消");
        cancelText.setGravity(Gravity.CENTER);
        cancelText.setTextColor(Color.RED);
        cancelText.setBackgroundResource(R.drawable.edit_squre_bg);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuPopup.dismiss();
            }
        });

        menuLayout.addView(saveText);
        menuLayout.addView(deliver);
        menuLayout.addView(cancelText);

        // 创建好window窗体
        menuPopup = new PopupWindow(menuLayout,
                AppUtil.getConfigValue(218), AppUtil.getConfigValue(195));
        // 可获得焦点
        menuPopup.setFocusable(true);

        // 设置外面是否可以点击
        menuPopup.setOutsideTouchable(true);

        // A background drawable lets the popup dismiss itself on an outside touch or the back key
        // on older platform versions.
        menuPopup.setBackgroundDrawable(new BitmapDrawable());

        // 显示popupWindow在中间
        menuPopup.showAtLocation(photoView, Gravity.CENTER, 0, 0);

    }

    private Runnable saveRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                BitmapDrawable bmpDrawable = (BitmapDrawable) photoView
                        .getDrawable();

                // The file copy is written first. An IOException from it skips the gallery insert
                // and reports the failure text instead.
                saveBitmap(bmpDrawable.getBitmap(), imageFileName);

                // Tell the media scanner about the new file so that it is
                // immediately available to the user.
                ContentValues values = new ContentValues();

                // This path must match the one saveBitmap builds, or the scan misses the file.
                // MediaStore takes no file path (_data) from the app since Android 10: its record is
                // given the picture itself.
                String fn = BitmapUtil.getSaveDirectory() + imageFileName;

                values.put(MediaStore.Images.Media.DESCRIPTION, "pet");
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

                // The new gallery entry gets its own JPEG encoding of the bitmap, at the same
                // quality 80 as the file copy.
                Uri record = ImageActivity.this.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                OutputStream out = ImageActivity.this.getContentResolver().openOutputStream(record);
                bmpDrawable.getBitmap().compress(Bitmap.CompressFormat.JPEG, 80, out);
                out.close();
                // The scan broadcast names the file copy by its path, not the gallery entry
                // created above.
                Uri realUri = Uri.parse("file:///" + fn);
                ImageActivity.this.sendBroadcast(new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, realUri));

                saveMessage = "成功保存到相册";

            } catch (IOException e) {
                saveMessage = "图片失败";
                e.printStackTrace();
            }

            // Sent after success and after an IOException alike, so in both cases the download
            // button comes back and the toast shows the text set above.
            messageHandler.sendMessage(messageHandler.obtainMessage());
        }
    };

    /**
     * Creates the save folder if it is absent, then writes the bitmap as a quality-80 JPEG. mkdir
     * creates only the last folder level, so the parent folders must already exist. The file name
     * is appended straight to the directory string, so that string must end with a separator.
     */
    public void saveBitmap(Bitmap bitmap, String filename) throws IOException {
        File directory = new File(BitmapUtil.getSaveDirectory());
        if (!directory.exists()) {
            directory.mkdir();
        }

        File imageFile = new File(BitmapUtil.getSaveDirectory() + filename);

        BufferedOutputStream bos = new BufferedOutputStream(
                new FileOutputStream(imageFile));
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
        bos.flush();
        bos.close();
    }

    /**
     * Written by the save thread just before it messages messageHandler, which reads it for the
     * toast.
     */
    private String saveMessage;
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            downloadButton.setClickable(true);
            Toast.makeText(ImageActivity.this, saveMessage, Toast.LENGTH_LONG)
                    .show();
        }
    };
}

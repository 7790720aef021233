// Stand-in for the Qupai video SDK's record page (the recorder is a device). Its one button
// "records": it writes a small video file and the configured number of thumbnail PNGs (video
// size) into the app's cache dir and returns RESULT_OK with their paths in EXTRA_VIDEO_PATH
// (String) and EXTRA_THUMBNAILS (String[]). Back returns RESULT_CANCELED.
package com.duanqu.qupai.sdk.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class RecordPageActivity extends Activity {
    public static final String EXTRA_VIDEO_PATH = "qupai.result.video_path";
    public static final String EXTRA_THUMBNAILS = "qupai.result.thumbnails";
    // an MP4 file type box: the recording holds no frames
    private static final byte[] VIDEO = {0, 0, 0, 20, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm'};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button record = new Button(this);
        record.setText("Record");
        record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                record();
            }
        });
        setContentView(record);
    }

    private void record() {
        QupaiService service = QupaiManager.getQupaiService(this);
        File dir = new File(getCacheDir(), "qupai");
        String name = "VID_" + System.currentTimeMillis();
        String[] thumbnails = new String[service.info.thumbnailOptions.count];
        try {
            dir.mkdirs();
            File video = new File(dir, name + ".mp4");
            try (OutputStream out = new FileOutputStream(video)) {
                out.write(VIDEO);
            }
            // Every thumbnail is the same dark-grey frame at the project's video size, not a frame
            // taken from a recording.
            Bitmap frame = Bitmap.createBitmap(service.projectOptions.videoWidth, service.projectOptions.videoHeight, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.DKGRAY);
            for (int i = 0; i < thumbnails.length; i++) {
                File thumbnail = new File(dir, name + "_" + i + ".png");
                try (OutputStream out = new FileOutputStream(thumbnail)) {
                    frame.compress(Bitmap.CompressFormat.PNG, 0, out);
                }
                thumbnails[i] = thumbnail.getPath();
            }
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_VIDEO_PATH, video.getPath()).putExtra(EXTRA_THUMBNAILS, thumbnails));
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}

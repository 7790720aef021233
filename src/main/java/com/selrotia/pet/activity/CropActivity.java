/*
 * Lets the user clip a region out of an image file, saves the clip as a new JPEG, and passes its
 * path on. On tapping the next-step area, the clipped bitmap is written to the app image directory
 * under a time-based MD5 name. Depending on the "is_need_set_result" extra, the path either goes
 * back to the caller as RESULT_OK or opens EditPhotoActivity. A receiver for the publish-success
 * broadcast, registered in onCreate and unregistered in onDestroy, closes this screen once that
 * broadcast arrives. onPause dismisses the progress dialog and re-enables the next-step area, so
 * the user can crop again after coming back.
 */
package com.selrotia.pet.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrotia.pet.util.Md5Util;
import com.bumptech.glide.Glide;
import com.selrotia.pet.R;
import com.selrotia.pet.customview.ClipImageLayout;
import com.selrotia.pet.customview.LoadingDialog;
import com.selrotia.pet.util.AppUtil;
import com.selrotia.pet.util.BitmapUtil;
import com.selrotia.pet.util.DebugLog;
import com.selrotia.pet.util.PrefsUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class CropActivity extends Activity implements View.OnClickListener {


    private static final int REQUEST_DEFAULT = 0;
    /**
     * Request code for EditPhotoActivity, started when the caller did not ask for a result.
     */
    private static final int REQUEST_CROP_NEXT = 1;

    /**
     * When true, the saved path is returned to the caller instead of opening the next editing
     * screen.
     */
    public static final String EXTRA_NEED_SET_RESULT = "is_need_set_result";

    private ClipImageLayout clipImageLayout;
    @SuppressWarnings("unused")
    private ImageView catImageView;
    Bitmap clipBitmap;
    LinearLayoutManager layoutManager;
    LoadingDialog progressDialog;
    LoadingDialog loadingDialog;
    PublishSuccessReceiver publishReceiver;
    LinearLayout nextStepLayout;
    private String petId;

    private boolean needSetResult = false;
    private boolean isCropOpened = false;

    @SuppressWarnings("unused")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.onEvent(this, "pz_bjzp");

        // Glide's in-memory cache is cleared before the image to clip is loaded.
        Glide.get(this).clearMemory();
        setContentView(R.layout.activity_crop);

        AppUtil.initScreenInfo(this);
        needSetResult = getIntent().getBooleanExtra(EXTRA_NEED_SET_RESULT, false);
        isCropOpened = PrefsUtil.getBoolean(this, "is_crop_opened");

        petId = getIntent().getStringExtra("pet_id");
        registerPublishReceiver();

        ImageView topBack = (ImageView) findViewById(R.id.iv_topback);
        topBack.setOnClickListener(this);

        loadingDialog = new LoadingDialog(this);
        String path = getIntent().getStringExtra("path");
        clipImageLayout = (ClipImageLayout) findViewById(R.id.id_clipImageLayout);
        clipImageLayout.setImagePath(path);

        View placeholderView = findViewById(R.id.placeholder);
        // -1 is MATCH_PARENT for the width. The height is the scaled 750 config value plus 46dp,
        // both converted to pixels by AppUtil.
        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(-1,
                AppUtil.getConfigValue(750) + AppUtil.dipToPx(getResources(), 46));
        placeholderView.setLayoutParams(layout);

        // Size and top margin of the next-step label are scaled through AppUtil.getConfigValue,
        // and the label is centred horizontally.
        LinearLayout.LayoutParams lllparams = new LinearLayout.LayoutParams(AppUtil.getConfigValue(260),
                AppUtil.getConfigValue(64));
        lllparams.setMargins(0, AppUtil.getConfigValue(20), 0, 0);
        lllparams.gravity = Gravity.CENTER_HORIZONTAL;
        catImageView = (ImageView) findViewById(R.id.iv_pic_cat);

        TextView btnNext = (TextView) findViewById(R.id.tv_topright);
        nextStepLayout = (LinearLayout) findViewById(R.id.id_ll_next_step);
        btnNext.setLayoutParams(lllparams);
        nextStepLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showLoading("剪切中...");

                MobclickAgent.onEvent(CropActivity.this, "pz_bjzp_xyb");

                // Disabled right away so repeated taps do not save several files. onPause turns it
                // back on.
                nextStepLayout.setClickable(false);
                Bitmap bm = clipImageLayout.getClippedBitmap();
                // The file name is the MD5 of the current millisecond time, so each crop gets its
                // own file in the app image directory.
                String savePath = BitmapUtil.getImageDirectory() + Md5Util.md5(System.currentTimeMillis() + "") + ".jpg";
                BitmapUtil.saveBitmap(bm, new File(savePath));
                // Only the file path is passed on, so the in-memory bitmap is recycled once it has
                // been written.
                if (bm != null && !bm.isRecycled()) {
                    bm.recycle();
                }
                if (needSetResult) {
                    Intent intent = new Intent();
                    intent.putExtra("path", savePath);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // This screen stays open beneath EditPhotoActivity and is closed later by the
                    // publish-success broadcast.
                    Intent intent = new Intent(CropActivity.this, EditPhotoActivity.class);
                    intent.putExtra("path", savePath);
                    // The pet id is forwarded only when one was supplied.
                    if (!TextUtils.isEmpty(petId)) {
                        intent.putExtra("pet_id", petId);
                    }
                    startActivityForResult(intent, REQUEST_CROP_NEXT);
                }
            }
        });
    }

    public void showLoading(String tip) {
        // A new dialog is created on every call. onPause dismisses whichever one is current and
        // clears the reference.
        progressDialog = new LoadingDialog(this, tip, R.anim.loading_rotate);
        progressDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_topback:
                MobclickAgent.onEvent(this, "pz_bjzp_fh");

                finish();
                break;
            default:
                break;
        }
    }

    private void registerPublishReceiver() {
        publishReceiver = new PublishSuccessReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.pet.publishsuccess.broadcast");
        registerReceiver(publishReceiver, intentFilter);
    }

    private Handler imageHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            clipImageLayout.setImageBitmap(clipBitmap);
            loadingDialog.dismiss();
        }
    };

    @Override
    protected void onPause() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        // Runs whenever the screen loses focus, including when EditPhotoActivity opens, so the
        // next-step area works again on return.
        nextStepLayout.setClickable(true);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerPublishReceiver in onCreate; the receiver lives for the whole life of
        // the activity.
        unregisterReceiver(publishReceiver);
    }

    private class PublishSuccessReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter only admits this action, so the check matches every delivery it receives.
            if (intent.getAction().equals("com.pet.publishsuccess.broadcast")) {
                DebugLog.log("cropActivity broadcast_publish_success");
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}

/*
 * Launch screen. It goes full screen, sets up screen info and starts DownloadAdService. On first
 * launch it opens the guide activity and records that the app has been opened. On later launches
 * it shows a splash ad and moves on to MainActivity when the ad is dismissed or fails to load. The
 * resumed flag defers the move to MainActivity while the screen is in the background.
 */
package com.selrotia.pet.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.selrotia.pet.R;
import com.selrotia.pet.service.DownloadAdService;
import com.selrotia.pet.util.AppUtil;
import com.selrotia.pet.util.PrefsUtil;
import com.umeng.analytics.MobclickAgent;

public class WelcomeActivity extends FragmentActivity implements SplashADListener {
    private static final int DEFAULT_SPLASH_DELAY = 2 * 1000;

    private ViewGroup splashContainer;

    private int splashTimeout = DEFAULT_SPLASH_DELAY;

    Bitmap logoBitmap;

    private SplashAD splashAd;

    public boolean resumed = false;

    private static final int LOCAL_REQUEST_CODE = 226;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置全窗口显示
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        AppUtil.initScreenInfo(this);

        setContentView(R.layout.activity_welcome);
        startService(new Intent(this, DownloadAdService.class));

        // The flag is false until the first launch stores it, so the first launch always goes to
        // the guide.
        if (PrefsUtil.getBoolean(this, "is_has_open")) {
            splashContainer = (ViewGroup) findViewById(R.id.splash_container);
            splashAd = new SplashAD(this, splashContainer, "YOUR_AD_APP_ID", "YOUR_SPLASH_POS_ID", this);

        } else {
            findViewById(R.id.iv_bottom_logo).setVisibility(View.GONE);
            Intent intent = new Intent(this, GaussGuideActivity.class);

            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            finish();

            // finish() does not end this method, so the flag is still stored.
            PrefsUtil.putBoolean(this, "is_has_open", true);
        }


    }

    private void initSplash() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (logoBitmap != null && !logoBitmap.isRecycled()) {
            logoBitmap.recycle();
            logoBitmap = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.onResume(this);

        JPushInterface.onResume(this);

        // Trace: the first onResume finds false and sets true. If the ad is dismissed while
        // paused, jumpToMain only sets true, and the next onResume sees true and goes on to
        // MainActivity.
        if (resumed) {
            jumpToMain();
        }

        resumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPause(this);

        JPushInterface.onPause(this);

        resumed = false;
    }

    @Override
    public void onADDismissed() {

        jumpToMain();
    }

    @Override
    public void onNoAD(AdError adError) {
        // Failure goes to MainActivity at once, without checking resumed.
        Log.i("AD_DEMO", "LoadSplashADFail, eCode=" + adError.getErrorCode());

        /** 如果加载广告失败，则直接跳转 */
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onADPresent() {

    }

    @Override
    public void onADClicked() {

    }

    @Override
    public void onADTick(long l) {

    }

    @Override
    public void onADExposure() {

    }

    /**
     * Starts MainActivity only while in the foreground; otherwise it marks the move as pending for
     * onResume.
     */
    private void jumpToMain() {
        if (resumed) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        } else {

            resumed = true;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes Back and Home, so they do not leave the splash screen.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

}

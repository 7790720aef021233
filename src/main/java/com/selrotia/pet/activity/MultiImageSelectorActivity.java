/*
 * Hosts ImageGridFragment and turns its selection callbacks into either a result for the caller or
 * a jump to an edit screen. onCreate copies the launch extras into the fragment's arguments. When
 * is_need_set_result is set, or after a camera shot, the picked paths are returned with a "from"
 * marker and the activity finishes. Otherwise a single pick starts EditPhotoActivity or
 * CropActivity and the selector stays open until a publish-success broadcast closes it.
 */
package com.selrotia.pet.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.Button;

import com.selrotia.pet.R;
import com.selrotia.pet.fragment.ImageGridFragment;
import com.selrotia.pet.util.DebugLog;

import java.io.File;
import java.util.ArrayList;

/**
 * 多图选择
 */
public class MultiImageSelectorActivity extends FragmentActivity implements ImageGridFragment.ImageGridCallback {

    /**
     * 最大图片选择次数，int类型
     */
    public static final String EXTRA_MAX_SELECT_COUNT = "max_select_count";
    /**
     * 图片选择模式，int类型
     */
    public static final String EXTRA_SELECT_COUNT_MODE = "select_count_mode";
    /**
     * 是否显示相机，boolean类型
     */
    public static final String EXTRA_SHOW_CAMERA = "show_camera";
    /**
     * 选择结果，返回为 ArrayList&lt;String&gt; 图片路径集合
     */
    public static final String EXTRA_SELECT_RESULT = "select_result";
    /**
     * 默认选择集
     */
    public static final String EXTRA_DEFAULT_LIST = "default_list";
    /**
     * Boolean extra passed through unchanged to the grid fragment.
     */
    public static final String EXTRA_USE_SYS_CAMERA = "is_use_sys_camera";
    /**
     * 单选
     */
    public static final int MODE_SINGLE = 0;

    /**
     * 多选
     */
    public static final int MODE_MULTI = 1;

    private Button confirmButton;
    private String petId;
    /**
     * In multi mode this may be replaced by the caller's default list, which is then handed to the
     * fragment as "default_result".
     */
    private ArrayList<String> selectedPaths = new ArrayList<>();
    private int maxSelectCount;
    boolean useSysCamera;
    PublishSuccessReceiver publishReceiver;
    boolean needSetResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_image_selector);
        Intent intent = getIntent();
        needSetResult = intent.getBooleanExtra("is_need_set_result", false);
        useSysCamera = intent.getBooleanExtra(EXTRA_USE_SYS_CAMERA, false);
        // Defaults when extras are absent: up to 9 images, multi mode, no camera, no system
        // camera.
        maxSelectCount = intent.getIntExtra(EXTRA_MAX_SELECT_COUNT, 9);
        petId = intent.getStringExtra("pet_id");
        int mode = intent.getIntExtra(EXTRA_SELECT_COUNT_MODE, MODE_MULTI);
        // A default selection is honoured only in multi mode.
        if (mode == MODE_MULTI && intent.hasExtra(EXTRA_DEFAULT_LIST)) {
            selectedPaths = intent.getStringArrayListExtra(EXTRA_DEFAULT_LIST);
        }
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_MAX_SELECT_COUNT, maxSelectCount);
        bundle.putInt(EXTRA_SELECT_COUNT_MODE, mode);
        bundle.putBoolean(EXTRA_SHOW_CAMERA, intent.getBooleanExtra(EXTRA_SHOW_CAMERA, false));
        bundle.putBoolean("is_need_set_result", needSetResult);
        bundle.putBoolean(EXTRA_USE_SYS_CAMERA, useSysCamera);
        bundle.putStringArrayList("default_result", selectedPaths);
        // pet_id is forwarded only when non-empty, and the same rule applies when opening the edit
        // screens.
        if (!TextUtils.isEmpty(petId)) {
            bundle.putString("pet_id", petId);
        }
        getSupportFragmentManager().beginTransaction()
                .add(R.id.image_grid, Fragment.instantiate(this, ImageGridFragment.class.getName(), bundle))
                .commit();
        // Balanced by the unregister in onDestroy.
        registerPublishReceiver();
    }

    private void registerPublishReceiver() {
        publishReceiver = new PublishSuccessReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.pet.publishsuccess.broadcast");
        registerReceiver(publishReceiver, filter);
    }

    @Override
    public void onSingleImageSelected(String path) {
        // When returning a result, from=1 marks a gallery pick, which MainActivity sends to
        // CropActivity.
        if (needSetResult) {
            Intent data = new Intent();
            selectedPaths.add(path);
            data.putStringArrayListExtra(EXTRA_SELECT_RESULT, selectedPaths);
            data.putExtra("from", 1);
            setResult(RESULT_OK, data);
            finish();
        } else {
            // Any "gif" after index 0 sends the path uncropped to EditPhotoActivity; for example
            // "/sdcard/a.gif" gives index 10, while "/sdcard/a.jpg" gives -1 and goes to
            // CropActivity.
            int index = path.lastIndexOf("gif");
            DebugLog.log("index is " + index);
            if (index > 0) {
                Intent intent = new Intent(MultiImageSelectorActivity.this, EditPhotoActivity.class);
                intent.putExtra("path", path);
                if (!TextUtils.isEmpty(petId)) {
                    intent.putExtra("pet_id", petId);
                }
                startActivity(intent);
            } else {
                Intent intent = new Intent(MultiImageSelectorActivity.this, CropActivity.class);
                if (!TextUtils.isEmpty(petId)) {
                    intent.putExtra("pet_id", petId);
                }
                intent.putExtra("path", path);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onImageSelected(String path) {
        // The contains check keeps paths unique in the list.
        if (!selectedPaths.contains(path)) {
            selectedPaths.add(path);
        }
        if (selectedPaths.size() > 0) {
        }
    }

    @Override
    public void onImageUnselected(String path) {
        if (selectedPaths.contains(path)) {
            selectedPaths.remove(path);
        }
        if (selectedPaths.size() == 0) {
        }
    }

    @Override
    public void onCameraShot(File f) {
        // A null file is ignored and the activity stays open; otherwise from=0 marks a camera
        // shot, which MainActivity sends to EditPhotoActivity.
        if (f != null) {
            Intent data = new Intent();
            selectedPaths.add(f.getAbsolutePath());
            data.putExtra("from", 0);
            data.putStringArrayListExtra(EXTRA_SELECT_RESULT, selectedPaths);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(publishReceiver);
    }

    /**
     * Closes the selector when any publish completes, so it does not stay behind the published
     * screen.
     */
    private class PublishSuccessReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.pet.publishsuccess.broadcast")) {
                DebugLog.log("MultiImageSelector broadcast_publish_success");
                finish();
            }
        }
    }
}

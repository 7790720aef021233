/*
 * A dialog for renaming an album and optionally giving it a new cover picture. When its view is
 * built, it reads the pet id, album name and picture from its arguments. It shows the existing
 * picture, sizes its views and wires their clicks. Tapping the add area opens the image picker,
 * and onActivityResult stores the first chosen path in coverPath and previews it. Saving sends
 * only the name when coverPath is null and uploads the cover file otherwise. After a successful
 * save it posts a KeyValueEvent with the new name and cover, then closes.
 */
package com.selrotia.pet.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrotia.pet.AppController;
import com.selrotia.pet.R;
import com.selrotia.pet.activity.MultiImageSelectorActivity;
import com.selrotia.pet.customview.ToastUtil;
import com.selrotia.pet.event.KeyValueEvent;
import com.selrotia.pet.util.AppUtil;
import com.selrotia.pet.util.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class AlbumEditDialog extends DialogFragment implements View.OnClickListener {

    private static final String ARG_PET_ID = "pet_id";
    private static final String ARG_ALBUM_NAME = "album_name";
    private static final int MODE_MULTI_SELECT = 1;
    private static final int REQUEST_PICK_IMAGE_ALT = 2;
    /**
     * Both constants are 2. This value is passed to startActivityForResult and compared in
     * onActivityResult, so the two sides must keep using the same constant.
     */
    private static final int REQUEST_PICK_IMAGE = REQUEST_PICK_IMAGE_ALT;

    private static final int PREVIEW_COLUMNS = 3;
    private int coverSize;

    private View rootView;
    private FrameLayout backgroundLayout;
    private LinearLayout contentLayout;
    private RelativeLayout saveButton;
    private FrameLayout addPictureLayout;
    private ImageView coverImage;
    private EditText nameInput;

    // set to 1 after a cover is picked, 2 after the cover upload is sent
    int uploadMode;
    private String petId;
    private String albumName;
    /**
     * Null until the picker returns a picture. saveAlbum chooses between the plain post and the
     * file upload by testing this field.
     */
    String coverPath;
    private String albumPicture;

    private TextView titleView;
    private RelativeLayout picLayout;
    private TextView subtitleView;
    private ImageView albumIcon;

    /**
     * The values are kept in the argument bundle so they survive fragment re-creation. The literal
     * "album_picture" key must match the one read in onCreateView.
     */
    public static AlbumEditDialog newInstance(String petId, String albumName , String albumPicture) {
        AlbumEditDialog fragment = new AlbumEditDialog();
        Bundle args = new Bundle();
        args.putString(ARG_PET_ID, petId);
        args.putString(ARG_ALBUM_NAME, albumName);
        args.putString("album_picture", albumPicture);
        fragment.setArguments(args);
        return fragment;
    }

    public AlbumEditDialog() {
    }

    @Override
    public
    @android.support.annotation.Nullable
    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are read before initViews because initViews loads albumPicture and applyLayout
        // fills in albumName. bindListeners must run last, since it uses the views found by
        // initViews.
        rootView = inflater.inflate(R.layout.fragment_add_pet_album, container);
        petId = getArguments().getString(ARG_PET_ID);
        albumName = getArguments().getString(ARG_ALBUM_NAME);
        albumPicture = getArguments().getString("album_picture");
        initViews();
        applyLayout();
        bindListeners();
        return rootView;
    }

    private void initViews() {
        backgroundLayout = (FrameLayout) rootView.findViewById(R.id.id_fm_main_bg);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.id_ll_main);
        saveButton = (RelativeLayout) rootView.findViewById(R.id.id_rl_save);
        addPictureLayout = (FrameLayout) rootView.findViewById(R.id.id_album_add);
        nameInput = (EditText) rootView.findViewById(R.id.id_edit_input);
        coverImage = (ImageView) rootView.findViewById(R.id.header_logo);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        picLayout = (RelativeLayout) rootView.findViewById(R.id.rl_pic);
        subtitleView = (TextView) rootView.findViewById(R.id.iv_title);
        albumIcon = (ImageView) rootView.findViewById(R.id.iv_album_icon);
        if (!TextUtils.isEmpty(albumPicture)) {
        	if (albumPicture.startsWith("http")) {
        		com.bumptech.glide.Glide.with(getActivity()).load(albumPicture).into(coverImage);
        	} else {
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage("file:///" + albumPicture, coverImage);
            }
        }
    }

    private void applyLayout() {
        // Every size in this method comes from AppUtil.getConfigValue. The content box is centred
        // in its parent and its height wraps its children.
        RelativeLayout.LayoutParams mainParams = new RelativeLayout.LayoutParams(AppUtil.getConfigValue(621), ViewGroup.LayoutParams.WRAP_CONTENT);
        mainParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        contentLayout.setLayoutParams(mainParams);

        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleParams.topMargin = AppUtil.getConfigValue(60);
        titleParams.bottomMargin = AppUtil.getConfigValue(26);
        // 1 is the value of Gravity.CENTER_HORIZONTAL, so the title is centred across the box.
        titleParams.gravity = 1;
        titleView.setLayoutParams(titleParams);

        LinearLayout.LayoutParams picParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtil.getConfigValue(291));
        picLayout.setLayoutParams(picParams);

        RelativeLayout.LayoutParams addPictureParams = new RelativeLayout.LayoutParams(AppUtil.getConfigValue(210), AppUtil.getConfigValue(210));
        addPictureParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addPictureLayout.setLayoutParams(addPictureParams);

        FrameLayout.LayoutParams subtitleParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtil.getConfigValue(40));
        subtitleParams.gravity = Gravity.BOTTOM;
        subtitleView.setLayoutParams(subtitleParams);

        LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtil.getConfigValue(84));
        nameParams.leftMargin = AppUtil.getConfigValue(30);
        nameParams.rightMargin = AppUtil.getConfigValue(30);
        nameParams.bottomMargin = AppUtil.getConfigValue(40);
        nameInput.setLayoutParams(nameParams);

        // Prefills the current name and puts the cursor after its last character. For "Cats" the
        // selection is 4.
        if (!TextUtils.isEmpty(albumName)) {
            nameInput.setText(albumName);
            nameInput.setSelection(albumName.length());
        }

        LinearLayout.LayoutParams saveParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtil.getConfigValue(100));
        saveButton.setLayoutParams(saveParams);

        FrameLayout.LayoutParams ivAlbumParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ivAlbumParams.gravity = Gravity.CENTER;
        // The argument passed here is the sum, 335.
        ivAlbumParams.bottomMargin = AppUtil.getConfigValue(135 + 200);
        albumIcon.setLayoutParams(ivAlbumParams);
    }

    /**
     * A tap on the background dismisses the dialog. contentLayout also gets the listener, so taps
     * inside the box are consumed and reach the default branch instead of the background.
     */
    private void bindListeners() {
        backgroundLayout.setOnClickListener(this);
        contentLayout.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        addPictureLayout.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The window exists by onResume, so it is sized here. The height is the full screen height
        // from the app settings, which lets the background layer catch taps outside the box.
        getDialog().getWindow().setLayout(AppUtil.getConfigValue(750), (int) AppController.getInstance().getAppSettings().getScreenHeight());
    }

    /**
     * 保存相册
     */
    public void saveAlbum() {
        // No cover was picked, so only the name is posted.
        if (coverPath == null) {
            HashMap<String, String> params = AppUtil.getUserParams(rootView.getContext());
            // The album_id field is filled from petId, the value stored under the pet_id argument.
            params.put("album_id", petId);
            params.put("name", nameInput.getText().toString());
            AppUtil.postWithParamsCallback(rootView.getContext(), "http://api.service.example/v2/albumedit", params, new AppUtil.SimpleCallback() {
                @Override
                public void onNetworkError() {
                }

                @Override
                public void onFinish() {
                }

                @Override
                public void onSuccess() {
                    // The empty second value tells receivers that the cover did not change. On
                    // failure a toast is shown and the dialog stays open, so the user can retry.
                    de.greenrobot.event.EventBus.getDefault().post(new KeyValueEvent(nameInput.getText().toString(), ""));
                    AlbumEditDialog.this.dismiss();
                }

                @Override
                public void onFailure(int code, String message) {
                    ToastUtil.show(getActivity(), message);
                }

            });
        } else {
            // With a cover, fileList maps the "cover" form field to the local file path, and the
            // request goes through requestWithRetry.
            HashMap<String, String> params = AppUtil.getUserParams(rootView.getContext());
            HashMap<String, String> fileList = new HashMap<>();
            params.put("album_id", petId);
            params.put("name", nameInput.getText().toString());
            fileList.put("cover", coverPath);
            AppUtil.requestWithRetry(rootView.getContext(), "http://api.service.example/v2/albumedit", fileList, params, new AppUtil.DataListener() {
                @Override
                public void onNetworkError() {
                }

                @Override
                public void onFinish() {
                }

                @Override
                public void onData(JSONObject responseObject) {
                    // The event carries the local path of the new cover so receivers can show it
                    // without reloading.
                    de.greenrobot.event.EventBus.getDefault().post(new KeyValueEvent(nameInput.getText().toString(), coverPath));
                    AlbumEditDialog.this.dismiss();
                }

                @Override
                public void onFailure(int code, String message) {
                    ToastUtil.show(getActivity(), message);
                    // Unlike the name-only branch, a failed upload also closes the dialog.
                    AlbumEditDialog.this.dismiss();
                }

            });

            // This is set as soon as the request is issued, not when it completes.
            uploadMode = 2;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.id_fm_main_bg:
                dismiss();
                break;

            case R.id.id_album_add:
                // The picker opens only when checkLoginOrPrompt returns true.
                if (AppUtil.checkLoginOrPrompt(getActivity())) {
                    if (AppUtil.checkLoginOrPrompt(getActivity())) {
                        Intent intent = new Intent(getActivity(), MultiImageSelectorActivity.class);

                        // 显示相机
                        intent.putExtra("show_camera", true);

                        // 选择模式
                        intent.putExtra("select_count_mode", 0);
                        // The picker reads these extras and returns its choice under
                        // "select_result", which onActivityResult reads.
                        intent.putExtra("is_need_set_result", true);
                        // 使用系统相机
                        intent.putExtra("is_use_sys_camera", true);

                        startActivityForResult(intent, REQUEST_PICK_IMAGE);
                    }
                }
                break;

            case R.id.id_rl_save:
                saveAlbum();
                break;

            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // Only a successful result for the picker request is handled. A cancelled pick leaves
        // coverPath and the preview unchanged.
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == Activity.RESULT_OK) {
            // 获取返回的图片列表
            ArrayList<String> paths = result.getStringArrayListExtra("select_result");
            StringBuilder sb = new StringBuilder();
            for (String p : paths) {
                sb.append(p);
                sb.append("\n");
            }

            // Only the first returned path becomes the cover. uploadMode is set to 1 before the
            // preview loads, so a later save uploads this file even if the preview fails.
            coverPath = paths.get(0);
            uploadMode = 1;
            DebugLog.log("choose pic path is xyz" + coverPath);
            // The image is decoded off the main thread and put into coverImage only on success. A
            // failed or cancelled load keeps the previous picture.
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage("file:///" + coverPath, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bm) {
                    coverImage.setImageBitmap(bm);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
        }
    }
}

/*
 * Runs a full-screen capture screen that shows one of two CustomCameraFragment instances in the
 * container, swapping them on the toggle button while cameraMode and flashMode keep the facing and
 * flash state. Paths handed to onTextSet go through thumbnailHandler and become thumbnails, newest
 * first, and tapping one selects it and shows a square preview. The next-step button sends the
 * selected path, or else the latest one, either back to the caller or on to CropActivity. Holding
 * the voice button replays the chosen sound about once a second, and a publish broadcast closes
 * the screen.
 */
package com.selrotia.pet.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import capture.PictureRequest;

import com.selrotia.pet.AppController;
import com.selrotia.pet.R;
import com.selrotia.pet.callback.IndexListener;
import com.selrotia.pet.callback.TextListener;
import com.selrotia.pet.customview.CameraPreview;
import com.selrotia.pet.customview.VoiceChooseView;
import com.selrotia.pet.fragment.CustomCameraFragment;
import com.selrotia.pet.util.AppUtil;
import com.selrotia.pet.util.BitmapUtil;
import com.selrotia.pet.util.DebugLog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 类描述：自定义相机实现，拍照、切换摄像头
 */
public class CameraActivity extends BaseActivity implements IndexListener,
		TextListener {

	private static String TAG = "CameraActivity";
	private Camera camera;
	private CameraPreview cameraPreview;
	/**
	 * Holds FACING_BACK or FACING_FRONT; it picks the current fragment and decides whether a flash
	 * mode goes into the picture request.
	 */
	private int cameraMode;
	/**
	 * Only ever FLASH_MODE_OFF or FLASH_MODE_ON; it outlives fragment switches so the flash icon
	 * can be restored on the way back.
	 */
	private String flashMode;
	public static final int MODE_PHOTO = 1;
	public static final int MODE_VIDEO = 2;
	private static final int FACING_BACK = 0;
	private static final int FACING_FRONT = 1;
	private static final int MAX_STREAMS = 10;
	private SoundPool soundPool;
	private int voiceSoundId;
	/**
	 * Stream id from the latest play call, kept so stopVoicePlay can stop that exact stream.
	 */
	private int playStreamId;
	private int lastMode = 0;

	/**
	 * Path of the tapped thumbnail, or empty or null when none is selected; on next step it wins
	 * over lastPath.
	 */
	private String selectedPath;
	/**
	 * Path of the newest saved photo, used on next step when no thumbnail is selected.
	 */
	private String lastPath;
	private String petId;

	/**
	 * When true, next step returns the path through setResult instead of opening CropActivity.
	 */
	boolean returnResult;

	private ImageView backButton;
	private ImageView togglePreviewButton;
	private ImageView toggleFlashButton;
	private ImageView voiceButton;
	private ImageView takePhotoButton;
	private ImageView photoPreview;
	private TextView nextStepButton;
	HorizontalScrollView photoScroll;
	VoiceChooseView voiceChooseView;
	LinearLayout photoContainer;
	private CustomCameraFragment cameraFragment = null;
	private CustomCameraFragment videoFragment = null;
	private CustomCameraFragment currentFragment = null;
	/**
	 * False while the voice button is held; voiceHandler replays only while it is false.
	 */
	private boolean voiceIdle = true;
	private View coverTop;
	private View coverBottom;
	private ImageView thumbnailView;

	/**
	 * Indexed by the voice page position in onPageSelected, so its order and length must match
	 * VoiceChooseView.voiceRawIds.
	 */
	private int[] voiceIcons = new int[] { R.drawable.camera_voice_duck,
			R.drawable.camera_voice_bell, R.drawable.camera_voice_cat,
			R.drawable.camera_voice_dog };

	PublishSuccessReceiver publishReceiver;

	/**
	 * Receives the what=1 message that startVoicePlay posts one second ahead. Replaying from here
	 * posts it again, so the sound repeats about every 1000 ms until stopVoicePlay sets voiceIdle
	 * and removes the message.
	 */
	Handler voiceHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (!voiceIdle) {
				startVoicePlay();
			}
			Log.d("test", "myHandler is running");
		}
	};

	/**
	 * Reads the two caller extras, shows the back-facing fragment, prepares the sound pool with a
	 * default sound and registers the publish receiver.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Starts in FACING_BACK with flash off; the toggle and flash branches of onClick switch
		// between just these two states.
		cameraMode = FACING_BACK;
		flashMode = Camera.Parameters.FLASH_MODE_OFF;
		returnResult = getIntent().getBooleanExtra("is_need_set_result",
				false);
		petId = getIntent().getStringExtra("pet_id");
		setContentView(R.layout.activity_camera);
		hideLoadingFrame();

		// Created once and reused, so switching back from the other fragment does not build a new
		// one.
		if (cameraFragment == null) {
			cameraFragment = CustomCameraFragment.newInstance(false);
		}

		currentFragment = cameraFragment;
		// The activity is set as the save callback before the fragment is put into the container.
		currentFragment.setSaveCallback(this);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.container, currentFragment).commit();
		// Allows up to 10 simultaneous streams on the music stream; the duck sound stays the
		// default until a page is picked in the voice picker.
		soundPool = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);
		voiceSoundId = soundPool.load(this, R.raw.voice_duck, 1);
		// Paired with the unregisterReceiver call in onDestroy.
		registerPublishReceiver();
	}

	@Override
	protected void initViews() {
		super.initViews();
		findViewById(R.id.title_divider).setVisibility(View.GONE);
		backButton = (ImageView) findViewById(R.id.iv_cameratopback);
		togglePreviewButton = (ImageView) findViewById(R.id.iv_toggle_preview);
		toggleFlashButton = (ImageView) findViewById(R.id.iv_toggle_flash);
		voiceButton = (ImageView) findViewById(R.id.iv_voice);
		takePhotoButton = (ImageView) findViewById(R.id.iv_take_photo);
		nextStepButton = (TextView) findViewById(R.id.tv_next_step);
		photoScroll = (HorizontalScrollView) findViewById(R.id.hsv_photo_view);
		photoContainer = (LinearLayout) findViewById(R.id.ll_photo);
		coverTop = findViewById(R.id.camera_cover_top);
		coverBottom = findViewById(R.id.camera_cover_bottom);
		photoPreview = (ImageView) findViewById(R.id.iv_show);
		// The photo preview is a square as wide as the screen, 120dp from the top, hidden until a
		// thumbnail is selected.
		FrameLayout.LayoutParams previewParams = new FrameLayout.LayoutParams(
				(int) AppController.getInstance().getAppSettings().getScreenWidth(),
				(int) AppController.getInstance().getAppSettings().getScreenWidth());
		previewParams
				.setMargins(0, AppUtil.dipToPx(getResources(), 120), 0, 0);
		photoPreview.setLayoutParams(previewParams);
		photoPreview.setVisibility(View.INVISIBLE);
		// Splits the height left after 160dp of bars and a screen-wide square between two covers.
		// With a 1920px tall, 1080px wide screen and 160dp = 480px: (1920 − 480 − 1080) / 2 =
		// 180px each. With the 60dp top and 100dp bottom margins below, the gap between the covers
		// is exactly one screen width tall.
		int coverHeight = (int) (AppController.getInstance()
				.getAppSettings().getScreenHeight()
				- AppUtil.dipToPx(getResources(), 160) - AppController
				.getInstance().getAppSettings().getScreenWidth()) / 2;
		RelativeLayout.LayoutParams coverTopParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, coverHeight);
		coverTopParams.setMargins(0, AppUtil.dipToPx(getResources(), 60), 0, 0);
		coverTopParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		coverTop.setLayoutParams(coverTopParams);
		RelativeLayout.LayoutParams coverBottomParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, coverHeight);
		coverBottomParams.setMargins(0, 0, 0,
				AppUtil.dipToPx(getResources(), 100));
		coverBottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		coverBottom.setLayoutParams(coverBottomParams);

		thumbnailView = (ImageView) findViewById(R.id.iv_photo);
		voiceChooseView = (VoiceChooseView) findViewById(R.id.voice_choose_view);
		voiceChooseView.setVoiceListener(this);
		FrameLayout.LayoutParams voiceParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, (int) AppController
						.getInstance().getAppSettings().getScreenWidth()
						+ (int) getResources().getDimension(
								R.dimen.title_height));
		voiceParams.gravity = Gravity.TOP;
		// Puts the voice picker's top at the lower edge of the top cover: its 60dp margin plus
		// coverHeight.
		voiceParams.topMargin = coverHeight
				+ AppUtil.dipToPx(getResources(), 60);
		voiceChooseView.setLayoutParams(voiceParams);

		backButton.setOnClickListener(this);
		togglePreviewButton.setOnClickListener(this);
		toggleFlashButton.setOnClickListener(this);
		takePhotoButton.setOnClickListener(this);
		nextStepButton.setOnClickListener(this);
		// Next step stays disabled until thumbnailHandler adds the first photo.
		nextStepButton.setClickable(false);
		// A touch listener rather than a click listener, so pressing starts the sound and
		// releasing or cancelling stops it. Returning true keeps the later events of the gesture
		// coming here.
		voiceButton.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Only a DOWN while idle starts playback; clearing voiceIdle afterwards lets
					// voiceHandler keep repeating it.
					if (voiceIdle) {
						startVoicePlay();
						voiceIdle = false;
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					stopVoicePlay();
					break;
				case MotionEvent.ACTION_UP:
					stopVoicePlay();
					break;
				case MotionEvent.ACTION_MOVE:
					break;
				}
				return true;
			}

		});
	}

	/**
	 * Logs an analytics event, plays the current sound once at full volume with no loop, then
	 * re-arms a single repeat message. Removing message 1 first keeps at most one repeat pending.
	 */
	private void startVoicePlay() {
		MobclickAgent.onEvent(this, "pz_xj_syan");
		// Skips playback while the held sound id is 0.
		if (voiceSoundId != 0) {
			playStreamId = soundPool.play(voiceSoundId, 1, 1, 0, 0, 1);
			Message msg = new Message();
			msg.what = 1;
			voiceHandler.removeMessages(1);
			voiceHandler.sendMessageDelayed(msg, 1000);
		}
	}

	/**
	 * Clears the held state and any pending repeat, then stops the stream of the latest play.
	 */
	private void stopVoicePlay() {
		voiceIdle = true;
		voiceHandler.removeMessages(1);
		soundPool.stop(playStreamId);
	}

	/**
	 * Each case logs its own analytics event where one is sent, then acts on the tapped view.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_cameratopback:
			MobclickAgent.onEvent(this, "pz_xj_gb");
			finish();
			break;
		// Switches between the back fragment and the front one, first hiding any open preview.
		case R.id.iv_toggle_preview:
			MobclickAgent.onEvent(this, "pz_xj_fz");
			if (photoPreview.isShown()) {
				photoPreview.setVisibility(View.INVISIBLE);
			}

			if (cameraMode == FACING_FRONT) {
				if (cameraFragment == null) {
					cameraFragment = CustomCameraFragment.newInstance(false);
				}

				cameraMode = FACING_BACK;
				currentFragment = cameraFragment;

				// Restores the flash icon from the remembered flashMode, since the front branch
				// replaced it with the disabled icon.
				if (flashMode.equals(Camera.Parameters.FLASH_MODE_ON)) {
					toggleFlashButton.setImageResource(R.drawable.camera_flash_on);
				} else
					toggleFlashButton
							.setImageResource(R.drawable.camera_flash_off);

				toggleFlashButton.setClickable(true);
			} else {

				// Created lazily with true on the first switch, then reused.
				if (videoFragment == null) {
					videoFragment = CustomCameraFragment.newInstance(true);
				}

				cameraMode = FACING_FRONT;
				currentFragment = videoFragment;
				toggleFlashButton
						.setImageResource(R.drawable.camera_flash_disable);
				// The flash can't be toggled in FACING_FRONT, and takePicture passes no flash mode
				// there either.
				toggleFlashButton.setClickable(false);
			}

			// Both branches meet here, so the new current fragment gets the callback and replaces
			// the old one in the container.
			currentFragment.setSaveCallback(this);
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.container, currentFragment).commit();
			break;

		// Flips between on and off; turning it on also asks the current fragment to autofocus.
		case R.id.iv_toggle_flash:
			MobclickAgent.onEvent(this, "pz_xj_sg");
			// 如果是开灯
			if (flashMode.equals(Camera.Parameters.FLASH_MODE_ON)) {
				currentFragment.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				flashMode = Camera.Parameters.FLASH_MODE_OFF;
				toggleFlashButton.setImageResource(R.drawable.camera_flash_off);
			} else {
				currentFragment.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
				flashMode = Camera.Parameters.FLASH_MODE_ON;
				toggleFlashButton.setImageResource(R.drawable.camera_flash_on);
				currentFragment.autoFocus();
			}

			break;

		case R.id.iv_take_photo:
			// Ignored while the fragment reports busy. With a preview open, the first tap only
			// closes it and a second tap takes the picture.
			if (!currentFragment.isBusy()) {
				if (photoPreview.isShown()) {
					photoPreview.setVisibility(View.INVISIBLE);
				} else {
					takePicture();
				}
			}

			break;

		case R.id.tv_next_step:
			MobclickAgent.onEvent(this, "pz_xj_xyb");
			// Callers that asked for a result get the selected photo back, or the latest one.
			if (returnResult) {
				Intent intent = new Intent();
				intent.putExtra("path", TextUtils.isEmpty(selectedPath) ? lastPath : selectedPath);
				setResult(RESULT_OK, intent);
				finish();
			} else {
				// Without returnResult the path goes to CropActivity, together with pet_id when
				// one was passed in; this activity is not finished here.
				Intent intent = new Intent(CameraActivity.this,
						CropActivity.class);
				if (!TextUtils.isEmpty(petId)) {
					intent.putExtra("pet_id", petId);
				}
				if (TextUtils.isEmpty(selectedPath)) {
					intent.putExtra("path", lastPath);
				} else {
					intent.putExtra("path", selectedPath);
				}
				startActivity(intent);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Disables the shutter until onTextSet enables it again or the call throws. It builds a
	 * PictureRequest from the fragment's camera host, with the remembered flash mode on
	 * FACING_BACK and null on FACING_FRONT.
	 */
	void takePicture() {
		takePhotoButton.setClickable(false);
		DebugLog.log("takeSimplePicture");
		PictureRequest sizeOption;
		sizeOption = new PictureRequest(currentFragment.getCameraHost());
		if (cameraMode == FACING_BACK) {
			sizeOption.setFlashMode(flashMode);
		} else {
			sizeOption.setFlashMode(null);
		}

		// On failure the shutter is enabled again so the user can retry.
		try {
			currentFragment.takePicture(sizeOption);
		} catch (Exception e) {
			Log.e(TAG, "takePicture failed", e);
			takePhotoButton.setClickable(true);
			return;
		}
	}

	private boolean hasCameraFeature(Context context) {
		return context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Releases the pool and drops the reference, so it is released only once.
		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
		}
		// Matches the registration made in onCreate.
		unregisterReceiver(publishReceiver);
	}

	private static Uri getOutputUri(int type) {
		return Uri.fromFile(getOutputFile(type));
	}

	/**
	 * Only builds a File object; nothing is written here. It returns null when the folder can't be
	 * created or the type is neither 1 nor 2.
	 */
	private static File getOutputFile(int type) {

		File photoDirectory = new File(
				Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"\u5ba0\u7269\u79c0");

		if (!photoDirectory.exists()) {
			if (!photoDirectory.mkdirs()) {
				Log.d("MyCameraApp", "failed to create directory");
				return null;
			}
		}

		// Create a media file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		File mediaFile;
		// Type 1 gives IMG_<yyyyMMdd_HHmmss>.jpg and type 2 gives VID_<same>.mp4; names are to the
		// second.
		if (type == 1) {
			mediaFile = new File(photoDirectory.getPath() + File.separator
					+ "IMG_" + timeStamp + ".jpg");
		} else if (type == 2) {
			mediaFile = new File(photoDirectory.getPath() + File.separator
					+ "VID_" + timeStamp + ".mp4");
		} else {
			return null;
		}

		return mediaFile;
	}

	/**
	 * Returns early when getOutputFile gives null; otherwise it builds a bitmap from the raw bytes
	 * and saves it as test1.jpg in BitmapUtil's image directory.
	 */
	private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			File pictureFile = getOutputFile(MODE_PHOTO);
			if (pictureFile == null) {
				Log.d(TAG, "Error creating media file, check storage permissions: ");
				return;
			}

			// Widens each byte to an unsigned int, so byte −1 becomes 255, and uses those values
			// as pixels of a screen-width square RGB_565 bitmap.
			int[] pixels = new int[data.length];
			for (int i = 0; i < pixels.length; i++) {
				int value = data[i];
				value = value & 0xFF;
				pixels[i] = value;
			}
			int ss = (int) AppController.getInstance().getAppSettings().getScreenWidth();
			Bitmap bitmap = Bitmap.createBitmap(ss, ss, Bitmap.Config.RGB_565);
			bitmap.setPixels(pixels, 0, ss, 0, 0, ss, ss);

			BitmapUtil.saveBitmap(bitmap,
					new File(BitmapUtil.getImageDirectory() + "test1.jpg"));
		}

	};

	/**
	 * The default Handler constructor binds to the creating thread's looper, so views are touched
	 * on that thread.
	 */
	Handler thumbnailHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			String path = msg.getData().getString("path");
			// Each new photo becomes lastPath, whatever is selected.
			lastPath = path;
			Bitmap bitmap = BitmapUtil
					.decodeSampledBitmap(path, AppUtil.getConfigValue(100),
							AppUtil.getConfigValue(100));
			ImageView imageView = new ImageView(CameraActivity.this);
			imageView.setTag(path);
			imageView.setImageBitmap(bitmap);
			imageView.setPadding(AppUtil.dipToPx(getResources(), 1),
					AppUtil.dipToPx(getResources(), 1),
					AppUtil.dipToPx(getResources(), 1),
					AppUtil.dipToPx(getResources(), 1));
			imageView.setBackgroundResource(R.drawable.camera_pic_bg_unselect);
			imageView.setOnClickListener(thumbnailClickListener);
			LayoutParams layoutParams = new LayoutParams(
					AppUtil.dipToPx(getResources(), 48),
					AppUtil.dipToPx(getResources(), 48));
			layoutParams.leftMargin = AppUtil.getConfigValue(14);
			imageView.setLayoutParams(layoutParams);
			// Index 0 puts the newest thumbnail first; its tag holds the path that
			// thumbnailClickListener reads.
			photoContainer.addView(imageView, 0);
			// Only the first photo flips next step to the active background; after that it is
			// already clickable.
			if (!nextStepButton.isClickable()) {
				nextStepButton.setBackgroundResource(R.drawable.round_more_btn_red);
				nextStepButton.setClickable(true);
			}
		}
	};

	/**
	 * Selection toggle for thumbnails, keyed on each view's path tag.
	 */
	OnClickListener thumbnailClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			MobclickAgent.onEvent(CameraActivity.this, "pz_xj_xztp");
			// Tapping the selected thumbnail deselects it; selectedPath becomes "", so next step
			// falls back to lastPath.
			if (v.getTag().equals(selectedPath)) {
				v.setBackgroundResource(R.drawable.camera_pic_bg_unselect);
				selectedPath = "";
				photoPreview.setVisibility(View.INVISIBLE);
			} else {
				// Clears every border first so only one thumbnail looks selected, then decodes the
				// chosen file at screen width for the preview.
				for (int i = 0; i < photoContainer.getChildCount(); i++) {
					photoContainer.getChildAt(i).setBackgroundResource(
							R.drawable.camera_pic_bg_unselect);
				}
				v.setBackgroundResource(R.drawable.camera_pic_bg_selected);
				BitmapDrawable currentBitmapDrawable = (BitmapDrawable) photoPreview
						.getDrawable();
				selectedPath = (String) v.getTag();
				Bitmap bitmap = BitmapUtil.decodeSampledBitmap(selectedPath, (int) AppController.getInstance().getAppSettings().getScreenWidth(),(int) AppController.getInstance().getAppSettings().getScreenWidth());
				photoPreview.setImageBitmap(bitmap);
				photoPreview.setVisibility(View.VISIBLE);
				nextStepButton.setBackgroundResource(R.drawable.round_more_btn_red);
				nextStepButton.setClickable(true);
			}
		}
	};

	/**
	 * Enables the shutter again and forwards the given path, under "path" in a Bundle, to
	 * thumbnailHandler.
	 */
	@Override
	public void onTextSet(String content) {
		takePhotoButton.setClickable(true);
		android.os.Message msg = new android.os.Message();
		Bundle data = new Bundle();
		data.putString("path", content);
		msg.setData(data);
		thumbnailHandler.sendMessage(msg);
	}

	/**
	 * Asks the current fragment to autofocus.
	 */
	@Override
	public void onReset() {
		DebugLog.log("onSingleTapUp");
		currentFragment.autoFocus();
	}

	/**
	 * Gets the voice page chosen in the picker.
	 */
	@Override
	public void onPageSelected(int pos) {
		switch (pos) {
		case 0:
			MobclickAgent.onEvent(this, "pz_xj_yazi");
			break;
		case 1:
			MobclickAgent.onEvent(this, "pz_xj_lds");
			break;
		case 2:
			MobclickAgent.onEvent(this, "pz_xj_mms");
			break;
		case 3:
			MobclickAgent.onEvent(this, "pz_xj_wws");
			break;
		default:
			break;
		}
		// pos must be within 0–3 because voiceIcons has four entries; the newly loaded sound
		// replaces voiceSoundId for later presses.
		voiceButton.setImageResource(voiceIcons[pos]);
		voiceSoundId = soundPool
				.load(this, VoiceChooseView.voiceRawIds[pos], 1);
	}

	/**
	 * Listens only for the publish-success action.
	 */
	private void registerPublishReceiver() {
		publishReceiver = new PublishSuccessReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.pet.publishsuccess.broadcast");
		registerReceiver(publishReceiver, intentFilter);
	}

	/**
	 * Closes the camera screen when the publish broadcast arrives, checking the action again
	 * before finishing.
	 */
	private class PublishSuccessReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"com.pet.publishsuccess.broadcast")) {
				DebugLog.log("cameraActivity broadcast_publish_success");
				finish();
			}
		}

	}

}

/*
 * Full-screen image browser that pages through the URL list passed as "petlist", starting at
 * "position". PhotoPagerAdapter builds a zoomable PhotoView per page, and a long press on a page
 * opens a popup that saves the current image. The save runs saveImageTask on a new thread, which
 * downloads the image, writes it to the save directory and into MediaStore, then posts to
 * resultHandler to show the result toast on the UI thread. currentPosition, saveFileName and
 * resultMessage are shared between the UI thread and that worker thread. The share button opens a
 * ShareDialog for the current image.
 */
package com.selrotia.pet.activity;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrotia.pet.AppController;
import com.umeng.socialize.sso.UMSsoHandler;
import com.selrotia.pet.R;
import com.selrotia.pet.customview.HackyViewPager;
import com.selrotia.pet.customview.ShareDialog;
import com.selrotia.pet.customview.ToastUtil;
import com.selrotia.pet.util.AppUtil;
import com.selrotia.pet.util.BitmapUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONObject;

import uk.co.senab.photoview.PhotoView;

public class ViewPagerActivity extends BaseContainerActivity {
	/**
	 * Bundle key that onSaveInstanceState writes and onCreate reads back, so the pager's lock
	 * survives recreation.
	 */
	private static final String KEY_IS_LOCKED = "isLocked";
	private static final String TAG = "ViewPagerActivity";

	private ViewPager viewPager;
	private MenuItem menuItem;
	/**
	 * Index of the shown page, updated by the page listener and read by the share button and the
	 * save task.
	 */
	private int currentPosition;

	ArrayList<String> imageUrls;
	PhotoPagerAdapter pagerAdapter;
	
	private TextView pageIndicator;
	private TextView shareButton;
	private TextView titleView3;

	PopupWindow popupWindow;

	MediaScannerConnection mediaScanner;
	
	/**
	 * Written by the worker thread just before it posts to resultHandler, which reads it for the
	 * toast.
	 */
	String resultMessage;

	/**
	 * Set each time Save is tapped and read by the worker thread for the file name.
	 */
	private String saveFileName = "";
	
	private ImageView headerImage;

	private String topicTitle;

	private String topicIntro;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_pager);

		((ImageView)findViewById(R.id.bottom_back)).setOnClickListener(this);

		// Unchecked cast; without the extra the list is null and the size() call below throws.
		imageUrls = (ArrayList<String>) getIntent().getSerializableExtra("petlist");
		currentPosition = getIntent().getIntExtra("position", 0);
		topicTitle = getIntent().getStringExtra("topic_title");
		topicIntro = getIntent().getStringExtra("topic_intro");
		
		pageIndicator = ((TextView) findViewById(R.id.album_num));
		shareButton = ((TextView) findViewById(R.id.share));
		titleView3 = (TextView)findViewById(R.id.title);
		titleView3.setText(getIntent().getStringExtra("title"));

		hideLoadingFrame();

		// The indicator is 1-based: position 0 in a list of 5 shows "1/5". It is set here because
		// setCurrentItem runs before the page listener exists.
		pageIndicator.setText((currentPosition + 1) + "/" + imageUrls.size());

		viewPager = (HackyViewPager) findViewById(R.id.view_pager);
		pagerAdapter = new PhotoPagerAdapter(this);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(currentPosition);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                
            }

            @Override
            public void onPageSelected(int position) {
                pageIndicator.setText((position + 1) + "/" + imageUrls.size());
                currentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                
            }
        });

		// Only a recreated activity has a saved lock state; on a fresh start the pager keeps its
		// default.
		if (savedInstanceState != null) {
			boolean isLocked = savedInstanceState.getBoolean(KEY_IS_LOCKED, false);
			((HackyViewPager) viewPager).setLocked(isLocked);
		}

		shareButton.setOnClickListener(this);
	}

	/**
	 * Builds the save/cancel popup in code. Both buttons share one layout params with height 0 and
	 * weight 1, so they split the height that the 2-unit separator leaves. The popup is 218x195
	 * config units; a background drawable is set together with outside-touchable so that a touch
	 * outside closes it.
	 */
	private void showSavePopup(){
		LinearLayout container = new LinearLayout(this);

		container.setOrientation(LinearLayout.VERTICAL);
		container.setBackgroundColor(Color.parseColor("#52BEA6"));

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtil.getConfigValue(0));
		params.weight = 1;

		TextView saveButton = new TextView(this);
		saveButton.setLayoutParams(params);

		saveButton.setText("保存图片");
		saveButton.setGravity(Gravity.CENTER);
		saveButton.setTextColor(Color.RED);

		saveButton.setBackgroundResource(R.drawable.edit_squre_bg);

		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A random integer below 10000000 names the file, for example 0.1234567 gives
				// 1234567.jpg; a repeated name overwrites the earlier file, since FileOutputStream
				// truncates it.
				saveFileName = String.valueOf((int) (Math.random() * 10000000)) + ".jpg";

				// Each tap starts a new thread, so the network and disk work stays off the UI
				// thread.
				new Thread(saveImageTask).start();

				popupWindow.dismiss();
			}
		});

		View separatorView = new View(this);

		separatorView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtil.getConfigValue(2)));
		separatorView.setBackgroundColor(Color.parseColor("#359D82"));

		TextView cancelButton = new TextView(this);
		cancelButton.setLayoutParams(params);

		cancelButton.setText("取消");
		cancelButton.setGravity(Gravity.CENTER);

		cancelButton.setTextColor(Color.RED);

		cancelButton.setBackgroundResource(R.drawable.edit_squre_bg);

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		container.addView(saveButton);
		container.addView(separatorView);
		container.addView(cancelButton);

		popupWindow = new PopupWindow(container, AppUtil.getConfigValue(218), AppUtil.getConfigValue(195));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		popupWindow.showAtLocation(viewPager, Gravity.CENTER, 0, 0);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the result to the social SDK's SSO handler registered for this request code, if
		// there is one.
		UMSsoHandler ssoHandler = AppController.getInstance().getSocialService().getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	
	@Override
	protected void onDataReceived(JSONObject response) {
		super.onDataReceived(response);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch(view.getId()){
		case R.id.bottom_back:
			finish();
			break;
		case R.id.share:

			// The dialog gets "pick_id" (0 if absent), the current image URL, the constant 2 and
			// the topic title and intro.
			ShareDialog shareDialog = new ShareDialog(this, getIntent().getIntExtra("pick_id", 0), imageUrls.get(currentPosition), 2, topicTitle, topicIntro, null);

			shareDialog.show();

			break;
		}
	}
	
	private void onStatusChanged(int cur_status, String info) {
	}

	private void unlockPager() {
		if (isLockablePager()) {
			((HackyViewPager) viewPager).unlock();
		}
	}

	/**
	 * True when the pager supports locking; it guards the casts in unlockPager and
	 * onSaveInstanceState.
	 */
	private boolean isLockablePager() {
		return viewPager != null && viewPager instanceof HackyViewPager;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (isLockablePager()) {
			outState.putBoolean(KEY_IS_LOCKED, ((HackyViewPager) viewPager).isLocked());
		}
		super.onSaveInstanceState(outState);
	}

	/**
	 * Reads the outer imageUrls directly; pages are built on demand and removed again in
	 * destroyItem.
	 */
	class PhotoPagerAdapter extends PagerAdapter {

		private Context context;
		private View currentView;

		public PhotoPagerAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return imageUrls.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			return createPageView(container, position);
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			// The pager calls this with the page now shown, which getCurrentView returns.
			currentView = (View) object;
		}

		public View getCurrentView() {
			return currentView;
		}

		public View createPageView(ViewGroup container, int position) {
			
			PhotoView photoView = new PhotoView(container.getContext());
			
			// Display goes through the shared ImageLoader with the app's default options, while
			// saving downloads imageUrls.get(currentPosition) as it stands, without stripTail.
			ImageLoader.getInstance().displayImage(AppUtil.stripTail(imageUrls.get(position)), photoView, AppController.getInstance().getDefaultOptions());
			
			photoView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {

					// Returning true consumes the long press; the save acts on currentPosition,
					// which is the page on screen.
					showSavePopup();

					return true;
				}
			});

			container.addView(photoView, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);
			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the view itself, so identity is the match.
			return view == object;
		}
	}

	private Runnable saveImageTask = new Runnable() {
		@Override
		public void run() {
			try {
				// A null bitmap (no 200 reply, or data that cannot be decoded) becomes an
				// IOException, so it takes the same failure-message path.
				Bitmap bitmap = downloadBitmap(imageUrls.get(currentPosition));
				if (bitmap == null) throw new IOException("download failed");
				// The image is stored twice: as a file in the save directory here, and as a
				// MediaStore record below.
				saveBitmap(bitmap, saveFileName);

				//插入相册
				ContentValues values = new ContentValues();
				String path = BitmapUtil.getSaveDirectory() + saveFileName;

				values.put(MediaStore.Images.Media.DESCRIPTION, "pet");
				values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

				ContentResolver cr = getContentResolver();
				// insert returns the new record's Uri, and openOutputStream writes the JPEG bytes
				// into it at quality 80.
				Uri record = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				// MediaStore takes no file path from the app since Android 10: the record holds the picture itself
				OutputStream out = cr.openOutputStream(record);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
				out.close();
				
				// 拿到当前文件的Uri
				Uri uri = Uri.parse("file:///" + path);

				//发送更新媒体库事件
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));

				resultMessage = "保存成功";

			} catch (IOException e) {
				resultMessage = "图片失败";

				e.printStackTrace();
			}



			// resultHandler was created on the UI thread with the activity, so the toast is shown
			// there and not on this worker thread.
			resultHandler.sendMessage(resultHandler.obtainMessage());
		}
	};
	
	public void saveBitmap(Bitmap bitmap, String fileName) throws IOException {
		File destDir = new File(BitmapUtil.getSaveDirectory());
		if(!destDir.exists()){
			// mkdir creates only the last directory level, so its parent must already exist.
			destDir.mkdir();
		}
		File file = new File(BitmapUtil.getSaveDirectory() + fileName);
		BufferedOutputStream out = new BufferedOutputStream(
				new FileOutputStream(file));
		// With a null bitmap the file is still created, but nothing is written to it.
		if (null != bitmap) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		}

		out.flush();
		out.close();
	}

	public static Bitmap downloadBitmap(String url) {
		InputStream inputStream = null;
		Bitmap bitmap = null;
		// Any exception, a non-200 reply (null stream) or undecodable data ends in a null result.
		try {
			inputStream = openUrlStream(url);
			bitmap = BitmapFactory.decodeStream(inputStream);
			if (bitmap != null) {
				return bitmap;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static InputStream openUrlStream(String url) throws Exception{
		URL serverAddress = new URL(url);
		HttpURLConnection conn = (HttpURLConnection)serverAddress.openConnection();
		// 5 s connect timeout and no read timeout; any status other than 200 yields a null stream.
		conn.setConnectTimeout(5000);
		conn.setRequestMethod("GET");
		return (conn.getResponseCode() == HttpURLConnection.HTTP_OK) ? conn.getInputStream() : null;
	}
	
	private Handler resultHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			ToastUtil.show(ViewPagerActivity.this, resultMessage);
		}
	};
	
}

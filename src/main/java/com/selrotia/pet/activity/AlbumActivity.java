/*
 * Shows one album's images in a three-column staggered grid, loaded page by page from the album
 * server, and lets the owner upload, edit and open images. onCreate reads the album extras and
 * registers for EventBus events and delete broadcasts. initViews builds the grid and requests page
 * 1, and the scroll listener requests later pages. Responses come back through onDataReceived,
 * which uses requestMode and listRequestType to choose between closing after a delete, reloading
 * after an upload, or merging a page in update. currentPage, pageTotal, newestKey and loadingMore
 * are shared by the request, response and error paths.
 */
package com.selrotia.pet.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.selrotia.pet.AppController;
import com.selrotia.pet.R;
import com.selrotia.pet.adapter.PictureAdapter;
import com.selrotia.pet.customview.LoadingView;
import com.selrotia.pet.customview.ToastUtil;
import com.selrotia.pet.event.CountEvent;
import com.selrotia.pet.event.MessageEvent;
import com.selrotia.pet.event.SelectedEvent;
import com.selrotia.pet.fragment.AlbumEditDialog;
import com.selrotia.pet.fragment.AlbumViewPagerFragment;
import com.selrotia.pet.model.AlbumImagelist;
import com.selrotia.pet.model.Pet;
import com.selrotia.pet.util.AppUtil;
import com.selrotia.pet.util.DebugLog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;

/**
 * 相册界面
 */
public class AlbumActivity extends BaseActivity {

	/**
	 * Backing list shared with PictureAdapter and the image viewer fragment; update fills or
	 * clears it, and the delete receiver removes entries from it.
	 */
	private ArrayList<AlbumImagelist> albumImages;
	private AlbumImagelist selectedImage;
	private Pet pet;
	/**
	 * One-based page number; the scroll listener increments it before a request, handleErrorCode
	 * rolls it back on failure, and update overwrites it from page_data.page.
	 */
	private int currentPage;
	private TextView petNickText, petInfoText, addAlbumText, uploadTipText, noticeText;
	TextView albumCountText;
	private ImageView avatarImage, genderImage, editImage, tipImage, hostNoImage;
	ImageView topRightImage;
	RecyclerView recyclerView;
	private String albumId, albumPicture, albumName;
	private String targetUserId;
	private LinearLayout emptyTipLayout, hostNoLayout;
	LinearLayout petInfoLayout;
	private RelativeLayout bottomLayout;
	private TextView hostNoText;
	private static final String TAG = "AlbumActivity";
	private AlbumViewPagerFragment imageFragment;
	private boolean isPetAlbum;
	/**
	 * Values of listRequestType; REQUEST_LIST is also the request code used for the image picker
	 * in onClick and onActivityResult.
	 */
	private final static int REQUEST_UPLOAD = 1;
	private final static int REQUEST_LIST = 2;
	private final static int PAGE_SIZE = 20;
	/**
	 * Values of requestMode, which onDataReceived, handleErrorCode and onErrorResponse check to
	 * decide how to handle a response.
	 */
	private final static int MODE_LOAD = 1;
	private final static int MODE_ERROR = 2;
	private final static int MODE_DELETE = 3;

	// 请求类型：1上传图片 2刷新图片列表
	int listRequestType;
	private int requestMode;
	private int requestFlag;
	StaggeredGridLayoutManager staggeredLayoutManager;
	PictureAdapter adapter;

	/**
	 * Taken from page_data.page_total; it stays 0 until the first response, so before that the
	 * scroll listener never requests another page.
	 */
	private int pageTotal;
	int itemIndex;
	private int lastVisiblePosition;
	int pendingIndex;

	int visibleItemCount, totalItemCount;
	/**
	 * One slot per grid span, allocated on the first scroll and reused afterwards.
	 */
	private int[] lastVisiblePositions;
	public LoadingView loadingView;
	/**
	 * Set when a next-page request starts, so repeated scroll callbacks don't fire the same
	 * request twice.
	 */
	protected boolean loadingMore = false;

	/**
	 * Starts at 1, so the owner layout is assumed until the first response supplies is_current.
	 */
	private int isCurrentUser = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentPage = 1;
		requestMode = MODE_LOAD;
		// The album id is required; the other extras only feed the title and the edit dialog.
		albumId = getIntent().getStringExtra("id");
		albumName = getIntent().getStringExtra("album_name");
		albumPicture = getIntent().getStringExtra("album_picture");
		isPetAlbum = getIntent().getBooleanExtra("petalbum", false);
		targetUserId = getIntent().getStringExtra("target_user_id");
		setContentView(R.layout.activity_album);
		// finish() does not end onCreate, so the receiver and EventBus are still registered below,
		// which keeps the unregister calls in onDestroy matched.
		if (TextUtils.isEmpty(albumId)) {
			ToastUtil.show(AlbumActivity.this, "相册不存在");
			AlbumActivity.this.finish();
		}
		registerDeleteReceiver();
		EventBus.getDefault().register(this);
	}

	// 删除宠物相册receiver
	DeleteAlbumReceiver deleteReceiver;

	/**
	 * Listens for the delete broadcast handled by DeleteAlbumReceiver; it is unregistered in
	 * onDestroy.
	 */
	private void registerDeleteReceiver() {
		deleteReceiver = new DeleteAlbumReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.pet.deletealbum.broadcast");
		registerReceiver(deleteReceiver, filter);
	}

	@Override
	protected void initViews() {
		super.initViews();
		albumCountText= (TextView) findViewById(R.id.tv_album_total);
		titleLayout.setVisibility(View.VISIBLE);
		titleView.setText("");

		loadingView = new LoadingView(this);
		loadingView.setState(LoadingView.LoadState.Idle);
		loadingFrame.setVisibility(View.VISIBLE);
		noticeText = (TextView) findViewById(R.id.id_notice);
		topRightImage = (ImageView) findViewById(R.id.iv_topright);
		topRightImage.setVisibility(View.GONE);
		topRightImage.setOnClickListener(this);
		petInfoLayout = (LinearLayout) findViewById(R.id.ll_pet_info);
		avatarImage = (ImageView) findViewById(R.id.pet_avatar);
		petNickText = (TextView) findViewById(R.id.tv_pet_nick);
		genderImage = (ImageView) findViewById(R.id.iv_pet_gender);
		petInfoText = (TextView) findViewById(R.id.tv_pet_info);
		editImage = (ImageView) findViewById(R.id.iv_edit);
		editImage.setOnClickListener(this);
	
		albumImages = new ArrayList<AlbumImagelist>();
		// The adapter holds the same list instance, so changes to albumImages appear once a notify
		// method is called.
		adapter=new PictureAdapter(AlbumActivity.this, albumImages);
		recyclerView=(RecyclerView) findViewById(R.id.rec_list); 
		recyclerView.setHasFixedSize(true);

		addAlbumText = (TextView) findViewById(R.id.tv_add_album);
		addAlbumText.setOnClickListener(this);
		bottomLayout = (RelativeLayout) findViewById(R.id.rl_bottom);
		emptyTipLayout = (LinearLayout) findViewById(R.id.ll_empty_tip);
		uploadTipText = (TextView) findViewById(R.id.tv_tip_upload);
		tipImage = (ImageView) findViewById(R.id.iv_tip);
		hostNoLayout = (LinearLayout) findViewById(R.id.ll_host_no);
		hostNoImage = (ImageView) findViewById(R.id.iv_host_no);
		hostNoText = (TextView) findViewById(R.id.tv_host_no);

		// Three vertical columns; the scroll listener's position array is sized from this span
		// count.
		staggeredLayoutManager = new StaggeredGridLayoutManager(3,
				StaggeredGridLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(staggeredLayoutManager);
		
		recyclerView.setAdapter(adapter);
		adapter.setOnItemClickListener(new PictureAdapter.OnPictureItemListener() {
			
			@Override
			public void onItemLongClick(View view, int position) {
				
			}
			
			@Override
			public void onItemClick(View view, int position) {
				MobclickAgent.onEvent(AlbumActivity.this, "wo_wdxc_djcs");
				// 修改后的选中相片的点击事件
				imageFragment = new AlbumViewPagerFragment().newInstance(
						albumImages, position, isCurrentUser);
				// The viewer is added over the content view and put on the back stack, so Back
				// pops it; imageFragment is kept so a SelectedEvent can remove it.
				getSupportFragmentManager()
						.beginTransaction()
						.setCustomAnimations(R.anim.push_left_in,
								R.anim.push_left_out).addToBackStack(null)
						.add(android.R.id.content, imageFragment).commit();
			}
		});
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				visibleItemCount = staggeredLayoutManager.getChildCount();
			    totalItemCount = staggeredLayoutManager.getItemCount();
				// 取各列最后可见位置中的最大值
				if (lastVisiblePositions == null) {
					lastVisiblePositions = new int[staggeredLayoutManager
							.getSpanCount()];
				}
				staggeredLayoutManager
						.findLastVisibleItemPositions(lastVisiblePositions); 
				// The largest last-visible position across columns is used: with columns ending at
				// {17, 19, 18} it is 19, and with 20 items 19 >= 19 starts the next page.
				lastVisiblePosition = findMaxValue(lastVisiblePositions);
				// Load the next page only when no request is in flight, the grid has children,
				// more pages exist and the last item is visible. loadingMore is cleared again in
				// onDataReceived, handleErrorCode and onErrorResponse.
				if (!loadingMore
						&& visibleItemCount > 0
							&& currentPage < pageTotal
							&& lastVisiblePosition >= totalItemCount - 1) {
					DebugLog.log("Last Item Wow !");
					loadingMore = true;
					currentPage++;
					loadAlbumImages();
				}
			}
		});

		loadAlbumImages();
	}
 /**
  * Returns the largest entry; it reads the first element, so the array must not be empty, which
  * holds here with three spans.
  */
 private int findMaxValue(int[] lastPositions) {
	 int max = lastPositions[0] ;
		for (int value : lastPositions) {
			if (value > max) {
				max = value;
			}
		}
		return max;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// The top-right button opens the album edit dialog with the album's id, name and picture.
		case R.id.iv_topright:
			// 涂鸦
			AlbumEditDialog editDialog = AlbumEditDialog.newInstance(albumId,
					albumName, albumPicture);
			editDialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_yhy);
			editDialog.show(getSupportFragmentManager(), "add");
			break;
		case R.id.iv_topback:
			finish();
			break;
		// Opens pet editing with the album id sent as pet_id; onActivityResult acts only on
		// REQUEST_LIST, so this result is not handled here.
		case R.id.iv_edit:
			// 编辑宠物相册信息
			Intent ii = new Intent(AlbumActivity.this, EditPetActivity.class);
			ii.putExtra("is_add", false);
			ii.putExtra("pet_id", albumId);
			this.startActivityForResult(ii, 4);
			break;
		case R.id.tv_add_album:
		// The bottom button and the empty-state tip both open the image picker; its result arrives
		// in onActivityResult under REQUEST_LIST.
		case R.id.tv_tip_upload:
			// 添加照片
			if (AppUtil.checkLoginOrPrompt(this)&&AppUtil.checkLoginOrPrompt(this)) {
				Intent i2 = new Intent(AlbumActivity.this,
						MultiImageSelectorActivity.class);
				i2.putExtra("show_camera", true);
				i2.putExtra("select_count_mode", 0);
				i2.putExtra("is_need_set_result", true);
				i2.putExtra("is_use_sys_camera", true);
				startActivityForResult(i2, REQUEST_LIST);
			}
			break;
		default:
			break;
		}
	}

	private void deletePet() {
		// MODE_DELETE makes onDataReceived treat the next response as a successful delete and
		// close the screen.
		requestMode = MODE_DELETE;
		HashMap<String, String> params = AppUtil.getUserParams(this);
		params.put("pet_id", albumId);
		String url = "https://api.photoalbum.example/v1/fnpetdelete";
		postRequest(url, params, TAG);
	}

	private void loadAlbumImages() {
		// Marks the next response as a list response so onDataReceived passes it to update.
		listRequestType = REQUEST_LIST;
		HashMap<String, String> params = AppUtil.getUserParams(this);
		params.put("album_id", albumId);
		params.put("page", currentPage + "");
		params.put("target_user_id", targetUserId);
		// newest_key is sent only once a page-1 response has supplied one, so the first request
		// goes without it.
		if (!TextUtils.isEmpty(newestKey)) {
			params.put("newest_key", newestKey);
		}
		String url = "https://api.photoalbum.example/v2/albumimagelist";
		// The literal tag equals TAG, so onDestroy's cancelRequests(TAG) also cancels this
		// request.
		postRequest(url,params,"AlbumActivity");
		requestFlag = 1;
	}

	/**
	 * Any CountEvent reloads the list from the first page, including one this activity posts itself.
	 */
	public void onEvent(CountEvent event) {
		requestMode = MODE_LOAD;
		currentPage = 1;
		loadAlbumImages();
	}

	/**
	 * Removes the viewer fragment when the event reports a selection; imageFragment is set only
	 * after a grid item has been tapped.
	 */
	public void onEvent(SelectedEvent event) {
		if (event.selected)
			getSupportFragmentManager().beginTransaction().remove(imageFragment)
					.commit();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	private String newestKey;
	@Override
	protected void handleErrorCode(int returnValue, String msg) {
		// A failed next-page request undoes the increment made by the scroll listener, so
		// scrolling again retries the same page.
		if (loadingMore) {
			currentPage--;
		}
		loadingMore = false;
		// In MODE_ERROR the screen shows the empty-album state for owner or visitor; otherwise the
		// base class handles the error.
		if (requestMode == MODE_ERROR) {
			 if (isCurrentUser ==1) {
				addAlbumText.setVisibility(View.GONE);
				bottomLayout.setVisibility(View.GONE);
				emptyTipLayout.setVisibility(View.VISIBLE);
				noticeText.setText("该相册暂无照片，快来添加一张吧");
				tipImage.setImageResource(R.drawable.album_add_tip);
				uploadTipText.setOnClickListener(this);
			} else {
				addAlbumText.setVisibility(View.GONE);
				bottomLayout.setVisibility(View.GONE);
			    emptyTipLayout.setVisibility(View.GONE);
				hostNoLayout.setVisibility(View.VISIBLE);
				hostNoImage.setImageResource(R.drawable.album_add_tip);
				hostNoText.setText(getString(R.string.host_have_no_album));
			}loadingView.setStateDelayed(LoadingView.LoadState.Idle, 600);
		} else {
			super.handleErrorCode(returnValue, msg);
		}
	}
	@Override
	protected void onDataReceived(JSONObject json) {
		super.onDataReceived(json);
		loadingMore = false;
		// After a delete, a CountEvent is posted, and a MessageEvent with an empty string is
		// posted too if no images are loaded; then result 1 is set and the activity finishes.
		if (requestMode == MODE_DELETE) {
			// 删除相册,广播通知
			ToastUtil.show(AlbumActivity.this, "删除成功");
			EventBus.getDefault().post(new CountEvent(1));
			if (albumImages.size() == 0) {
				EventBus.getDefault().post(new MessageEvent(""));
				// 发布消息
			}setResult(1);
			AlbumActivity.this.finish();
		        Log.d("type1111", "3333333");
					
		} else {
			
			// An upload response does not carry the list, so the list is fetched again from page 1.
			// loadAlbumImages sets listRequestType back to REQUEST_LIST, so the next response goes
			// to update.
			if(listRequestType == REQUEST_UPLOAD){
				currentPage = 1;
				loadAlbumImages();
			} else {
		update(json);}}}
	
	/**
	 * Merges one page of the response: it reads paging data, clears the list on page 1, parses
	 * each list entry with gson and appends it, switches the layout between filled and empty
	 * states, then notifies the adapter and refreshes the header.
	 */
	private void update(JSONObject json){
		dismissLoadingDialog();
        // This check uses currentPage and pageTotal from before this response, because page_data
        // is read further down.
        if (currentPage == pageTotal && currentPage !=1) {
			loadingView.setEndText("没有更多内容");
		}
		loadingView.setStateDelayed(LoadingView.LoadState.Idle, 600);
		hideLoadingFrame();
		try {
			// A missing key throws JSONException, which is caught at the end and skips the
			// remaining steps, including the adapter notify.
			currentPage = json.getJSONObject("page_data").getInt("page");
			pageTotal = json.getJSONObject("page_data").getInt("page_total");
			isCurrentUser = json.getInt("is_current");
			// Each page-1 response stores newest_key. loadAlbumImages then sends it with every
			// later page so paging keeps the same starting point.
			if (currentPage == 1 || TextUtils.isEmpty(newestKey)) {
				// 第一次请求接口才写入newest，然后分页才用
				newestKey = json.getString("newest_key");
			}
			// Recorded before a possible clear; it is used only for later pages, where it is the
			// first inserted index.
			int start = albumImages.size();
			if (currentPage == 1) {
				albumImages.clear();
			}

			JSONArray imgArray = json.getJSONArray("list");
			for (int k = 0; k < imgArray.length(); k++) {
				AlbumImagelist imageList = gson
						.fromJson(imgArray.getString(k), AlbumImagelist.class);
				albumImages.add(imageList);
			}
			if (albumImages.size() > 0) {
				// 照片数>0
				albumCountText.setVisibility(View.VISIBLE);
				// The count shown is the number of images loaded so far, not a total sent by the
				// server.
				albumCountText.setText(albumImages.size() + "张图片");
				if(isCurrentUser==1)
				{
				addAlbumText.setVisibility(View.VISIBLE);
				bottomLayout.setVisibility(View.VISIBLE);
				LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
				// The 55dp bottom margin leaves room for the owner's bottom bar; visitors get 5dp
				// since the bar is hidden.
				params5.bottomMargin = AppUtil.dipToPx(getResources(), 55);
				recyclerView.setLayoutParams(params5);
				}
				else
				{
					addAlbumText.setVisibility(View.GONE);
					bottomLayout.setVisibility(View.GONE);
					LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT);
					params5.bottomMargin = AppUtil.dipToPx(getResources(), 5);
					recyclerView.setLayoutParams(params5);
				}
				
				emptyTipLayout.setVisibility(View.GONE);
			} else {
				if (isCurrentUser == 1) {
					// 进入用户访问自己的相册
					addAlbumText.setVisibility(View.GONE);
					bottomLayout.setVisibility(View.GONE);
				    emptyTipLayout.setVisibility(View.VISIBLE);
					tipImage.setImageResource(R.drawable.album_add_tip);
					uploadTipText.setOnClickListener(this);
				} else {
					addAlbumText.setVisibility(View.GONE);
					bottomLayout.setVisibility(View.GONE);
				    emptyTipLayout.setVisibility(View.GONE);
					hostNoLayout.setVisibility(View.VISIBLE);
					hostNoImage.setImageResource(R.drawable.album_add_tip);
					hostNoText.setText(getString(R.string.host_have_no_album));
				}
			}if (currentPage == 1) {
            	adapter.notifyDataSetChanged();
            } else {
                int length = imgArray.length();
                // For later pages only the new range is inserted: with 20 images loaded and 20
                // returned this calls notifyItemRangeInserted(20, 20).
                adapter.notifyItemRangeInserted(start, length);
            }
			updateAlbumHeader();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Sets the title to the album name and shows the edit controls only when is_current was 1; the
	 * pet info block is always hidden.
	 */
	private void updateAlbumHeader() {
		titleView.setText(albumName);
		if (isCurrentUser == 1) {
			// 显示编辑
			topRightImage.setImageResource(R.drawable.main_graffito);
			topRightImage.setVisibility(View.VISIBLE);
			editImage.setVisibility(View.VISIBLE);
		} else {
			topRightImage.setVisibility(View.GONE);
			editImage.setVisibility(View.GONE);
		}
		petInfoLayout.setVisibility(View.GONE);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		super.onErrorResponse(error);
		// A network failure also clears loadingMore; unlike handleErrorCode, the page number is
		// not rolled back here.
		loadingMore = false;
		if (requestMode == MODE_ERROR) {
			loadingView.setStateDelayed(LoadingView.LoadState.Idle, 600);
		}
	}

	@Override
	protected void onRetryClicked() {
		super.onRetryClicked();
		// Repeats the request for the current page with the current parameters.
		loadAlbumImages();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters everything registered in onCreate and cancels pending requests tagged TAG.
		EventBus.getDefault().unregister(this);
		unregisterReceiver(deleteReceiver);
		AppController.getInstance().cancelRequests(TAG);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the first selected path is uploaded; the file goes in the file map and the album id
		// in the form parameters.
		if (requestCode == REQUEST_LIST && resultCode == RESULT_OK) {
			// 选中的图片列表
			ArrayList<String> mSelectPath = data
					.getStringArrayListExtra("select_result");
			StringBuilder sb = new StringBuilder();
			for (String p : mSelectPath) {
				sb.append(p);
				sb.append("\n");
			}
			DebugLog.log("choose pic path is " + mSelectPath.get(0));
			String picPath = mSelectPath.get(0);
			// 上传文件
			listRequestType = REQUEST_UPLOAD;
			HashMap<String, String> map = new HashMap<String, String>();
			HashMap<String, String> params = AppUtil.getUserParams(this);
			params.put("album_id", albumId);
			map.put("picture", picPath + "");
			String url = "https://api.photoalbum.example/v2/albumimageadd";
			postCustomRequest(url, map, params, "AlbumActivity");
			showLoadingDialogWithText("上传中...");
			EventBus.getDefault().post(new MessageEvent(picPath));
		}
	}

	private class DeleteAlbumReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Removes an image only when the position is in range and the image's id, parsed as an
			// integer, equals pet_album_id: position 3 with id "42" and pet_album_id 42 removes
			// item 3.
			if (intent.getAction().equals("com.pet.deletealbum.broadcast")) {
				// 取出消息内的内容
				int pos = intent.getIntExtra("position", -1);
				if(albumImages!=null&&albumImages.size()>pos&&pos>=0){
					if(Integer.valueOf(albumImages.get(pos).getId())==intent.getIntExtra("pet_album_id", -1)){
						albumImages.remove(intent.getIntExtra("position", -1));
						// When the last image is removed, the same empty-state layout as in update
						// is shown for owner or visitor.
						if (albumImages.size() == 0) {
							if(isCurrentUser==1){
								addAlbumText.setVisibility(View.GONE);
								bottomLayout.setVisibility(View.GONE);
								emptyTipLayout.setVisibility(View.VISIBLE);
								tipImage.setImageResource(R.drawable.album_add_tip);
								uploadTipText.setOnClickListener(AlbumActivity.this);
							}else {
								addAlbumText.setVisibility(View.GONE);
								bottomLayout.setVisibility(View.GONE);
							    emptyTipLayout.setVisibility(View.GONE);
								hostNoLayout.setVisibility(View.VISIBLE);
								hostNoImage.setImageResource(R.drawable.album_add_tip);
								hostNoText.setText(getString(R.string.host_have_no_album));
							}
							adapter.notifyItemRemoved(intent.getIntExtra("position", -1));
						} else {
							adapter.notifyItemRemoved(intent.getIntExtra("position", -1));
						}
					}
				}
				
			}
		}

	}
}

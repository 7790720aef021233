/*
 * Feeds a paged RecyclerView of pet album rows for one of four list kinds, chosen by the "type"
 * argument, and keeps an auto-playing picture pager running on the row that is most in view.
 * loadData posts the page counter and page size to the endpoint for the list kind. onDataReceived
 * reads the paging block, clears items on page 1, appends the parsed list, notifies the adapter
 * and, after the next layout pass, binds the pager helper to row 1. A scroll listener tracks the
 * leading row, shows or hides the return-top and count tips, and rebinds the helper when that row
 * changes. The adapter calls back through GraffitoListener to pause or resume autoplay and to open
 * menus, report dialogs, and detail or edit screens, whose results open a detail screen or remove
 * a row.
 */
package com.selrotia.pet.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.selrotia.pet.AppController;
import com.selrotia.pet.R;
import com.selrotia.pet.activity.EditPhotoActivity;
import com.selrotia.pet.activity.PetDetailActivity;
import com.selrotia.pet.customview.MoreMenuPopup;
import com.selrotia.pet.customview.ReportDialog;
import com.selrotia.pet.customview.ToastUtil;
import com.selrotia.pet.event.PositionEvent;
import com.selrotia.pet.event.RefreshEvent;
import com.selrotia.pet.callback.ActionListener;
import com.selrotia.pet.callback.GraffitoListener;
import com.selrotia.pet.model.Ad;
import com.selrotia.pet.model.FindListItem;
import com.selrotia.pet.model.Graffito;
import com.selrotia.pet.util.AppUtil;
import com.selrotia.pet.util.BitmapUtil;
import com.selrotia.pet.util.ChartletUtils;
import com.selrotia.pet.util.DebugLog;
import com.selrotia.pet.util.FileUtils;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推荐、关注、语音和视频列表的 RecyclerView Fragment
 */
public class TabRecommendFragment extends ListRefreshFragment implements GraffitoListener {
	/**
	 * List kinds passed to newInstance and compared in loadData to pick the endpoint.
	 */
	public static final int TYPE_RECOMMEND = 0;
	public static final int TYPE_ATTENTION = 1;
    public static final int TYPE_VOICE = 2;
    public static final int TYPE_VIDEO = 3;
    /**
     * Request codes that onActivityResult uses to tell the detail screen's result from the photo
     * editor's.
     */
    public static final int REQUEST_PET_DETAIL = 30;
    public static final int REQUEST_EDIT_PHOTO = 31;
    public static final String KEY_POST_TYPE = "post_type";
    public static final String KEY_IS_RUN = "is_run";


	/**
	 * Sent as the page size, and also used by the scroll listener as a row threshold: backing up
	 * onto rows 1 to 5 hides both tips, and scrolling forward onto a multiple of 5 hides the
	 * return-top tip.
	 */
	private static final int PAGE_SIZE = 5;
	private static final String TAG = "TabRecommendFragment";
    com.selrotia.pet.adapter.FindRecommendAdapter feedAdapter;
    com.selrotia.pet.util.GraffitoPagerHelper autoPlayHelper;

	private ArrayList<FindListItem> items;
    /**
     * Adapter position of the row the pager helper is bound to: -1 until the first scroll or load,
     * and 1 after each load. Adapter positions run one ahead of items indexes, so position 3 reads
     * items.get(2) in setupPagerAt.
     */
    int currentFlowPosition = -1;

	private int listType = TYPE_RECOMMEND;

	AlphaAnimation fadeOutAnimation;
	AlphaAnimation fadeInAnimation;



    /**
     * When setRefreshSelf runs before bindViews, bindViews loads the first page at once instead of
     * waiting for reloadIfNotLoaded or a refresh.
     */
    boolean refreshSelf = false;

	private boolean hidden = false;
	Runnable hideFirstTipRunnable = new Runnable() {
		@Override
		public void run() {
			returnTopLayout.startAnimation(fadeOutAnimation);
			returnTopLayout.setVisibility(View.GONE);
		}
	};

	Runnable hideSecondTipRunnable = new Runnable() {
		@Override
		public void run() {
			numNowLayout.startAnimation(fadeOutAnimation);
			numNowLayout.setVisibility(View.GONE);
		}
	};



	/**
	 * Built on the thread that creates the fragment, so the background save in onReject can post
	 * here and have the toast shown on the UI thread.
	 */
	Handler saveSuccessHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (context != null)
				ToastUtil.show(context, "保存成功");
		}
	};


    /**
     * Stores the list kind under "type", which onCreate reads from getArguments without a null
     * check, so instances need to come from here.
     */
    public static TabRecommendFragment newInstance(int type) {
        TabRecommendFragment fragment = new TabRecommendFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		listType = getArguments().getInt("type");

        // One-second fades; the scroll listener uses the fade-in when it reveals the return-top
        // tip.
        fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
		fadeOutAnimation.setDuration(1000);

		fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
		fadeInAnimation.setDuration(1000);
	}

	@Override
	protected void prepareView(Bundle savedInstanceState) {
		super.prepareView(savedInstanceState);
		setContentLayout(R.layout.fragment_tab_recommend);

	}

	@Override
	protected void loadData() {
		// page is the inherited counter. A type other than the four constants sends no request.
		Map<String, String> params = new HashMap<>();
		params.put("page", page + "");
		params.put("pagesize", PAGE_SIZE+"");
        params.put("version","2");
		if (listType == TYPE_ATTENTION)
			requestJson("http://api.service.example/v1/hallattentionlist", params, TAG);
		else if (listType == TYPE_RECOMMEND)
			requestJson("http://api.service.example/v1/hallrecommendlist", params, TAG);
		else if (listType == TYPE_VOICE)
			requestJson("http://api.service.example/v1/hallvoicelist", params, TAG);
        else if (listType == TYPE_VIDEO)
            requestJson("http://api.service.example/v1/hallvideolist", params, TAG);
	}

    /**
     * A PositionEvent with position 1 runs a full refresh. Events only arrive between onStart and
     * onStop, while the fragment is registered.
     */
    public void onEvent(PositionEvent event) {
        if (event.position == 1) {
            onRefresh();
        }
    }

	@Override
	public void onStart() {
		super.onStart();
		EventBus.getDefault().register(this);

	}

	@Override
	public void onStop() {
		EventBus.getDefault().unregister(this);

		super.onStop();
	}

	@Override
	protected void bindViews() {
		super.bindViews();
		titleView.setVisibility(View.GONE);

		items = new ArrayList<>();

        feedAdapter = new com.selrotia.pet.adapter.FindRecommendAdapter(getActivity(), items, this);

		recyclerView.setAdapter(feedAdapter);

		autoPlayHelper = new com.selrotia.pet.util.GraffitoPagerHelper();
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				// Works out which row leads the screen and rebinds the pager only when that row
				// changes.
				int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

				if (layoutManager.getItemCount() > firstVisibleItem) {
					View firstVisibleView = layoutManager.getChildAt(0);
					if (firstVisibleView == null) {
						DebugLog.log("null");
						return;
					}
					// 第一个子项已滚出大半时，改用下一项
					int showIndex = 0;
					// Moves on to the next row once the first child's bottom edge is above a sixth
					// of its height, meaning more than five sixths of it has scrolled off. For
					// example, with a height of 600 and a bottom of 90, 90 < 100, so showIndex
					// becomes 1 and the leading position goes up by one.
					if (firstVisibleView.getBottom() < firstVisibleView.getHeight() / 6 ) {
						showIndex = 1;
						++firstVisibleItem;
					}
					DebugLog.log("startScroll mCurFlowPosition is " + currentFlowPosition);
					DebugLog.log("startScroll showIndex is " + showIndex);

					// Position 0 is skipped because it has no items entry at index position minus
					// one.
					if (currentFlowPosition != firstVisibleItem && firstVisibleItem != 0) {
					   // Backward scroll: near the top, both tips are hidden; further down, the
					   // return-top tip fades in if it is not already shown. Going back from 9 to
					   // 8 shows it, while going back from 4 to 3 hides it.
					   if (currentFlowPosition > firstVisibleItem) {
                           if(firstVisibleItem<=PAGE_SIZE){
                               returnTopLayout.setVisibility(View.GONE);
                               numNowLayout.setVisibility(View.GONE);
                           }else{
                               numNowLayout.setVisibility(View.GONE);
                               if (!returnTopLayout.isShown()) {
                                   returnTopLayout.startAnimation(fadeInAnimation);
                                   returnTopLayout.setVisibility(View.VISIBLE);
                               }
                           }


                       } else if (firstVisibleItem % PAGE_SIZE == 0) {
                           returnTopLayout.setVisibility(View.GONE);
                       }
                        // The child at showIndex is the row being bound. If it is null,
                        // currentFlowPosition is left unchanged, so the next scroll event tries
                        // again.
                        View pagerView = recyclerView.getChildAt(showIndex);

						if (pagerView == null) {
							DebugLog.log("null");
							return;
						}
						DebugLog.log("scroll mCurFlowPosition is " + currentFlowPosition);
						currentFlowPosition = firstVisibleItem;

						setupPagerAt(showIndex);
					}
				}

			}

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}
		});
		DebugLog.log("isRefreshSelf is " +refreshSelf);
		if (refreshSelf)
			loadData();
	}

	/**
	 * Binds the helper to the rvp_show pager inside the child at showIndex, resets it to page 1,
	 * and takes the page count from items.get(currentFlowPosition - 1). Autoplay runs only for
	 * rows with more than one picture. Nothing happens when the child or pager view is missing,
	 * and the size check skips positions beyond the loaded items.
	 */
	public void setupPagerAt(int showIndex) {
		if (layoutManager.getChildAt(showIndex) != null && layoutManager.getChildAt(showIndex).findViewById(R.id.rvp_show) != null) {
			autoPlayHelper.setCurrentPage(1);
			autoPlayHelper.setPager((RecyclerViewPager) layoutManager.getChildAt(showIndex).findViewById(R.id.rvp_show));
			if (currentFlowPosition - 1 < items.size()) {
				autoPlayHelper.setPageCount(items.get(currentFlowPosition - 1).getGraffito_list().size());

				if (items.get(currentFlowPosition - 1).getGraffito_list().size() > 1) {
					autoPlayHelper.startAutoPlay();
				} else {
					autoPlayHelper.stopAutoPlay();
				}
			}
		}
	}

    /**
     * Only restarts autoplay; the listener callbacks below use it and setRefreshColors as resume
     * and pause.
     */
    public void initRefreshLayout() {
        autoPlayHelper.startAutoPlay();
    }

    /**
     * Only stops autoplay.
     */
    public void setRefreshColors() {
       autoPlayHelper.stopAutoPlay();
    }

    @Override
	public void onResume() {
		super.onResume();
		// autoPlayHelper is created in bindViews, so it is checked for null here before use.
		if (autoPlayHelper != null)
			autoPlayHelper.startAutoPlay();
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	@Override
	protected void onDataReceived(JSONObject response) {
		super.onDataReceived(response);
        if(emptyContainer!=null)
            emptyContainer.setVisibility(View.GONE);
		if (!recyclerView.isShown())
			recyclerView.setVisibility(View.VISIBLE);
		hasLoaded = true;
		hideSorry();
		isLoading = false;
		try {
			// The paging block gives the current page and the page total; the adapter is told it
			// has reached the end when the two are equal.
			page = response.getJSONObject("page_data").getInt("page");
			pageTotal = response.getJSONObject("page_data").getInt("page_total");
			pageSize = response.getJSONObject("page_data").getInt("data_total");
			feedAdapter.setReachedEnd(page == pageTotal);
			if (page == 1)
				items.clear();
			// The ad is read only with page 1 and handed to the adapter.
			if(response.has("ad") && page==1){
				adData = gson.fromJson(response.getString("ad"), Ad.class);
				feedAdapter.setAd(adData);
			}

			JSONArray array = response.getJSONArray("list");
			// Adapter positions are one ahead of items indexes. With 5 rows held and 5 more
			// arriving, start is 6, rows 6 to 10 are inserted, and the footer at 11 is refreshed.
			int start = items.size() + 1;
			for (int i = 0; i < array.length(); i++) {
				String itemJson = array.getString(i);
				FindListItem item = gson.fromJson(itemJson, FindListItem.class);
				items.add(item);
			}
			if (page == 1) {
				feedAdapter.notifyDataSetChanged();
			} else {
				feedAdapter.notifyItemRangeInserted(start, array.length());
				feedAdapter.notifyItemChanged(items.size() + 1); // the footer, which tells whether more pages follow
			}
			// After every load the pager is rebound to row 1 once layout completes. The listener
			// removes itself, through the older name below API 16.
			currentFlowPosition = 1;
			recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				// wait for async layout to finish
				@Override
				public void onGlobalLayout() {
					if (Build.VERSION.SDK_INT >= 16)
                        recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					else
						recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					setupPagerAt(1);
				}
			});

		} catch (JSONException e) {
			// A parse failure leaves the rows already shown in place, with isLoading already
			// cleared above.
			e.printStackTrace();
		}
	}

	@Override
	public void onRefresh() {
		super.onRefresh();

		if (listType == TYPE_RECOMMEND)
			MobclickAgent.onEvent(getActivity(), "sytj_sx");
		loadData();
	}

	@Override
	protected void onRequestFailed(int errorCode, String message) {
        DebugLog.log("reccomed failed"+errorCode);
        hideRefresh();
		// A failed later page steps the counter back by one, so it again names the last page
		// received; page 1 is never stepped back.
		if (isLoading && page > 1) page--;
		isLoading = false;
		// Error code 203 swaps the list for the empty illustration, sized through
		// AppUtil.getConfigValue. Any other error only hides the empty container.
		if (errorCode == 203) {
			FrameLayout.LayoutParams emptyLayoutParams = new FrameLayout.LayoutParams(AppUtil.getConfigValue(750), AppUtil.getConfigValue(500));
			emptyLayoutParams.gravity = Gravity.CENTER;
			emptyLayout.setLayoutParams(emptyLayoutParams);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(AppUtil.getConfigValue(750), AppUtil.getConfigValue(450));
			emptyTipImage.setLayoutParams(layoutParams);
			emptyTipImage.setImageResource(R.drawable.tab_recommendfragment_pic);

			LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(AppUtil.getConfigValue(450), AppUtil.getConfigValue(50));
            textLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
			emptyTextImage.setLayoutParams(textLayoutParams);
			emptyTextImage.setImageResource(R.drawable.tab_recommendfragment_text);

            emptyContainer.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
		} else {
            emptyContainer.setVisibility(View.GONE);
		}
	}

	@Override
	public void onErrorResponse(com.android.volley.VolleyError error) {
		super.onErrorResponse(error);
	}

	@Override
	public void onGraffitoUpdated(final int albumId,final String picPath,final Graffito graffito) {
		// Autoplay stays stopped while the popup is open, and the dismiss listener starts it
		// again. hasSticker is true only for a non-null graffito with at least one chartlet.
		autoPlayHelper.stopAutoPlay();
		boolean hasSticker = false;
		if (graffito != null && graffito.getChartlet_list().size() >= 1)
			hasSticker = true;

		setRefreshColors();

		MoreMenuPopup menu = new MoreMenuPopup(getActivity(), hasSticker, new ActionListener() {
					@Override
					public void onAccept() {
						// Accept saves the picture as loaded into the gallery. The file name is
						// the MD5 of the current time plus ".jpg".
						ImageLoader.getInstance().loadImage(picPath, new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view) {
							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							}

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								try {
									FileUtils.saveToGallery(getActivity(), loadedImage, com.selrotia.pet.util.Md5Util.md5(String.valueOf(System.currentTimeMillis())) + ".jpg");
									ToastUtil.show(context, "保存成功");
								} catch (IOException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {
							}
						});
					}

					@Override
					public void onReject() {
						ToastUtil.show(context, "涂鸦下载中，请稍候");
						// Reject builds the picture on a background thread: it loads a
						// screen-width square, crops, scales, copies, draws the graffito's
						// chartlets over it, and saves. The application context is taken first
						// because getActivity can return null once the fragment detaches.
						final Context appContext = getActivity().getApplicationContext();
						new Thread(new Runnable() {
							@Override
							public void run() {

								int photoSize = (int) AppController.getInstance().getAppSettings().getScreenWidth();

								ImageSize imageSize = new ImageSize(photoSize, photoSize);
								Bitmap loadedImage = ImageLoader.getInstance().loadImageSync(picPath, imageSize, AppController.getInstance().getDefaultOptions());
								// A failed load ends the thread with no message.
								if (loadedImage == null)
									return;
								loadedImage = BitmapUtil.cropToSquare(loadedImage);
								loadedImage = Bitmap.createScaledBitmap(loadedImage, photoSize, photoSize, true);
								loadedImage = Bitmap.createBitmap(loadedImage);
								loadedImage = ChartletUtils.drawChartlets(appContext, loadedImage, graffito.getChartlet_list(), photoSize);
								try {
									FileUtils.saveToGallery(appContext, loadedImage, com.selrotia.pet.util.Md5Util.md5(String.valueOf(System.currentTimeMillis())) + ".jpg");
									saveSuccessHandler.sendEmptyMessage(1);
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}).start();
					}

					@Override
					public void onSkip() {
						// Album report reasons are fetched once and cached. The list is created
						// before the request and filled in onSuccess, which then shows the dialog.
						// If the fetch fails, the list stays empty, so the next tap fetches again.
						if (albumReportReasons == null || albumReportReasons.size() == 0) {
							albumReportReasons = new ArrayList<>();
							AppUtil.sendJsonRequest(context, "http://api.service.example/v1/fnreason", new AppUtil.SimpleDataCallback() {
								@Override
								public void onSuccess(JSONObject response) {
									try {
										JSONArray array = response.getJSONObject("reason").getJSONArray("pet_album_report_list");
										for (int i = 0; i < array.length(); i++) {
                                            albumReportReasons.add(array.getJSONObject(i).getString("content"));
                                        }
										new ReportDialog(getActivity(), albumReportReasons, albumId, "http://api.service.example/v1/fnpetalbumreportadd").show();
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}

								@Override
								public void onFailure(int errorCode, String message) {
								}

								@Override
								public void onNetworkError() {
									ToastUtil.show(context, "请检查网络");
								}

								@Override
								public void onFinish() {
								}
							});

						} else {
                            new ReportDialog(getActivity(), albumReportReasons, albumId, "http://api.service.example/v1/fnpetalbumreportadd").show();

                        }
					}

					@Override
					public void onReset() {
						// Same caching as onSkip, but it reads the graffito reason list and
						// reports against the graffito's id.
						if (graffitoReportReasons == null || graffitoReportReasons.size() == 0) {
							graffitoReportReasons = new ArrayList<>();
							AppUtil.sendJsonRequest(context, "http://api.service.example/v1/fnreason", new AppUtil.SimpleDataCallback() {
								@Override
								public void onSuccess(JSONObject response) {
									try {
										JSONArray array = response.getJSONObject("reason").getJSONArray("pet_album_graffito_report_list");
										for (int i = 0; i < array.length(); i++) {

											graffitoReportReasons.add(array.getJSONObject(i).getString("content"));
										}
                                        new ReportDialog(getActivity(), graffitoReportReasons, graffito.getId(), "http://api.service.example/v1/fnpetalbumgraffitoreportadd").show();
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}

								@Override
								public void onFailure(int errorCode, String message) {
								}

								@Override
								public void onNetworkError() {
									ToastUtil.show(context, "请检查网络");
								}

								@Override
								public void onFinish() {
								}
							});
						} else {
							ReportDialog dialog = new ReportDialog(getActivity(), graffitoReportReasons, graffito.getId(), "http://api.service.example/v1/fnpetalbumgraffitoreportadd");
							dialog.show();
                        }
                    }
				}
		);
		// Closing the popup restarts autoplay.
		menu.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				initRefreshLayout();
			}
		});
		menu.showAtLocation(findView(R.id.base_container), Gravity.CENTER | Gravity.TOP, 0, 0);
	}

	@Override
	public void onTextEdited(int albumId,final String picPath) {

		setRefreshColors();

	}


	@Override
	public void onReset() {
		if (autoPlayHelper != null)
			autoPlayHelper.startAutoPlay();
	}

	@Override
	public void onShareOpened(int petId, Graffito graffito) {
		if (autoPlayHelper != null)
			autoPlayHelper.stopAutoPlay();
	}

	@Override
	public void onDone() {
		setRefreshColors();
	}

	@Override
	public void onRemoved(int position) {

	}

	/**
	 * The adapter reports a zero-based page, while the helper counts from 1.
	 */
	@Override
	public void onSelected(int position) {
		autoPlayHelper.setCurrentPage(position + 1);
	}

	@Override
	public void onMoved(int position) {
		// The reported position becomes the new page count, and then autoplay restarts.
		if (autoPlayHelper != null) {
			autoPlayHelper.setPageCount(position);
            initRefreshLayout();
        }
	}

	ArrayList<String> graffitoReportReasons = new ArrayList<>();
	ArrayList<String> albumReportReasons = new ArrayList<>();
	Ad adData = new Ad();
	@Override
	public void onPositionChanged(int album_id,final int position) {
		Map<String, String> params = new HashMap<>();
		// The analytics position is one-based. Any list kind other than recommend logs under the
		// second event name. The detail screen receives the zero-based position, which comes back
		// in its result.
		params.put("position", (position + 1) + "");

		if (listType == TYPE_RECOMMEND)
			MobclickAgent.onEvent(getActivity(), "tuijian_lbdj",params);
        else
			MobclickAgent.onEvent(getActivity(), "gaunzhu_lbdj", params);
		Intent intent = new Intent(getActivity(), PetDetailActivity.class);
		intent.putExtra("id", album_id);
		intent.putExtra("position", position);
        DebugLog.log("recommendFragment onPicClick");
		startActivityForResult(intent, REQUEST_PET_DETAIL);
	}

	/**
	 * Debounce flag: taps within 800 ms after the editor opens are ignored, so the editor cannot
	 * be started twice.
	 */
	boolean editPhotoPending = false;
	@Override
	public void onGraffitoAdded(final int id, final String picture,final int position) {
		if (!editPhotoPending) {
			editPhotoPending = true;
			Intent intent = new Intent(getActivity(), EditPhotoActivity.class);
			intent.putExtra("pet_album_id", id);
			intent.putExtra("picture", picture);
			intent.putExtra("position", position);
			startActivityForResult(intent, REQUEST_EDIT_PHOTO);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					editPhotoPending = false;
                }
            }, 800);
        }
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops autoplay together with the adapter's recording and video. autoPlayHelper is not
		// null-checked here, unlike in onResume.
		autoPlayHelper.stopAutoPlay();
		if (feedAdapter != null) {
			feedAdapter.stopRecord();
			feedAdapter.pauseVideo();
		}
	}

    /**
     * A RefreshEvent stops recording and video but leaves the pager running.
     */
    public void onEvent(RefreshEvent event) {
        if (feedAdapter != null) {
            feedAdapter.stopRecord();
            feedAdapter.pauseVideo();
        }
    }

    /**
     * Set in onDataReceived and cleared in onDestroy, so reloadIfNotLoaded requests data only
     * until a first response arrives.
     */
    boolean hasLoaded = false;
    public void reloadIfNotLoaded() {
		if (!hasLoaded) {
			DebugLog.log("Hot isVisible");
			loadData();
		}
	}

	public void setRefreshSelf() {
		this.refreshSelf = true;
	}

    @Override
    public void onDestroy() {
        hasLoaded = false;
        super.onDestroy();
    }

    /**
     * position is an adapter position, so the items index is one lower. -1 is the default used
     * when the result carries no position.
     */
    public void removeItem(int position) {
		if (feedAdapter != null && position != -1) {
			items.remove(position - 1);
			feedAdapter.notifyItemRemoved(position);
		}
	}

	/**
	 * The index comes from the editor's result. It is lowered by one while adData is non-null, and
	 * the detail screen is opened with index + 1 as its position.
	 */
	public void openItemDetail(int indexInPicId) {

		if(adData !=null){
			indexInPicId--;
		}
		if (items != null && items.size() > indexInPicId) {
			Intent intent = new Intent(getActivity(), PetDetailActivity.class);
			intent.putExtra("id", items.get(indexInPicId).getId());
			intent.putExtra("position", indexInPicId + 1);
			startActivityForResult(intent, REQUEST_PET_DETAIL);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A photo-editor result with data opens the detail for the returned position. A detail
		// result with resultCode 11 removes that row.
		if (requestCode == REQUEST_EDIT_PHOTO && data != null)
			openItemDetail(data.getIntExtra("position", -1));
		else if (requestCode == REQUEST_PET_DETAIL && resultCode == 11)
			removeItem(data.getIntExtra("position", -1));

	}

    /**
     * Jumps to the first row with no animation.
     */
    public void scrollToTop() {
        recyclerView.scrollToPosition(0);

    }

}

/*
 * Shows a user's profile: a header with avatar, name, city, counts and follow and say-hi buttons,
 * above a three-tab pager of photos, pets and albums. One user-center request fills the shared
 * lists and flags. onDataReceived parses that response and, on a full load, bindUserInfo fills the
 * header and builds a new PersonPagerAdapter whose tab fragments are created from those lists. The
 * requestType field records which request is in flight, so the shared success, failure and retry
 * callbacks know how to react. Tab fragments report scrolls back through RecyclerScrollListener,
 * which slides the header up to a fixed limit, and avatar changes flow from an image picker,
 * through an optional crop, to a file upload request.
 */
package com.selrotia.pet.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.nineoldandroids.view.ViewHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrotia.pet.AppController;
import com.selrotia.pet.R;
import com.selrotia.pet.activity.AddTelFriendActivity;
import com.selrotia.pet.activity.CropActivity;
import com.selrotia.pet.activity.ImageActivity;
import com.selrotia.pet.activity.MultiImageSelectorActivity;
import com.selrotia.pet.activity.SettingActivity;
import com.selrotia.pet.activity.UserListActivity;
import com.selrotia.pet.adapter.TopicTabAdapter;
import com.selrotia.pet.customview.CircleImageView;
import com.selrotia.pet.customview.PagerSlidingTabStrip;
import com.selrotia.pet.customview.RecyclerScrollListener;
import com.selrotia.pet.customview.ToastUtil;
import com.selrotia.pet.event.CountEvent;
import com.selrotia.pet.model.PetAlbum;
import com.selrotia.pet.model.SimpleAlbum;
import com.selrotia.pet.model.SimplePet;
import com.selrotia.pet.model.User;
import com.selrotia.pet.util.AppUtil;
import com.selrotia.pet.util.AppUtil.SimpleCallback;
import com.selrotia.pet.util.BitmapUtil;
import com.selrotia.pet.util.DebugLog;
import com.selrotia.pet.util.FileUtils;
import com.selrotia.pet.util.PrefsUtil;
import de.greenrobot.event.EventBus;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own page-change listener, for analytics and header syncing, and as the scroll
 * callback handed to every tab fragment.
 */
public class PersonInfoFragment extends BaseFragment implements ViewPager.OnPageChangeListener,
		RecyclerScrollListener {

	/**
	 * Used as the request tag for both the profile load and the avatar upload, so onDestroy can
	 * cancel every pending request of this fragment with one call.
	 */
	private static final String TAG = "PersonInfoFragment";

	/**
	 * Header geometry is read from dimension resources in bindViews. minScrollOffset is the
	 * negative of minHeaderHeight and is the furthest the header may be translated upward.
	 */
	private int minHeaderHeight;
	private int maxHeaderHeight;
	private int minScrollOffset;

	private PersonPagerAdapter pagerAdapter;
	/**
	 * Values stored in requestType. Only 1 and TYPE_UPLOAD_AVATAR are branched on by the shared
	 * response handlers, and some call sites write the literals 1 and 3 directly.
	 */
	private static final int TYPE_UPLOAD_AVATAR = 2;
	private static final int TYPE_FOLLOW = 3;
	private static final int TYPE_SAY_HI = 4;
	private View headerView;
	private PagerSlidingTabStrip tabStrip;
	private ViewPager viewPager;
	private static final String ARG_SHOW_BOTTOM = "is_show_bottom";
	/** 选择头像图片 */
	private static final int REQUEST_PICK_IMAGE = 2;

	/** 裁剪头像图片 */
	private static final int REQUEST_CROP_IMAGE = 3;

	private static final int TYPE_USER_INFO = 1;
	/** 用户id */
	private String userId;
	/** 返回后刷新相册 */
	public static final int REQUEST_ALBUM = 4;
	/** 点击粉丝 关注 喜欢 跳的界面 */
	public static final int REQUEST_USER_LIST = 5;
	/** 我的照片 */
	public static final int REQUEST_PHOTO = 6;

	/**
	 * Created once in onCreate and cleared and refilled on every user-center response. They are
	 * passed to the tab fragments when the adapter creates them.
	 */
	private ArrayList<SimpleAlbum> albumList;
	private ArrayList<SimplePet> petList;
	private ArrayList<PetAlbum> newAlbumList;
	/**
	 * Flags read from the response, where 1 means yes. isCurrentUser switches own-profile versus
	 * other-profile behavior for the avatar click, tab titles, button visibility and the name
	 * passed to the user list.
	 */
	private int isCurrentUser;
	private int isFollowing;
	private int isSayHi;
	/**
	 * Paging totals from page_data, passed to the all-photos grid fragment when it is created.
	 */
	private int albumTotal;
	private int albumPageTotal;

	private User user;

	private TextView nameView;
	private ImageView followView;
	private ImageView highView;
	private TextView locationView;
	private TextView praiseNumView;
	private TextView followNumView;
	private TextView fansNumView;
	private RelativeLayout backLayout;

	// 头部
	TopicTabAdapter profileModel;
	CircleImageView avatarView;
	// 设置按钮
	ImageView settingView;
	// 添加好友
	ImageView addFriendView;
	/**
	 * Tells the shared callbacks which request they belong to: 1 is user info, 2 is avatar upload,
	 * 3 is follow and 4 is say hi. Follow and say-hi use their own callbacks, so onDataReceived
	 * and retryLoad act only on 1 and 2.
	 */
	private int requestType = 1;
	/**
	 * Set only when the album screen returns result 1. It makes the next response refresh the
	 * album tab in place instead of rebuilding the header and pager.
	 */
	private boolean refreshPending = false;
	/**
	 * Read from arguments. When true, the pager gets a bottom margin, the back view is shown, and
	 * the settings button is hidden on other users' profiles.
	 */
	private boolean showBottom = true;

	private boolean refreshNeeded = false;
	private boolean settingsOpened = false;

	/**
	 * Records which count row was tapped (1 praise, 3 follow, 2 fans). The same number is passed
	 * as the type to UserListActivity.
	 */
	private int selectedTab = 0;

	/**
	 * Path of the chosen or cropped avatar image. uploadAvatar sends it, and onDestroy deletes it
	 * if it lies under the image directory.
	 */
	String picPath;

	/**
	 * Registered in onCreate and unregistered in onDestroy against the same activity.
	 */
	AlbumBroadcastReceiver albumReceiver;

	/**
	 * Reads the logged-in user's id from preferences, replacing any id passed in arguments.
	 */
	public void loadUserId() {
		userId = PrefsUtil.getString(getActivity(), "user_id");
	}

	/**
	 * The user id is added only when non-empty, so onCreate reads null otherwise. It is put after
	 * setArguments, but into the same Bundle object, so onCreate still sees it.
	 */
	public static PersonInfoFragment newInstance(String userId, boolean showBottom) {
		PersonInfoFragment f = new PersonInfoFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("is_show_bottom", showBottom);
		f.setArguments(bundle);
		if (!TextUtils.isEmpty(userId)) {
			bundle.putString("user_id", userId);
			DebugLog.log("PersonInfoFragment userId is " + userId);
		}
		return f;
	}

	/**
	 * The lists are created here, before any view or request exists, so later responses can clear
	 * and refill them. The receiver and EventBus registrations made here are undone in onDestroy,
	 * so both halves of each pair must stay in create and destroy.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userId = getArguments().getString("user_id");
		showBottom = getArguments().getBoolean("is_show_bottom");
		albumList = new ArrayList<SimpleAlbum>();
		petList = new ArrayList<SimplePet>();
		newAlbumList = new ArrayList<PetAlbum>();
		registerAlbumReceiver();
		EventBus.getDefault().register(this);
	}

	/**
	 * Listens for login and album-deletion broadcasts sent elsewhere in the app;
	 * AlbumBroadcastReceiver handles each action.
	 */
	private void registerAlbumReceiver() {
		albumReceiver = new AlbumBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.pet.userlogin.broadcast");
		filter.addAction("com.pet.deletealbum.broadcast");
		getActivity().registerReceiver(albumReceiver, filter);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Called by EventBus for each posted CountEvent. Since refreshPending is normally false, the
	 * reload rebuilds the header and the pager with fresh counts.
	 */
	public void onEvent(CountEvent event) {
		refresh();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	public void markRefreshNeeded() {
		refreshNeeded = true;
	}

	/**
	 * Shows the loading state, which onDataReceived clears on the first successful response.
	 */
	@Override
	protected void prepareView(Bundle savedInstanceState) {
		super.prepareView(savedInstanceState);
		setContentLayout(R.layout.fragment_person_info);
		showLoading();
	}

	/**
	 * Requests page 1 of the target user's profile with 18 items per page and the session params
	 * from AppUtil. Resetting requestType to 1 here is what routes the response to the
	 * profile-parsing branch of onDataReceived.
	 */
	@Override
	protected void loadData() {
		requestType = 1;
		HashMap<String, String> params = AppUtil.getUserParams(context);
		params.put("target_user_id", userId);
		params.put("page", "1");
		params.put("pagesize", "18");
		params.put("version", "2");
		requestJson("http://api.app.example/v1/usercenter", params, TAG);
	}

	/**
	 * Finds and wires every view, keeps the header hidden until data arrives, then starts the
	 * first load. The offscreen limit of 2 with three pages keeps all tabs alive at once, so each
	 * can take part in scroll syncing.
	 */
	@Override
	protected void bindViews() {
		super.bindViews();
		minHeaderHeight = getResources().getDimensionPixelSize(R.dimen.min_header_height);
		maxHeaderHeight = getResources().getDimensionPixelSize(R.dimen.header_height);
		// onRecyclerScrolled clamps the header translation to this value, so the header never
		// moves up more than minHeaderHeight.
		minScrollOffset = -minHeaderHeight;

		headerView = findView(R.id.header);
		headerView.setVisibility(View.GONE);
		tabStrip = (PagerSlidingTabStrip) findView(R.id.tabs);
		viewPager = (ViewPager) findView(R.id.pager);
		viewPager.setOffscreenPageLimit(2);

		settingView = (ImageView) findView(R.id.iv_setting);
		settingView.setOnClickListener(this);

		addFriendView = (ImageView) findView(R.id.iv_add_friend);

		addFriendView.setVisibility(View.GONE);

		avatarView = (CircleImageView) findView(R.id.header_logo);
		avatarView.setOnClickListener(this);
		nameView = (TextView) findView(R.id.tv_person_name);
		followView = (ImageView) findView(R.id.iv_follow);
		highView = (ImageView) findView(R.id.iv_high);
		locationView = (TextView) findView(R.id.tv_location);
		praiseNumView = (TextView) findView(R.id.tv_praise_num);
		followNumView = (TextView) findView(R.id.tv_follow_num);
		fansNumView = (TextView) findView(R.id.tv_fans_num);

		highView.setOnClickListener(this);
		followView.setOnClickListener(this);

		backLayout = (RelativeLayout) findView(R.id.rel_back);
		// In standalone mode the pager is re-laid out with a bottom margin equal to the title
		// height.
		if (showBottom) {
			backLayout.setVisibility(View.VISIBLE);
			ImageView backView = (ImageView) findView(R.id.iv_person_back);
			backView.setOnClickListener(this);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);
			lp.bottomMargin = (int) getResources().getDimension(R.dimen.title_height);
			viewPager.setLayoutParams(lp);
		} else {
			backLayout.setVisibility(View.GONE);
		}

		RelativeLayout praiseLayout = (RelativeLayout) findView(R.id.rel_praise);
		RelativeLayout followLayout = (RelativeLayout) findView(R.id.rel_follow);
		RelativeLayout fansLayout = (RelativeLayout) findView(R.id.rel_fans);

		praiseLayout.setOnClickListener(this);
		followLayout.setOnClickListener(this);
		fansLayout.setOnClickListener(this);

		loadData();
	}

	/**
	 * One handler serves every clickable view. Follow and say-hi first require a login check. The
	 * avatar opens the picker on one's own profile and a full-size viewer otherwise, and the count
	 * rows open the matching user list.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {

			case R.id.iv_person_back:
				getActivity().onBackPressed();
				break;
			case R.id.iv_follow:
				MobclickAgent.onEvent(getActivity(), "wode_guanzhu");
				if (AppUtil.checkLoginOrPrompt(getActivity())) {
					requestType = 3;
					toggleFollow();
				}
				break;
			case R.id.iv_high:
				MobclickAgent.onEvent(getActivity(), "wode_dzh");
				if (AppUtil.checkLoginOrPrompt(getActivity())) {
					requestType = TYPE_SAY_HI;
					sayHi();
				}
				break;
			case R.id.header_logo:
				MobclickAgent.onEvent(getActivity(), "wo_ghtx");
				// The picker result returns to onActivityResult under REQUEST_PICK_IMAGE.
				if (isCurrentUser == 1) {
					intent = new Intent(getActivity(), MultiImageSelectorActivity.class);
					intent.putExtra("show_camera", true);
					intent.putExtra("select_count_mode", 0);
					intent.putExtra("is_need_set_result", true);
					startActivityForResult(intent, REQUEST_PICK_IMAGE);
				} else {
					intent = new Intent(getActivity(), ImageActivity.class);
					// Viewing another user's avatar needs user, which is set only after the first
					// profile response.
					intent.putExtra("image_url", AppUtil.stripTail(user.getAvatar()));
					startActivity(intent);
				}
				break;
			case R.id.iv_add_friend:
				intent = new Intent(getActivity(), AddTelFriendActivity.class);
				startActivity(intent);
				break;
			case R.id.iv_setting:
				MobclickAgent.onEvent(getActivity(), "wode_shezhi");
				openSettings();
				settingsOpened = true;
				break;
			case R.id.rel_praise:
				MobclickAgent.onEvent(getActivity(), "wo_bxh");
				selectedTab = 1;
				openUserList(1);
				break;
			case R.id.rel_follow:
				MobclickAgent.onEvent(getActivity(), "wo_gz");
				selectedTab = 3;
				openUserList(3);
				break;
			case R.id.rel_fans:
				MobclickAgent.onEvent(getActivity(), "wo_fs");
				selectedTab = 2;
				openUserList(2);
				break;
			default:
				break;
		}
	}

	/**
	 * 关注和取消关注
	 */
	private void toggleFollow() {
		// The button stays disabled until onFinish re-enables it, so repeated taps cannot send
		// overlapping follow requests.
		followView.setClickable(false);
		// isFollowing picks the endpoint. Success flips the flag and the icon, so the next tap
		// sends the opposite request.
		if (isFollowing == 1) {
			AppUtil.sendSimpleRequest(context, "http://api.app.example/v1/fnuserunattention", "friend_id", userId,
					new SimpleCallback() {
						@Override
						public void onSuccess() {
							isFollowing = 0;
							followView.setImageResource(R.drawable.person_follow_unselected);
						}

						@Override
						public void onFailure(int errorCode, String message) {
							ToastUtil.show(context, message);
							switch (errorCode) {
								// Error 20005 is handled like a success: the message is shown and
								// the state becomes not-following.
								case 20005:
									isFollowing = 0;
									followView.setImageResource(R.drawable.person_follow_unselected);
									break;
								default:
									break;
							}
						}

						@Override
						public void onNetworkError() {
							ToastUtil.show(context, "网络异常");
						}

						@Override
						public void onFinish() {
							followView.setClickable(true);
						}
					});
		} else {
			AppUtil.sendSimpleRequest(context, "http://api.app.example/v1/fnuserattention", "friend_id", userId,
					new SimpleCallback() {

						@Override
						public void onSuccess() {
							isFollowing = 1;
							followView.setImageResource(R.drawable.person_follow_selected);
							ToastUtil.show(context, getString(R.string.follow_success));
						}

						@Override
						public void onFailure(int errorCode, String message) {
							// Unlike the unfollow branch, the toast is decided per code: 20001
							// shows nothing, and 20005 also switches to the followed state.
							switch (errorCode) {
								case 20001:
									break;
								case 20002:
									ToastUtil.show(context, message);
									break;
								case 20004:
									ToastUtil.show(context, message);
									break;
								case 20005:
									ToastUtil.show(context, message);
									isFollowing = 1;
									followView.setImageResource(R.drawable.person_follow_selected);
									break;

								default:
									ToastUtil.show(context, message);
									break;
							}
						}

						@Override
						public void onNetworkError() {
							ToastUtil.show(context, "网络异常");
						}

						@Override
						public void onFinish() {
							followView.setClickable(true);
						}
					});
		}
	}

	/**
	 * Success or error 20005 switches the icon to the selected state. isSayHi is not changed here;
	 * only the next full profile load updates it.
	 */
	private void sayHi() {
		AppUtil.sendSimpleRequest(context, "http://api.app.example/v1/usercentersayhi", "target_user_id", userId,
				new SimpleCallback() {

					@Override
					public void onSuccess() {
						highView.setImageResource(R.drawable.person_high_selected);
					}

					@Override
					public void onFailure(int errorCode, String message) {
						switch (errorCode) {
							case 20001:
								break;
							case 20002:
								ToastUtil.show(context, message);
								break;
							case 20004:
								ToastUtil.show(context, message);
								break;
							case 20005:
								ToastUtil.show(context, message);
								highView.setImageResource(R.drawable.person_high_selected);
								break;

							default:
								ToastUtil.show(context, message);
								break;
						}
					}

					@Override
					public void onNetworkError() {
						ToastUtil.show(context, "网络异常");
					}

					@Override
					public void onFinish() {
						highView.setClickable(true);
					}
				});
	}

	/**
	 * The type is 1, 2 or 3 from onClick. The name extra is the first-person form on one's own
	 * profile; otherwise it is a pronoun chosen by gender: 2 gives the female form, 1 the male
	 * form, anything else the neutral one.
	 */
	private void openUserList(int type) {
		Intent intent = new Intent(context, UserListActivity.class);
		intent.putExtra("target_id", userId);
		intent.putExtra("type", type);

		if (isCurrentUser == 1) {
			intent.putExtra("user_name", "我");
		} else {
			intent.putExtra("user_name", user.getGender() == 2 ? "她"
					: user.getGender() == 1 ? "他" : "它");
		}
		startActivityForResult(intent, REQUEST_USER_LIST);
	}

	/**
	 * Records its own analytics event in addition to the one sent from onClick, then opens
	 * settings.
	 */
	private void openSettings() {
		MobclickAgent.onEvent(getActivity(), "wo_sz");
		Intent intent = new Intent(context, SettingActivity.class);
		startActivity(intent);
	}

	/**
	 * Handles every success response routed through the base class, using requestType to tell
	 * which request it was. A JSONException stops parsing at that point and leaves the screen
	 * partly filled, with only a stack trace printed.
	 */
	@Override
	protected void onDataReceived(JSONObject json) {
		super.onDataReceived(json);
		hideLoading();
		hideSorry();
		try {
			if (requestType == 1) {

				headerView.setVisibility(View.VISIBLE);

				// albumList and petList are rebuilt in both branches. Clearing them first keeps a
				// reload from appending duplicates.
				user = gson.fromJson(json.getString("user"), User.class);
				albumList.clear();
				JSONArray albums = json.getJSONArray("album_list");
				int len = albums.length();
				for (int i = 0; i < len; i++) {
					albumList.add(gson.fromJson(albums.getString(i), SimpleAlbum.class));
				}
				petList.clear();
				JSONArray pets = json.getJSONArray("pet_list");
				len = pets.length();
				for (int i = 0; i < len; i++) {
					petList.add(gson.fromJson(pets.getString(i), SimplePet.class));
				}
				// Album-refresh path: only the new-album list is reparsed and pushed into the
				// existing album tab. The header, adapter, flags and page totals stay as they
				// were, so pagerAdapter must already exist here.
				if (refreshPending) {
					refreshPending = false;
					newAlbumList.clear();
					JSONArray newAlbums = json.getJSONArray("new_album_list");
					len = newAlbums.length();
					for (int i = 0; i < len; i++) {
						newAlbumList.add(gson.fromJson(newAlbums.getString(i), PetAlbum.class));
					}
					pagerAdapter.refreshAlbumFragment();
				} else {
					// Full path: reads the flags and page totals, rebuilds the new-album list,
					// then bindUserInfo rebuilds the header and the pager.
					isCurrentUser = json.getInt("is_current");
					isFollowing = json.getInt("is_attention");
					isSayHi = json.getInt("is_say_hi");

					albumTotal = json.getJSONObject("page_data").getInt("data_total");
					albumPageTotal = json.getJSONObject("page_data").getInt("page_total");

					newAlbumList.clear();
					JSONArray newAlbums = json.getJSONArray("new_album_list");
					len = newAlbums.length();
					for (int i = 0; i < len; i++) {
						newAlbumList.add(gson.fromJson(newAlbums.getString(i), PetAlbum.class));
					}
					bindUserInfo();
				}
			} else if (requestType == TYPE_UPLOAD_AVATAR) {
				PrefsUtil.putString(context, "user_avatar", json.getString("avatar"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Must run after user and the flags have been parsed. It replaces the pager adapter with a new
	 * one, so the tab fragments are recreated from the current lists.
	 */
	private void bindUserInfo() {
		if (isCurrentUser == 1) {
			followView.setVisibility(View.GONE);
			highView.setVisibility(View.GONE);
		} else {
			if (isFollowing == 1) {
				followView.setImageResource(R.drawable.person_follow_selected);
			} else {
				followView.setImageResource(R.drawable.person_follow_unselected);
			}
			addFriendView.setVisibility(View.GONE);
			// Settings is hidden on another user's profile only in standalone mode.
			if (showBottom) {
				settingView.setVisibility(View.GONE);
			}

			if (isSayHi == 1) {
				highView.setImageResource(R.drawable.person_high_selected);
			} else {
				highView.setImageResource(R.drawable.person_hi_unselected);
			}
		}

		ImageLoader.getInstance().displayImage(user.getAvatar(), avatarView,
				AppController.getInstance().getPlainOptions());
		// Border color follows gender: 2 female, 1 male, any other value the secret color.
		if (user.getGender() == 2) {
			avatarView.setBorderColor(getResources().getColor(R.color.avatar_border_female));
		} else if (user.getGender() == 1) {
			avatarView.setBorderColor(getResources().getColor(R.color.avatar_border_male));
		} else {
			avatarView.setBorderColor(getResources().getColor(R.color.avatar_border_secret));
		}

		// An empty or null city shows the fixed unknown text.
		if (!TextUtils.isEmpty(user.getCity())) {
			locationView.setText(user.getCity());
		} else {
			locationView.setText("未知");
		}
		if (isCurrentUser == 1) {
			nameView.setText("我");
		} else {
			nameView.setText(user.getNick());
		}
		praiseNumView.setText(user.getBe_like_num() + "");
		followNumView.setText(user.getAttention_num() + "");
		fansNumView.setText(user.getFans_num() + "");

		// The scroll callback is set before the adapter is attached, so every fragment the adapter
		// creates gets it.
		pagerAdapter = new PersonPagerAdapter(getChildFragmentManager());
		pagerAdapter.setScrollCallback(this);
		viewPager.setAdapter(pagerAdapter);
		tabStrip.setViewPager(viewPager);
		tabStrip.setOnPageChangeListener(this);
	}

	/**
	 * Public reload entry, also used by the CountEvent handler; it goes through loadData, so it
	 * always resets requestType to 1.
	 */
	public void refresh() {
		DebugLog.log("onRefresh");
		loadData();
	}

	/**
	 * On error code 203 the stored login is wiped: is_login becomes false, and the user id and
	 * token become empty strings.
	 */
	@Override
	protected void onRequestFailed(int errorCode, String message) {
		super.onRequestFailed(errorCode, message);
		if (requestType == TYPE_UPLOAD_AVATAR) {

		}

		if (errorCode == 203) {
			PrefsUtil.putBoolean(context, "is_login", false);
			PrefsUtil.putString(context, "user_id", "");
			PrefsUtil.putString(context, "token", "");
		}
	}

	/**
	 * Repeats whichever of the two retriable requests failed. Follow and say-hi, with requestType
	 * 3 or 4, are not retried here.
	 */
	@Override
	protected void retryLoad() {
		super.retryLoad();
		if (requestType == 1) {
			loadData();
		} else if (requestType == TYPE_UPLOAD_AVATAR) {
			uploadAvatar();
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		super.onErrorResponse(error);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	/**
	 * Logs an analytics event per tab, then tells the newly shown tab how much of the header is
	 * visible: its height plus its negative translation. Example: a 300px header moved up by 120
	 * passes 180.
	 */
	@Override
	public void onPageSelected(int position) {
		if (position == 0) {
			MobclickAgent.onEvent(getActivity(), "wo_qbzp");
		} else if (position == 2) {
			MobclickAgent.onEvent(getActivity(), "wo_wdxc");
		} else if (position == 1) {
			MobclickAgent.onEvent(getActivity(), "wo_wdcw");
		}
		RecyclerScrollListener scrollListener = pagerAdapter.getFragmentCache().valueAt(position);
		scrollListener.onItemSelected((int) (headerView.getHeight() + ViewHelper.getTranslationY(headerView)));
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onItemSelected(int height) {
	}

	/**
	 * Only the tab currently shown moves the header. The header follows the list one to one until
	 * scrollY reaches minHeaderHeight, then stops. Example with minHeaderHeight 100: scrollY 40
	 * gives -40, and scrollY 250 gives max(-250, -100) = -100.
	 */
	@Override
	public void onRecyclerScrolled(RecyclerView recyclerView, int dx, int dy, int position) {
		if (viewPager.getCurrentItem() == position) {
			int scrollY = computeScrollY(recyclerView);

			/*
			 * sticky actionbar start calculating the scroll position at which
			 * we want ActionBar to stick below the Tabs
			 */

			int translationY = Math.max(-scrollY, minScrollOffset);
			// move the header
			ViewHelper.setTranslationY(headerView, translationY);
		}
	}

	/**
	 * Compute the scroll Y position of the grid from its first visible child.
	 */
	public int computeScrollY(RecyclerView gridView) {
		// Estimates total scroll from the first visible child, assuming every item has that
		// child's height. A list with no children counts as 0.
		View c0 = gridView.getChildAt(0);
		if (c0 == null) {
			return 0;
		}
		int firstVisiblePosition = ((GridLayoutManager) gridView.getLayoutManager())
				.findFirstVisibleItemPosition();
		int top = c0.getTop();
		/*
		 * we added an extra header view, so adjust some position to mock the
		 * position
		 */
		int headerHeight = 0;
		// Example: first visible item 3, child height 200, top -50 and maxHeaderHeight 400 give 50
		// + 600 + 400 = 1050. At item 0 the same child gives only 50.
		if (firstVisiblePosition >= 1) {
			// adding an extra header row when item position >= 1
			headerHeight = maxHeaderHeight;
		}
		return -top + firstVisiblePosition * c0.getHeight() + headerHeight;
	}

	/**
	 * Routes results by request code. A picked image with from equal to 0 is used directly; any
	 * other source, including a missing extra that defaults to 1, goes through CropActivity first
	 * and returns as REQUEST_CROP_IMAGE. Both paths show the decoded bitmap at once and then
	 * upload it.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		DebugLog.log("PersonInfoFragment resultCode is " + resultCode);
		if (requestCode == REQUEST_PICK_IMAGE) {
			if (resultCode == Activity.RESULT_OK) {
				// Get the result list of select image paths
				List<String> path = data
						.getStringArrayListExtra("select_result");
				StringBuilder sb = new StringBuilder();
				for (String p : path) {
					sb.append(p);
					sb.append("\n");
				}

				DebugLog.log("choose pic path is " + path.get(0));
				int from = data.getIntExtra("from", 1);
				if (from == 0) {
					picChanged = true;
					picPath = path.get(0);
					Bitmap bitmap = BitmapUtil.decodeFile(picPath);
					avatarView.setImageBitmap(bitmap);
					uploadAvatar();
				} else {
					Intent intent = new Intent(getActivity(), CropActivity.class);
					intent.putExtra("path", path.get(0));
					intent.putExtra("is_need_set_result", true);
					startActivityForResult(intent, REQUEST_CROP_IMAGE);
				}
			}
		}
		if (requestCode == REQUEST_CROP_IMAGE) {
			if (resultCode == Activity.RESULT_OK) {
				picChanged = true;
				picPath = data.getStringExtra("path");
				Bitmap bitmap = BitmapUtil.decodeFile(data.getStringExtra("path"));
				avatarView.setImageBitmap(bitmap);
				uploadAvatar();
			}
		} else if (requestCode == REQUEST_ALBUM) {
			picChanged = true;
			if (resultCode == 1) {
				refreshPending = true;
				loadData();
			}
		}

		else if (requestCode == REQUEST_USER_LIST) {
			switch (selectedTab) {
				case 1:

					break;
				case 2:

					break;
				case 3:

					break;

				default:
					break;
			}

		} else if (requestCode == REQUEST_PHOTO) {
			if (resultCode == 11) {
				if (data != null) {
					pagerAdapter.removeAlbumAt(data.getIntExtra("position", -1));
				}
			} else {
				picChanged = true;
			}
		}
	}

	/**
	 * Sends picPath as the avatar file along with the session params. Setting requestType to 2
	 * first makes the response store the avatar and lets retryLoad resend the upload.
	 */
	private void uploadAvatar() {
		requestType = TYPE_UPLOAD_AVATAR;

		HashMap<String, String> paramsFile = new HashMap<String, String>();
		HashMap<String, String> params = AppUtil.getUserParams(context);
		DebugLog.log("mPicPath is " + picPath);
		paramsFile.put("avatar", picPath + "");
		requestWithParams("http://api.app.example/v1/fnuseravataredit", paramsFile, params, TAG);
	}

	/**
	 * Cancels tagged requests, then undoes the EventBus and receiver registrations made in
	 * onCreate. The avatar file is deleted only when it lies under BitmapUtil's image directory;
	 * files elsewhere are left alone.
	 */
	@Override
	public void onDestroy() {
		AppController.getInstance().getRequestQueue().cancelAll(TAG);
		EventBus.getDefault().unregister(this);
		getActivity().unregisterReceiver(albumReceiver);
		if (!TextUtils.isEmpty(picPath) && picPath.startsWith(BitmapUtil.getImageDirectory())) {
			File pic = new File(picPath);
			FileUtils.deleteRecursively(pic);
		}
		super.onDestroy();
	}

	boolean picChanged = false;

	/**
	 * Supplies three tabs in a fixed order: 0 is the all-photos grid, 1 the pets and 2 the albums.
	 * Each created fragment is stored in fragmentCache under its position, so the outer fragment
	 * can reach it as a RecyclerScrollListener, and the typed fields keep the last instance for
	 * refresh and removal calls.
	 */
	public class PersonPagerAdapter extends FragmentStatePagerAdapter {
		// 标题
		private final String[] ownTitles = new String[] { "全部照片", "我的宠物", "我的相册" };
		/**
		 * getPageTitle picks one of the two arrays by isCurrentUser. Both must keep the same
		 * length, since getCount uses ownTitles only.
		 */
		private final String[] otherTitles = new String[] { "全部照片", "他的宠物", "他的相册" };
		private SparseArrayCompat<RecyclerScrollListener> fragmentCache = new SparseArrayCompat<RecyclerScrollListener>();
		private RecyclerScrollListener callback;

		public void setScrollCallback(RecyclerScrollListener callback) {
			this.callback = callback;
		}

		public PersonPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			if (isCurrentUser == 1) {
				return ownTitles[position];
			} else {
				return otherTitles[position];
			}
		}

		@Override
		public int getCount() {
			return ownTitles.length;
		}

		AlbumGridFragment simpleAlbumFragment;
		AlbumListFragment newAlbumFragment;
		PetListFragment petListFragment;

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;

			DebugLog.log("personinfo position is " + position);
			if (position == 0) {
				// 全部照片
				simpleAlbumFragment = (AlbumGridFragment) AlbumGridFragment.newInstance(position,
						albumList, albumTotal, albumPageTotal, userId, showBottom, isCurrentUser);
				fragmentCache.put(position, simpleAlbumFragment);
				if (callback != null) {
					simpleAlbumFragment.setScrollListener(callback);
				}
				fragment = simpleAlbumFragment;
			} else if (position == 2) {
				// 我的相册
				newAlbumFragment = (AlbumListFragment) AlbumListFragment.newInstance(position,
						newAlbumList, isCurrentUser, userId, showBottom, newAlbumList.size());
				fragmentCache.put(position, newAlbumFragment);
				if (callback != null) {
					newAlbumFragment.setScrollListener(callback);
				}
				fragment = newAlbumFragment;
			} else if (position == 1) {
				// 我的宠物
				petListFragment = (PetListFragment) PetListFragment.newInstance(position, petList,
						isCurrentUser);
				fragmentCache.put(position, petListFragment);
				if (callback != null) {
					petListFragment.setScrollListener(callback);
				}
				fragment = petListFragment;
			}
			return fragment;
		}

		public SparseArrayCompat<RecyclerScrollListener> getFragmentCache() {
			return fragmentCache;
		}

		/**
		 * Pushes the reparsed new-album list into the album tab; does nothing if that tab has not
		 * been created yet.
		 */
		public void refreshAlbumFragment() {
			if (newAlbumFragment != null) {
				newAlbumFragment.setAlbums(newAlbumList);
			}
		}

		/**
		 * Negative positions, including the -1 used when none is given, are ignored. The removal
		 * always goes to the all-photos grid.
		 */
		public void removeAlbumAt(int position) {
			if (position < 0) {
				return;
			}
			if (simpleAlbumFragment != null) {
				simpleAlbumFragment.removeAlbumAt(position);
			}
		}
	}

	/**
	 * A deletion is applied only when position is in 1 to albumList.size() and the album at
	 * position - 1 has the broadcast id, so a mismatched broadcast leaves the grid alone. Example:
	 * position 3 checks albumList.get(2). A login broadcast only updates userId and starts no
	 * reload.
	 */
	private class AlbumBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (action.equals("com.pet.deletealbum.broadcast")) {
				int position = intent.getIntExtra("position", -1);
				if (position > 0 && position <= albumList.size()) {
					if (Integer.valueOf(albumList.get(position - 1).getId()) == intent.getIntExtra(
							"pet_album_id", -1)) {
						pagerAdapter.removeAlbumAt(intent.getIntExtra("position", -1));
					}
				}
			} else if (action.equals("com.pet.userlogin.broadcast")) {
				userId = PrefsUtil.getString(getActivity(), "user_id");
			}
		}
	}
}

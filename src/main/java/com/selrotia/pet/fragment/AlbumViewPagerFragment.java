/*
 * Shows album images full screen in a swipeable pager, starting at a given index, with a
 * "current/total" label and buttons for back, delete (owner only) and saving the current image to
 * the gallery. onCreate reads the arguments, then prepareView inflates the layout, binds views,
 * builds one PhotoView per album entry and finally wires the adapter and listeners, so albums must
 * be set before setupPhotos runs. albums and pictureViews are parallel lists indexed by page, and
 * currentPosition names the page that delete and download act on. Leaving the screen and emptying
 * the album are reported through an EventBus SelectedEvent, and each delete also posts a
 * CountEvent.
 */
package com.selrotia.pet.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.selrotia.pet.AppController;
import com.selrotia.pet.R;
import com.selrotia.pet.customview.OkCancelDialog;
import com.selrotia.pet.customview.LoadingView;
import com.selrotia.pet.customview.ToastUtil;
import com.selrotia.pet.event.CountEvent;
import com.selrotia.pet.event.SelectedEvent;
import com.selrotia.pet.model.AlbumImagelist;
import com.selrotia.pet.util.AppUtil;
import com.selrotia.pet.util.FileUtils;
import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class AlbumViewPagerFragment extends BaseFragment {

    private ViewPager viewPager;
    /**
     * Entries from the arguments; index i matches the PhotoView at index i in pictureViews, and
     * both lists shrink together on delete.
     */
    private ArrayList<AlbumImagelist> albums;

    private FrameLayout rootLayout;
    private FrameLayout loadingLayout2;

    /**
     * Spinner placed inside loadingLayout2; it starts Idle and is switched to Loading once the
     * pager is positioned.
     */
    public LoadingView loadingView;

    private ImageView deleteButton;
    private ImageView backButton3;

    private TextView pageText;

    private int startPosition;
    /**
     * Total shown in the page label; it is decremented on each successful delete rather than
     * recomputed from the list.
     */
    private int pageCount;

    /**
     * Page on screen; it starts at startPosition, is then set by onPageSelected, and is the index
     * into albums for delete and download.
     */
    private int currentPosition;

    /**
     * One view per album entry, created up front so the adapter hands out existing views instead
     * of building them per page.
     */
    private List<ImageView> pictureViews = new ArrayList<ImageView>();
    private PagerAdapter pagerAdapter;

    /**
     * A value of 1 shows the delete button; any other value hides it.
     */
    private int isOwner;

    private int lastPage;
    private ImageView downloadButton;

    /**
     * Packs the list, start index and owner flag into the fragment arguments so they survive
     * re-creation; onCreate reads them back under the same keys.
     */
    public static AlbumViewPagerFragment newInstance(ArrayList<AlbumImagelist> list, int position,int isOwner) {

        AlbumViewPagerFragment albumViewPagerActivity = new AlbumViewPagerFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("list", list);
        args.putInt("position", position);
        args.putInt("is_owner",isOwner);
        albumViewPagerActivity.setArguments(args);
        return albumViewPagerActivity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startPosition = getArguments().getInt("position");
        albums = getArguments().getParcelableArrayList("list");
        isOwner = getArguments().getInt("is_owner");



    }

    @Override
    protected void prepareView(Bundle savedInstanceState) {
        super.prepareView(savedInstanceState);
        // The layout must be inflated first, because findView returns null while there is no
        // content view.
        setContentLayout(R.layout.fragment_album_viewpager);
        bindViews();
        // setupPhotos needs loadingLayout2 from bindViews, and setupPager needs pictureViews
        // filled, so these calls keep this order.
        setupPhotos();
        setupPager();
    }

    @Override
    protected void bindViews() {
        viewPager = (ViewPager) findView(R.id.vp_album);
        deleteButton = (ImageView) findView(R.id.id_iv_delete);

        if (isOwner == 1){
            deleteButton.setVisibility(View.VISIBLE);
        }else{
            deleteButton.setVisibility(View.GONE);
        }

        downloadButton = (ImageView) findView(R.id.id_iv_download);

        pageText = (TextView) findView(R.id.tv_page);
        backButton3 = (ImageView) findView(R.id.iv_back);

        rootLayout = (FrameLayout) findView(R.id.rl_main);
        loadingLayout2 = (FrameLayout) findView(R.id.fm_loding);

    }

    private void setupPhotos() {
        // Loading starts for every entry at once, not only for the visible pages; an empty list
        // gives a pager with no pages.
        for (int i = 0; i < albums.size(); i++) {
            PhotoView photoView = new PhotoView(getActivity());
            ImageLoader.getInstance().displayImage(albums.get(i).getPicture(), photoView, AppController.getInstance().getPlainOptions());
            pictureViews.add(photoView);
        }

        //加载缓冲
        loadingView = new LoadingView(getContentView().getContext());
        // Idle for now; setupPager sets Loading after the pager is positioned.
        loadingView.setState(LoadingView.LoadState.Idle);
        FrameLayout.LayoutParams loadingLayoutParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        loadingLayoutParam.gravity = Gravity.CENTER;
        loadingView.getView().setLayoutParams(loadingLayoutParam);

        loadingLayout2.addView(loadingView.getView());

    }

    private void setupPager() {
        // Serves the prebuilt views by index; the view itself is the page key, which is why
        // isViewFromObject compares identity.
        pagerAdapter = new PagerAdapter() {

            @Override
            public int getCount() {
                return pictureViews.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {

                ((ViewPager) container).addView(pictureViews.get(position));

                return pictureViews.get(position);
            }

            // POSITION_NONE makes notifyDataSetChanged drop and re-create every page, so after a
            // delete each position is read again from the shortened pictureViews.
            @Override
            public int getItemPosition(Object object) {
                return POSITION_NONE;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        };

        viewPager.setAdapter(pagerAdapter);
        deleteButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);

        // This must follow setAdapter, or the pager has no items to move to.
        viewPager.setCurrentItem(startPosition);
        loadingView.setState(LoadingView.LoadState.Loading);
        currentPosition = startPosition;

        pageCount = pictureViews.size();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.topMargin = AppUtil.getConfigValue(20);
        pageText.setLayoutParams(layoutParams);
        // The label is 1-based; for example, startPosition 2 with 5 images shows "3/5".
        pageText.setText((startPosition + 1) + "/" + pageCount);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                lastPage = position;
                pageText.setText((position + 1) + "/" + pageCount);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        backButton3.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {

            // Back is not handled here; a SelectedEvent(true) is posted for whichever subscriber
            // closes this screen.
            case R.id.iv_back: {


                EventBus.getDefault().post(new SelectedEvent(true));

                break;
            }

            case R.id.id_iv_delete: { //删除图片


                // The server request runs only after the user confirms in the dialog; dismissing
                // does nothing.
                new OkCancelDialog(getContentView().getContext(), new OkCancelDialog.DialogCallback() {
                    @Override
                    public void onConfirm() {

                        AppUtil.sendSimpleRequest(getContentView().getContext(), "http://api.app-backend.example/v2/albumimagedelete",
                                "album_image_id", "" + albums.get(currentPosition).getId(), new AppUtil.SimpleCallback() {
                                    @Override
                                    public void onSuccess() {
                                        ToastUtil.show(getContentView().getContext(), "成功删除");

                                        // Both parallel lists drop the same index so they stay
                                        // aligned, then the adapter rebuilds its pages through
                                        // POSITION_NONE.
                                        albums.remove(currentPosition);
                                        pictureViews.remove(currentPosition);
                                        pagerAdapter.notifyDataSetChanged();

                                        // For example, deleting one of 5 images leaves pageCount
                                        // at 4; when the list becomes empty the screen asks to
                                        // close.
                                        pageCount = pageCount - 1;

                                        if (pictureViews.size() < 1) {    //相册内的所有图片全部被删除则直接退出该页面
                                            EventBus.getDefault().post(new SelectedEvent(true));
                                        }

                                        // Uses the pager's own current item after the rebuild, not
                                        // currentPosition.
                                        pageText.setText((viewPager.getCurrentItem() + 1) + "/" + pageCount);
                                        EventBus.getDefault().post(new CountEvent(1));

                                    }

                                    @Override
                                    public void onFailure(int code, String errorMessage) {
                                        ToastUtil.show(getContentView().getContext(), errorMessage);

                                    }

                                    @Override
                                    public void onNetworkError() {
                                        ToastUtil.show(getContentView().getContext(), "网络错误");
                                    }

                                    @Override
                                    public void onFinish() {

                                    }


                                });


                    }

                    @Override
                    public void onDismissed() {

                    }
                }, "提醒", "确定删除此照片么？").showOkCancel();

            }
            break;

            case R.id.id_iv_download: {

                // Fetches the full bitmap through ImageLoader with the same options, independent
                // of the PhotoView, and saves it once loading completes; a failed or cancelled
                // load gives no message.
                ImageLoader.getInstance().loadImage(albums.get(currentPosition).getPicture(), AppController.getInstance().getPlainOptions(), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                        try {
                            // The file name is Md5Util.md5 of the current time in milliseconds
                            // plus ".jpg", so each save gets a new name; an IOException only
                            // prints a stack trace and shows no toast.
                            FileUtils.saveToGallery(getActivity(), loadedImage, com.selrotia.pet.util.Md5Util.md5(String.valueOf(System.currentTimeMillis())) + ".jpg");
                            ToastUtil.show(getActivity(),"保存成功");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });

            }

            break;
        }
    }

}

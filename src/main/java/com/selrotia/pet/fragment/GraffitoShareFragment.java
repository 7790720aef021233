/*
 * Shows the result screen after a graffito is made, with share targets, link copying and saving to
 * the gallery. prepareView reads the album id, picture path, list position and chartlet list that
 * newInstance packed into the arguments. bindViews sizes the panels and sends every button to
 * onClick. On save, a worker thread loads the picture as a square at screen width and draws each
 * chartlet on it as an image, as text, or both, using the chartlet's stored centre, zoom, flip and
 * angle. It then writes the result to the gallery and reports back through saveHandler. Going back
 * finishes the activity with RESULT_OK, adding the position when one was given.
 */
package com.selrotia.pet.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrotia.pet.AppController;
import com.selrotia.pet.R;
import com.selrotia.pet.customview.ToastUtil;
import com.selrotia.pet.greendao.ChartletData;
import com.selrotia.pet.util.AppUtil;
import com.selrotia.pet.util.BitmapUtil;
import com.selrotia.pet.util.ClipboardUtil;
import com.selrotia.pet.util.FileUtils;
import com.selrotia.pet.util.ShareUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;

public class GraffitoShareFragment extends BaseFragment {
    /**
     * Album id passed to the QQ, WeChat, Weibo and QZone shares; Moments sharing and link copying
     * do not use it.
     */
    private int petAlbumId;
    /**
     * Address of the finished picture; it is shared, copied to the clipboard as text, and loaded
     * again through ImageLoader for the save.
     */
    private String picturePath;
    /**
     * Chartlets to draw over the picture on save, each with a centre given as a fraction of the
     * picture side (0.5 is the middle), a zoom, an angle, a flip flag and optional text.
     */
    private ArrayList<ChartletData> chartlets;
    /**
     * List position returned to the caller on back; -1 means no position, and then no intent extra
     * is added.
     */
    int position = -1;
    /**
     * Created on the main thread that builds the fragment, so the save, which runs on a worker
     * thread, shows its toast (1 saved, 0 failed) there.
     */
    Handler saveHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (getActivity() != null) {
                ToastUtil.show(getActivity(), msg.what == 1 ? "保存成功" : getString(R.string.save_fail));
            }
        }
    };

    /**
     * Stores the four values under the same keys that prepareView reads back; the chartlets go in
     * as a parcelable list.
     */
    public static GraffitoShareFragment newInstance(int petAlbumId,
                                                    String picturePath, int position, ArrayList<ChartletData> chartlets) {
        GraffitoShareFragment f = new GraffitoShareFragment();
        Bundle args = new Bundle();
        args.putInt("pet_album_id", petAlbumId);
        args.putString("picture", picturePath);
        args.putInt("position", position);
        args.putParcelableArrayList("chartlet", chartlets);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void prepareView(Bundle savedInstanceState) {
        super.prepareView(savedInstanceState);
        setContentLayout(R.layout.fragment_add_graffito_success);
        TextView downloadText=(TextView)findView(R.id.tv_save_to_gallery);
        downloadText.setOnClickListener(this);

        // If the arguments lack a key, getInt yields 0 rather than -1, so position stays -1 only
        // when newInstance stored it that way.
        petAlbumId = getArguments().getInt("pet_album_id");
        picturePath = getArguments().getString("picture");
        position = getArguments().getInt("position");
        chartlets = getArguments().getParcelableArrayList("chartlet");
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        TextView share_qq=(TextView)findView(R.id.share_qq);
        share_qq.setOnClickListener(this);
        TextView share_weixin=(TextView)findView(R.id.share_weixin);
        share_weixin.setOnClickListener(this);
        TextView share_sina=(TextView)findView(R.id.share_sina);
        share_sina.setOnClickListener(this);
        TextView share_qq_zone=(TextView)findView(R.id.share_qq_zone);
        share_qq_zone.setOnClickListener(this);
        TextView share_weinxin_circle=(TextView)findView(R.id.share_weinxin_circle);
        share_weinxin_circle.setOnClickListener(this);
        TextView share_copy=(TextView)findView(R.id.share_copy);
        share_copy.setOnClickListener(this);

        // 设置背景
        LinearLayout share_bg = (LinearLayout) findView(R.id.ll_share_bg);
        // Panel sizes are design values such as 640 by 760 passed through AppUtil.getConfigValue,
        // so they follow whatever scaling that helper applies; the other margins and sizes below
        // work the same way.
        android.widget.LinearLayout.LayoutParams share_bgPL = new LinearLayout.LayoutParams(AppUtil.getConfigValue(640), AppUtil.getConfigValue(760));
        share_bgPL.gravity = Gravity.CENTER_HORIZONTAL;
        share_bg.setLayoutParams(share_bgPL);
        // The background is decoded sampled against the screen width and height rather than at the
        // drawable's full size.
        Bitmap bg = BitmapUtil.decodeSampledResource(getActivity(), R.drawable.modify_graffito_success_bg, (int) AppController.getInstance().getAppSettings().getScreenWidth(), (int) AppController.getInstance().getAppSettings().getScreenHeight());
        BitmapDrawable bd = new BitmapDrawable(getResources(), bg);
        share_bg.setBackgroundDrawable(bd);

        LinearLayout.LayoutParams share_containerPL =null;
        LinearLayout share_container = (LinearLayout)findView(R.id.ll_share_container);
        share_containerPL = new LinearLayout.LayoutParams(AppUtil.getConfigValue(634),AppUtil.getConfigValue(570));
        share_containerPL.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        share_containerPL.topMargin = AppUtil.getConfigValue(185);
        share_container.setLayoutParams(share_containerPL);

        // 分享到
        TextView idar_textView = (TextView) findView(R.id.id_text_sharto);
        android.widget.LinearLayout.LayoutParams idar_textViewPL = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        idar_textViewPL.leftMargin = AppUtil.getConfigValue(50);
        idar_textViewPL.topMargin  = AppUtil.getConfigValue(22);
        idar_textViewPL.bottomMargin  = AppUtil.getConfigValue(22);
        idar_textView.setLayoutParams(idar_textViewPL);
        // 分享按钮间距
        LinearLayout id_ll_shar_bottom = (LinearLayout)findView(R.id.id_ll_shar_bottom);
        // Zero height with weight 1 makes the button row take the height left in the container
        // after the title row.
        LinearLayout.LayoutParams idall_shar_bottomPL = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,0);
        idall_shar_bottomPL.weight =1;
        idall_shar_bottomPL.setMargins(AppUtil.getConfigValue(22),AppUtil.getConfigValue(22),AppUtil.getConfigValue(22),AppUtil.getConfigValue(15));
        id_ll_shar_bottom.setLayoutParams(idall_shar_bottomPL);
    }

    @Override
    public void onClick(View arg0) {
        super.onClick(arg0);
        switch (arg0.getId()) {
            // RESULT_OK is set first; the second setResult, with an intent, replaces it only when
            // a position was given.
            case R.id.iv_topback:
                getActivity().setResult(Activity.RESULT_OK);
                if (position != -1) {
                    Intent intent = new Intent();
                    intent.putExtra("position", position);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                }
                getActivity().finish();
                break;
            case R.id.share_qq:
                // Each share sends the same picture path, a title from AppUtil.formatTitle and a
                // body from AppUtil.randomShareContent; the literal 1 is passed unchanged to all
                // four targets.
                ShareUtil.shareToQQ(context,petAlbumId, picturePath, 1,AppUtil.formatTitle(context, null), AppUtil.randomShareContent(context, null));
                break;
            case R.id.share_weixin:
                ShareUtil.shareToWeixinPlain(context, petAlbumId, picturePath, 1,
                        AppUtil.formatTitle(context, null),
                        AppUtil.randomShareContent(context, null));
                break;
            case R.id.share_sina:
                ShareUtil.shareToSina(getActivity(), petAlbumId, picturePath, 1,
                        AppUtil.formatTitle(context, null),
                        AppUtil.randomShareContent(context, null));
                break;
            case R.id.share_qq_zone:
                ShareUtil.shareToQZone(context,petAlbumId, picturePath, 1, AppUtil.formatTitle(context, null), AppUtil.randomShareContent(context, null));
                break;
            case R.id.share_weinxin_circle:
                // Moments sharing takes the chartlet list instead of the album id and is given the
                // application context.
                ShareUtil.shareChartletToWeixinCircle(getActivity().getApplicationContext(), picturePath, chartlets);
                break;
            case R.id.share_copy:
                // Logs an analytics event before copying the picture path to the clipboard as
                // plain text.
                MobclickAgent.onEvent(context, "fx_fzlj");
                ClipboardUtil.copyText(picturePath, context);
                ToastUtil.show(context, "已复制");
                break;
            case R.id.tv_save_to_gallery:
                // Taken on the main thread before the worker starts, because the worker later
                // needs display metrics and a context for saving.
                final Activity activity = getActivity();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The output is always a square whose side is the screen width; for
                        // example, a 1080 px wide screen gives a 1080 by 1080 image whatever the
                        // source's aspect ratio.
                        int imgSize = (int) AppController.getInstance().getAppSettings().getScreenWidth();
                        ImageSize size = new ImageSize(imgSize, imgSize);
                        Bitmap bitmap = ImageLoader.getInstance().loadImageSync(picturePath,size, AppController.getInstance().getDefaultOptions());
                        // A failed load posts 0, so the failure toast appears on the main thread
                        // and nothing is drawn or saved.
                        if (bitmap == null) {
                            saveHandler.sendEmptyMessage(0);
                        } else {
                            Bitmap newBmp = Bitmap.createScaledBitmap(BitmapUtil.normalizeBitmap(bitmap), imgSize, imgSize, true);
                            Bitmap target = Bitmap.createBitmap(newBmp);
                            Canvas canvas = new Canvas(target);
                            Paint pain = new Paint();
                            pain.setColor(Color.TRANSPARENT);
                            canvas.drawRect(0, 0, imgSize, imgSize, pain);

                            // Every chartlet bitmap is rescaled to the same configured square size
                            // before its zoom is applied, so zoom is relative to that size and not
                            // to the source image.
                            ImageSize chartSize = new ImageSize(AppController.getInstance().getAppSettings().getChartletSize(), AppController.getInstance().getAppSettings().getChartletSize());
                            for (int i = 0; i < chartlets.size(); ++i) {
                                ChartletData data = chartlets.get(i);
                                Bitmap bitmapChart = ImageLoader.getInstance().loadImageSync(data.getPicture(), chartSize, AppController.getInstance().getDefaultOptions());
                                if (bitmapChart != null) {
                                    // 判断是图片
                                    Bitmap copy = Bitmap.createScaledBitmap(bitmapChart, AppController.getInstance().getAppSettings().getChartletSize(), AppController.getInstance().getAppSettings().getChartletSize(), true);
                                    Matrix m = new Matrix();
                                    m.setScale(data.getZoom(), data.getZoom());
                                    if (data.getIs_turn() == 1) {
                                        // A flipped chartlet is mirrored about its own centre,
                                        // before it turns, as ChartletUtils.drawChartlets does.
                                        m.postScale(-1, 1, copy.getWidth() * data.getZoom() / 2, copy.getHeight() * data.getZoom() / 2);
                                    }
                                    // Rotation pivots on the middle of the zoomed bitmap, so the
                                    // chartlet turns in place before the translate moves it to its
                                    // spot on the picture.
                                    m.postRotate(data.getAngle(), copy.getWidth() * data.getZoom() / 2, copy.getHeight() * data.getZoom() / 2);
                                    // Worked example: with a chartlet size of 200, zoom 1.5,
                                    // centre_x 0.5 and imgSize 1080, the scaled bitmap is 300 wide
                                    // and its pivot is 150, so x moves by 540 − 150 = 390 and the
                                    // middle lands at 540.
                                    m.postTranslate(data.getCenter_x() * imgSize - copy.getWidth() * data.getZoom() / 2, data.getCenter_y() * imgSize - copy.getHeight() * data.getZoom() / 2);
                                    canvas.drawBitmap(copy,m,null);
                                    if (!TextUtils.isEmpty(data.getWord())) {
                                        TextPaint wordPaint = new TextPaint();
                                        wordPaint.setStyle(Paint.Style.FILL);
                                        String word = data.getWord();
                                        // Font size follows text length: up to 8 characters gives
                                        // 20dp, 9 to 34 gives 18dp, and 35 to 47 gives 16dp; 48 or
                                        // more keeps the starting 18dp. For example, a
                                        // 40-character word gets 16dp.
                                        int fontSize = 18;
                                        if (word.length() <= 8) {
                                            fontSize = 20;
                                        } else if (word.length() > 8 && word.length() < 35) {
                                            fontSize = 18;
                                        } else if (word.length() >= 35 && word.length() < 48) {
                                            fontSize = 16;
                                        }
                                        // Converted to pixels with the activity's display metrics;
                                        // for example, 20dp at density 3 becomes 60 px.
                                        int textsize = (int) TypedValue.applyDimension(
                                                TypedValue.COMPLEX_UNIT_DIP, fontSize, activity.getResources().getDisplayMetrics());
                                        wordPaint.setTextSize(textsize);
                                        Rect bounds = new Rect();
                                        wordPaint.getTextBounds(word, 0, word.length(), bounds);
                                        wordPaint.setTextAlign(Paint.Align.LEFT);
                                        int txtWidth = bounds.width();
                                        int txtHeight = bounds.height();
                                        // The wrap width is the chartlet width less 120dp, floored
                                        // at 10 px so StaticLayout always gets a positive width;
                                        // for example, a 200 px chartlet with 120dp equal to 360
                                        // px gives 10.
                                        int textWidth = Math.max(copy.getWidth() - AppController.getInstance().getAppSettings().dpToPx(120), 10);
                                        // Dynamic height
                                        StaticLayout staticLayout = new StaticLayout(
                                                word, wordPaint, textWidth, Layout.Alignment.ALIGN_CENTER,
                                                1.0F, 0.0F, false);
                                        // Saving here lets restore undo this text's translate and
                                        // rotate, so the next chartlet's drawBitmap, whose matrix
                                        // combines with the canvas matrix, starts from the plain
                                        // picture coordinates.
                                        canvas.save();
                                        // The text is centred on the chartlet, then turned about
                                        // its own middle with it, as ChartletUtils.drawChartlets does.
                                        canvas.translate(data.getCenter_x() * imgSize - staticLayout.getWidth()/2,
                                                data.getCenter_y() * imgSize - staticLayout.getHeight()/2);
                                        canvas.rotate(data.getAngle(), staticLayout.getWidth() / 2,
                                                staticLayout.getHeight() / 2);
                                        // Only the angle is applied to the text; the zoom and the
                                        // flip flag change the image alone.
                                        staticLayout.draw(canvas);
                                        canvas.restore();
                                    }
                                } else {
                                    // 不是图片 是文字
                                    if (!TextUtils.isEmpty(data.getWord())) {
                                        TextPaint wordPaint = new TextPaint();
                                        wordPaint.setAntiAlias(true);
                                        wordPaint.setColor(Color.BLACK);
                                        wordPaint.setStrokeWidth(1.0F);
                                        wordPaint.setStyle(Paint.Style.STROKE);
                                        String word = data.getWord();
                                        int fontSize = 18;
                                        if (word.length() <= 8) {
                                            fontSize = 20;
                                        } else if (word.length() > 8 && word.length() < 35) {
                                            fontSize = 18;
                                        } else if (word.length() >= 35 && word.length() < 48) {
                                            fontSize = 16;
                                        }
                                        Rect bounds = new Rect();
                                        wordPaint.getTextBounds(word, 0, word.length(), bounds);
                                        wordPaint.setTextAlign(Paint.Align.LEFT);
                                        int txtWidth = bounds.width();
                                        int txtHeight = bounds.height();
                                        // When the chartlet image cannot be loaded, only the text
                                        // is drawn, as white fill through this paint, using the
                                        // same length-based size rule.
                                        TextPaint wordPaintWhite = new TextPaint();
                                        wordPaintWhite.setAntiAlias(true);
                                        wordPaintWhite.setColor(Color.WHITE);
                                        wordPaintWhite.setStyle(Paint.Style.FILL);
                                        // With no loaded bitmap to measure, the wrap width comes
                                        // from the configured chartlet size less 120dp, again
                                        // floored at 10 px.
                                        int textWidth = Math.max(AppController.getInstance().getAppSettings().getChartletSize() - AppController.getInstance().getAppSettings().dpToPx(120), 10);
                                        int textsize = (int) TypedValue.applyDimension(
                                                TypedValue.COMPLEX_UNIT_DIP, fontSize, activity.getResources().getDisplayMetrics());
                                        wordPaintWhite.setTextSize(textsize);
                                        wordPaintWhite.getTextBounds(word, 0, word.length(), bounds);
                                        wordPaintWhite.setTextAlign(Paint.Align.LEFT);
                                        // Dynamic height
                                        StaticLayout staticLayout = new StaticLayout(
                                                word, wordPaintWhite, textWidth, Layout.Alignment.ALIGN_CENTER,
                                                1.0F, 0.0F, false);
                                        canvas.save();
                                        canvas.translate(data.getCenter_x()*imgSize - staticLayout.getWidth()/2,
                                                data.getCenter_y()*imgSize - staticLayout.getHeight()/2);
                                        canvas.rotate(data.getAngle(), staticLayout.getWidth() / 2,
                                                staticLayout.getHeight() / 2);
                                        staticLayout.draw(canvas);
                                        canvas.restore();
                                    }
                                }
                            }
                            canvas.save(Canvas.ALL_SAVE_FLAG);
                            canvas.restore();
                            try {
                                // The file name is the MD5 of the current time in milliseconds
                                // plus .jpg, so saves made in different milliseconds get different
                                // names.
                                FileUtils.saveToGallery(activity, target, com.selrotia.pet.util.Md5Util.md5(String.valueOf(System.currentTimeMillis())) + ".jpg");
                            } catch (IOException e) {
                                e.printStackTrace();
                                // Returning after posting 0 keeps the success message from also
                                // being sent.
                                saveHandler.sendEmptyMessage(0);
                                return;
                            }
                            if (saveHandler != null) {
                                // 1 makes the handler show the saved toast.
                                saveHandler.sendEmptyMessage(1);
                            }
                        }
                    }
                }).start();
                break;
        }

    }
}

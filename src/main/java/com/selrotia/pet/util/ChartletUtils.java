/*
 * Composites stickers, each a bitmap with optional wrapped text, onto a square photo, and copies
 * stored sticker data into SingleTouchView instances for editing. Sticker centers are kept as
 * fractions of the photo side, so each drawing path multiplies them by the target side length in
 * pixels. It then builds a matrix of zoom, optional horizontal mirror, rotation about the zoomed
 * center, and translation. composeAndSave renders at the configured photo size and writes a JPEG
 * to the gallery, while composeShareBitmap renders the photo at 640 pixels through drawChartlets
 * and stacks fixed artwork around it. The two bind methods place views in the same photo-size
 * pixel space that composeAndSave uses.
 */
package com.selrotia.pet.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;

import com.selrotia.pet.AppController;
import com.selrotia.pet.R;
import com.selrotia.pet.customview.SingleTouchView;
import com.selrotia.pet.greendao.Chartlet;
import com.selrotia.pet.greendao.ChartletData;
import com.selrotia.pet.greendao.Font;
import com.selrotia.pet.greendao.FontDao;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 贴纸相关操作
 */
public class ChartletUtils {
    /**
     * Width of the shared image and also the side of its square photo area; the 840 height leaves
     * 200 pixels below the photo for the bottom banner.
     */
    private static final int SHARE_WIDTH = 640;//分享图片尺寸
    private static final int SHARE_HEIGHT = 840;

    //合成图片并保存至本地相册
    public static String composeAndSave(Context context, String picture, ArrayList<ChartletData> chartletDatas) {
        // Side length of the square output in pixels; the photo is loaded and scaled to ratio by
        // ratio, and every fractional sticker position is multiplied by it.
        int ratio = (int) AppController.getInstance().getAppSettings().getPhotoSize();
        com.nostra13.universalimageloader.core.assist.ImageSize targetSize = new com.nostra13.universalimageloader.core.assist.ImageSize(ratio, ratio);
        Bitmap source = com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImageSync(picture, targetSize, AppController.getInstance().getDefaultOptions());
        // An unloadable photo yields an empty path, the same value returned when saving fails, so
        // callers must treat "" as failure.
        if (source == null) {
            return "";
        }
        // normalizeBitmap runs before scaling, and the photo is then stretched to a square
        // whatever its aspect ratio.
        Bitmap photo = Bitmap.createScaledBitmap(BitmapUtil.normalizeBitmap(source), ratio, ratio, true);
        Bitmap bitmap = Bitmap.createBitmap(photo);
        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint();
        paint.setColor(Color.TRANSPARENT);
        canvas.drawRect(0, 0, ratio, ratio, paint);

        // Stickers are drawn in list order, so later entries paint over earlier ones.
        for (int i = 0; i < chartletDatas.size(); i++) {
            ChartletData chartletData = chartletDatas.get(i);

            // Each sticker is requested and then scaled to the configured chartlet size, so its
            // zoom is relative to that size rather than to the source image.
            Bitmap chartlet = com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImageSync(chartletData.getPicture(), new com.nostra13.universalimageloader.core.assist.ImageSize((int) AppController.getInstance().getAppSettings().getChartletSize(), (int) AppController.getInstance().getAppSettings().getChartletSize()), AppController.getInstance().getDefaultOptions());
            if (chartlet != null) {
                chartlet = Bitmap.createScaledBitmap(chartlet, (int) AppController.getInstance().getAppSettings().getChartletSize(), (int) AppController.getInstance().getAppSettings().getChartletSize(), true);
                Matrix matrix = new Matrix();
                // Matrix order matters: scale first, then mirror and rotate around the scaled
                // center, and the final translate moves that center to center_x times ratio. For
                // example, ratio 1000, center_x 0.5, zoom 2 and a 200 px sticker give a 400 px
                // wide image shifted by 500 - 200 = 300, spanning 300 to 700.
                matrix.setScale(chartletData.getZoom(), chartletData.getZoom());
                // The mirror is applied about the zoomed sticker center before rotation and
                // translation, so the sticker flips in place, as in drawChartlets.
                if(chartletData.getIs_turn() == 1){
                    matrix.postScale(-1,1,chartletData.getZoom() * chartlet.getWidth() / 2, chartletData.getZoom() * chartlet.getHeight() / 2);
                }
                matrix.postRotate(chartletData.getAngle(), chartletData.getZoom() * chartlet.getWidth() / 2, chartletData.getZoom() * chartlet.getHeight() / 2);
                matrix.postTranslate(chartletData.getCenter_x() * ratio - chartletData.getZoom() * chartlet.getWidth() / 2, chartletData.getCenter_y() * ratio - chartletData.getZoom() * chartlet.getHeight() / 2);
                canvas.drawBitmap(chartlet, matrix, null);

                // Text on a loaded sticker is centered on the sticker center and turned by the
                // same angle, but it is neither mirrored nor scaled by zoom.
                if (!TextUtils.isEmpty(chartletData.getWord())) {
                    TextPaint textPaint = new TextPaint();
                    textPaint.setStyle(Paint.Style.FILL);
                    int textSize = 18;
                    String text = chartletData.getWord();
                    // Length tiers in dp: up to 8 characters gives 20, 9 to 34 gives 18, 35 to 47
                    // gives 16, and 48 or more keeps the initial 18.
                    if (text.length() <= 8) {
                        textSize = 20;
                    } else if (text.length() > 8 && text.length() < 35) {
                        textSize = 18;
                    } else if (text.length() >= 35 && text.length() < 48) {
                        textSize = 16;
                    }
                    // applyDimension converts the dp size to pixels for the device density, and
                    // the cast truncates the result.
                    textPaint.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, textSize, context.getResources().getDisplayMetrics()));
                    Rect bounds = new Rect();
                    textPaint.getTextBounds(text, 0, text.length(), bounds);
                    textPaint.setTextAlign(Paint.Align.LEFT);
                    int textHeight = bounds.height();
                    int textWidth = bounds.width();
                    // Wrap width is the sticker bitmap width minus 120 dp, floored at 10 pixels so
                    // StaticLayout never gets a zero or negative width on small stickers.
                    int width = Math.max(chartlet.getWidth() - AppController.getInstance().getAppSettings().dpToPx(120), 10);

                    StaticLayout textLayout = new StaticLayout(
                            text, textPaint, width, Layout.Alignment.ALIGN_CENTER, 1, 0, false);

                    canvas.save();
                    // This pivot is the sticker's placed center in photo coordinates, so rotated
                    // text stays on its sticker.
                    canvas.rotate(chartletData.getAngle(), chartletData.getCenter_x() * ratio, chartletData.getCenter_y() * ratio);
                    // Shifts the layout so its box center lands on the sticker center; because the
                    // rotate call came first, the text turns about that same point.
                    canvas.translate(chartletData.getCenter_x() * ratio - textLayout.getWidth() / 2, chartletData.getCenter_y() * ratio - textLayout.getHeight() / 2);
                    textLayout.draw(canvas);
                    canvas.restore();
                }

            } else {
                // When the sticker image cannot be loaded, its word is still drawn on its own,
                // wrapped to the configured chartlet size since no bitmap width is available.
                if (!TextUtils.isEmpty(chartletData.getWord())) {
                    TextPaint textPaint = new TextPaint();
                    textPaint.setAntiAlias(true);
                    textPaint.setColor(Color.BLACK);
                    textPaint.setStrokeWidth(1);
                    textPaint.setStyle(Paint.Style.STROKE);
                    int textSize = 18;
                    String text = chartletData.getWord();
                    // Same length tiers as in the loaded-sticker branch.
                    if (text.length() <= 8) {
                        textSize = 20;
                    } else if (text.length() > 8 && text.length() < 35) {
                        textSize = 18;
                    } else if (text.length() >= 35 && text.length() < 48) {
                        textSize = 16;
                    }
                    Rect bounds = new Rect();
                    textPaint.getTextBounds(text, 0, text.length(), bounds);
                    textPaint.setTextAlign(Paint.Align.LEFT);
                    int textHeight = bounds.height();
                    int textWidth = bounds.width();

                    TextPaint textUnderPaint = new TextPaint();
                    textUnderPaint.setAntiAlias(true);
                    textUnderPaint.setColor(Color.WHITE);
                    textUnderPaint.setStyle(Paint.Style.FILL);
                    // Wrap width is the configured chartlet size minus 120 dp, with the same 10
                    // pixel floor.
                    int width = Math.max(AppController.getInstance().getAppSettings().getChartletSize() - AppController.getInstance().getAppSettings().dpToPx(120), 10);
                    textUnderPaint.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, textSize, context.getResources().getDisplayMetrics()));
                    textUnderPaint.getTextBounds(text, 0, text.length(), bounds);
                    textUnderPaint.setTextAlign(Paint.Align.LEFT);

                    // The layout that gets drawn here uses textUnderPaint, white fill at the
                    // dp-converted size.
                    StaticLayout textLayout = new StaticLayout(
                            text, textUnderPaint, width, Layout.Alignment.ALIGN_CENTER, 1, 0, false);


                    canvas.save();
                    canvas.rotate(chartletData.getAngle(), chartletData.getCenter_x() * ratio, chartletData.getCenter_y() * ratio);
                    canvas.translate(chartletData.getCenter_x() * ratio - textLayout.getWidth() / 2, chartletData.getCenter_y() * ratio - textLayout.getHeight() / 2);
                    textLayout.draw(canvas);
                    canvas.restore();
                }

            }
        }
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();

        // imgPath stays "" unless saveToGallery returns without throwing, so a failed write
        // returns the same empty string as a failed load.
        String imgPath = "";
        try {
            // The file name is the MD5 of the current time in milliseconds, followed by ".jpg".
            String fileName = Md5Util.md5(System.currentTimeMillis() + "") + ".jpg";
            FileUtils.saveToGallery(context, bitmap, fileName);
            imgPath = BitmapUtil.getImageDirectory() + fileName;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return imgPath;

    }
    //生成带二维码的分享图片
    public static Bitmap composeShareBitmap(Context context, String picture, ArrayList<ChartletData> chartletDatas) {
        int targetWidth = SHARE_WIDTH;
        int targetHeight = SHARE_HEIGHT;
        Bitmap returnBitmap = null;

        // The canvas is an opaque RGB_565 bitmap of 640 by 840; the top 640 square holds the photo
        // and the banner drawn at y 640 covers the rest.
        Bitmap photo = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.RGB_565);
        Canvas canvasTemp = new Canvas(photo);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setFilterBitmap(true);

        // The photo is requested at 640 by 640 and forced square at that size before
        // drawChartlets, which gets 640 so fractional centers map to pixels on this square.
        com.nostra13.universalimageloader.core.assist.ImageSize targetSize = new com.nostra13.universalimageloader.core.assist.ImageSize(SHARE_WIDTH, SHARE_WIDTH);
        Bitmap sourceBitmap = com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImageSync(picture, targetSize, AppController.getInstance().getDefaultOptions());

        // If the photo fails to load, null is returned rather than the blank canvas.
        if (sourceBitmap != null) {
            sourceBitmap = Bitmap.createBitmap(Bitmap.createScaledBitmap(BitmapUtil.normalizeBitmap(sourceBitmap), SHARE_WIDTH, SHARE_WIDTH, true));
            // drawChartlets draws onto sourceBitmap itself and returns that same bitmap.
            Bitmap bitmap = drawChartlets(context, sourceBitmap, chartletDatas, SHARE_WIDTH);
            canvasTemp.drawBitmap(bitmap, 0, 0, paint);

            Bitmap ticket = BitmapUtil.decodeResource(context, R.mipmap.share_wx_left_top);
            Bitmap ticket2 =  BitmapUtil.decodeResource(context, R.mipmap.share_wx_qcode_bottom);
            // The top-left artwork is drawn unscaled at the origin after the photo, so it overlays
            // the photo's corner.
            canvasTemp.drawBitmap(ticket, 0, 0, null);
            // The bottom banner is scaled to 640 by 200 and placed at y 640, ending exactly at the
            // 840 pixel canvas height.
            ticket2 = Bitmap.createBitmap(Bitmap.createScaledBitmap(BitmapUtil.normalizeBitmap(ticket2),SHARE_WIDTH,200,true));
            canvasTemp.drawBitmap(ticket2,0,SHARE_WIDTH,null);

            returnBitmap = photo;
        }

        return returnBitmap;


    }
    /**
     * The font looked up by id, applied only when it has been downloaded and has a file path;
     * null (the default typeface) otherwise.
     */
    public static Typeface typefaceFor(Context context, Long fontId) {
        // A null id skips the database query and yields the default typeface.
        Font font = fontId == null ? null : AppController.getDaoSession(context).getFontDao().queryBuilder()
                .where(FontDao.Properties.Id.eq(fontId)).unique();
        if (font != null && Boolean.TRUE.equals(font.getIs_download()) && !TextUtils.isEmpty(font.getSd_path())) {
            // Each call reads the font file again; drawChartlets calls this once per text sticker
            // with a loaded image.
            return Typeface.createFromFile(font.getSd_path());
        }
        return null;
    }

    //根据图片大小合成图片添加到Bitmap
    public static Bitmap drawChartlets(Context context, Bitmap photo, ArrayList<ChartletData> chartletDatas, int compression) {
        Canvas canvas = new Canvas(photo);

        if (chartletDatas != null) {
            for (int i = 0; i < chartletDatas.size(); i++) {
                ChartletData chartletData = chartletDatas.get(i);
                // Unlike composeAndSave, the sticker is loaded without a target size and only
                // afterwards scaled to the size for this compression.
                Bitmap chartlet = com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImageSync(chartletData.getPicture(), AppController.getInstance().getDefaultOptions());
                if (chartlet != null) {
                    chartlet = Bitmap.createScaledBitmap(chartlet, AppController.getInstance().getAppSettings().getChartletSizeFor(compression), AppController.getInstance().getAppSettings().getChartletSizeFor(compression), true);
                    Matrix matrix = new Matrix();
                    matrix.setScale(chartletData.getZoom(), chartletData.getZoom());
                    if(chartletData.getIs_turn() == 1){
                        matrix.postScale(-1,1,chartletData.getZoom() * chartlet.getWidth() / 2, chartletData.getZoom() * chartlet.getHeight() / 2);
                    }
                    matrix.postRotate(chartletData.getAngle(), chartletData.getZoom() * chartlet.getWidth() / 2, chartletData.getZoom() * chartlet.getHeight() / 2);
                    matrix.postTranslate(chartletData.getCenter_x() * compression - chartletData.getZoom() * chartlet.getWidth() / 2, chartletData.getCenter_y() * compression - chartletData.getZoom() * chartlet.getHeight() / 2);
                    canvas.drawBitmap(chartlet, matrix, null);

                    if (!TextUtils.isEmpty(chartletData.getWord())) {
                        // Text geometry is stored in a 640 pixel reference space, so zoom combines
                        // the output scale with the sticker zoom; compression 1280 and sticker
                        // zoom 1.5 give 1280 / 640 x 1.5 = 3.
                        float zoom = (float) compression / (float) 640 * chartletData.getZoom();
                        // rawRect keeps the stored text box in reference units, while
                        // availableSpaceForText is the same box scaled by zoom, the space the word
                        // is fitted into.
                        RectF rawRect = new RectF(chartletData.getRect_upper_left_x(), chartletData.getRect_upper_left_y(), chartletData.getRect_upper_left_x() + chartletData.getRect_width(), chartletData.getRect_upper_left_y() + chartletData.getRect_height());
                        RectF availableSpaceForText = new RectF(chartletData.getRect_upper_left_x() * zoom, chartletData.getRect_upper_left_y() * zoom, (chartletData.getRect_upper_left_x() + chartletData.getRect_width()) * zoom, (chartletData.getRect_upper_left_y() + chartletData.getRect_height()) * zoom);
                        TextPaint textPaint = new TextPaint();
                        textPaint.setStyle(Paint.Style.FILL);
                        textPaint.setAntiAlias(true);
                        textPaint.setTypeface(typefaceFor(context, chartletData.getChartlet_font_id()));
                        TextFitter textFitter = new TextFitter(chartletData.getWord(), availableSpaceForText, textPaint);
                        // textPaint reaches TextFitter with the sticker's typeface already set,
                        // and the returned size is then applied to that same paint.
                        int finalSize = textFitter.findFontSize();
                        String text = chartletData.getWord();
                        textPaint.setTextSize(finalSize);
                        textPaint.setTextAlign(Paint.Align.LEFT);
                        // Wrap width is the stored box width scaled by zoom, the same width the
                        // size was fitted against.
                        int width = (int) (rawRect.width() * zoom);
                        StaticLayout textLayout = new StaticLayout(
                                text, textPaint, width, Layout.Alignment.ALIGN_CENTER, 1, 0, false);
                        canvas.save();
                        // The layout is first centered on the sticker center, then rotated about
                        // its own center, which is that same point, so the text turns with the
                        // sticker.
                        canvas.translate(chartletData.getCenter_x() * compression - textLayout.getWidth() / 2, chartletData.getCenter_y() * compression - textLayout.getHeight() / 2);

                        canvas.rotate(chartletData.getAngle(), textLayout.getWidth() / 2, textLayout.getHeight() / 2);
                        // After rotation, the text moves along the rotated vertical axis by the
                        // gap between 150 and the box's vertical center, times zoom. A box with
                        // top 100 and height 60 has center 130 and moves up by 20 x zoom, while a
                        // box centered at 150 stays put.
                        canvas.translate(0, -(150 - rawRect.top - rawRect.height() / 2) * zoom);

                        textLayout.draw(canvas);
                        canvas.restore();
                    }
                }
                //没有贴纸,只有文字
                else {
                    // Text without a loadable sticker image is drawn as outlined lettering: a
                    // black stroke layout first, then a white fill layout over it.
                    if (!TextUtils.isEmpty(chartletData.getWord())) {
                        TextPaint textPaint = new TextPaint();
                        textPaint.setAntiAlias(true);
                        textPaint.setColor(Color.BLACK);
                        textPaint.setStrokeWidth(1);
                        textPaint.setStyle(Paint.Style.STROKE);
                        // Sizes here are raw pixels, not dp: up to 8 characters gives 28, 9 to 34
                        // gives 26, 35 to 47 gives 24, and 48 or more gives 26.
                        int textSize = 28;
                        String text = chartletData.getWord();
                        if (text.length() <= 8) {
                            textSize = 28;
                        } else if (text.length() > 8 && text.length() < 35) {
                            textSize = 26;
                        } else if (text.length() >= 35 && text.length() < 48) {
                            textSize = 24;
                        } else if (text.length() >= 48) {
                            textSize = 26;
                        }
                        Rect bounds = new Rect();
                        textPaint.getTextBounds(text, 0, text.length(), bounds);
                        textPaint.setTextAlign(Paint.Align.LEFT);
                        // The size is set before textLayout is built below, so the stroke layout
                        // wraps at this size.
                        textPaint.setTextSize(textSize);
                        int textHeight = bounds.height();
                        int textWidth = bounds.width();

                        TextPaint textUnderPaint = new TextPaint();
                        textUnderPaint.setAntiAlias(true);
                        textUnderPaint.setColor(Color.WHITE);
                        textUnderPaint.setStyle(Paint.Style.FILL);
                        // Both layouts share this width, the configured chartlet size minus 100
                        // pixels with a floor of 10, and the same text and size, so their lines
                        // break alike and the fill lands on the stroke.
                        int width = Math.max(AppController.getInstance().getAppSettings().getChartletSize() - 100, 10);
                        StaticLayout textLayout = new StaticLayout(
                                text, textPaint, width, Layout.Alignment.ALIGN_CENTER, 1, 0, false);

                        textUnderPaint.setTextSize(textSize);
                        textUnderPaint.getTextBounds(text, 0, text.length(), bounds);
                        textUnderPaint.setTextAlign(Paint.Align.LEFT);

                        StaticLayout textUnderLayout = new StaticLayout(
                                text, textUnderPaint, width, Layout.Alignment.ALIGN_CENTER, 1, 0, false);

                        canvas.save();
                        // The rotation pivot is the text center at the stored fractional center.
                        canvas.rotate(chartletData.getAngle(), chartletData.getCenter_x() * compression, chartletData.getCenter_y() * compression);
                        // Centering uses textUnderLayout's dimensions, which match textLayout's
                        // since both share text, width and size.
                        canvas.translate(chartletData.getCenter_x() * compression - textUnderLayout.getWidth() / 2, chartletData.getCenter_y() * compression - textUnderLayout.getHeight() / 2);
                        // The stroke layout goes down first so the fill layout covers its inner
                        // part, leaving a black outline.
                        textLayout.draw(canvas);
                        textUnderLayout.draw(canvas);
                        canvas.restore();
                    }
                }
            }
        }
        return photo;
    }
    //贴纸填充数据
    public static boolean bindChartletData(ChartletData chartletData, SingleTouchView v) {
        if (chartletData.getType() == 2 || chartletData.getType() == 1) {
            v.setType(chartletData.getType());
            v.setmChartletId(chartletData.getChartlet_id());
            v.setmPicture(chartletData.getPicture());
            v.setCenterPoint(new PointF(chartletData.getCenter_x() * AppController.getInstance().getAppSettings().getPhotoSize(), chartletData.getCenter_y() * AppController.getInstance().getAppSettings().getPhotoSize()));
            v.setAngle(chartletData.getAngle());
            v.setZoom(chartletData.getZoom());

            // is_turn 1 mirrors the view; every other value clears the mirror.
            if(chartletData.getIs_turn() == 1){
                v.setIsTurn(true);
            }else {
                v.setIsTurn(false);
            }

            // Only type 2 carries text data; the font id is set only when present, so a null id
            // leaves the view's current font id in place.
            if (chartletData.getType() == 2) {
                if (chartletData.getChartlet_font_id() != null) {
                    v.setmChartletFontId(chartletData.getChartlet_font_id());
                }
                v.setWord(chartletData.getWord());
                // The box is restored only when its upper-left x is stored, and it stays in stored
                // units, unscaled.
                if (chartletData.getRect_upper_left_x() != null) {
                    RectF availableSpaceRect = new RectF(chartletData.getRect_upper_left_x(), chartletData.getRect_upper_left_y(), chartletData.getRect_upper_left_x() + chartletData.getRect_width(), chartletData.getRect_upper_left_y() + chartletData.getRect_height());

                    v.setmAvailableSpaceRect(availableSpaceRect);
                }
            }
            return true;
        } else {
            return false;
        }

    }
    //贴纸属性填充
    public static boolean bindChartlet(Chartlet chartlet, SingleTouchView v) {
        v.setCenterPoint(new PointF(AppController.getInstance().getAppSettings().getPhotoSize() / 2.0F,
                AppController.getInstance().getAppSettings().getPhotoSize() / 2.0F));

        //文本贴纸
        if (chartlet.getType() == 2) {
            // Type 2 stickers take their text box directly from the catalog entry, in raw stored
            // units.
            RectF availableSpaceRect = new RectF(chartlet.getRect_upper_left_x(), chartlet.getRect_upper_left_y(), chartlet.getRect_upper_left_x() + chartlet.getRect_width(), chartlet.getRect_upper_left_y() + chartlet.getRect_height());
            v.setmAvailableSpaceRect(availableSpaceRect);
        }
        v.setmChartletId(chartlet.getId());
        v.setType(chartlet.getType());
        v.setTouchable(true);
        v.setmPicture(chartlet.getPicture());
        v.setEditable(true);
        return true;
    }
}

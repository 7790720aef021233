/*
 * Shows an image the user can zoom, with a crop overlay laid over it, and returns the cropped
 * bitmap. The constructor stacks the two child views at full size and gives both the same
 * horizontal padding in pixels, so the image area and the overlay stay aligned. setImagePath
 * decodes a downsampled bitmap from a file and rotates it to match its EXIF orientation before
 * handing it to the zoom view. getClippedBitmap hands the cropping work to the zoom view.
 */
package com.selrotia.pet.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;

import com.selrotia.pet.AppController;
import com.selrotia.pet.util.BitmapUtil;

import java.io.File;
import java.io.IOException;

/**
 * 自定义图片剪切控件
 */
public class ClipImageLayout extends RelativeLayout
{

    /**
     * Holds the image and does the clipping; every image setter and getClippedBitmap delegate to
     * it.
     */
    private ZoomImageView mZoomImageView;
    /**
     * 用于覆盖ZoomImageView
     */
    private CropOverlayView mCropOverlayView;

    /**
     * 水平方向与View的边距
     */
    private int mHorizontalPadding = 0;

    public ClipImageLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        mZoomImageView = new ZoomImageView(context);
        mCropOverlayView = new CropOverlayView(context);

        android.view.ViewGroup.LayoutParams lp = new LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT);

        // Order matters: a later child draws above an earlier one, so the overlay is added second
        // to sit on top of the image.
        this.addView(mZoomImageView, lp);
        this.addView(mCropOverlayView, lp);

        // The field starts at 0, so this converts 0dp and both children start with no padding;
        // setHorizontalPadding must set the same value on both to keep them in step.
        mHorizontalPadding = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, mHorizontalPadding,
                getResources().getDisplayMetrics());
        mZoomImageView.setHorizontalPadding(mHorizontalPadding);
        mCropOverlayView.setHorizontalPadding(mHorizontalPadding);
    }

    /**
     * 对外公布设置边距的方法,单位为dp
     */
    public void setHorizontalPadding(int mHorizontalPadding)
    {
        // The argument is in dp and is converted to whole pixels; for example, 20dp at density 2.0
        // gives 40px, and any fraction is dropped by the int cast.
        this.mHorizontalPadding = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, mHorizontalPadding,
                getResources().getDisplayMetrics());
        mZoomImageView.setHorizontalPadding(this.mHorizontalPadding);
        mCropOverlayView.setHorizontalPadding(this.mHorizontalPadding);
    }

    /**
     * 设置图片
     */
    public void setImageBitmap(Bitmap bitmap)
    {
        mZoomImageView.setImageBitmap(bitmap);
    }

    /**
     * Returns the width of the zoom view, not of the bitmap inside it.
     */
    public int getImageWidth() {
        return mZoomImageView.getWidth();
    }

    public int getImageHeight() {
        return mZoomImageView.getHeight();
    }

    public void setImageResource(int id) {
        mZoomImageView.setImageResource(id);
    }

    public void setImagePath(String filePath) {
        System.gc();

        File file = new File(filePath);
        Uri uri = Uri.fromFile(file);

        // Both decode bounds are the screen width, so a large photo is sampled down to about
        // screen size; if decoding fails the bitmap is null, rotation is skipped, and null is
        // passed on.
        Bitmap bitmap = BitmapUtil.decodeSampledBitmap(filePath, (int)AppController.getInstance().getAppSettings().getScreenWidth(), (int)AppController.getInstance().getAppSettings().getScreenWidth());
        if (bitmap != null) {
            ExifInterface exif;
            try {
                exif = new ExifInterface(filePath);

                // A missing tag counts as ORIENTATION_NORMAL. Only the three pure rotations are
                // corrected, and flipped or transposed values leave the bitmap as decoded.
                int orientation =
                        exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        bitmap = BitmapUtil.rotateBitmap(bitmap, 90);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        bitmap = BitmapUtil.rotateBitmap(bitmap, 180);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        bitmap = BitmapUtil.rotateBitmap(bitmap, 270);
                        break;
                }
            } catch (IOException e) {
                // If EXIF cannot be read, the unrotated bitmap is still shown.
                e.printStackTrace();
            }
        }

        mZoomImageView.setImageBitmap(bitmap);
    }

    /**
     * 对外提供用于剪切图片的方法
     */
    public Bitmap getClippedBitmap()
    {
        return mZoomImageView.clip();
    }

}

/*
 * Draws a bitmap filled into a rounded rectangle with a fixed 50-pixel corner radius, using a
 * BitmapShader on the paint. The bounds from setBounds define the rectangle, so setBounds must run
 * before draw(). Alpha and colour filter are applied through the same paint.
 */
package com.selrotia.pet.customview;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public class RoundedBitmapDrawable extends Drawable{

        private Bitmap bitmap;
        private Paint paint;
        private RectF rect;

        public RoundedBitmapDrawable(Bitmap bitmap)
        {
            this.bitmap = bitmap;
            // CLAMP extends the edge pixels when the bounds are larger than the bitmap. The shader
            // has no local matrix, so the bitmap is not scaled to fit the bounds.
            final BitmapShader shader = new BitmapShader(bitmap,
                    Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setShader(shader);

        }
        @Override public void setBounds(int left, int top, int right, int bottom)
        {
            super.setBounds(left, top, right, bottom);
            // Rebuilt on every bounds change; draw() uses this rect, which stays null until the
            // first setBounds.
            this.rect = new RectF(left, top, right, bottom);
        }

        @Override public void setAlpha(int alpha)
        {paint.setAlpha(alpha);}

        @Override public void draw(final Canvas canvas)
        {
            // The radius is 50 px in both directions whatever the size, so for bounds under 100 px
            // on a side the corners meet and the shape approaches a pill or circle.
            canvas.drawRoundRect(rect, 50.0f, 50.0f, paint);
        }

        @Override public int getIntrinsicWidth()
        {return bitmap.getWidth();}

        @Override public int getIntrinsicHeight()
        {return bitmap.getHeight();}

        @Override public void setColorFilter(final ColorFilter cf)
        {paint.setColorFilter(cf);}

        /**
         * Rounded corners leave transparent pixels, so the drawable reports itself as translucent.
         */
        @Override public int getOpacity()
        {return PixelFormat.TRANSLUCENT;}
}

/*
 * Draws fixed shapes at hard-coded pixel positions: a white filled triangle with corners (80,100),
 * (140,300) and (20,300), then the same path again as a ShapeDrawable in a second color.
 */
package com.selrotia.pet.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.view.View;

public class TriangleView extends View {
	ShapeDrawable shapeDrawable = null;
	public float offsetX, offsetY;
	private Paint fillPaint = new Paint();

	public TriangleView(Context context) {
		super(context);
		fillPaint.setColor(Color.WHITE);
		fillPaint.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.save();
		fillPaint.setStyle(Paint.Style.FILL);
		Path path = new Path();
		path.moveTo(80, 100);
		path.lineTo(140, 300);
		path.lineTo(20, 300);
		path.close();
		canvas.drawPath(path, fillPaint);
		canvas.restore();
		// PathShape treats the path as drawn in a 15x15 space and scales it to the bounds set
		// below, 10 wide by 11 high at (10,17). Coordinates shrink by about 0.67 across and 0.73
		// down.
		shapeDrawable = new ShapeDrawable(new PathShape(path, 15, 15));
		shapeDrawable.getPaint().setColor(0xff0000ff);
		shapeDrawable.setBounds(10, 17, 20, 28);
		shapeDrawable.draw(canvas);
	}
}

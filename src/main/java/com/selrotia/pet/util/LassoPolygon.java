/*
 * Stores a closed polygon as parallel x and y arrays, filled from a point list or taken as given,
 * and tests whether a point lies inside; the last vertex joins back to the first.
 */
package com.selrotia.pet.util;

import android.graphics.Point;
import android.util.Log;

import java.util.List;

public class LassoPolygon {

    public LassoPolygon(float[] x, float[] y, int vertexCount) {
        mX = x;
        mY = y;
        mVertexCount = vertexCount;
    }

    public LassoPolygon(List<Point> points){
        mVertexCount = points.size();
        mX = new float[mVertexCount];
        mY = new float[mVertexCount];
        int i = 0;
        for(Point point : points){
            mX[i] = point.x;
            mY[i] = point.y;
            i++;
        }
        Log.d("lasso","lasso size:"+mVertexCount);
    }

    // Even-odd ray casting test: counts edge crossings to the left of the point.
    public boolean contains(float x, float y) {
        int xCrossings = 0;
        for (int i = 0, j = mVertexCount-1; i < mVertexCount; j = i++) {
            // Requiring one end strictly below y makes mY[j] - mY[i] nonzero, so the division
            // never divides by zero.
            if (((mY[i] < y && mY[j] >= y) || (mY[j] < y && mY[i] >= y)) && ( mX[i] + (y - mY[i]) /(mY[j] - mY[i]) * (mX[j]-mX[i]) < x))
                xCrossings++;
        }
        return xCrossings % 2 == 1;
    }

    private float[] mX;
    private float[] mY;
    private int mVertexCount;
}

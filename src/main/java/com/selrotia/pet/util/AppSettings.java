/*
 * Keeps the screen width, height and density captured once and derives the editor's sizes from
 * them; every value is fixed at construction.
 */
package com.selrotia.pet.util;

/**
 * The screen as AppUtil.initScreenInfo measured it, and the sizes derived from it.
 */
public class AppSettings {

    private final int screenWidth;
    private final int screenHeight;
    private final float density;

    public AppSettings(int screenWidth, int screenHeight, float density) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.density = density;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    /**
     * Side of the square photo in the editor; sticker centres are stored as fractions of it.
     */
    public float getPhotoSize() {
        // The photo spans the full screen width.
        return screenWidth;
    }

    public int getChartletSize() {
        return getChartletSizeFor(screenWidth);
    }

    /**
     * A sticker at zoom 1 is 300 px on a 640 px photo (0.46875 of its side), on any photo size.
     */
    public int getChartletSizeFor(int photoSize) {
        // Integer math truncates: a 1080 px photo gives 1080 * 300 / 640 = 506.
        return photoSize * 300 / 640;
    }

    public int dpToPx(int dp) {
        // For example, 24 dp at density 2.5 is 60 px.
        return Math.round(dp * density);
    }
}

/*
 * A plain SurfaceView with only the context constructor, so it can be created in code but not
 * inflated from XML.
 */
package com.selrotia.pet.customview;

import android.content.Context;
import android.view.SurfaceView;

/**
 * Surface for a camera preview. CameraActivity only declares a field of this type; the preview it
 * shows comes from CustomCameraFragment.
 */
public class CameraPreview extends SurfaceView {
    public CameraPreview(Context context) {
        super(context);
    }
}

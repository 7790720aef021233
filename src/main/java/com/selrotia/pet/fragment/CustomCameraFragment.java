/*
 * Embeds the base class's view inside the R.layout.camera layout and supplies a CustomCamera whose
 * overrides read the front-camera choice from this fragment's arguments. newInstance stores the
 * flag in the arguments, onCreate builds the CustomCamera from the activity, and onCreateView
 * nests the base view before g() runs. When picture bytes are saved, the path returned by the
 * superclass is forwarded to saveCallback, so setSaveCallback has to be called before any picture
 * is taken.
 */
package com.selrotia.pet.fragment;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selrotia.pet.R;
import com.selrotia.pet.callback.TextListener;
import com.selrotia.pet.util.BitmapUtil;
import com.selrotia.pet.util.DebugLog;

public class CustomCameraFragment extends a.a_2  implements View.OnClickListener{

    private static final String TAG = "CustomCameraFragment";
    /**
     * Bundle key under which newInstance stores the front-camera flag and CustomCamera.q reads it
     * back.
     */
    private static final String EXTRA_USE_FFC =
            "com.commonsware.cwac.camera.demo.USE_FFC";
    private static final int MODE_ZERO=0;
    private static final int MODE_ONE = 1;
    private int displayMode;
    private ImageView switchIcon;
    private ImageView flashIcon;
    private TextView titleText;
    private TextView hintText;
    private ImageView galleryIcon;
    private ImageView captureIcon;
    private ImageView topIcon;
    private int cameraFacing;
    private String photoName;
    private String photoPath;
    private boolean initialized=false;
    TextListener saveCallback;
    
    
    public static CustomCameraFragment newInstance(boolean useFfc) {
        CustomCameraFragment result=new CustomCameraFragment();
        
        // Arguments are kept by the framework when the fragment is re-created, so the flag is
        // still there after a restart.
        Bundle args=new Bundle();
        
        args.putBoolean(EXTRA_USE_FFC, useFfc);
        result.setArguments(args);
        DebugLog.log("newInstance is useFFC"+useFfc);
        return(result);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.log("onCreate");
        // hand the camera host built around CustomCamera to the base fragment
        a(new a.j.a_2(new CustomCamera(getActivity()))
                        .d(true)
                        .a());
    }

    public void setSaveCallback(TextListener back){
        saveCallback=back;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The base view is created first so that it can be added as a child of the R.id.camera
        // container in the inflated layout.
        View cameraView=super.onCreateView(inflater, container, savedInstanceState);
        View result= inflater.inflate(R.layout.camera, container, false);
        ViewGroup previewStack=(ViewGroup)result.findViewById(R.id.camera);
        previewStack.addView(cameraView);
        // g() is called only after the base view is attached and the photo name is set.
        initPhotoName();
        setupView(result);
        g();
        return result;
    }
    /**
     * A new photo name is generated each time the view is created, so a re-created view never
     * reuses the previous name.
     */
    void initPhotoName(){
        photoName= BitmapUtil.createPhotoName();
        displayMode=MODE_ONE;
    }

    void setupView(View view){
    }


    /**
     * Inner (non-static) class so that its overrides can reach the enclosing fragment's arguments,
     * saveCallback and activity.
     */
    class CustomCamera extends a.j{
        public CustomCamera(Context ctxt) {
            super(ctxt);
        }

        // whether the front-facing camera is used, taken from the arguments
        @Override
        public boolean q() {
            DebugLog.log("useFrontFacingCamera ");
            boolean useFFC=false;
            // A fragment built without newInstance has no arguments and falls back to false.
            if (getArguments()==null){
                useFFC=false;
            }else {
                DebugLog.log("use front is " +getArguments().getBoolean(EXTRA_USE_FFC));
                useFFC=getArguments().getBoolean(EXTRA_USE_FFC);
            }
            return(useFFC);
        }

        @Override
        public String a(a.h request, Bitmap bitmap) {
            // Only the byte overload below notifies saveCallback; this overload just logs and
            // delegates.
            DebugLog.log("CustomCameraFragment saveImage bitmap");
            return super.a(request,bitmap);
        }

        // saves the picture data and passes the resulting path to the callback
        @Override
        public String a(a.h request, byte[] data) {
            DebugLog.log("CustomCameraFragment saveImage byte");
            // The superclass saves the data and returns the path, which is passed on unchanged.
            String path= super.a(request,data);
            saveCallback.onTextSet(path);
            return path;
        }

        @Override
        public void a() {
        }

        @Override
        public boolean f() {
            return true;
        }

        @Override
        public void b() {
        }

        // the camera could not be used
        @Override
        public void a(a.b_2.a_2 e) {
            // The superclass handler runs first, and then a long toast is shown on the enclosing
            // activity.
            super.a(e);
            Toast.makeText(CustomCameraFragment.this.getActivity(), "Sorry, but you cannot use the camera now!", Toast.LENGTH_LONG).show();
        }

        @Override
        public Camera.Parameters a(Camera.Parameters parameters) {
            return super.a(parameters);
        }

        @TargetApi(16)
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            super.onAutoFocus(success, camera);
        }


    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){

        }
    }
}

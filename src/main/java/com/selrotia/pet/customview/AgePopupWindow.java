/*
 * Shows a full-width popup with a wheel of 32 age labels and reports each wheel selection to the
 * caller's listener as soon as the wheel changes it. The confirm button only closes the popup,
 * because the selection has already been delivered by then. A touch that ends above the inner
 * pop_layout panel also closes it.
 */
package com.selrotia.pet.customview;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.selrotia.pet.R;

import java.util.Arrays;

public class AgePopupWindow extends PopupWindow {
    public static final String TAG = AgePopupWindow.class.getSimpleName();
    private View contentView;
    private WheelView wheelView;
    /**
     * Labels in wheel order; the position reported to the listener is taken from the wheel as it
     * stands, together with the matching label string.
     */
    private static final String[] AGE_LABELS = {"小于1岁","1岁","2岁","3岁","4岁","5岁","6岁","7岁","8岁",
            "9岁","10岁","11岁","12岁","13岁","14岁","15岁","16岁","17岁","18岁","19岁","20岁",
            "21岁","22岁","23岁","24岁","25岁","26岁","27岁","28岁","29岁","30岁","31岁"};
    OnAgeSelectedListener listener;
    private Button confirmButton;
    public AgePopupWindow(Activity context, OnAgeSelectedListener listener) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.age_dialog, null);
        wheelView = (WheelView) contentView.findViewById(R.id.main_wv);
        confirmButton = (Button) contentView.findViewById(R.id.btn_ok);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No selection is sent here; the value seen last by the listener through
                // onAgeSelected is the final choice.
                dismiss();
            }
        });
        this.listener = listener;
        wheelView.setOffset(2);
        wheelView.setSeletion(1);
        wheelView.setItems(Arrays.asList(AGE_LABELS));
        wheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onItemSelected(int position, String item) {
                // The listener from the constructor is called without a null check, so it must be
                // non-null.
                AgePopupWindow.this.listener.onAgeSelected(position,item);
            }
        });
        setContentView(contentView);
        setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
        setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.PopupAnimation);
        // ARGB colour with alpha 0xb0 (176 of 255), so the area behind the content is dimmed with
        // partly transparent black.
        setBackgroundDrawable(new ColorDrawable(0xb0000000));
        // Touching above the popup layout dismisses the window
        contentView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // getTop gives the panel's top edge in contentView coordinates, the same space as
                // event.getY(), so y < height means the touch is above the visible panel.
                int height = contentView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Always returns true, so contentView consumes every touch, including those that
                // do not dismiss.
                return true;
            }
        });

    }
    public interface OnAgeSelectedListener {
        public void onAgeSelected(int position, String item);
    }
}

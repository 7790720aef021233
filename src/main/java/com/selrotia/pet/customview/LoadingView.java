/*
 * Owns a footer row built in code, holding a small spinner and a text view, and maps each
 * LoadState to which of them is visible. The caller adds getView() to its list and drives the
 * footer through setState, setStateDelayed or setEndText. show and hide change only the row's
 * visibility and leave state alone, so the next setState overrides them.
 */
package com.selrotia.pet.customview;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Load-more footer of a list or grid: getView() is the row to add. Idle hides it, Loading shows
 * a spinner, TheEnd shows the end text.
 */
public class LoadingView {
    public enum LoadState {Idle, Loading, TheEnd}

    private final LinearLayout view;
    private final ProgressBar progressBar;
    private final TextView textView;
    /**
     * The no-argument Handler binds to the constructing thread's looper. The constructor must
     * therefore run on a looper thread, normally the main thread, and delayed updates run there.
     */
    private final Handler handler = new Handler();
    private LoadState state;

    public LoadingView(Context context) {
        view = new LinearLayout(context);
        view.setGravity(Gravity.CENTER);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        textView = new TextView(context);
        view.addView(progressBar);
        view.addView(textView);
        // Starting in Idle keeps the footer hidden until loading begins.
        setState(LoadState.Idle);
    }

    public View getView() {
        return view;
    }

    public LoadState getState() {
        return state;
    }

    public void setState(LoadState state) {
        this.state = state;
        // Idle hides the whole row. Otherwise exactly one child shows: the spinner for Loading, or
        // the text for TheEnd.
        view.setVisibility(state == LoadState.Idle ? View.GONE : View.VISIBLE);
        progressBar.setVisibility(state == LoadState.Loading ? View.VISIBLE : View.GONE);
        textView.setVisibility(state == LoadState.TheEnd ? View.VISIBLE : View.GONE);
    }

    // A Handler, not view.postDelayed, so the state changes even while the view is detached.
    public void setStateDelayed(final LoadState state, long delayMillis) {
        // Pending runnables are never removed, so a delayed change still lands after any immediate
        // setState made in the meantime.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setState(state);
            }
        }, delayMillis);
    }

    public void setEndText(String text) {
        textView.setText(text);
        // Setting the text always switches to TheEnd, so the text appears at once.
        setState(LoadState.TheEnd);
    }

    public void show() {
        view.setVisibility(View.VISIBLE);
    }

    public void hide() {
        view.setVisibility(View.GONE);
    }
}

/*
 * Hosts a BindTelFragment that fills the screen and turns its callbacks into this activity's
 * result. The is_bind extra picks the fragment's mode: 2 when true, 1 otherwise. onTextChanged
 * finishes with RESULT_OK, onStart2 finishes without setting a result, and the other callbacks do
 * nothing.
 */
package com.selrotia.pet.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.selrotia.pet.callback.EditorListener;
import com.selrotia.pet.fragment.BindTelFragment;

public class BindTelActivity extends FragmentActivity implements EditorListener {

    String tel;
    boolean isBind;

    public static final String EXTRA_IS_BIND = "is_bind";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isBind = getIntent().getBooleanExtra(EXTRA_IS_BIND, false);
        // On first creation a new fragment is added. After recreation, the fragment manager
        // restores the old fragment, which must get this new activity as its listener again. A
        // fresh fragment is added only if none is found in the content container.
        if (savedInstanceState == null) {
            showBindFragment();
        } else {
            Fragment restored = getSupportFragmentManager().findFragmentById(android.R.id.content);
            if (restored instanceof BindTelFragment) {
                ((BindTelFragment) restored).setListener(this);
            } else {
                showBindFragment();
            }
        }
    }

    private void showBindFragment() {
        BindTelFragment bindTelFragment = BindTelFragment.newInstance(isBind ? 2 : 1);
        bindTelFragment.setListener(this);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(android.R.id.content, bindTelFragment);
        transaction.commit();
    }

    @Override
    public void onInit() {

    }

    @Override
    public void onSave() {

    }

    @Override
    public void onUndo() {

    }

    @Override
    public void onClear() {

    }

    @Override
    public void onRedo() {

    }

    @Override
    public void onCancel2() {

    }

    @Override
    public void onTextChanged() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onStart2() {
        // Finishes without calling setResult, so the caller gets RESULT_CANCELED.
        finish();
    }

    @Override
    public void onReset() {
    }
}

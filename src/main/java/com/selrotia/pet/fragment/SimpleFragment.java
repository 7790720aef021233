/*
 * A bare BaseFragment that adds nothing to the base onCreate or prepareView behaviour.
 */
package com.selrotia.pet.fragment;

import android.os.Bundle;

public class SimpleFragment extends BaseFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void prepareView(Bundle savedInstanceState) {
        super.prepareView(savedInstanceState);
    }
}

package com.selrotia.pet.fragment;

import android.os.Bundle;

/**
 * ListRefreshFragment subclass whose onCreate only calls the superclass.
 */
public class DefaultDialogFragment extends ListRefreshFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}

/*
 * Builds a new, empty View on each call, passing AppController.getInstance() as its Context, so no
 * two callers share one View.
 */
package com.selrotia.pet.fragment;

import android.view.View;

import com.selrotia.pet.AppController;

/**
 * Makes the blank footer row that HotFragment puts under its grid.
 */
class ListAdapterFactory {
    static View create() {
        return new View(AppController.getInstance());
    }
}

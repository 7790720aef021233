/*
 * A tab fragment handed out as one shared instance, whose only real work is setting fragment_login
 * as its content through BaseFragment's prepareView. The other overrides either delegate to
 * BaseFragment or do nothing.
 */
package com.selrotia.pet.fragment;

import android.os.Bundle;
import android.view.View;

import com.selrotia.pet.R;
import com.selrotia.pet.callback.EditorListener;

import org.json.JSONObject;

public class TabAllFragment extends BaseFragment {

	private static final String TAG = "TabAllFragment";
	/**
	 * The instance is created when the class loads, and getInstance returns that same object on
	 * every call, so any state it holds is shared by all callers.
	 */
	private static TabAllFragment INSTANCE = new TabAllFragment();

	public static TabAllFragment getInstance() {

		return INSTANCE;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void prepareView(final Bundle savedInstanceState) {

		super.prepareView(savedInstanceState);
		setContentLayout(R.layout.fragment_login);

	}

	/**
	 * Receives EditorListener objects but does nothing with them.
	 */
	public void handleEvent(final EditorListener object) {
	}

	@Override
	protected void loadData() {

	}

	@Override
	protected void bindViews() {

		super.bindViews();
	}

	@Override
	public void onClick(View v) {
		// The switch has no cases, so clicks routed here have no effect.
		switch (v.getId()) {

		}
	}

	@Override
	protected void onDataReceived(
			final JSONObject response) {

		super.onDataReceived(response);
	}

	@Override
	protected void onRequestFailed(final int statusCode, final String statusDescription) {

		super.onRequestFailed(statusCode, statusDescription);
	}

	@Override
	public void onErrorResponse(final com.android.volley.VolleyError error) {

		super.onErrorResponse(error);
	}
}

/*
 * PopupWindow subclass holding a string-keyed map of PopupWindow instances.
 */
package com.selrotia.pet.customview;

import android.widget.PopupWindow;

import java.util.Map;

public class PopupWindowCache extends PopupWindow {

	private Map<String, PopupWindow> popups;
}

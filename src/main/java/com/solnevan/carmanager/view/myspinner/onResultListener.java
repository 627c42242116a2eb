/*
 * Callback that MySpinner's confirm button calls with the chosen item, or null.
 */
package com.solnevan.carmanager.view.myspinner;

public interface onResultListener {
	public void onResult(Object o);
}

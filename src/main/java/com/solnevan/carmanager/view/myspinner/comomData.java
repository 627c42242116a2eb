/*
 * Base for spinner items; the defaults give id 0, an empty name and no children, making a leaf.
 */
package com.solnevan.carmanager.view.myspinner;

import java.util.ArrayList;
import java.util.List;

public class comomData {

	public int getMyId() {
		return 0;
	}

	public String getMyName() {
		return "";
	}

	public <T> List<T> getdata() {
		return new ArrayList<T>();
	}
}

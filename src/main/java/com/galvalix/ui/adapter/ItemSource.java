/*
 * Read-only source of indexed labels plus a selected index.
 */
package com.galvalix.ui.adapter;

public interface ItemSource {

	int size();

	String getLabel(int index);

	int getSelectedIndex();
}

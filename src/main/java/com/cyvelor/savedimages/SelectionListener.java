package com.cyvelor.savedimages;

import android.content.Context;
import android.net.Uri;
import android.view.View;

/**
 * Callbacks from both adapters; getListenerContext supplies the Context for loading.
 */
public interface SelectionListener {
	void onItemSelectionChanged(int position, boolean selected);
	void onItemClick(View view, int position, String key);
	void onItemOpen(View view, Uri uri, boolean isVideo);
	void onSelectionChanged();
	Context getListenerContext();
}

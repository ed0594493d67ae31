package com.obrono.gallery.UI.Fragment;

import android.os.Bundle;

/**
 * Default interface for subordinates fragment
 * 
 */
public interface BaseFragI {
	/**
	 * BaseFragment implements all three as no-ops, so subclasses override only what they need.
	 */
	void updateView(Bundle bundle);
	void onBackPressed();
	void doOnStop();
}

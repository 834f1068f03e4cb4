package com.calvalor.recast.settings.fragments;

import com.calvalor.recast.data.LocationInfo;

/**
 * A custom LocationSelectListener, notifies the associated fragment that
 * a new place was chosen for the location.
 */
final class EditLocationSelectListener implements LocationSelectListener {
	final EditLocationFragment fragment;

	/**
	 * Default class constructor.
	 * 
	 * @param fragment	reference to the parent <code>Fragment</code> subclass.
	 */
	EditLocationSelectListener(EditLocationFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onLocationSelected(LocationInfo location) {
		this.fragment.notifyLocationChanged();
	}
}

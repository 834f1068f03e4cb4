/*
 * Callback with one no-argument hook that asks implementers to refresh.
 */
package com.calvalor.recast.settings.fragments;

public interface RefreshListener {
	void refresh();
}

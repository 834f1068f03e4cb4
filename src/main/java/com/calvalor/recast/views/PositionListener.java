package com.calvalor.recast.views;

/**
 * Provides callbacks for position changes
 */
public interface PositionListener {
	public void onPositionChanged(int currentPage, int totalPages);
}

package com.calvalor.recast.views;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;

final class FlingGestureListener extends GestureDetector.SimpleOnGestureListener {
	final TouchListView listView;

	FlingGestureListener(TouchListView listview) {
		this.listView = listview;
	}

	/* a fast fling to the right ending in the right third of the drag view stops the drag */
	@Override
	public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		boolean handled = false;
		if (this.listView.dragView != null) {
			// only react to a rightward fling above the velocity threshold
			if (velocityX > 1000.0F) {
				Rect rect = this.listView.tempRect;
				this.listView.dragView.getDrawingRect(rect);
				if (e2.getX() > 2 * rect.right / 3) {
					// released far enough to the right
					this.listView.stopDragging();
					DragMarker dragMarker = this.listView.dragMarker;
					int item = this.listView.dragPosition;
					this.listView.resetViews();
				}
			}
			handled = true;
		}

		return handled;
	}
}

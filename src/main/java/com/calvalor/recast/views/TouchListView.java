package com.calvalor.recast.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;

import com.calvalor.recast.R;

/**
 * A list whose rows are dragged to a new position by their grabber; the position
 * listener hears where a dragged row was dropped.
 */
public class TouchListView extends ListView {
	ImageView dragView;
	final Rect tempRect = new Rect();
	DragMarker dragMarker;
	int dragPosition;
	private int dropPosition;
	private int dragPoint;
	private int coordOffset;
	private int upperBound;
	private int lowerBound;
	private Bitmap dragBitmap;
	private WindowManager windowManager;
	private WindowManager.LayoutParams windowParams;
	private GestureDetector gestureDetector;
	private PositionListener positionListener;

	public TouchListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public final void setPositionListener(PositionListener listener) {
		positionListener = listener;
	}

	/* a touch on a row's grabber starts dragging that row */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (positionListener != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			int position = pointToPosition(x, y);
			if (position != INVALID_POSITION) {
				View item = getChildAt(position - getFirstVisiblePosition());
				View grabber = item.findViewById(R.id.grabber);
				if (grabber != null && item instanceof ViewGroup) {
					tempRect.set(0, 0, grabber.getWidth(), grabber.getHeight());
					((ViewGroup) item).offsetDescendantRectToMyCoords(grabber, tempRect);
					if (tempRect.contains(x - item.getLeft(), y - item.getTop())) {
						dragPoint = y - item.getTop();
						coordOffset = (int) ev.getRawY() - y;
						Bitmap bitmap = Bitmap.createBitmap(Math.max(item.getWidth(), 1), Math.max(item.getHeight(), 1), Bitmap.Config.ARGB_8888);
						item.draw(new Canvas(bitmap));
						startDragging(bitmap, y);
						dragPosition = position;
						dropPosition = position;
						int height = getHeight();
						upperBound = Math.min(y, height / 3);
						lowerBound = Math.max(y, height * 2 / 3);
						hideDraggedRow();
						return true;
					}
				}
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (gestureDetector != null) {
			gestureDetector.onTouchEvent(ev);
		}
		if (dragView == null) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			stopDragging();
			if (positionListener != null && dropPosition >= 0 && dropPosition < getCount()) {
				positionListener.onPositionChanged(dragPosition, dropPosition);
			}
			resetViews();
			break;
		default:
			int y = (int) ev.getY();
			dragTo(y);
			int position = pointToPosition(getWidth() / 2, y);
			if (y < 0) {
				position = getFirstVisiblePosition();
			} else if (y >= getHeight()) {
				position = getLastVisiblePosition();
			}
			if (position != INVALID_POSITION) {
				dropPosition = position;
			}
			adjustScrollBounds(y);
			int speed = 0;
			if (y > lowerBound) {
				speed = y > (getHeight() + lowerBound) / 2 ? 16 : 4;
			} else if (y < upperBound) {
				speed = y < upperBound / 2 ? -16 : -4;
			}
			if (speed != 0) {
				smoothScrollBy(speed, 0);
			}
			hideDraggedRow();
			break;
		}
		return true;
	}

	private void adjustScrollBounds(int y) {
		int height = getHeight();
		if (y >= height / 3) {
			upperBound = height / 3;
		}
		if (y <= height * 2 / 3) {
			lowerBound = height * 2 / 3;
		}
	}

	/* the dragged row leaves a gap; every other shown row stays visible */
	private void hideDraggedRow() {
		int first = getFirstVisiblePosition();
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setVisibility(first + i == dragPosition ? View.INVISIBLE : View.VISIBLE);
		}
	}

	private void startDragging(Bitmap bitmap, int y) {
		stopDragging();
		windowParams = new WindowManager.LayoutParams();
		windowParams.gravity = Gravity.TOP | Gravity.LEFT;
		windowParams.x = 0;
		windowParams.y = y - dragPoint + coordOffset;
		windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
		windowParams.format = PixelFormat.TRANSLUCENT;
		windowParams.windowAnimations = 0;

		ImageView view = new ImageView(getContext());
		view.setImageBitmap(bitmap);
		dragBitmap = bitmap;
		windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(view, windowParams);
		dragView = view;
		gestureDetector = new GestureDetector(getContext(), new FlingGestureListener(this));
	}

	private void dragTo(int y) {
		windowParams.y = y - dragPoint + coordOffset;
		windowManager.updateViewLayout(dragView, windowParams);
	}

	final void stopDragging() {
		if (dragView != null) {
			windowManager.removeView(dragView);
			dragView.setImageDrawable(null);
			dragView = null;
		}
		if (dragBitmap != null) {
			dragBitmap.recycle();
			dragBitmap = null;
		}
		gestureDetector = null;
	}

	final void resetViews() {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setVisibility(View.VISIBLE);
		}
	}
}

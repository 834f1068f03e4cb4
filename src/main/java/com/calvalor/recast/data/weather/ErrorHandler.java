package com.calvalor.recast.data.weather;

/**
 * Listener notified when an operation starts, progresses and finishes.
 */
public interface ErrorHandler {
	public void onStarted();
	public void onProgress(final int downloaded);
	public void onFinished(final int code);
}

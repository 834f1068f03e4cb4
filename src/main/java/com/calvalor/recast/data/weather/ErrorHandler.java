package com.calvalor.recast.data.weather;

/**
 * Listener notified when an operation starts, progresses and finishes.
 */
public interface ErrorHandler {
	public void onSuccess();
	public void onResult(final int code);
	public void onError(final int code);
}

/*
 * Callback that ForecastLoadTask runs, when one is set, after it has handled a load result.
 */
package com.calvalor.recast.task;

interface CompletionListener {

	public abstract void onComplete();
}

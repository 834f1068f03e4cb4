/*
 * Callback that receives a failure reported as an integer code.
 */
package com.calvalor.recast;

public interface IntErrorCallback {

    public abstract void onError(int i);
}

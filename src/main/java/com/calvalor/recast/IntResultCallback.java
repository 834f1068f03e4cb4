/*
 * Callback that receives a result delivered as an integer.
 */
package com.calvalor.recast;

public interface IntResultCallback {

    public abstract void onResult(int i);
}

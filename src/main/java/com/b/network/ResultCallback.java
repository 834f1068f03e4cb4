package com.b.network;

/**
 * A callback for the result of an asynchronous request.
 * 
 * 0 means "everything went ok", any other value represents a failure.
 */
public interface ResultCallback
{
    public void onResult(int result);
}

package com.calvalor.recast.support;

public interface ValueListener {
    void onResult(String data, String id);
}

package com.calvalor.recast.settings.fragments;

public interface IndexCallback {

    void onIndexSelected(int index);

}

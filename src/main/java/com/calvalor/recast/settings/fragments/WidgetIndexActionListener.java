package com.calvalor.recast.settings.fragments;

public interface WidgetIndexActionListener {

    void onItemClick(int index);

}

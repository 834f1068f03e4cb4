package com.calvalor.recast.settings.fragments;

public interface IndexActionListener extends WidgetIndexActionListener {

}

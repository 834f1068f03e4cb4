package com.calvalor.recast.settings.fragments;

import com.calvalor.recast.data.Widget;

public interface WidgetSelectListener {

    void onWidgetSelected(Widget widget);

}

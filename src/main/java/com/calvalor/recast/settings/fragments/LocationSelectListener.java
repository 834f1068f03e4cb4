package com.calvalor.recast.settings.fragments;

import com.calvalor.recast.data.LocationInfo;

public interface LocationSelectListener {

    void onLocationSelected(LocationInfo location);

}

package com.calvalor.recast.settings.fragments;

import java.util.HashMap;

public interface PromoSelectListener {

    void onSelect(HashMap<String, String> data);

}

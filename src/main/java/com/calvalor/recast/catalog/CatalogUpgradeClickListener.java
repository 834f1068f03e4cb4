package com.calvalor.recast.catalog;

import android.content.Context;
import android.view.View;

import com.calvalor.recast.support.AppUtils;

/**
 * Triggered when the user clicks on the upgrade box that sits in the middle of the screen.
 * Opens the download page.
 */
final class CatalogUpgradeClickListener implements View.OnClickListener {
    final CatalogFragment fragment;

    CatalogUpgradeClickListener(CatalogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        Context c = fragment.getActivity().getApplicationContext();
        final String apkUrl = "http://vendor.example/dl";
        AppUtils.openUrl(c, apkUrl);
    }
}

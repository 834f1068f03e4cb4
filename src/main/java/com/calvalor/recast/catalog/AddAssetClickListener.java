package com.calvalor.recast.catalog;

import android.content.DialogInterface;

/**
 * Called when the user clicks on the add button on the CatalogFragment.
 * This adds the asset at the stored position.
 */
final class AddAssetClickListener implements DialogInterface.OnClickListener {

    private final int position;

    final CatalogFragment fragment;

    AddAssetClickListener(CatalogFragment fragment, int position) {

        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        fragment.dialog.dismiss();
        fragment.dialog = null;
        if (fragment.listener != null) {
            fragment.listener.onResult(-1);
        }
        fragment.addAsset(position);
    }
}

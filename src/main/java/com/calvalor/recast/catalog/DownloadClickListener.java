package com.calvalor.recast.catalog;

import android.content.DialogInterface;

import com.calvalor.recast.support.AppUtils;

/**
 * On a button press, clears the fragment's dialog field and opens a fixed download page through
 * AppUtils.openUrl, using the application context of the fragment's activity.
 */
final class DownloadClickListener implements DialogInterface.OnClickListener {
   final CatalogFragment fragment;
   
   DownloadClickListener(CatalogFragment catalogfragment) {
      super();
      fragment = catalogfragment;
   }

   public final void onClick(DialogInterface dialoginterface, int i) {
      fragment.dialog = null;
      AppUtils.openUrl(fragment.getActivity().getApplicationContext(), "http://app-vendor.example/dl");
   }
}

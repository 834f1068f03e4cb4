/*
 * When the fragment's dialog is cancelled, clears the fragment's dialog field so it no longer
 * holds the closed dialog.
 */
package com.calvalor.recast.catalog;

import android.content.DialogInterface;

final class DialogClearCancelListener implements DialogInterface.OnCancelListener {
   final CatalogFragment fragment;
   
   DialogClearCancelListener(CatalogFragment catalogfragment) {
      super();
      fragment = catalogfragment;
   }

   public final void onCancel(DialogInterface dialoginterface) {
      fragment.dialog = null;
   }
}

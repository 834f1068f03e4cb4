package com.calvalor.recast.catalog;

import android.content.DialogInterface;

/**
 * On cancel, clears the fragment's dialog field and, when a result listener is set, reports -1 to
 * it through onResult.
 */
final class DialogResetCancelListener implements DialogInterface.OnCancelListener {
   final CatalogFragment fragment;
   
   DialogResetCancelListener(CatalogFragment catalogfragment) {
      super();
      fragment = catalogfragment;
   }

   public final void onCancel(DialogInterface dialoginterface) {
      fragment.dialog = null;
      if (fragment.listener != null)
         fragment.listener.onResult(-1);
   }
}

package com.calvalor.recast.catalog;

import android.content.DialogInterface;

/**
 * On a button press, clears the fragment's dialog field without dismissing it and, when a result
 * listener is set, reports -1 through onResult.
 */
final class DialogResetClickListener implements DialogInterface.OnClickListener {
   final CatalogFragment fragment;
   
   DialogResetClickListener(CatalogFragment catalogfragment) {
      super();
      fragment = catalogfragment;
   }

   public final void onClick(DialogInterface dialoginterface, int i) {
      fragment.dialog = null;
      if (fragment.listener != null)
         fragment.listener.onResult(-1);
   }
}

package com.calvalor.recast.catalog;

import android.content.DialogInterface;

/**
 * On a button press, dismisses the fragment's dialog before clearing the field, since that field
 * is the only handle used to dismiss it.
 */
final class DialogDismissClickListener implements DialogInterface.OnClickListener {
   final CatalogFragment fragment;
   
   DialogDismissClickListener(CatalogFragment catalogfragment) {
      super();
      fragment = catalogfragment;
   }

   public final void onClick(DialogInterface dialoginterface, int i) {
      fragment.dialog.dismiss();
      fragment.dialog = null;
   }
}

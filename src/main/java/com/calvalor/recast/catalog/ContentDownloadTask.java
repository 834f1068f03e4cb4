/*
 * Runs one catalog download off the main thread and reports its status to the fragment that
 * started it. The constructor stores the request map plus weak references to the context and
 * fragment. doInBackground picks a zip or single-asset download from the request's fields, and
 * onPostExecute passes the resulting status with the same request to the fragment's
 * onDownloadComplete.
 */
package com.calvalor.recast.catalog;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.calvalor.recast.data.Asset;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Background task to download the content of a catalog item.
 *
 */
public final class ContentDownloadTask extends AsyncTask
{
   private final WeakReference fragmentRef;
   private final WeakReference contextRef;
   private final HashMap<String, Object> request;
   /**
    * Stays 3 when the request is null, since no download runs then.
    */
   private int downloadStatus = 3;

   public ContentDownloadTask(Context context, HashMap<String, Object> request, CatalogFragment fragment)
   {
      super();
      this.fragmentRef = new WeakReference(fragment);
      this.contextRef = new WeakReference(context);
      this.request = request;
   }

   protected final Object doInBackground(Object ... args)
   {
      if (this.request != null)
      {
         String dlType = (String)request.get("dltype");
         String ref = (String)request.get("ref");
         String dl = (String)request.get("dl");
         // "dl" must be non-empty here, as its first character is read for the log.
         Log.i("DL", dlType + ":" + ref + ":" + dl.charAt(0));
         Context useContext = (Context)contextRef.get();
         // These four set types are fetched as zip archives; any other type is fetched as a single
         // asset.
         if (dlType.equals("backgrounds/") || dlType.equals("iconsets/") || dlType.equals("utilsets/") || dlType.equals("fontsets/"))
            this.downloadStatus = Asset.downloadZip(useContext, dlType, ref, dl);
         else
            this.downloadStatus = Asset.downloadAsset(useContext, dlType, ref, dl);
      }
      return null;
   }

   protected final void onCancelled()
   {
      super.onCancelled();
      if (this.fragmentRef != null)
         this.fragmentRef.clear();
      this.contextRef.clear();
   }

   protected final void onPostExecute(Object result)
   {
      super.onPostExecute((Void)result);
      if (this.fragmentRef != null)
      {
         CatalogFragment fragment = (CatalogFragment)fragmentRef.get();
         fragment.onDownloadComplete(this.downloadStatus, this.request);
         this.fragmentRef.clear();
      }
      this.contextRef.clear();
   }
}

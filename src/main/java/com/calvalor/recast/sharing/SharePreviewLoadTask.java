/*
 * Renders scaled previews of the widget list on a background thread and hands them to a
 * SharingItemsFragment once rendering finishes. The fragment and context are held only through
 * weak references, and both are cleared after completion or cancellation. Widgets with the
 * FULL_PORTRAIT layout are skipped on Google TV, which is the same filter that
 * SharingPagerAdapter.reloadItems applies. Preview indexes therefore follow the pager's item
 * order.
 */
package com.calvalor.recast.sharing;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.calvalor.recast.R;
import com.calvalor.recast.data.Widget;
import com.calvalor.recast.data.WidgetLayout;
import com.calvalor.recast.data.WidgetManager;
import com.calvalor.recast.support.AppUtils;
import com.calvalor.recast.views.WidgetBitmapRenderer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class SharePreviewLoadTask extends AsyncTask<Void, Integer, Void> {
    private final ArrayList<Bitmap> previews = new ArrayList<Bitmap>();
    /** Interaction with UI Thread */
    private final WeakReference<SharingItemsFragment> fragmentRef;
    private final WeakReference<Context> contextRef;

    public SharePreviewLoadTask(Context context, SharingItemsFragment fragment) {
        this.fragmentRef = new WeakReference<SharingItemsFragment>(fragment);
        this.contextRef = new WeakReference<Context>(context);
    }

    @Override
     protected final Void doInBackground(Void... params) {
        Context context = contextRef.get();
        previews.clear();

        int height = (int) context.getResources().getDimension(R.dimen.sharePreviewHeight);
        height = WidgetBitmapRenderer.pxToDp(context, height);

        int width = (int) context.getResources().getDimension(R.dimen.sharePreviewWidth);
        width = WidgetBitmapRenderer.pxToDp(context, width);
        boolean isGoogleTv = AppUtils.isGoogleTv(context);
        Bitmap preview;

        ArrayList<Widget> widgets = WidgetManager.getInstance(context).getWidgets();
        // isCancelled is checked on every pass, so cancel(true) from the fragment's onDestroy
        // stops rendering between widgets; bitmaps already rendered stay in the list.
        for (int i = 0; i < widgets.size() && !isCancelled(); i ++) {
            Widget item = widgets.get(i);
            // Layouts are compared through their string forms.
            if (item.getLayout().toString().equals(WidgetLayout.FULL_PORTRAIT.toString()) && isGoogleTv)
                continue;
            preview = item.renderScaledPreview(context, width, height, false);
            previews.add(preview);
        }

        return null;
    }

    @Override
    protected final void onCancelled() {
        // AsyncTask skips onPostExecute for a cancelled task, so the fragment never receives the
        // partial list.
        super.onCancelled();
        if (fragmentRef != null)
            fragmentRef.clear();
        contextRef.clear();
    }

    @Override
    protected final void onPostExecute(Void result) {
        super.onPostExecute(result);
        if (fragmentRef != null) {
            SharingItemsFragment fragment = fragmentRef.get();
            // Runs on the UI thread and passes this task's own list, which the fragment copies
            // into its cache with addAll.
            fragment.onPreviewsLoaded(previews);
            fragmentRef.clear();
        }
        contextRef.clear();
    }
}

package com.calvalor.recast.settings.fragments;

import android.content.Context;
import android.os.AsyncTask;

import com.calvalor.recast.R;
import com.calvalor.recast.data.Widget;
import com.calvalor.recast.data.WidgetManager;
import com.calvalor.recast.views.WidgetBitmapRenderer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * A background task that describes the widgets of the views settings, with their
 * previews: all of them for -1, else only the widget with the given id.
 */
public final class ViewsPreviewLoader extends AsyncTask<Void, Void, Void> {

	private final WeakReference<ViewsFragment> fragmentRef;
	private final WeakReference<Context> contextRef;
	private final int widgetId;
	private final ArrayList items = new ArrayList();

	public ViewsPreviewLoader(Context context, ViewsFragment fragment, int widgetId) {
		this.fragmentRef = new WeakReference<ViewsFragment>(fragment);
		this.contextRef = new WeakReference<Context>(context);
		this.widgetId = widgetId;
	}

	@Override
	protected final Void doInBackground(Void... params) {
		Context context = contextRef.get();
		if (context == null)
			return null;

		int width = WidgetBitmapRenderer.pxToDp(context, (int) context.getResources().getDimension(R.dimen.settingsPreviewImageWidth));
		int height = WidgetBitmapRenderer.pxToDp(context, (int) context.getResources().getDimension(R.dimen.settingsPreviewImageHeight));

		ArrayList widgets = WidgetManager.getInstance(context).getWidgets();
		for (int i = 0; i < widgets.size() && !isCancelled(); i++) {
			Widget widget = (Widget) widgets.get(i);
			if (widgetId == -1 || widget.getId() == widgetId) {
				items.add(widget.describe(context, width, height));
			}
		}
		return null;
	}

	@Override
	protected final void onCancelled() {
		super.onCancelled();
		fragmentRef.clear();
		contextRef.clear();
	}

	@Override
	protected final void onPostExecute(Void result) {
		super.onPostExecute(result);
		ViewsFragment fragment = fragmentRef.get();
		if (fragment != null) {
			ViewsFragment.applyLoadedWidgets(fragment, items, widgetId);
			fragmentRef.clear();
		}
		contextRef.clear();
	}
}

package com.calvalor.recast.settings.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.calvalor.recast.R;
import com.calvalor.recast.data.Widget;
import com.calvalor.recast.support.AppUtils;
import com.calvalor.recast.views.WidgetBitmapRenderer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A background task that renders the previews of the widget templates offered by the
 * add widget dialog, followed by the item that opens the template catalog.
 */
public final class CatalogPreviewLoader extends AsyncTask {

	private final WeakReference fragmentRef;
	private final WeakReference contextRef;
	private final ArrayList templates;
	private final ArrayList items;

	/**
	 * Default class Constructor
	 * @param ctx Context used to load resources
	 * @param frag AddWidgetDialogFragment using this asynch task
	 * @param templateList the widget templates to preview, in the order they are listed
	 */
	public CatalogPreviewLoader(Context ctx, AddWidgetDialogFragment frag, ArrayList templateList) {
		this.fragmentRef = new WeakReference(frag);
		this.contextRef = new WeakReference(ctx);
		this.templates = templateList;
		this.items = new ArrayList();
	}

	@Override
	protected final Object doInBackground(Object... arg0) {
		Context ctx = (Context) this.contextRef.get();
		if (ctx == null) return null;

		// One preview per template, in the order of the templates list
		for (int i = 0; i < this.templates.size() && !isCancelled(); i++) {
			Widget widget = (Widget) this.templates.get(i);
			this.items.add(widget.toPreviewMap(ctx));
		}

		// The catalog item goes at the end
		int width = WidgetBitmapRenderer.pxToDp(ctx, (int) ctx.getResources().getDimension(R.dimen.settingsPreviewImageWidth));
		int height = WidgetBitmapRenderer.pxToDp(ctx, (int) ctx.getResources().getDimension(R.dimen.settingsPreviewImageHeight));
		Bitmap shoppingBag = AppUtils.renderDrawable(ctx, R.drawable.shopping_bag, width, height);

		HashMap catalog = new HashMap();
		catalog.put("catalog", new Object());
		catalog.put("image", shoppingBag);
		catalog.put("name", ctx.getString(R.string.msgCatalog));
		catalog.put("desc", ctx.getString(R.string.msgCatalogDesc).replace("%s", ctx.getString(R.string.templateWidgets)));
		this.items.add(catalog);
		return null;
	}

	@Override
	protected final void onCancelled() {
		super.onCancelled();
		this.fragmentRef.clear();
		this.contextRef.clear();
	}

	@Override
	protected final void onPostExecute(Object result) {
		super.onPostExecute(result);

		AddWidgetDialogFragment fragment = (AddWidgetDialogFragment) this.fragmentRef.get();
		if (fragment != null) {
			AddWidgetDialogFragment.onItemsLoaded(fragment, this.items);
			this.fragmentRef.clear();
		}
		this.contextRef.clear();
	}
}

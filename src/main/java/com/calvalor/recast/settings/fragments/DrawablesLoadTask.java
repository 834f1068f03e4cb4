package com.calvalor.recast.settings.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.calvalor.recast.R;
import com.calvalor.recast.data.ColorSet;
import com.calvalor.recast.data.ColorSetStore;
import com.calvalor.recast.data.FontSet;
import com.calvalor.recast.data.FontSetRegistry;
import com.calvalor.recast.data.IconSet;
import com.calvalor.recast.data.IconSetRegistry;
import com.calvalor.recast.data.IconSetStore;
import com.calvalor.recast.data.Theme;
import com.calvalor.recast.data.ThemeRegistry;
import com.calvalor.recast.data.UtilitySet;
import com.calvalor.recast.data.Widget;
import com.calvalor.recast.data.WidgetLayout;
import com.calvalor.recast.support.AppUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A background task that builds, creates and organizes an asset list of items to be
 * rendered to the user
 */
public final class DrawablesLoadTask extends AsyncTask {

	/**
	 * Weak references keep the task from holding the fragment or the context alive. Both are
	 * cleared once the task ends.
	 */
	private final WeakReference fragmentRef;
	private final WeakReference contextRef;
	private final ArrayList items;
	private final String type;
	private final String subject;
	private final int previewWidth, previewHeight;

	/**
	 * Default class Constructor
	 * @param ctx Context used to load resources
	 * @param dataType decl which asset type should be processed
	 * @param subjectTitle text put into the catalog item description
	 * @param frag DrawablesFragment using this asynch task
	 */
	public DrawablesLoadTask(Context ctx, String dataType, String subjectTitle, DrawablesFragment frag) {
		this.fragmentRef = new WeakReference(frag);
		this.contextRef = new WeakReference(ctx);
		this.items = new ArrayList();
		this.type = dataType;
		this.subject = subjectTitle;
		
		// Cache preview image dimensions
		this.previewWidth = (int)ctx.getResources().getDimension(R.dimen.settingsPreviewDrawFontWidth);
		this.previewHeight = (int)ctx.getResources().getDimension(R.dimen.settingsPreviewDrawFontHeight);
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected final Object doInBackground(Object... arg0) {
		Context ctx = (Context) this.contextRef.get();
		// Erase last used items list and rebuild it
		this.items.clear();

		// Handle different asset type requests accordingly
		if (this.type.equals("fontsets")) {

			// Fetch all the font sets and process each to create bitmap and grab it's name
			ArrayList fsets = FontSetRegistry.getInstance(ctx).getFontSets();

			for(int i=0;i < fsets.size(); i++) {
				FontSet fset = (FontSet) fsets.get(i);

				// Don't add those that are considered built-in
				if (!fset.isBuiltIn()) this.items.add(fset.toPreviewMap(ctx));

			}
		} else if (this.type.equals("templates")) {
			// Fetch the widgets (templates) and process each to create bitmap and grab it's name
			DrawablesFragment owner = (DrawablesFragment) this.fragmentRef.get();
			// Templates come from the fragment itself. If it is gone, the task returns with no
			// items and no catalog entry.
			if (owner == null) return null;
			ArrayList widgets = owner.getCatalog();

			for(int i=0;i < widgets.size(); i++) {
				Widget widget = (Widget) widgets.get(i);

				// Only add those that can be displayed on device
				if(!widget.isFullPortrait() || !AppUtils.isGoogleTv(ctx)) {
					this.items.add(widget.toPreviewMap(ctx));
				}
			}
		}  else if (this.type.equals("colorsets")) {
			// Fetch the color sets and add a map of each
			ArrayList colorSets = ColorSetStore.getInstance(ctx).getColorSets();

			for(int i=0;i < colorSets.size(); i++) {
				ColorSet cs = (ColorSet) colorSets.get(i);

				// Add all
				this.items.add(cs.toMap(ctx));
			}
		} else if (this.type.equals("backgrounds")) {
			ThemeRegistry tr = ThemeRegistry.getInstance(ctx);
			
			ArrayList layouts = new ArrayList();
			
			// Fetch landscape and portrait layout themes
			layouts.add(WidgetLayout.L4x2);
			layouts.add(WidgetLayout.FULL_LANDSCAPE);
			
			// Only themes offering L4x2 or FULL_LANDSCAPE are fetched.
			ArrayList themes = tr.getThemesForLayouts(layouts);
			for(int i=0;i < themes.size();i++) {
				Theme t = (Theme) themes.get(i);
				
				// Add preview version
				boolean hasPort = t.hasLayoutType(WidgetLayout.L4x2);
				boolean hasLand = t.hasLayoutType(WidgetLayout.FULL_LANDSCAPE);

				// If it has both portrait and landscape or just portrait added portrait version
				if ((hasPort && hasLand) || hasPort) {
					this.items.add(t.buildPreviewMap(ctx,WidgetLayout.L4x2));
				} else if(hasLand) {
					this.items.add(t.buildPreviewMap(ctx,WidgetLayout.FULL_LANDSCAPE));
				}
			}
		} else if (this.type.equals("iconsets")) {
			// Fetch all the icon sets and add a preview of each
			ArrayList isets = IconSetStore.getInstance(ctx).getIconSets();

			for(int i=0;i < isets.size(); i++) {

				IconSet iset = (IconSet) isets.get(i);

				// Add all
				this.items.add(iset.toPreviewMap(ctx));
			}
		} else if (this.type.equals("utilsets")) {
			ArrayList uisets = IconSetRegistry.getInstance(ctx).getAll();
			for(int i=0;i < uisets.size(); i++) {
				UtilitySet uiset = (UtilitySet) uisets.get(i);
				// Add all
				this.items.add(uiset.toPreviewMap(ctx));
			}
		}

		// Check whether a catalog exists for this asset type
		DrawablesFragment df = (DrawablesFragment) this.fragmentRef.get();
		// The catalog entry needs the fragment, so without it the list is returned without that
		// entry.
		if (df == null) return null;
		boolean hasCat = df.hasCatalog(this.type);
		
		// Create a special asset item that will allow users to fetch more templates
		Bitmap shoppingBag = AppUtils.renderDrawable(ctx,R.drawable.shopping_bag, this.previewWidth, this.previewHeight);		
		
		// If rendering the shopping bag fails, no catalog entry is added.
		if (shoppingBag != null) {
			HashMap drawable = new HashMap();
			// The "catalog" value is an empty placeholder object. Only the key's presence matters.
			drawable.put("catalog", new Object());
			drawable.put("image",shoppingBag);
			
			String catDesc = ctx.getString(R.string.msgCatalog);
			// Without a catalog, the same entry shows the coming-soon texts instead. hasCatalog
			// records which case applies.
			if (!hasCat) catDesc =  ctx.getString(R.string.msgComingSoon);
			drawable.put("name", catDesc);
			drawable.put("hasCatalog", hasCat);
			
			String catMessage = ctx.getString(R.string.msgCatalogDesc);
			if (!hasCat) catMessage = ctx.getString(R.string.msgComingSoonDesc);
			// Every "%s" is replaced by subject, so a description "Get more %s" with subject
			// "fonts" becomes "Get more fonts".
			drawable.put("desc", catMessage.replace("%s", this.subject));
			
			// Make sure to display the catalog item (at end)
			this.items.add(drawable);
		}
		return null;
	}

	/** 
	 * 
	 * Override the <code>onCancelled</code> method to still call the same method on the 
	 * superclass and dereference the weak references.
	 * 
	 * @return void No Return Value
	 */    

	@Override
	protected final void onCancelled()  
	{  
		super.onCancelled();

		if(this.fragmentRef != null) {
			this.fragmentRef.clear();
		}
		this.contextRef.clear();
	}  

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(null)
	 */
	@Override
	protected final void onPostExecute(Object result) {
		// The cast to Void holds only because doInBackground always returns null.
		super.onPostExecute((Void)result);

		// The callback runs only while the fragment still exists. Clearing the reference
		// afterwards means the items are delivered once.
		if(this.fragmentRef != null && this.fragmentRef.get() != null) {
			// Process the items 
			DrawablesFragment.onItemsLoaded((DrawablesFragment) this.fragmentRef.get(),this.items);
			this.fragmentRef.clear();
		}

		this.contextRef.clear();
	}
}

package com.calvalor.recast.catalog;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.calvalor.recast.data.ColorSet;
import com.calvalor.recast.data.ColorSetStore;
import com.calvalor.recast.data.FontSet;
import com.calvalor.recast.data.FontSetRegistry;
import com.calvalor.recast.data.IconSet;
import com.calvalor.recast.data.IconSetRegistry;
import com.calvalor.recast.data.IconSetStore;
import com.calvalor.recast.data.TemplateManager;
import com.calvalor.recast.data.Theme;
import com.calvalor.recast.data.ThemeRegistry;
import com.calvalor.recast.data.UtilitySet;
import com.calvalor.recast.data.Widget;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Background task to build the catalog item list, skipping items that are already installed.
 *
 */
public final class LoadItemsTask extends AsyncTask
{
	private final ArrayList items;
	private final WeakReference fragmentRef;
	private final WeakReference contextRef;
	private final String type;

	public LoadItemsTask(Context context, String type, CatalogFragment fragment)
	{
		super();
		this.fragmentRef = new WeakReference(fragment);
		this.contextRef = new WeakReference(context);
		this.items = new ArrayList();
		this.type = type;
	}

	protected final Object doInBackground(Object ... args)
	{
		HashMap iconMap;
		Context useContext = (Context)contextRef.get();
		this.items.clear();
		((CatalogFragment)fragmentRef.get()).addCompleteItem();
		// Load up all items that are not already installed
		int i;
		if (type.equals("templates"))
		{
			ArrayList widgetList = (ArrayList)((CatalogFragment)fragmentRef.get()).getAssets2();
			for (i = 0; i < widgetList.size(); i++)
			{
				Widget widget = (Widget)widgetList.get(i);
				// Check that we don't already have this template
				if (TemplateManager.getInstance(useContext).findByName(widget.getTemplateName()) == null)
					// Convert the widget into a preview map
					this.items.add(widget.toPreviewMap(useContext));
			}

			return null;
		}
		if (type.equals("colorsets"))
		{
			ColorSetStore store = ColorSetStore.getInstance(useContext);
			ArrayList colorSetList = (ArrayList)((CatalogFragment)fragmentRef.get()).getAssets2();
			for (i = 0; i < colorSetList.size(); i++)
			{
				ColorSet colorSet = (ColorSet)colorSetList.get(i);
				if (store.findById(colorSet.getColorSetId()) == null)
				{
					// Temporarily add the colorset while building its map
					store.addColorSet(useContext, colorSet, true);
					this.items.add(colorSet.toMap(useContext));
					store.removeColorSet(useContext, colorSet, true);
				}
			}
		}
		else if (type.equals("fontsets"))
		{
			FontSetRegistry registry = FontSetRegistry.getInstance(useContext);
			ArrayList fontSetList = (ArrayList)((CatalogFragment)fragmentRef.get()).getAssets2();
			for (i = 0; i < fontSetList.size(); i++)
			{
				FontSet fontSet = (FontSet)fontSetList.get(i);
				String baseName = fontSet.getBaseName();
				if ((registry.getByName(fontSet.getId()) == null) && ((baseName.length() == 0) || (registry.getByName(baseName) == null)))
				{
					HashMap fontMap = fontSet.toMap();
					Bitmap bitmap = fontSet.loadPreview(useContext);
					if (bitmap != null)
						fontMap.put("image", bitmap);
					this.items.add(fontMap);
				}
			}
		}
		else if (type.equals("backgrounds"))
		{
			ThemeRegistry registry = ThemeRegistry.getInstance(useContext);
			ArrayList themeList = (ArrayList)((CatalogFragment)fragmentRef.get()).getAssets2();
			for (i = 0; i < themeList.size(); i++)
			{
				Theme theme = (Theme)themeList.get(i);
				String baseName = theme.getBaseName();
				if ((registry.findThemeById(theme.getId()) == null) && ((baseName.length() == 0) || (registry.findThemeById(baseName) == null)))
				{
					HashMap themeMap = theme.toMap();
					Bitmap themeBitmap = theme.loadPreview(useContext);
					if (themeBitmap != null)
						themeMap.put("image", themeBitmap);
					this.items.add(themeMap);
				}
			}

		}
		else if (type.equals("iconsets"))
		{
			IconSetStore store = IconSetStore.getInstance(useContext);
			ArrayList iconSetList = (ArrayList)((CatalogFragment)fragmentRef.get()).getAssets2();
			for (i = 0; i < iconSetList.size(); i++)
			{
				IconSet iconSet = (IconSet)iconSetList.get(i);
				String baseName = iconSet.getBaseName();
				if ((store.find(iconSet.getId(), false) == null) && ((baseName.length() == 0) || (store.find(baseName, false) == null)))
				{
					iconMap = iconSet.toMap();
					Bitmap iconBitmap = iconSet.loadPreview(useContext);
					if (iconBitmap != null)
						iconMap.put("image", iconBitmap);
					this.items.add(iconMap);
				}
			}
		}
		else if (type.equals("utilsets"))
		{
			IconSetRegistry registry = IconSetRegistry.getInstance(useContext);
			ArrayList utilSetList = (ArrayList)((CatalogFragment)fragmentRef.get()).getAssets2();
			for (i = 0; i < utilSetList.size(); i++)
			{
				UtilitySet utilSet = (UtilitySet)utilSetList.get(i);
				String baseName = utilSet.getBaseName();
				if ((registry.find(utilSet.getId(), false) == null) && ((baseName.length() == 0) || (registry.find(baseName, false) == null)))
				{
					iconMap = utilSet.toMap();
					Bitmap utilBitmap = utilSet.loadPreview(useContext);
					if (utilBitmap != null)
						iconMap.put("image", utilBitmap);
					this.items.add(iconMap);
				}
			}
		}

		return null;
	}

	protected final void onCancelled()
	{
		super.onCancelled();
		if (fragmentRef != null)
			this.fragmentRef.clear();
		this.contextRef.clear();
	}

	protected final void onPostExecute(Object result)
	{
		super.onPostExecute((Void)result);
		if (fragmentRef != null)
		{
			CatalogFragment.onItemsLoaded((CatalogFragment)fragmentRef.get(), this.items);
			this.fragmentRef.clear();
		}
		this.contextRef.clear();
	}
}

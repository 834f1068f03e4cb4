package com.calvalor.recast.settings.fragments;

import android.app.Activity;
import android.content.DialogInterface;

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
import com.calvalor.recast.data.WidgetManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A custom onClickListener that handles the deletion and destruction of
 * all selected assets
 */
final class DeleteSelectedClickListener implements DialogInterface.OnClickListener {
	final DrawablesFragment fragment;

	/**
	 * Default class constructor.
	 * 
	 * @param fragment	reference to the parent <code>Fragment</code> subclass.
	 */
	DeleteSelectedClickListener(DrawablesFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * Override the onClick method, closes modal dialog and then continues to parse
	 * through list of items, removing the selected ones. Widgets using a removed
	 * asset are updated and saved through the WidgetManager.
	 *  
	 * @return void No Return Value
	 */    
	@Override
	public final void onClick(DialogInterface dialog, int id) {

		// Closes and removes the dialog
		this.fragment.dialog.dismiss();
		DrawablesFragment.clearDialog(this.fragment);

		WidgetManager wm = WidgetManager.getInstance(this.fragment.getActivity().getApplicationContext());

		Activity act = this.fragment.getActivity();
		
		// Iterate from last to first
		for(int i=this.fragment.items.size()-1;i >= 0;i--) {
			HashMap o = (HashMap) this.fragment.items.get(i);

			// Delete all removable selected items 
			if((o.get("catalog") == null) && DrawablesFragment.isItemSelected(o)) {

				// Specially handle templates
				if(this.fragment.assetType.equals("templates")) {

					// Each asset item contains it's id as attribute
					int targetId = Integer.parseInt(o.get("id").toString());

					// Go to template manager and tell it to remove the template
					TemplateManager.getInstance(act).deleteTemplate(this.fragment.getActivity(),targetId);
				} else if(this.fragment.assetType.equals("colorsets")) {
					// Each asset item contains it's id as attribute
					String targetId = (String) o.get("id").toString();

					// Make sure any associated widgets are updated
					ArrayList widgets = wm.getWidgets();
					for(int j=0;j < widgets.size();j++) {
						Widget w = (Widget) widgets.get(j);

						ColorSet cs = w.getColorSet(act);
						if (cs != null) {										
							// Update the color set of associated widgets										
							if (targetId.equals(cs.getColorSetId())) {
								w.setDefaultColorSet(this.fragment.getActivity());										
								WidgetManager.saveWidget(act,w);
							}
						}
					}

					// Go to color set store and tell it to remove the color set
					ColorSetStore.getInstance(act).removeById(act,targetId);

				} else if(this.fragment.assetType.equals("fontsets")) {
					// Each asset item contains it's id as attribute
					String targetId = (String) o.get("id").toString();

					// Make sure any associated widgets are updated
					ArrayList widgets = wm.getWidgets();
					for(int j=0;j < widgets.size();j++) {
						Widget w = (Widget) widgets.get(j);

						FontSet fset = w.getGeneralFontSet(act);
						if (fset != null) {										
							// Update the font set of associated widgets										
							if (targetId.equals(fset.getId())) {
								this.fragment.getActivity();
								w.resetFontSet();										
								WidgetManager.saveWidget(act,w);
							}
						}
					}

					// Go to font set registry and tell it to remove the font set
					FontSetRegistry.getInstance(act).removeFontSet(act,targetId);
					
				} else if(this.fragment.assetType.equals("backgrounds")) {
					String targetId = (String) o.get("id").toString();
					
					ArrayList widgets = wm.getWidgets();
					for(int k=0;k < widgets.size();k++) {
						Widget w = (Widget) widgets.get(k);
						
						Theme bkgrnd = w.getBackground().getTheme(act);
						if (bkgrnd != null) {										
							// Update the background of associated widgets										
							if (targetId.equals(bkgrnd.getId())) {
								w.refreshBackground(this.fragment.getActivity());										
								WidgetManager.saveWidget(act,w);
							}
						}
					}
					ThemeRegistry.getInstance(act).removeTheme(act, targetId);
				} else if(this.fragment.assetType.equals("iconsets")) {
					String targetId = (String) o.get("id").toString();
					
					ArrayList widgets = wm.getWidgets();
					for(int k=0;k < widgets.size();k++) {
						Widget w = (Widget) widgets.get(k);
						
						IconSet iset = w.getIconSet(act);
						if (iset != null) {										
							// Update the icon set of associated widgets										
							if (targetId.equals(iset.getId())) {
								w.resetIconSet(act);										
								WidgetManager.saveWidget(act,w);
							}
						}
					}
					
					IconSetStore.getInstance(act).remove(act,targetId);
				} else if(this.fragment.assetType.equals("utilsets")) {
					String targetId = o.get("id").toString();
					
					ArrayList widgets = wm.getWidgets();
					for(int k=0;k < widgets.size();k++) {
						Widget w = (Widget) widgets.get(k);
						
						UtilitySet uiset = w.getUtilIconSet(act);
						if (uiset != null) {										
							// Update the utility icon set of associated widgets										
							if (targetId.equals(uiset.getId())) {
								w.resetUtilIconSet(act);										
								WidgetManager.saveWidget(act,w);
							}
						}
					}					
					
					IconSetRegistry.getInstance(act).remove(act,targetId);
				}
				this.fragment.items.remove(o);
			}
		}
		// Ensure listview updated to show reflect removals
		this.fragment.adapter.notifyDataSetChanged();
	}
}

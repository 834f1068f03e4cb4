/*
 * Lets the user edit one widget's settings as a list of rows. Each row is a map with "title",
 * "type" and "value" keys, and refreshItems rebuilds those rows from the widget. Tapping a row
 * goes to onItemClick, which switches on the row's "type". Some rows open a choice list whose
 * answer comes back through onChoiceSelected. Others open location, template or text dialogs, or
 * start the asset catalog activity. Every change is written to the widget, copied to the preview
 * widget when there is one, and shown by refreshing the adapter and calling notifyWidgetChanged.
 * The row that opened a dialog is kept in selectedItem so the answer can update that row.
 */
package com.calvalor.recast.settings.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import com.calvalor.recast.R;
import com.calvalor.recast.data.ClickAction;
import com.calvalor.recast.data.ColorSet;
import com.calvalor.recast.data.ColorSetStore;
import com.calvalor.recast.data.ComponentItem;
import com.calvalor.recast.data.FontSet;
import com.calvalor.recast.data.FontSetRegistry;
import com.calvalor.recast.data.IconSet;
import com.calvalor.recast.data.IconSetRegistry;
import com.calvalor.recast.data.IconSetStore;
import com.calvalor.recast.data.LocationInfo;
import com.calvalor.recast.data.LocationRepository;
import com.calvalor.recast.data.TemplateManager;
import com.calvalor.recast.data.Theme;
import com.calvalor.recast.data.ThemeRegistry;
import com.calvalor.recast.data.UtilitySet;
import com.calvalor.recast.data.Widget;
import com.calvalor.recast.settings.AssetCatalogActivity;

import java.util.ArrayList;
import java.util.HashMap;

/***
 * Fragment to host editing data for the current widget: location, icon sets
 */

public class EditWidgetFragment extends EditWidgetBaseFragment implements
    LocationSelectListener,
    WidgetSelectListener {
  
  // various handlers we notify of important events
  private SettingsActionListener listener;
  
  /***
   * Launch asset picker
   */
  
  private void launchAssetPicker(String category, String title) {
    
      Intent startupIntent;
        
      AssetCatalogActivity.clearCache();        
      startupIntent = new Intent(getActivity(), AssetCatalogActivity.class);
      startupIntent.putExtra("assettype", category);
      startupIntent.putExtra("title", title);
      startupIntent.putExtra("singleselect", true);
      // The request is started from the host activity, not the fragment, so the picked asset comes
      // back to the activity's onActivityResult under DrawablesFragment.assetRequestCode.
      // "singleselect" asks the catalog to return one asset.
      getActivity().startActivityForResult(startupIntent, DrawablesFragment.assetRequestCode);
  }
   
  // update a changed asset
  
  private void applyAsset(String category) {
    
    // Copies the asset of the given category from the edited widget to the preview widget. It does
    // nothing when there is no preview. Only the four category strings below are handled; any
    // other category, such as fonts, leaves the preview unchanged.
    if (previewWidget != null) {
      
      Context appContext;      
      
      appContext = getActivity().getApplicationContext();  
      if (category.equals("iconsets")) {
        previewWidget.setIconSetId(widget.getIconSetId());
      } else if (category.equals("background")) {
        previewWidget.setBackground(widget.getBackground());
      } else if (category.equals("colorsets")) {
        // The colour set is resolved through the context first, and its id is then set on the
        // preview with the same context.
        previewWidget.setColorSetId(appContext, widget.getColorSet(appContext).getColorSetId());
      } else if (category.equals("utilsets")) {
        previewWidget.setUtilIconSetId(widget.getUtilIconSetId());
      }
    }
  }
  
  private void prepareWidget() {
    // layoutId is set before the base onCreateView runs, so it is already in place when the base
    // class builds the view.
    layoutId = R.layout.editwidget;
  }

  // handle creation of view
  
  @Override
  public final View onCreateView(LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState) {
    
    // Picks the layout before the view is created, then lets the base class do the inflation.
    prepareWidget();
    
    return super.onCreateView(inflater, container, savedInstanceState);
  }
  
  // location was selected for add/edit or use locations
  
  @Override
  public final void onLocationSelected(LocationInfo loc) {
      
    // A null location means nothing was chosen, so the widget and the rows are left alone.
    // Otherwise the widget takes the location and the selected row shows the location's name.
    if (loc != null) {
      widget.setLocation(loc);
      selectedItem.put("value", loc.getLocName());
      adapter.notifyDataSetChanged();
      notifyWidgetChanged();
    }
  }
  
  // widget was selected as template
  
  @Override
  public final void onWidgetSelected(final Widget template) {
    
    // Both a template and a widget are needed. The template is applied to the widget, and the
    // template row and name row are updated to the resulting template and widget names.
    if ((template != null) && (widget != null)) {
      
      Context appContext = getActivity().getApplicationContext();
      
      widget.applyTemplate(appContext, template);
      Widget type = TemplateManager.getInstance(appContext).findByName(widget.getTemplateName());
      // An unknown template name shows as an empty string rather than failing.
      String sType = ((type != null) ? type.getName() : "");
      selectedItem.put("value", sType);
      HashMap<String, Object> nameItem = findItemByType("name");
      if (nameItem != null) {
        nameItem.put("value", widget.getName());
      }
      adapter.notifyDataSetChanged();
      notifyWidgetChanged();
      // The whole list is rebuilt after the edits above, because a new template can change which
      // rows apply, for example whether location or clock rows exist.
      refreshItems();
    }
    // The dialog's listener is cleared even when the template or widget was null, so a later
    // dialog does not call back into this fragment by accident.
    AddWidgetDialogFragment.setListener(null);
  }
  
  // set listener
  
  public final void setListener(SettingsActionListener hndlr) {
    // May be null. Every row that forwards to the listener checks for null first.
    listener = hndlr;
  }
  
  // apply new value to selected editable setting
  
  @Override
  protected final void onValueSaved(String newVal) {
    
    // Puts the new text into the selected row. Only the "name" row also writes it to the widget;
    // any other row type changes just the shown value. Nothing happens when no row is selected.
    if (selectedItem != null) {
      
      String attr = (String) selectedItem.get("type");
        
      selectedItem.put("value", newVal);
      if (attr.equals("name")) {
          
          widget.setName(newVal);
      }
      adapter.notifyDataSetChanged();
      notifyWidgetChanged();
    }
  }

  // asset was selected, apply to widget
  
  public final void onAssetSelected(String category, String assetId) {
      
      // Applies an asset chosen in the catalog. A null or empty id is ignored. For a known
      // category, the asset is looked up in its store, set on the widget, and shown on the
      // matching row. The preview and the list are refreshed even when the lookup finds nothing.
      String attr = "";
      boolean needNotify = false;

      boolean ok;
      Context appContext;
      
      appContext = getActivity().getApplicationContext();
      
      ok = true;
      if ((assetId != null) && (assetId.length() > 0)) {
          
        if (category.equals("colorsets")) {
            
            ColorSet theSet;
            
            // The lookup result is checked for null. An id that the colour set store no longer
            // knows leaves the widget's colour set as it was.
            theSet = ColorSetStore.getInstance(appContext).findById(assetId);
            if (theSet != null) {
                
                widget.setColorSetId(appContext, theSet.getColorSetId());
                needNotify = true;
                // Only the first row whose type equals the category is updated; the loop breaks
                // there, so duplicate rows of the same type would keep their old value.
                for (HashMap<String, Object> item : items) {
                    
                    attr = (String) item.get("type");
                    if (category.equals(attr)) {
                        
                        item.put("value", theSet.getDisplayName());
                        break;
                    }
                }
            }
            // The preview copy and the list refresh run even when nothing was found, but the
            // widget is reported as changed only when a set was applied.
            this.applyAsset(category);
            adapter.notifyDataSetChanged();
            if (needNotify) {
                notifyWidgetChanged();
            }
        } else if (category.equals("fonts")) {
            
            FontSet theSet;
            
            theSet = FontSetRegistry.getInstance(appContext).findFontSet(appContext, assetId);
            if (theSet != null) {
                
                // The row loop below looks for a row whose type is "fonts", so the shown value
                // changes only if such a row exists.
                widget.setFontSetId(theSet.getId());
                needNotify = true;
                for (HashMap<String, Object> item : items) {
                    
                    attr = (String) item.get("type");
                    if (category.equals(attr)) {
                        
                        item.put("value", theSet.getName());
                        break;
                    }
                }
            }
            this.applyAsset(category);
            adapter.notifyDataSetChanged();
            if (needNotify) {
                notifyWidgetChanged();
            }
        } else if (category.equals("iconsets")) {
      
            IconSet theSet;
        
            // The icon set is looked up in the icon set store by id. Its second argument is false
            // here and in the utility set lookup below.
            theSet = IconSetStore.getInstance(appContext).find(assetId, false);
            if (theSet != null) {
                
                widget.setIconSetId(theSet.getId());
                needNotify = true;
                for (HashMap<String, Object> item : items) {
                    
                    attr = (String) item.get("type");
                    if (category.equals(attr)) {
                        
                        item.put("value", theSet.getName());
                        break;
                    }
                }
            } else {
                // An unknown icon set id clears ok, so the widget is not reported as changed. The
                // preview and the list are still refreshed.
                ok = false;
            }
            this.applyAsset(category);
            adapter.notifyDataSetChanged();
            if (ok) {
                notifyWidgetChanged();
            }
        } else if (category.equals("utilsets")) {
      
            UtilitySet utilSet;
        
            // Utility sets come from IconSetRegistry, not IconSetStore, so the two kinds of set
            // are looked up in separate stores.
            utilSet = IconSetRegistry.getInstance(appContext).find(assetId, false);
            if (utilSet != null) {
                
                widget.setUtilIconSetId(utilSet.getId());
                needNotify = true;
                for (HashMap<String, Object> item : items) {
                    
                    attr = (String) item.get("type");
                    if (category.equals(attr)) {
                        
                        item.put("value", utilSet.getName());
                        break;
                    }
                }
            } else {
                ok = false;
            }
            this.applyAsset(category);
            adapter.notifyDataSetChanged();
            if (ok) {
                notifyWidgetChanged();
            }
        }
      }
  }
  
  // refresh list of items in current template
  
  @Override
  protected final void refreshItems() {
    
    // Rebuilds every row in a fixed order: location, icon set, fonts, colour set, background,
    // utility icon set, utility editing, one row per clock component, name, and template. Rows
    // whose condition fails are left out. For example, a full-screen widget with weather items and
    // no icon items gets icon set, fonts (if it has time, temperature or other items), colour set,
    // background, any clock rows, and template. Nothing happens when there is no widget.
    if (widget != null) {
    
      Context appContext;
      
      // The old rows are cleared first, so calling this again replaces the list instead of adding
      // duplicate rows.
      items.clear();
      appContext = getActivity().getApplicationContext();
      // The location row appears only for widgets that are not full-screen and that show
      // location-based items.
      if (!widget.isFullScreen() && widget.hasLocationItems()) {
        
        HashMap<String, Object> locItem;
        LocationInfo loc;

        locItem = new HashMap<String, Object>();
        locItem.put("title", getString(R.string.titleUseLocations));
        locItem.put("type", "location");
        loc = widget.getLocation(appContext);
        locItem.put("value", loc.getLocName());
        items.add(locItem);
      }
      
      if (widget.hasWeatherItems()) {
          
        HashMap<String, Object> iconItem;
        IconSet iconSet;

        // add icon set item
        iconItem = new HashMap<String, Object>();
        iconItem.put("title", getString(R.string.titleIconSet));
        iconItem.put("type", "iconsets");
        iconSet = widget.getIconSetOrDefault(appContext);
        // When there is no icon set, the row is still added but has no "value" entry.
        if (iconSet != null) {
          iconItem.put("value", iconSet.getName());
        }
        items.add(iconItem);
      }

      // add font info if needed
      if (widget.hasTimeOrTempItems() || widget.hasOtherItems()) {
          
        HashMap<String, Object> fontItem;
        
        // The fonts row shows a fixed subtitle instead of a current value. Tapping it is handled
        // in onItemClick and does not open a choice list.
        fontItem = new HashMap<String, Object>();
        fontItem.put("title", getString(R.string.titleTemplateFonts));
        fontItem.put("type", "fontsets");
        fontItem.put("value", getString(R.string.subtitleEditFonts));
        items.add(fontItem);
      }
      
      // add color set item
      {
          
        HashMap<String, Object> colorItem;
        ColorSet theSet;
        
        // The colour set row is added for every widget. The display name of the widget's current
        // set is shown when there is one.
        colorItem = new HashMap<String, Object>();
        colorItem.put("title", getString(R.string.titleColorSet));
        colorItem.put("type", "colorsets");
        theSet = widget.getColorSet(appContext);
        if (theSet != null) {
          String setLabel;
          
          setLabel = theSet.getDisplayName();
          colorItem.put("value", setLabel);
        }
        items.add(colorItem);
      }
      
      // add background item
      {
          
        HashMap<String, Object> bkgdItem;
        
        // The background row is also always added and shows a fixed subtitle. onItemClick forwards
        // its tap to the listener.
        bkgdItem = new HashMap<String, Object>();
        bkgdItem.put("title", getString(R.string.titleBackground));
        bkgdItem.put("type", "background");
        bkgdItem.put("value", getString(R.string.subtitleEditBackground));
        items.add(bkgdItem);
      }
      
      if (widget.hasIconItems()) {
        
        HashMap<String, Object> utilItem;
        UtilitySet utilSet;
        
        // A widget with icon items gets a utility icon set row, plus a "utility" editing row when
        // it is not full-screen.
        utilItem = new HashMap<String, Object>();
        utilItem.put("title", getString(R.string.titleUtilityIconSet));
        utilItem.put("type", "utilsets");
        utilSet = widget.getUtilIconSetOrDefault(appContext);
        if (utilSet != null) {
          utilItem.put("value", utilSet.getName());
        }
        items.add(utilItem);

        // add utilities option if needed
        if (!widget.isFullScreen()) {
            
          utilItem = new HashMap<String, Object>();
          utilItem.put("title", getString(R.string.titleEditUtility));
          utilItem.put("value", getString(R.string.subtitleEditUtility));
          utilItem.put("type", "utility");
          items.add(utilItem);
        }
      }
      
      // if the widget has clock items add them
      
      {
          
        ArrayList<ComponentItem> clockItems;
        
        // One row is added per clock component. A null or empty list adds none.
        clockItems = widget.getClockItems();
        if ((clockItems != null) && (clockItems.size() > 0)) {
            
          for (int i = 0; i < clockItems.size(); i++) {
              
            String typeName;
            String typeStr;
            ComponentItem clockItem;
            HashMap<String, Object> clickItem;
            
            typeStr = "";
            clockItem = clockItems.get(i);
            typeName = clockItem.getType();
            // The row title depends on the component type. "time", "hour", "minutes" and "ampm"
            // all use the time-click title, "date" and "dateinmonth" have their own titles, and
            // any other type gets an empty title.
            if (typeName.equals("time") ||
                typeName.equals("hour") ||
                typeName.equals("minutes") ||
                typeName.equals("ampm")) {
              typeStr = getString(R.string.componentTimeClick);
            } else if (typeName.equals("date")) {
              typeStr = getString(R.string.componentDateClick);
            } else if (typeName.equals("dateinmonth")) {
              typeStr = getString(R.string.componentDateInMonthClick);
            }
            
            clickItem = new HashMap<String, Object>();
            clickItem.put("title", typeStr);
            // The row type is the component's own type name, such as "hour". onItemClick and
            // onChoiceSelected don't match it against any fixed type, so it reaches their final
            // branch, which looks the component up again with widget.getItem(type).
            clickItem.put("type", typeName);
            // The shown value is the click action's label. onItemClick later matches it against
            // componentClickList to preselect the current choice.
            clickItem.put("value", clockItem.getClickAction().getLabel(appContext));
            items.add(clickItem);
          }
        }
      }
      
      // widget name
      
      if (!widget.isFullScreen()) {
          
        HashMap<String, Object> nameItem;
        
        // The name row appears only when the widget is not full-screen, and its value is changed
        // through onValueSaved.
        nameItem = new HashMap<String, Object>();
        nameItem.put("title", getString(R.string.titleWidgetName));
        nameItem.put("type", "name");
        nameItem.put("value", widget.getName());
        items.add(nameItem);
      }
      
      // option to change type in edit mode
      {
        Widget type;
        String sType;
        
        // The template row is always added last. An unknown template name shows as an empty
        // string, as in onWidgetSelected.
        type = TemplateManager.getInstance(appContext).findByName(widget.getTemplateName());
        sType = ((type != null) ? type.getName() : "");
        
        {
            
          HashMap<String, Object> optionsItem;
          
          optionsItem = new HashMap<String, Object>();
          optionsItem.put("title", getString(R.string.titleWidgetType));
          optionsItem.put("type", "template");
          optionsItem.put("value", sType);
          items.add(optionsItem);
        }
      }
      
      // use new list
      
      adapter.notifyDataSetChanged();
    }
  }
  
  // a selection was made for a choice selection
  
  @Override
  protected final void onChoiceSelected(int item) {
    
    // Handles the index picked in a choice list opened by onItemClick, using the type of the row
    // in selectedItem. In the set lists, an index one past the last set is the extra final entry
    // added in onItemClick. That entry opens the asset catalog, or the add-location dialog for
    // locations, and returns without marking the widget changed. Any other index is applied
    // directly.
    if (selectedItem != null) {
        
      String type;
      String value;
      Context appContext;
      
      appContext = getActivity().getApplicationContext();
      
      type = (String) selectedItem.get("type");
      if (type.equals("location")) {
        
        ArrayList<LocationInfo> locations;
        
        locations = LocationRepository.getInstance(appContext).getLocations();
        
        // With 3 saved locations, indices 0 to 2 pick a location and index 3, the "new location"
        // entry, opens the add-location dialog.
        if (item >= locations.size()) {
            
          FragmentManager fm;
          FragmentTransaction ft;
          Fragment prev;
          AddLocationDialogFragment newFragment;
          
          // Any earlier add-location dialog with the same tag is removed inside the same
          // transaction, so only one is shown. The transaction is put on the back stack so that
          // Back dismisses the dialog.
          fm = ((FragmentActivity)getActivity()).getSupportFragmentManager();
          ft = fm.beginTransaction();
          prev = fm.findFragmentByTag("addlocdialog");
          if (prev != null) {
            ft.remove(prev);
          }
          ft.addToBackStack((String) null);
          
          newFragment = new AddLocationDialogFragment();
          // The dialog reports back through onLocationSelected. onActivityCreated sets this
          // callback again if the dialog outlives this fragment instance.
          newFragment.setCallback(this);
          newFragment.show(ft, "addlocdialog");
          // Returning here skips the refresh and the change notice at the end, because the widget
          // has not changed yet.
          return;
        } else {
            
          widget.setLocation(locations.get(item));
          selectedItem.put("value", locations.get(item).getLocName());
        }
      } else if (type.equals("iconsets")) {
          
        ArrayList<IconSet> iconSets;
        
        iconSets = IconSetStore.getInstance(appContext).getAll();
        // Index equal to the list size is the extra last entry. For example, with 4 icon sets,
        // index 4 opens the catalog.
        if (item == iconSets.size()) {
            
          launchAssetPicker(type, getString(R.string.titleIconSet));        
          return;
        } else {
            
          IconSet iconSet;
          
          iconSet = iconSets.get(item);
          widget.setIconSetId(iconSet.getId());
          selectedItem.put("value", iconSet.getName());
          // The preview gets the new icon set as well, so it matches the edited widget.
          this.applyAsset(type);
        }
      } else if (type.equals("utilsets")) {
          
        ArrayList<UtilitySet> utilSets;
        
        utilSets = IconSetRegistry.getInstance(appContext).getAll();
        if (item == utilSets.size()) {
            
          launchAssetPicker(type, getString(R.string.titleUtilityIconSet));
          return;
        } else {
            
          UtilitySet iconSet;
        
          iconSet = utilSets.get(item);
          widget.setUtilIconSetId(iconSet.getId());
          selectedItem.put("value", iconSet.getName());
          this.applyAsset(type);
        }
      } else if (type.equals("background")) {
          
        ArrayList<Theme> themes;
        Theme theme;
          
        themes = ThemeRegistry.getInstance(appContext).getThemesForLayout(widget.getLayout());
        // The index is used directly on the themes for the widget's layout. This list has no extra
        // trailing entry.
        theme = themes.get(item);
        widget.getBackground().setId(theme.getId());
        selectedItem.put("value", theme.getName());
        this.applyAsset(type);
      } else if (type.equals("fontsets")) {
      } else if (type.equals("colorsets")) {
          
        ArrayList<ColorSet> sets;
        
        sets = ColorSetStore.getInstance(appContext).getColorSets();
        if (item == sets.size()) {
            
          launchAssetPicker(type, getString(R.string.titleColorSet));
          return;
        } else {
          ColorSet theSet;
          
          theSet = sets.get(item);
          widget.setColorSetId(appContext, theSet.getColorSetId());
          selectedItem.put("value", theSet.getDisplayName());
          this.applyAsset(type);
        }
      } else {
          
        ComponentItem clockItem;        
  
        clockItem = widget.getItem(type);
        // The label is taken from componentClickList at the same index that the switch below uses
        // to choose the action.
        value = (getResources().getStringArray(R.array.componentClickList))[item];
        selectedItem.put("value", value);
        if ((clockItem != null) && (clockItem.getClickMap() != null)) {
          // Index 1 becomes a system alarm action and index 2 a system calendar action. Any other
          // index, including 0, clears the action. Nothing is changed when the component is
          // missing or has no click map, but the row label still updates.
          switch (item) {
            default :
              clockItem.getClickAction().clear();
              break;
            case 1 :
              clockItem.getClickAction().setSource(ClickAction.systemSource);
              clockItem.getClickAction().setKind(ClickAction.alarmKind);
              break;
            case 2 :
              clockItem.getClickAction().setSource(ClickAction.systemSource);
              clockItem.getClickAction().setKind(ClickAction.calendarKind);
              break;
          }
        }
      }
      
      // Every path that applied a choice ends here. The early returns above skip this refresh and
      // notice.
      adapter.notifyDataSetChanged();
      notifyWidgetChanged();
    }
  }

  // reconnect to dialogs still present in the fragment manager
  
  @Override
  public final void onActivityCreated(Bundle savedInstanceState) {
    
    // Dialogs shown earlier can outlive this fragment instance, for example when the activity is
    // recreated. Their callbacks are pointed back at this instance here.
    super.onActivityCreated(savedInstanceState);
    
    FragmentManager fm;
    AddLocationDialogFragment locFragment;
    
    fm = ((FragmentActivity)getActivity()).getSupportFragmentManager();
    // Looks up the add-location dialog by the same tag used when it was shown from
    // onChoiceSelected.
    locFragment = (AddLocationDialogFragment) fm.findFragmentByTag("addlocdialog");
    if (locFragment != null) {
      locFragment.setCallback(this);
    }

    Fragment prev;
    
    // The add-widget dialog keeps its listener statically, so it is set again whenever that dialog
    // is still present.
    prev = fm.findFragmentByTag("addwidgetdialog");
    if (prev != null) {
      AddWidgetDialogFragment.setListener(this);
    }
  }
  
  // a setting item was clicked
  
  @Override
  public void onItemClick(AdapterView<?> parent,
      View view,
      int position,
      long rowid) {
    
    // Opens the editor for the tapped row, chosen by the row's type. The set-type rows build a
    // choice list of every entry plus one extra final entry and preselect the current one. The row
    // is stored in selectedItem so that onChoiceSelected, onValueSaved or onWidgetSelected can
    // update it. Other rows open a dialog or forward to the listener.
    AlertDialog.Builder builder;
    int defaultItem;
    HashMap<String, Object> settingItem;
    String type;
    String[] actionItems;
    Context appContext;
    
    appContext = getActivity().getApplicationContext();
    
    defaultItem = 0;
    settingItem = items.get(position);
    type = (String) settingItem.get("type");
    if (type.equals("location")) {
     
      if (!widget.isFullScreen()) {
          
        String[] locations;        
        LocationInfo loc;
        ArrayList<LocationInfo> locs;
        
        loc = widget.getLocation(appContext);
        locs = LocationRepository.getInstance(appContext).getLocations();
        // One extra slot is reserved for the "new location" entry. onChoiceSelected treats that
        // last index as a request to add a location.
        locations = new String[locs.size() + 1];      
        for (int i = 0; i < locs.size(); i++) {
            
          LocationInfo curLoc;
          
          curLoc = locs.get(i);
          // Locations are compared by reference. If no saved location is the same object, index 0
          // stays preselected.
          if (curLoc == loc) {
            defaultItem = i;
          }
          locations[i] = curLoc.getDisplayName();
          // A location with an empty display name and id 0 is shown with the current-location
          // label instead of a blank line.
          if ((locations[i].length() == 0) && curLoc.getLocId() == 0) {
            locations[i] = getString(R.string.currentLocationLabel);
          }
        }
        // With, say, 2 saved locations, the array has 3 slots, and slot 2 holds this entry.
        locations[locs.size()] = getString(R.string.newLocation);
        selectedItem = settingItem;
        showChoices(getString(R.string.titleSelectLocation),
            locations,
            defaultItem);
      } else {
          
        String msgText;
        String title;
        
        title = (String) settingItem.get("title");
        msgText = String.format(getString(R.string.notEditableMessage),
            title, widget.getName());
        builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.titleNotEditable));
        builder.setMessage(msgText);
        builder.create().show();        
      }
    } else if (type.equals("iconsets")) {
        
      IconSet curSet;
      ArrayList<IconSet> iconSets;
      
      curSet = widget.getIconSet(appContext);
      iconSets = IconSetStore.getInstance(appContext).getAll();      
      // The last slot gets the "download more" entry. Choosing it makes onChoiceSelected open the
      // asset catalog.
      actionItems = new String[iconSets.size() + 1];      
      for (int i = 0; i < iconSets.size(); i++) {
          
        IconSet loopSet;
        
        loopSet = iconSets.get(i);
        if (curSet != null) {
          // Icon sets are matched by id. With no current set, index 0 is preselected.
          if (loopSet.getId().equals(curSet.getId())) {
            defaultItem = i;
          }
        }
        actionItems[i] = loopSet.getName();
      }
        
      actionItems[iconSets.size()] = getString(R.string.msgAssetDownloadMore);
      selectedItem = settingItem;
      showChoices(getString(R.string.titleSelectIconSet), actionItems, defaultItem);
    } else if (type.equals("utilsets")) {
        
      UtilitySet curSet;
      ArrayList<UtilitySet> iconSets;
      
      curSet = widget.getUtilIconSet(appContext);
      iconSets = IconSetRegistry.getInstance(appContext).getAll();      
      actionItems = new String[iconSets.size() + 1];      
      for (int i = 0; i < iconSets.size(); i++) {
          
        UtilitySet loopSet;
        
        loopSet = iconSets.get(i);
        if (curSet != null) {
          if (loopSet.getId().equals(curSet.getId())) {
            defaultItem = i;
          }
        }
        actionItems[i] = loopSet.getName();
      }
        
      actionItems[iconSets.size()] = getString(R.string.msgAssetDownloadMore);
      selectedItem = settingItem;
      showChoices(getString(R.string.titleSelectIconSet), actionItems, defaultItem);
    } else if (type.equals("fontsets")) {
        
      selectedItem = settingItem;
      // The fonts row opens no choice list. It only calls onResetRequested on the listener, if one
      // is set.
      if (listener != null) {
        listener.onResetRequested();
      }
    } else if (type.equals("name")) {
      String title;
      String message;
      String editVal;
      Context ctx;
      AlertDialog.Builder alert;
      EditText input;

      // The name row opens a text dialog filled with the current name. Save and Cancel are handled
      // by separate listener objects that are given this fragment.
      selectedItem = settingItem;
      title = getString(R.string.titleWidgetName);
      message = getString(R.string.msgEditWidgetName);
      editVal = widget.getName();
      ctx = getActivity();
      alert = new AlertDialog.Builder(ctx);
      alert.setTitle(title);
      alert.setMessage(message);

      input = new EditText(ctx);
      alert.setView(input);
      input.setText(editVal);
      alert.setPositiveButton(getString(R.string.btnSave),
          new EditWidgetSaveListener(this, input));

      alert.setNegativeButton(getString(R.string.btnCancel),
          new EditWidgetIgnoreClickListener(this));

      alert.show();
    } else if (type.equals("background")) {
      
      // The background row opens no choice list. It only calls onSaveRequested on the listener, if
      // one is set.
      selectedItem = settingItem;
      if (listener != null) {
        listener.onSaveRequested();
      }
    } else if (type.equals("colorsets")) {
        
      ColorSet curSet;
      ArrayList<ColorSet> sets;
      
      selectedItem = settingItem;
      curSet = widget.getColorSet(appContext);
      sets = ColorSetStore.getInstance(appContext).getColorSets();      
      actionItems = new String[sets.size() + 1];
      for (int i = 0; i < sets.size(); i++) {
          
        ColorSet loopSet;
        
        loopSet = sets.get(i);
        // Colour sets are compared by reference, like locations, so only the same set object is
        // preselected.
        if ((curSet != null) && (loopSet == curSet)) {
          defaultItem = i;
        }
        actionItems[i] = loopSet.getDisplayName();
      }
      actionItems[sets.size()] = getString(R.string.msgAssetDownloadMore);
      selectedItem = settingItem;
      showChoices(getString(R.string.titleSelectColorSet),
          actionItems,
          defaultItem);
    } else if (type.equals("utility")) {
      
      // The utility row does not set selectedItem. It only calls onCancelRequested on the
      // listener, if one is set.
      if (listener != null) {
        listener.onCancelRequested();
      }
    } else if (type.equals("template")) {
      selectedItem = settingItem;      
      FragmentManager fm;
      FragmentTransaction ft;
      Fragment prev;
      
      // If the add-widget dialog is already showing, only its static listener is set again, so no
      // second copy opens. Otherwise a new dialog is put on the back stack for the widget's
      // layout.
      fm = getFragmentManager();
      ft = fm.beginTransaction();
      prev = fm.findFragmentByTag("addwidgetdialog");
      if (prev != null) {
        AddWidgetDialogFragment.setListener(this);
      } else {
        
        AddWidgetDialogFragment dialog;
        
        ft.addToBackStack((String) null);        
        dialog = AddWidgetDialogFragment.newInstance(this,
            widget.getLayout(),
            R.string.titleEditWidgetType);
        dialog.show(ft, "addwidgetdialog");
      }
    } else {
        
      ComponentItem clockItem;
      
      // Clock rows open the action list only when the component exists and has a click map.
      // Otherwise the tap does nothing.
      clockItem = widget.getItem(type);
      if ((clockItem != null) && (clockItem.getClickMap() != null)) {
        
        int selIdx;
        String selType;
        
        selectedItem = settingItem;
        actionItems = getResources().getStringArray(R.array.componentClickList);        
        selType = (String) settingItem.get("value");
        selIdx = 0;
        // The label that matches the row's current value is preselected. If labels repeat, the
        // last match wins, and index 0 is used when none match.
        for (int i = 0; i < actionItems.length; i++) {
          if (actionItems[i].equals(selType)) {
            selIdx = i;
          }
        }        
        showChoices(getString(R.string.titleSelectAction), actionItems, selIdx);
      }
    }
  }
}

/*
 * Lists a widget's utility components as editable rows and lets the user replace each one with an
 * entry from the action registry. refreshItems rebuilds the shared items list from the widget's
 * component items. onItemClick loads every registry entry into the utilities field, remembers the
 * tapped row in selectedItem and opens a single-choice dialog. onChoiceSelected then reads both
 * fields to rename the component and update the row, so it depends on onItemClick having run
 * first.
 */
package com.calvalor.recast.settings.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.calvalor.recast.R;
import com.calvalor.recast.data.ComponentItem;
import com.calvalor.recast.data.toggle.ActionStore;
import com.calvalor.recast.data.toggle.RegistryItem;

import java.util.ArrayList;
import java.util.HashMap;

/***
 * Fragment host for editing utilities in a widget
 */

public class EditWidgetUtilitiesFragment extends EditWidgetBaseFragment {
  
  // reference to utility list for click selection
  private RegistryItem[] utilities;
  
  // initialize new instance
  
  public static EditWidgetUtilitiesFragment newInstance() {
    
      return new EditWidgetUtilitiesFragment();
  }
  
  // create the view
  
  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    
    // Assigned before delegating so the inherited layoutId field already holds this screen's
    // layout when the base method runs.
    layoutId = R.layout.editutilwidget;
    return super.onCreateView(inflater, container, savedInstanceState);
  }
    
  // load items for the list
  
  @Override
  protected final void refreshItems() {
      
    // Cleared before the activity and adapter checks, so the list ends up empty rather than stale
    // when either is missing.
    items.clear();
    if (getActivity() != null) {
        
      if (adapter != null) {
          
        Context appContext;
      
        appContext = getActivity().getApplicationContext();
      
        if (widget.hasIconItems()) {
            
          HashMap<String, Object> utilItem;
          ArrayList<ComponentItem> compItems;
          ActionStore iconStore;
          int utilCtr;
          String utilLabel;
          
          iconStore = ActionStore.getInstance(appContext);
          
          compItems = widget.getItems();
          // The counter starts at 1 and advances only for utility items, so rows are numbered
          // without gaps: a widget with components [utility, other, utility] yields rows numbered
          // 1 and 2.
          utilCtr = 1;
          utilLabel = getString(R.string.titleUtilityItem);
          for (int i = 0; i < compItems.size(); i++) {
              
            ComponentItem item;
            
            item = compItems.get(i);
            if (item.isUtility()) {
              
              RegistryItem util;
              
              utilItem = new HashMap<String, Object>();
              // Every "%s" in the label text is replaced with the current counter value.
              utilItem.put("title", utilLabel.replace("%s", String.valueOf(utilCtr++)));
              utilItem.put("type", "utility");
              util = iconStore.findByType(item.getType());
              // When the store has no entry for this type, the row shows the noUtilityItem text
              // instead of a label.
              if (util != null) {
                utilItem.put("value", util.getLabel());
              } else {
                utilItem.put("value", appContext.getResources().getString(R.string.noUtilityItem));
              }
              utilItem.put("component", item);
              items.add(utilItem);
            }
          }
        }
        this.adapter.notifyDataSetChanged();
      }
    }
  }

  // execute action for selected choice option
  
  @Override
  protected final void onChoiceSelected(int selIdx) {
      
    if (selectedItem != null) {
        
      String value;
      String type;
      
      type = (String) selectedItem.get("type");
      if (type.equals("utility")) {
        
        int bIdx;
        String bType;
        ComponentItem item;
      
        item = (ComponentItem) selectedItem.get("component");
        // selIdx is a position in the utilities array that onItemClick loaded when it opened this
        // dialog.
        this.widget.renameItem(item, utilities[selIdx].getKey());
        value = utilities[selIdx].getLabel();
        selectedItem.put("value", value);
        // The type is read after renameItem, so the flag follows the item's type as it stands
        // after the rename; showLabel is true only for "batterylevel" and false for every other
        // type.
        bType = item.getType();
        bIdx = 0;
        if (bType.equals("batterylevel")) {
          bIdx = 1;
        }
        item.putBooleanItem("showLabel", bIdx == 1);
      }
      adapter.notifyDataSetChanged();
      // The list is refreshed first, then the base class is told that the widget has changed.
      notifyWidgetChanged();
    }
  }
  
  @Override
  public final void onActivityCreated(Bundle savedInstanceState) {
    
    super.onActivityCreated(savedInstanceState);
  }
  
  @Override
  public final void onDestroyView() {
      
    super.onDestroyView();
  }
  
  // edit a setting item
  
  @Override
  public void onItemClick(AdapterView<?> parent,
      View view,
      int position,
      long rowid) {
    
    HashMap<String, Object> settingItem;
    AlertDialog.Builder builder;
    String type;
    Context appContext;
    
    appContext = getActivity().getApplicationContext();
    
    settingItem = items.get(position);
    type = (String) settingItem.get("type");
    // Rows of any other type are ignored, and only utility rows open the picker.
    if (type.equals("utility")) {
        
      ActionStore iconStore;
      
      iconStore = ActionStore.getInstance(appContext);
      utilities = iconStore.getAll();
      
      UtilityChoiceAdapter optionAdapter;
      
      optionAdapter = new UtilityChoiceAdapter(appContext, utilities, widget);
      
      builder = new AlertDialog.Builder(getActivity());
      builder.setTitle(getString(R.string.titleSelectUtility));
      builder.setSingleChoiceItems(optionAdapter, -1, new EditUtilitiesConfirmClickListener(this));
      builder.setOnCancelListener(new EditUtilitiesCancelListener(this));
      // Stored before the dialog is shown so onChoiceSelected, which does nothing while
      // selectedItem is null, has the tapped row to update.
      selectedItem = settingItem;
      dialog = builder.create();
      dialog.show();
    }
  }
}

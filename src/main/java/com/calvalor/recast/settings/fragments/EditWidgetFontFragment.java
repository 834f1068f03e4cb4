/*
 * Lets the user pick two font sets for a widget: one for date, time and temperature items and one
 * for all other items, each shown as a list row. setupItems builds local FontSet holders from the
 * widget's current fonts and adds a row only for item kinds the widget contains. onItemClick
 * offers the installed font sets plus a download entry. onChoiceSelected then either writes the
 * chosen id to both the holder and the widget or opens the asset catalog. onAssetSelected applies
 * a font set given by id when it supports the row's kind, and after each change the preview
 * receives both ids and notifyDataChanged is called.
 */
package com.calvalor.recast.settings.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calvalor.recast.R;
import com.calvalor.recast.data.FontSet;
import com.calvalor.recast.data.FontSetRegistry;
import com.calvalor.recast.settings.AssetCatalogActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class EditWidgetFontFragment extends EditWidgetBaseFragment  {

  public static EditWidgetFontFragment newInstance() {
    return new EditWidgetFontFragment();
  }

  /**
   * Holders of the current font ids; setupItems creates them from the widget's source fonts, and
   * onItemClick uses their ids to preselect a choice.
   */
  private FontSet dateTimeFont;
  private FontSet generalFont;
  private TemplateItemAdapter itemAdapter;

  /**
   * Both holders must have been created by setupItems before this runs.
   */
  private void applyFontSets() {
    if (previewWidget != null) {
      previewWidget.setFontSetId(dateTimeFont.getId());
      previewWidget.setGeneralFontSetId(generalFont.getId());
    }
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    layoutId = R.layout.editfontwidget;
    View v = super.onCreateView(inflater, container, savedInstanceState);
    ListView listView = (ListView)v.findViewById(R.id.itemList);
    itemAdapter = new TemplateItemAdapter(getActivity(), items);
    listView.setAdapter(itemAdapter);
    return v;
  }

  @Override
  public final void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
  }

  @Override
  public final void onDestroyView() {
    super.onDestroyView();
  }

  public final void onAssetSelected(String assetType, String assetId) {
    if (assetType.equals("fontsets")) {
      FontSet fontSet = FontSetRegistry.getInstance(getActivity().getApplicationContext()).findFontSet(getActivity().getApplicationContext(), assetId);
      if (fontSet != null) {
        boolean changed = false;
        String type = (String) selectedItem.get("type");
        // A font set is applied only if it supports the kind of the clicked row; otherwise nothing
        // changes and no notification is sent.
        if (type.equals("dateTimeTemp") && fontSet.supportsDateTimeTemp()) {
          dateTimeFont.setId(assetId);
          widget.setFontSetId(assetId);
          changed = true;
        } else if (type.equals("general") && fontSet.supportsGeneral()) {
          generalFont.setId(assetId);
          widget.setGeneralFontSetId(assetId);
          changed = true;
        }
        if (changed) {
          selectedItem.put("value", fontSet.getName());
          itemAdapter.notifyDataSetChanged();
          applyFontSets();
          notifyDataChanged();
        }
      }
    }
  }

  @Override
  protected final void setupItems() {
    if (widget == null) {
      Log.e("Setup Items", "no widget provided");
      return;
    }
    items.clear();

    if (getActivity() == null || itemAdapter == null) {
      return;
    }

    Context context = getActivity().getApplicationContext();

    dateTimeFont = new FontSet();
    dateTimeFont.setSourceFont(widget.getPreviewImage(context).getSourceFont());
    generalFont = new FontSet();
    generalFont.setSourceFont(widget.getGeneralFontSet(context).getSourceFont());

    /* Show only if there are date, time or temperature items. */
    if (widget.hasTimeOrTempItems()) {
      HashMap item = new HashMap();
      item.put("title", getString(R.string.dateTimeTempFontTitle));
      item.put("type", "dateTimeTemp");
      item.put("value", dateTimeFont.getName());
      items.add(item);
    }

    /* Show if there are any other items. */
    if (widget.hasOtherItems()) {
      HashMap item = new HashMap();
      item.put("title", getString(R.string.generalFontTitle));
      item.put("type", "general");
      item.put("value", generalFont.getName());
      items.add(item);
    }
    itemAdapter.notifyDataSetChanged();
  }

  @Override
  public void onItemClick(AdapterView parent, View view, int position, long id) {
    Context context = getActivity().getApplicationContext();
    HashMap item = (HashMap)items.get(position);
    String type = (String)item.get("type");
    selectedItem = item;
    ArrayList<FontSet> fontsets = null;
    String fontSetId = "";
    if (type.equals("dateTimeTemp")) {
      // Date/time rows list enabled font sets and general rows list active ones; onChoiceSelected
      // fetches the same lists and relies on them having the same order.
      fontsets = FontSetRegistry.getInstance(context).getEnabled();
      fontSetId = dateTimeFont.getId();
    }
    else if (type.equals("general")) {
      fontsets = FontSetRegistry.getInstance(context).getActive();
      fontSetId = generalFont.getId();
    }
    // With no font sets at all, no dialog opens, so the download entry is not offered either.
    if (fontsets.size() > 0) {
      int value = 0;
      String[] choices = new String[fontsets.size() + 1];
      for (int index = 0; index < fontsets.size(); ++index) {
        FontSet fontSetIterator = fontsets.get(index);
        // TextUtils.equals also accepts null ids; if nothing matches, position 0 stays checked.
        if (TextUtils.equals(fontSetId, fontSetIterator.getId())) {
          value = index;
        }
        choices[index] = fontSetIterator.getName();
      }
      choices[fontsets.size()] = getString(R.string.msgAssetDownloadMore);
      String title = (String)item.get("title");
      showSingleChoiceDialog(title, choices, value);
    }
  }

  @Override
  protected final void onChoiceSelected(int which) {
    if (selectedItem != null) {
      Context context = getActivity().getApplicationContext();
      ArrayList<FontSet> fontsets;
      String type = (String) selectedItem.get("type");
      if (type.equals("dateTimeTemp")) {
        fontsets = FontSetRegistry.getInstance(context).getEnabled();
      }
      else if (type.equals("general")) {
        fontsets = FontSetRegistry.getInstance(context).getActive();
      }
      else {
        fontsets = null;
      }
      // The position one past the last font set is the download entry added in onItemClick.
      if (which == fontsets.size()) {
        String title = getString(R.string.titleFont);
        AssetCatalogActivity.clearCache();
        Intent catalogIntent = new Intent(getActivity(), AssetCatalogActivity.class);
        catalogIntent.putExtra("assettype", "fontsets");
        catalogIntent.putExtra("title", title);
        catalogIntent.putExtra("singleselect", true);
        getActivity().startActivityForResult(catalogIntent, DrawablesFragment.assetRequestCode);
      } else {
        String fontId = fontsets.get(which).getId();
        if (type.equals("dateTimeTemp")) {
          // Both the holder and the widget are updated: the holder feeds the preview and the next
          // preselection, the widget keeps the setting.
          dateTimeFont.setId(fontId);
          widget.setFontSetId(fontId);
        } else if (type.equals("general")) {
          generalFont.setId(fontId);
          widget.setGeneralFontSetId(fontId);
        }
        selectedItem.put("value", fontsets.get(which).getName());
        itemAdapter.notifyDataSetChanged();
        applyFontSets();
        notifyDataChanged();
      }
    }
  }
}

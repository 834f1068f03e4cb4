/*
 * Provides a base screen for editing a widget: a single-choice ListView shows the rows held in
 * items, and subclasses fill or refresh those rows. setWidgets stores the original and preview
 * widgets and then runs setupItems, which by default only calls refreshItems.
 * showSingleChoiceDialog opens a choice dialog whose confirm and cancel listeners are handed this
 * fragment. Changes are reported through notifyDataChanged to the listener that was set, and that
 * listener is cleared when the view is destroyed.
 */
package com.calvalor.recast.settings.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.calvalor.recast.R;
import com.calvalor.recast.data.Widget;

import java.util.ArrayList;
import java.util.HashMap;

public class EditWidgetBaseFragment extends Fragment implements AdapterView.OnItemClickListener {
  protected SimpleAdapter adapter;
  /**
   * Rows for the list: the adapter shows each map's "title" and "value" entries, and
   * findItemByType matches on its "type" entry.
   */
  protected ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
  protected int layoutId = R.layout.editwidget;
  protected HashMap selectedItem;
  protected Widget widget;
  protected Widget previewWidget;
  protected AlertDialog dialog;
  protected WidgetChangeListener changeListener;

  /* Pass the notification to the listener, if there is one. */
  protected final void notifyDataChanged() {
    if (changeListener != null) {
      changeListener.onDataChanged();
    }
  }

  protected final void notifyWidgetChanged() {
    notifyDataChanged();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(layoutId, container, false);
    ListView listView = (ListView)v.findViewById(R.id.itemList);
    listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
    // The adapter holds the items list itself, so rows that subclasses place in items are the ones
    // the list draws.
    adapter = new SimpleAdapter(getActivity(), items, R.layout.editselectoritem,
        new String[] {"title", "value"},
        new int[] {R.id.itemTitle, R.id.itemValue}
    );
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(this);
    // Retaining the instance keeps fields such as items and widget across configuration changes
    // instead of rebuilding the fragment.
    setRetainInstance(true);
    return v;
  }

  public final void setWidgets(Widget original, Widget preview) {
    widget = original;
    previewWidget = preview;
    setupItems();
  }

  public final void setWidget(Widget original, Widget preview) {
    setWidgets(original, preview);
  }

  public final void setChangeListener(WidgetChangeListener listener) {
    changeListener = listener;
  }

  public final void setListener(WidgetChangeListener listener) {
    changeListener = listener;
  }

  protected void onAssetChosen(String uuid) {
  }

  /* Display a selection dialog with the given choices and select the one with the stated value. */
  protected final void showSingleChoiceDialog(String message, String[] choices, int value) {
    Activity activity = getActivity();
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
    alertDialogBuilder.setTitle(message);
    // The value is the index checked at first, so passing -1 shows the dialog with nothing
    // checked.
    alertDialogBuilder.setSingleChoiceItems(choices, value, new EditWidgetConfirmClickListener(this));
    alertDialogBuilder.setOnCancelListener(new EditWidgetCancelListener(this));
    dialog = alertDialogBuilder.create();
    dialog.show();
  }

  protected final void showChoices(String message, String[] choices, int value) {
    showSingleChoiceDialog(message, choices, value);
  }

  protected final HashMap findItemByType(String type) {
    HashMap item, matchingItem = null;
    for (int index = 0; index < items.size(); ++index) {
      item = (HashMap)items.get(index);
      // Every row needs a "type" entry, since equals is called on it; the first match wins, and
      // null is returned when no row matches.
      if (item.get("type").equals(type)) {
        matchingItem = item;
        break;
      }
    }
    return matchingItem;
  }

  /* Meant to be overridden by child classes that implement this functionality. */
  protected void setupItems() {
    refreshItems();
  }

  protected void refreshItems() {
  }

  /* Meant to be overridden by child classes that implement this functionality. */
  protected void onChoiceSelected(int which) {
  }

  protected void onValueSaved(String value) {
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // setupItems runs here and also in setWidgets, so the rows are built when the activity is
    // ready and again each time widgets are assigned.
    setupItems();
  }

  @Override
  public void onDestroyView() {
    // After the view is gone, notifications are dropped until a listener is set again.
    changeListener = null;
    super.onDestroyView();
  }

  /* AdapterView.OnItemClickListener implementation. */
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
  }
}

/*
 * Edits a widget's background overlay through a list of rows, each a HashMap with title, type and
 * value keys. setupItems reads the overlay from the widget and builds a fill-mode row. Depending
 * on that mode it then adds rows for the image theme, color, transparency and shape. A row click
 * in onItemClick stores selectedItem and opens either a single-choice dialog, whose answer arrives
 * in onChoiceSelected, or a color or transparency picker that calls back onError or onResult. Each
 * change is written to the overlay, the row value is refreshed, the overlay is pushed to the
 * preview, and notifyDataChanged is called.
 */
package com.calvalor.recast.settings.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calvalor.recast.AlphaPickerDialogFragment;
import com.calvalor.recast.ColorPickerDialogFragment;
import com.calvalor.recast.IntErrorCallback;
import com.calvalor.recast.IntResultCallback;
import com.calvalor.recast.R;
import com.calvalor.recast.data.FillMode;
import com.calvalor.recast.data.Overlay;
import com.calvalor.recast.data.Shape;
import com.calvalor.recast.data.Theme;
import com.calvalor.recast.data.ThemeRegistry;
import com.calvalor.recast.data.TemplateManager;
import com.calvalor.recast.data.Widget;
import com.calvalor.recast.data.WidgetLayout;
import com.calvalor.recast.settings.AssetCatalogActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Serves as callback for both pickers: the transparency picker reports through onResult and the
 * color picker's chosen color arrives through onError.
 */
public class EditWidgetBackgroundFragment extends EditWidgetBaseFragment implements IntResultCallback, IntErrorCallback {

  public static EditWidgetBackgroundFragment newInstance() {
    return new EditWidgetBackgroundFragment();
  }

  /**
   * Fetched from the widget in setupItems; every handler reads or changes this object, so
   * setupItems must have run before any row is clicked.
   */
  private Overlay overlay;
  private BackgroundItemAdapter itemAdapter;

  /**
   * Only the preview is touched here; when there is no preview the call does nothing.
   */
  private void applyOverlay() {
    if (previewWidget != null) {
      previewWidget.setBackground(overlay);
    }
  }

  /* Find the HashMap which corresponds to a specific type. */
  private HashMap findItemOfType(String type) {
    // Linear scan that returns the first row whose type matches, or null when none does; onResult
    // and onError use the result without a null check, so their row must be in the list.
    HashMap item, matchingItem = null;
    for (int index = 0; index < items.size(); ++index) {
      item = (HashMap)items.get(index);
      if (type.equals(item.get("type"))) {
        matchingItem = item;
        break;
      }
    }
    return matchingItem;
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    layoutId = R.layout.editbackgroundwidget;
    View v = super.onCreateView(inflater, container, savedInstanceState);
    ListView listView = (ListView)v.findViewById(R.id.itemList);
    itemAdapter = new BackgroundItemAdapter(getActivity(), items);
    listView.setAdapter(itemAdapter);
    return v;
  }

  @Override
  protected final void setupItems() {
    // Without a widget the list is left as it was, not even cleared.
    if (widget == null) {
      Log.e("Setup Items", "no widget provided");
      return;
    }

    items.clear();
    // The list is already cleared, so before the activity or adapter exists it stays empty until
    // setupItems runs again.
    if (getActivity() == null || itemAdapter == null) {
      return;
    }

    Context context = getActivity().getApplicationContext();

    overlay = widget.getBackground();
    FillMode fillMode = overlay.getFillMode();

    /* If there's a theme assigned, ensure that it is valid and present. If not, change the mode to NONE to allow
     * choosing a new theme or after having deleted the theme. */
    if (fillMode == FillMode.IMAGE && overlay.getTheme(context) == null) {
        fillMode = FillMode.NONE;
        overlay.setFillMode(fillMode);
    }

    HashMap item = new HashMap();
    item.put("title", getString(R.string.titleBackgroundType));
    item.put("type", "type");
    // The mode names array is indexed by FillMode ordinal, so its entries must stay in enum order.
    item.put("value", getActivity().getResources().getStringArray(R.array.backgroundImageType)[overlay.getFillMode().ordinal()]);
    items.add(item);

    // Despite its name, this is true when the widget is not full screen; the transparency and
    // shape rows appear only then.
    boolean bFullScreen = !widget.isFullScreen();
    switch (fillMode) {
      case IMAGE:
        Theme theme = overlay.getTheme(context);
        item = new HashMap();
        item.put("title", getString(R.string.titleBackgroundImage));
        item.put("type", "image");
        item.put("value", theme.getName());
        items.add(item);
        item = new HashMap();
        if (bFullScreen) {
          item.put("title", getString(R.string.titleTransparency));
          item.put("type", "opacity");
          // The row shows transparency, the complement of opacity: opacity 0.75 gives 0.25, times
          // 100, truncated to "25%".
          float alpha = 1.0f - overlay.getOpacity();
          String text = Integer.toString((int)(alpha * 100.0f)) + "%";
          item.put("value", text);
          items.add(item);
        }
        break;
      case COLOR:
        item = new HashMap();
        item.put("title", getString(R.string.titleColor));
        item.put("type", "color");
        item.put("value", overlay.getColor());
        items.add(item);

        if (bFullScreen) {
          item = new HashMap();
          item.put("title", getString(R.string.titleTransparency));
          item.put("type", "opacity");
          float alpha = 1.0f - overlay.getOpacity();
          String text = Integer.toString((int)(alpha * 100.0f)) + "%";
          item.put("value", text);
          items.add(item);

          item = new HashMap();
          item.put("title", getString(R.string.titleBackgroundShape));
          item.put("type", "shape");
          // Shape names are also indexed by enum ordinal.
          item.put("value", getActivity().getResources().getStringArray(R.array.backgroundShapes)[overlay.getShape().ordinal()]);
          items.add(item);
        }
        break;
    }

    itemAdapter.notifyDataSetChanged();
  }

  @Override
  protected final void onChoiceSelected(int which) {
    if (selectedItem != null) {
      Theme theme;
      Context context = getActivity().getApplicationContext();
      String type = (String)selectedItem.get("type");
      if (type.equals("type")) {

        /* If this is a fullscreen widget, there is no "none" option. */
        if (widget.isFullScreen()) {
          // The full-screen list omits the first mode, so dialog position 0 maps to ordinal 1.
          ++which;
        }

        // Picking the mode already in use changes nothing and skips the rebuild.
        if (overlay.getFillMode().ordinal() != which) {
          overlay.setFillMode(FillMode.fromOrdinal(which));
          // Any ordinal above COLOR is treated as image mode and needs a theme.
          if (which > FillMode.COLOR.ordinal()) {
            boolean themeSet = false;
            /* Since we've selected IMAGE, have the default be the theme of the template. */
            Widget templateWidget = TemplateManager.getInstance(context).findByName(widget.getTemplateName());
            if (templateWidget != null) {
              theme = templateWidget.getBackground().getTheme(context);
              if (theme != null) {
                overlay.setTheme(theme);
                themeSet = true;
              }
            }
            // Falls back to the first theme for the widget's layout; if that layout has none, no
            // theme is set here.
            if (!themeSet) {
              ArrayList<Theme> themes = ThemeRegistry.getInstance(context).getThemesForLayout(widget.getLayout());
              if (themes.size() > 0) {
                overlay.setTheme(themes.get(0));
              }
            }
          }
          else {
            // Leaving image mode drops the theme, and an empty color becomes black so that
            // Color.parseColor in the pickers gets a valid string.
            overlay.setTheme(null);
            if (overlay.getColor().length() == 0) {
              overlay.setColor("#000000");
            }
          }
          // Which rows exist depends on the mode, so the whole list is rebuilt.
          setupItems();
        }
      }
      else if (type.equals("shape")) {
        // A shape change does not alter which rows exist, so only the shown values are refreshed
        // below.
        overlay.setShape(Shape.fromOrdinal(which));
      }
      else if (type.equals("image")) {
        ArrayList<Theme> themes = ThemeRegistry.getInstance(context).getThemesForLayout(widget.getLayout());
        // The extra last choice added in onItemClick opens the asset catalog instead of picking a
        // theme; the early return skips the refresh because nothing has changed yet.
        if (which == themes.size()) {
          String title = getString(R.string.titleBackground);
          AssetCatalogActivity.clearCache();
          Intent catalogIntent = new Intent(getActivity(), AssetCatalogActivity.class);
          catalogIntent.putExtra("assettype", "backgrounds");
          catalogIntent.putExtra("title", title);
          catalogIntent.putExtra("singleselect", true);
          getActivity().startActivityForResult(catalogIntent, DrawablesFragment.assetRequestCode);
          return;
        }
        theme = themes.get(which);
        overlay.setThemeId(theme.getId());
        selectedItem.put("value", themes.get(which).getName());
      }
      itemAdapter.notifyDataSetChanged();
      applyOverlay();
      notifyDataChanged();
    }
  }

  @Override
  public final void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    FragmentManager fragmentManager = ((FragmentActivity)getActivity()).getSupportFragmentManager();
    // Dialogs that the fragment manager restores after recreation lose their callback; they are
    // found by the tags used in onItemClick and linked to this fragment again.
    ColorPickerDialogFragment colorDialogFragment = (ColorPickerDialogFragment)fragmentManager.findFragmentByTag("colordialog");
    if (colorDialogFragment != null) {
      colorDialogFragment.setCallback(this);
    }
    AlphaPickerDialogFragment alphaDialogFragment = (AlphaPickerDialogFragment)fragmentManager.findFragmentByTag("alphadialog");
    if (alphaDialogFragment != null) {
      alphaDialogFragment.setCallback(this);
    }
  }

  @Override
  public final void onDestroyView() {
    super.onDestroyView();
  }

  @Override
  public final void onResult(int result) {
    overlay.setOpacity(result);

    // The picker callback is not tied to a row, so the opacity row is looked up again before its
    // text is updated.
    selectedItem = findItemOfType("opacity");
    float alpha = 1.0f - overlay.getOpacity();
    String text = Integer.toString((int)(alpha * 100.0f)) + "%";
    selectedItem.put("value", text);
    itemAdapter.notifyDataSetChanged();
    applyOverlay();
    notifyDataChanged();
  }

  public final void onAssetSelected(String assetType, String assetId) {
    // Only background assets are handled; the theme must already be known to the registry, or the
    // result is ignored.
    if (assetType.equals("backgrounds")) {
      Theme theme = ThemeRegistry.getInstance(getActivity().getApplicationContext()).findThemeById(assetId);
      if (theme != null) {
        overlay.setThemeId(assetId);
        selectedItem.put("value", theme.getName());
        itemAdapter.notifyDataSetChanged();
        applyOverlay();
        notifyDataChanged();
      }
    }
  }

  @Override
  public void onItemClick(AdapterView parent, View view, int position, long id) {
    Context context = getActivity().getApplicationContext();
    HashMap item = (HashMap)items.get(position);
    String type = (String)item.get("type");
    selectedItem = item;
    if (type.equals("type")) {
      String[] choices;
      int value = overlay.getFillMode().ordinal();
      if (widget.isFullScreen() == false) {
        choices = getActivity().getResources().getStringArray(R.array.backgroundImageType);
      }
      else {
        choices = getActivity().getResources().getStringArray(R.array.backgroundFullscreenImageType);
        // The full-screen list has no first-mode entry, so the checked position is one below the
        // ordinal, mirroring the shift in onChoiceSelected.
        --value;
      }
      String title = (String)item.get("title");
      showSingleChoiceDialog(title, choices, value);
    }
    else if (type.equals("shape")) {
      String[] choices;
      choices = getActivity().getResources().getStringArray(R.array.backgroundShapes);
      int value = overlay.getShape().ordinal();
      String title = (String)item.get("title");
      showSingleChoiceDialog(title, choices, value);
    }
    else if (type.equals("color")) {
      ColorPickerDialogFragment dialogFragment = ColorPickerDialogFragment.newInstance();
      ColorPickerDialogFragment.setColor(Color.parseColor(overlay.getColor()));
      dialogFragment.setCallback(this);
      dialogFragment.show(getFragmentManager(), "colordialog");
    }
    else if (type.equals("opacity")) {
      AlphaPickerDialogFragment dialogFragment = AlphaPickerDialogFragment.newInstance();
      // Image mode has no single color, so the alpha preview uses gray.
      int colorValue = Color.GRAY;
      if (overlay.getFillMode() == FillMode.COLOR) {
        colorValue = Color.parseColor(overlay.getColor());
      }

      // Opacity is scaled to 0..255 for the picker and truncated: 0.5 gives 127.
      int oppositeAlpha = (int)(overlay.getOpacity() * 255.0f);
      AlphaPickerDialogFragment.setInitialValues(colorValue, oppositeAlpha);
      dialogFragment.setCallback(this);
      dialogFragment.show(getFragmentManager(), "alphadialog");
    }
    else if (type.equals("image")) {
      Theme theme = overlay.getTheme(context);
      WidgetLayout widget_layout = WidgetLayout.fromString(widget.getLayout().toString());
      ArrayList<Theme> themes = ThemeRegistry.getInstance(context).getThemesForLayout(widget_layout);
      String[] choices = new String[themes.size() + 1];
      int value = 0;
      for (int index = 0; index < themes.size(); ++index) {
        Theme iterator = themes.get(index);
        // Preselects the overlay's theme, compared by reference, or the theme with id "-1" when
        // the overlay has none; with no match position 0 stays checked.
        if (theme == null && "-1".equals(iterator.getId()) || (theme != null && iterator == theme)) {
          value = index;
        }
        choices[index] = iterator.getName();
      }
      // onChoiceSelected recognises this extra entry because its index equals the theme count.
      choices[themes.size()] = getString(R.string.msgAssetDownloadMore);
      String title = (String)item.get("title");
      showSingleChoiceDialog(title, choices, value);
    }
  }

  /* IntErrorCallback implementation. */
  @Override
  public final void onError(int color) {
    // Keeps only the RGB bits and formats them as six hex digits: 0x80FF0000 becomes "#FF0000".
    color &= 0xFFFFFF;
    String color_string = String.format("#%06X", color);
    overlay.setColor(color_string);
    selectedItem = findItemOfType("color");
    selectedItem.put("value", overlay.getColor());
    itemAdapter.notifyDataSetChanged();
    applyOverlay();
    notifyDataChanged();
  }
}

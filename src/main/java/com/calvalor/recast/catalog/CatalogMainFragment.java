/*
 * Builds one row per asset kind, each a HashMap holding name, description, title, icon bitmap and
 * id, and shows the rows in a single-choice list. A row is added only when its icon renders, so
 * list positions depend on which bitmaps exist. A click hands that row's map to the listener given
 * through setListener, which CatalogActivity uses to open the matching asset catalog.
 */
package com.calvalor.recast.catalog;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calvalor.recast.R;
import com.calvalor.recast.support.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the kinds of assets offered in the catalog.
 */
public class CatalogMainFragment extends Fragment implements AdapterView.OnItemClickListener {

    // One entry for each kind of asset in the catalog.
    private ArrayList items = new ArrayList();

    // This is the adapter used to match assets with view items in the catalog.
    private CatalogItemAdapter2 adapter;

    // Told which entry the user clicked.
    private ItemsLoadedListener listener;

    /**
     * Runs each time the fragment's view is created and rebuilds the rows in a fixed order:
     * widgets, color sets, fonts, backgrounds, weather icons, utility icons, then the coming-soon
     * entry.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Prevent a configuration change from rebuilding redundant data.
        items.clear();

        // Icon size for the list entries.
        Context c = getActivity();
        // getDimension gives pixels as a float and the cast truncates, so a 48.6px width becomes
        // 48; every icon is rendered at this same size.
        int desiredWidth = (int) c.getResources().getDimension(R.dimen.catalogIconWidth);
        int desiredHeight = (int) c.getResources().getDimension(R.dimen.catalogIconHeight);

        Bitmap widget = AppUtils.renderDrawable(c, R.drawable.catalog_widget, desiredWidth, desiredHeight);
        // A null render drops this whole row rather than showing it without an icon; the same
        // holds for each row below.
        if (widget != null) {
            HashMap map = new HashMap();
            map.put("name", getString(R.string.catalogWidgets));
            map.put("desc", getString(R.string.catalogWidgetsDescription));
            map.put("title", getString(R.string.titleTemplateWidgets));
            map.put("image", widget);
            // CatalogActivity reads this id as the asset type and passes "title" on as the asset
            // catalog's title.
            map.put("id", "templates");
            items.add(map);
        }

        Bitmap colorwheel = AppUtils.renderDrawable(c, R.drawable.catalog_colorwheel, desiredWidth, desiredHeight);
        if (colorwheel != null) {
            HashMap map = new HashMap();
            map.put("name", getString(R.string.catalogColorSets));
            map.put("desc", getString(R.string.catalogColorSetsDescription));
            map.put("title", getString(R.string.titleTemplateColorSets));
            map.put("image", colorwheel);
            map.put("id", "colorsets");
            items.add(map);
        }

        Bitmap fonts = AppUtils.renderDrawable(c, R.drawable.catalog_fonts, desiredWidth, desiredHeight);
        if (fonts != null) {
            HashMap map = new HashMap();
            map.put("name", getString(R.string.catalogFonts));
            map.put("desc", getString(R.string.catalogFontsDescription));
            map.put("title", getString(R.string.titleTemplateFonts));
            map.put("image", fonts);
            map.put("id", "fontsets");
            items.add(map);
        }

        Bitmap backgrounds = AppUtils.renderDrawable(c, R.drawable.catalog_background, desiredWidth, desiredHeight);
        if (backgrounds != null) {
            HashMap map = new HashMap();
            map.put("name", getString(R.string.catalogBackgrounds));
            map.put("desc", getString(R.string.catalogBackgroundsDescription));
            map.put("title", getString(R.string.titleTemplateBackgrounds));
            map.put("image", backgrounds);
            map.put("id", "backgrounds");
            items.add(map);
        }

        Bitmap weatherIconSets = AppUtils.renderDrawable(c, R.drawable.catalog_wxicons, desiredWidth, desiredHeight);
        if (weatherIconSets != null) {
            HashMap map = new HashMap();
            map.put("name", getString(R.string.catalogWeatherIconSets));
            map.put("desc", getString(R.string.catalogWeatherIconSetsDescription));
            map.put("title", getString(R.string.titleTemplateWeatherIconSets));
            map.put("image", weatherIconSets);
            map.put("id", "iconsets");
            items.add(map);
        }

        Bitmap utilityIconSets = AppUtils.renderDrawable(c, R.drawable.catalog_utilicons, desiredWidth, desiredHeight);
        if (utilityIconSets != null) {
            HashMap map = new HashMap();
            map.put("name", getString(R.string.catalogUtilityIconSets));
            map.put("desc", getString(R.string.catalogUtilityIconSetsDescription));
            map.put("title", getString(R.string.titleTemplateUtilityIconSets));
            map.put("image", utilityIconSets);
            map.put("id", "utilsets");
            items.add(map);
        }

        Bitmap bag = AppUtils.renderDrawable(c, R.drawable.shopping_bag, desiredWidth, desiredHeight);
        if (bag != null) {
            HashMap map = new HashMap();
            map.put("name", getString(R.string.catalogComingSoon));
            map.put("desc", getString(R.string.catalogComingSoonDescription));
            // This row has an empty title and the id "catalog", which CatalogActivity ignores, so
            // clicking it opens no catalog.
            map.put("title", "");
            map.put("image", bag);
            map.put("id", "catalog");
            items.add(map);
        }

        View rootView = inflater.inflate(R.layout.catalogmain, container, false);

        // Initialize the list view information.
        ListView listView = (ListView) rootView.findViewById(R.id.templateList);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The adapter is built from the same items list that onItemClick indexes, so a clicked
        // position leads back to that row's map.
        adapter = new CatalogItemAdapter2(getActivity(), items);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(this);

        return rootView;
    }

    @Override
    public final void onPrepareOptionsMenu(android.view.Menu menu) {
        // The addLocation action is hidden each time the menu is prepared while this fragment is
        // shown.
        menu.findItem(R.id.addLocation).setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Without a listener, onItemClick does nothing. CatalogActivity sets this in its onCreate.
     */
    public final void setListener(ItemsLoadedListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        if (listener != null) {
            // The position indexes items directly. For example, if the widget icon failed to
            // render, position 0 is the color sets row.
            listener.onItemsLoaded((HashMap)items.get(position));
        }
    }

    @Override
    public final void onDestroy() {
        // Drops the row maps, with the bitmaps they hold, and the adapter reference when the
        // fragment is destroyed.
        items.clear();
        adapter = null;

        super.onDestroy();
    }
}

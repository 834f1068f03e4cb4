/*
 * Shows a fixed list of six template categories and reports the tapped one to a registered
 * PromoSelectListener. onCreateView rebuilds the templates list of maps, each holding name, desc,
 * title and id strings, and shows it through a SimpleAdapter with a ViewListBinder. onItemClick
 * hands the whole map at the tapped position to the listener. The listener is set with
 * setTemplateListener and dropped in onDestroy; when none is set, taps are ignored.
 */
package com.calvalor.recast.settings.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.calvalor.recast.R;

import java.util.ArrayList;
import java.util.HashMap;

public class TemplatesFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Holds the row maps in display order; it is created with the fragment and cleared on each
     * view creation, so row positions match the adapter's.
     */
    private ArrayList templates = new ArrayList();
    private PromoSelectListener listener;

    
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View v;
        ListView list;
        
        // Clearing first keeps a recreated view from showing each category twice.
        templates.clear();
        HashMap<String, Object> map;

        map = new HashMap();
        map.put("name", getString(R.string.templateWidgets));
        map.put("desc", getString(R.string.templateWidgetsDescription));
        map.put("title", getString(R.string.titleTemplateWidgets));
        map.put("id", "templates");
        templates.add(map);
        
        map = new HashMap();
        map.put("name", getString(R.string.templateColorSets));
        map.put("desc", getString(R.string.templateColorSetsDescription));
        map.put("title", getString(R.string.titleTemplateColorSets));
        map.put("id", "colorsets");
        templates.add(map);

        map = new HashMap();
        map.put("name", getString(R.string.templateBackgroundThemes));
        map.put("desc", getString(R.string.templateBackgroundThemesDescription));
        map.put("title", getString(R.string.titleTemplateBackgroundThemes));
        map.put("id", "backgrounds");
        templates.add(map);

        map = new HashMap();
        map.put("name", getString(R.string.templateFonts));
        map.put("desc", getString(R.string.templateFontsDescription));
        map.put("title", getString(R.string.titleTemplateFonts));
        map.put("id", "fontsets");
        templates.add(map);
        
        map = new HashMap();
        map.put("name", getString(R.string.templateWeatherIcons));
        map.put("desc", getString(R.string.templateWeatherIconsDescription));
        map.put("title", getString(R.string.titleTemplateWeatherIcons));
        map.put("id", "iconsets");
        templates.add(map);
        
        map = new HashMap();
        map.put("name", getString(R.string.templateUtilityIcons));
        map.put("desc", getString(R.string.templateUtilityIconsDescription));
        map.put("title", getString(R.string.titleTemplateUtilityIcons));
        map.put("id", "utilsets");
        templates.add(map);
        
        v = inflater.inflate(R.layout.templatesettings, container, false);
        list = (ListView) v.findViewById(R.id.templateList);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // Only name and desc are bound to the two row text views; title and id stay in the map and
        // reach the listener through onItemClick.
        SimpleAdapter adapter = new SimpleAdapter(getActivity(), templates, R.layout.settingstemplateitem,
                new String[] { "name", "desc" },
                new int[] { R.id.itemName, R.id.itemDetail  });
        adapter.setViewBinder(new ViewListBinder());
        list.setAdapter(adapter);
        
        list.setOnItemClickListener(this);
        return v;
    }

    @Override
    public final void onPrepareOptionsMenu(android.view.Menu menu) {
        
        // Hides the add-location action from the shared options menu; this relies on the menu
        // containing that item.
        menu.findItem(R.id.addLocation).setVisible(false);
        
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Replaces any earlier listener; passing null stops selections from being reported.
     */
    public final void setTemplateListener(PromoSelectListener listener) {
        this.listener = listener;
    }
    
    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {

        HashMap<String, String> selection;

        // Every map here holds only strings, so reading it as HashMap<String, String> works at
        // runtime. For example, position 0 yields the map whose id is templates.
        selection = (HashMap<String, String>) templates.get(position);

        if (listener != null) {
            listener.onSelect(selection);
        }
    }
    
    @Override
    public final void onDestroy() {
        // Drops the listener so the fragment no longer refers to it after destruction.
        listener = null;
        super.onDestroy();
    }
}

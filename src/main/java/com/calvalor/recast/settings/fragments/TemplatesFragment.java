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

    private ArrayList templates = new ArrayList();
    private PromoSelectListener listener;

    
    @Override
    public final View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        n();
        View v;
        ListView list;
        
        templates.clear();
        HashMap<String, Object> map;

        map = new HashMap();
        map.put("name", c(R.string.templateWidgets));
        map.put("desc", c(R.string.templateWidgetsDescription));
        map.put("title", c(R.string.titleTemplateWidgets));
        map.put("id", "templates");
        templates.add(map);
        
        map = new HashMap();
        map.put("name", c(R.string.templateColorSets));
        map.put("desc", c(R.string.templateColorSetsDescription));
        map.put("title", c(R.string.titleTemplateColorSets));
        map.put("id", "colorsets");
        templates.add(map);

        map = new HashMap();
        map.put("name", c(R.string.templateBackgroundThemes));
        map.put("desc", c(R.string.templateBackgroundThemesDescription));
        map.put("title", c(R.string.titleTemplateBackgroundThemes));
        map.put("id", "backgrounds");
        templates.add(map);

        map = new HashMap();
        map.put("name", c(R.string.templateFonts));
        map.put("desc", c(R.string.templateFontsDescription));
        map.put("title", c(R.string.titleTemplateFonts));
        map.put("id", "fontsets");
        templates.add(map);
        
        map = new HashMap();
        map.put("name", c(R.string.templateWeatherIcons));
        map.put("desc", c(R.string.templateWeatherIconsDescription));
        map.put("title", c(R.string.titleTemplateWeatherIcons));
        map.put("id", "iconsets");
        templates.add(map);
        
        map = new HashMap();
        map.put("name", c(R.string.templateUtilityIcons));
        map.put("desc", c(R.string.templateUtilityIconsDescription));
        map.put("title", c(R.string.titleTemplateUtilityIcons));
        map.put("id", "utilsets");
        templates.add(map);
        
        v = inflater.inflate(R.layout.templatesettings, container, false);
        list = (ListView) v.findViewById(R.id.templateList);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        SimpleAdapter adapter = new SimpleAdapter(h(), templates, R.layout.settingstemplateitem,
                new String[] { "name", "desc" },
                new int[] { R.id.itemName, R.id.itemDetail  });
        adapter.setViewBinder(new ImageViewBinder());
        list.setAdapter(adapter);
        
        list.setOnItemClickListener(this);
        return v;
    }

    @Override
    public final void a(android.support.v4.view.e menu) {
        
        menu.a(R.id.addLocation).d(false);
        
        super.a(menu);
    }

    public final void setTemplateListener(PromoSelectListener listener) {
        this.listener = listener;
    }
    
    @Override
    public final void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {

        HashMap<String, String> selection;

        selection = (HashMap<String, String>) templates.get(position);

        if (listener != null) {
            listener.onSelect(selection);
        }
    }
    
    @Override
    public final void v() {
        listener = null;
        super.v();
    }
}

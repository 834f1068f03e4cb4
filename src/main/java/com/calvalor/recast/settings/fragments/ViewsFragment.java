package com.calvalor.recast.settings.fragments;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calvalor.recast.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fragment listing the widgets in the views settings.
 *
 */
public class ViewsFragment extends ListFragment {

    ArrayList widgets = null;

    private ViewsPreviewLoader loadTask;
    private WidgetIndexActionListener itemListener;
    private boolean loading = false;
    WidgetSettingsAdapter adapter;

    /**
     * Takes over loaded widgets: all of them for -1, else only those whose ids are already listed.
     */
    static void applyLoadedWidgets(ViewsFragment fragment, ArrayList list, int orientOverride) {

        if (orientOverride == -1) {
            fragment.widgets.clear();
            fragment.widgets.addAll(list);
        } else {
            for (int i = 0; i < list.size(); i++) {
                HashMap map = (HashMap) list.get(i);
                int id = (Integer) map.get("id");
                for (int j = 0; j < fragment.widgets.size(); j++) {
                    if (((Integer) ((HashMap) fragment.widgets.get(j)).get("id")).intValue() == id) {
                        fragment.widgets.set(j, map);
                        break;
                    }
                }
            }
        }

        fragment.adapter.notifyDataSetChanged();
        fragment.showProgress(false);
    }

    /**
     * Shows or hides the progress indicator.
     */
    private void showProgress(boolean loading) {

        this.loading = loading;

        if (s() != null) {
            View progressArea = s().findViewById(R.id.progressArea);
            View progressBar = s().findViewById(R.id.progress_bar);

            if (progressArea != null && progressBar != null) {
                if (loading) {
                    progressArea.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    progressArea.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                }
            }
        }
    }

    private void loadWidgets(int orientOverride) {

        if (orientOverride == -1) {
            widgets.clear();
        }

        showProgress(true);
        loadTask = new ViewsPreviewLoader(h().getApplicationContext(), this, orientOverride);
        loadTask.execute();
    }

    @Override
    public final View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        n();
        View v = inflater.inflate(R.layout.simplelist, container, false);
        l();
        return v;
    }

    public final void refresh(int orientOverride) {
        loadWidgets(orientOverride);
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void a(android.support.v4.view.e menu) {
        menu.a(R.id.addLocation).d(false);
        super.a(menu);
    }

    @Override
    public final void a(ListView l, View v, int position, long id) {

        super.a(l, v, position, id);
        HashMap item;
        item = (HashMap) widgets.get(position);

        if (item != null) {
            if (itemListener != null) {
                itemListener.onItemClick((Integer) item.get("id"));
            }
        }
    }

    public final void setItemListener(WidgetIndexActionListener itemListener) {
        this.itemListener = itemListener;
    }

    @Override
    public final boolean a(android.support.v4.view.f item) {
        return super.a(item);
    }

    public final void reload() {

        loadWidgets(-1);
        adapter.notifyDataSetChanged();
    }

    @Override
    public final boolean b(android.support.v4.view.f item) {

        boolean result = false;
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        HashMap selectedItem;

        selectedItem = (HashMap) widgets.get(info.position);

        switch (item.getItemId()) {
            case R.id.editWidget:
                if (itemListener != null) {
                    itemListener.onItemClick((Integer) selectedItem.get("id"));
                }
                result = true;
                break;
            default:
                result = super.b(item);
                break;
        }

        return result;
    }

    @Override
    public final void d(Bundle savedInstanceState) {

        super.d(savedInstanceState);

        showProgress(loading);
        ListView list = a();
        list.setOnCreateContextMenuListener(this);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        if (widgets == null) {
            widgets = new ArrayList();

            loadWidgets(-1);
            adapter = new WidgetSettingsAdapter(h(), widgets);
            a(adapter);
        }
    }

    @Override
    public final void e() {

        a().setOnCreateContextMenuListener(null);
        super.e();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, v, menuInfo);

        new MenuInflater(h()).inflate(R.menu.widget_context_menu, menu);
        menu.setHeaderTitle(R.string.titleWidgetContextMenu);
    }

    @Override
    public final void v() {
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        itemListener = null;
        super.v();
    }
}

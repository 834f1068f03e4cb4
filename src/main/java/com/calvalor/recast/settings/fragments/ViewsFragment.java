/*
 * Lists the app's widgets, with previews loaded by a background task. onActivityCreated creates
 * the widgets list and the adapter once and starts a ViewsPreviewLoader. applyLoadedWidgets then
 * takes a loaded list into widgets, refreshes the adapter and hides the progress indicator. Row
 * taps and the edit context-menu entry both pass the row's id to the WidgetIndexActionListener.
 * The instance is retained across recreation, so the list, adapter and loading flag survive, and
 * the indicator is restored from that flag.
 */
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

    /**
     * Null until the first onActivityCreated; that null check makes creating the list and adapter,
     * and the first load, happen once per retained instance.
     */
    ArrayList widgets = null;

    private ViewsPreviewLoader loadTask;
    private WidgetIndexActionListener itemListener;
    /**
     * Records whether a load is running, so a recreated view can show the indicator again.
     */
    private boolean loading = false;
    WidgetSettingsAdapter adapter;

    /**
     * Takes over loaded widgets: all of them for -1, else only those whose ids are already listed.
     */
    static void applyLoadedWidgets(ViewsFragment fragment, ArrayList list, int orientOverride) {

        // With -1 the list is replaced wholesale. Otherwise each loaded map replaces the first
        // entry with the same id, found by a linear search, and loaded ids not already listed are
        // dropped. For example, loading ids 3 and 9 over a list holding 3 and 5 replaces 3,
        // ignores 9 and leaves 5 as it was.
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

        // Runs after the list has changed, so the ListView redraws from the updated entries.
        fragment.adapter.notifyDataSetChanged();
        fragment.showProgress(false);
    }

    /**
     * Shows or hides the progress indicator.
     */
    private void showProgress(boolean loading) {

        // The flag is stored even when there is no view, so onActivityCreated can apply it later.
        this.loading = loading;

        if (getView() != null) {
            View progressArea = getView().findViewById(R.id.progressArea);
            View progressBar = getView().findViewById(R.id.progress_bar);

            // Both views are looked up by id and may be missing from the layout; then only the
            // flag changes.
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

        // A full reload empties the list at once; a partial one keeps the old rows visible until
        // applyLoadedWidgets swaps in replacements.
        if (orientOverride == -1) {
            widgets.clear();
        }

        showProgress(true);
        loadTask = new ViewsPreviewLoader(getActivity().getApplicationContext(), this, orientOverride);
        loadTask.execute();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View v = inflater.inflate(R.layout.simplelist, container, false);
        // Retaining the instance keeps widgets, adapter and loadTask across activity recreation,
        // which is why onActivityCreated builds them only when widgets is null.
        setRetainInstance(true);
        return v;
    }

    /**
     * Passes the override through to the loader; -1 means a full reload, as in reload().
     */
    public final void refresh(int orientOverride) {
        loadWidgets(orientOverride);
        // Notifying right away lets a full reload's emptied list show before loading finishes.
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onPrepareOptionsMenu(android.view.Menu menu) {
        menu.findItem(R.id.addLocation).setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public final void onListItemClick(ListView l, View v, int position, long id) {

        super.onListItemClick(l, v, position, id);
        HashMap item;
        // Position indexes widgets directly, since the adapter was built over that same list.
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
    public final boolean onOptionsItemSelected(android.view.MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    public final void reload() {

        loadWidgets(-1);
        adapter.notifyDataSetChanged();
    }

    @Override
    public final boolean onContextItemSelected(android.view.MenuItem item) {

        boolean result = false;
        // The context-menu info carries the long-pressed row's position, which is used to find its
        // map in widgets.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        HashMap selectedItem;

        switch (item.getItemId()) {
            case R.id.editWidget:
                selectedItem = (HashMap) widgets.get(info.position);
                if (itemListener != null) {
                    itemListener.onItemClick((Integer) selectedItem.get("id"));
                }
                result = true;
                break;
            default:
                result = super.onContextItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // Restores the indicator on a recreated view, since the retained flag may still show a
        // load in progress.
        showProgress(loading);
        ListView list = getListView();
        // The fragment provides the context menu through onCreateContextMenu; onDestroyView
        // unregisters it.
        list.setOnCreateContextMenuListener(this);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        if (widgets == null) {
            widgets = new ArrayList();

            // Loading starts before the adapter exists; the adapter is then created over the same
            // list object that applyLoadedWidgets writes into.
            loadWidgets(-1);
            adapter = new WidgetSettingsAdapter(getActivity(), widgets);
            setListAdapter(adapter);
        }
    }

    @Override
    public final void onDestroyView() {

        // Unregisters the fragment as context-menu provider, because the retained fragment
        // outlives this list view.
        getListView().setOnCreateContextMenuListener(null);
        super.onDestroyView();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, v, menuInfo);

        new MenuInflater(getActivity()).inflate(R.menu.widget_context_menu, menu);
        menu.setHeaderTitle(R.string.titleWidgetContextMenu);
    }

    @Override
    public final void onDestroy() {
        if (loadTask != null) {
            // Cancelling with true also interrupts the background thread if it is still running.
            loadTask.cancel(true);
            loadTask = null;
        }
        itemListener = null;
        super.onDestroy();
    }
}

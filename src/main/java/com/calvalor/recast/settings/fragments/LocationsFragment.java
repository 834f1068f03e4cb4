/*
 * Shows the saved locations in a drag-sortable list and lets the user open, add or delete them.
 * loadLocations copies the repository's locations into the locations list, which onActivityCreated
 * hands to LocationListAdapter, so later reloads refresh the list in place. Taps and the Edit
 * context item report a location id through the IndexCallback set with setSelectionListener.
 * Deletion goes through a confirm dialog whose listener receives the id, and adding opens
 * AddLocationDialogFragment only when a network connection is present. scheduleRefresh posts a
 * delayed runnable on a handler that is created on first use.
 */
package com.calvalor.recast.settings.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calvalor.recast.R;
import com.calvalor.recast.data.LocationInfo;
import com.calvalor.recast.data.LocationRepository;
import com.calvalor.recast.support.AppUtils;
import com.calvalor.recast.views.PositionListener;
import com.calvalor.recast.views.TouchListView;

import java.util.ArrayList;

/**
 * Shows the location list 
 */
public class LocationsFragment extends ListFragment {
    /**
     * The adapter holds this same list object, so it is always cleared and refilled and never
     * replaced.
     */
    ArrayList<LocationInfo> locations = new ArrayList<LocationInfo>();
    boolean hasPendingUpdate = false;
    /**
     * Receives the location id of a tapped or edited row; it is null until setSelectionListener is
     * called and is reset in onDestroy.
     */
    private IndexCallback selectionListener;
    private PositionListener dragListener = new LocationDropListener(this);
    private Handler handler;
    private Runnable pendingRefresh;
    LocationListAdapter locationsAdapter;
    AlertDialog dialog;

    /**
     * Deletes the given location; when no locations are left, location 0 is
     * flagged again and the locations are saved.
     */
    static void deleteLocation(LocationsFragment fragment, int locationId) {
        // An id of -1 is ignored, so callers can pass it when no location is selected.
        if (locationId != -1) {
            Context context = fragment.getActivity().getApplicationContext();
            LocationRepository.getInstance(context).deleteLocation(context, locationId);
            // After the delete, an empty repository list leads to location 0 being looked up by
            // id, enabled and saved with the repository.
            if (LocationRepository.getInstance(context).getLocations().size() == 0) {
                LocationRepository.getInstance(context).getLocationById(Integer.valueOf(0)).setEnabled(true);
                LocationRepository.getInstance(context).saveLocations(context, true);
            }
        }
    }
    
    private void loadLocations(Context context) {
        locations.clear();
        LocationRepository instance = LocationRepository.getInstance(context);
        // Any exception in the block, such as an insert index past the end of the list, is
        // swallowed, which leaves whatever entries were already copied.
        try {
        	int count;
        	int size;
            ArrayList<LocationInfo> array = instance.getLocations();
            for (count=0, size=array.size(); count<size; count++)
                locations.add(array.get(count));
            LocationInfo location = instance.getLocationById(Integer.valueOf(0));
            // Location 0 is inserted at its own stored index, but only when isShowLocation()
            // returns false.
            if (location != null && !location.isShowLocation()) {
            	locations.add(location.getLocIndex(), location);
            }
        } catch (Exception e){}
        // On the first call, from onActivityCreated, the adapter does not exist yet, so there is
        // nothing to notify.
        if (locationsAdapter != null) {
            locationsAdapter.notifyDataSetChanged();
        }
    }

    @Override    
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	setHasOptionsMenu(true);
        return inflater.inflate(R.layout.locationslist,container, false);
    }

    /**
     * Posts the pending refresh to run after two seconds.
     */
    public final void scheduleRefresh(Context context) {
        // A no-argument Handler is bound to the calling thread's Looper, so the runnable runs on
        // that thread.
        if (handler == null) {
            handler = new Handler();
        }
        // The runnable is built once with the first context passed in; later calls reuse it and
        // ignore their context argument.
        if (pendingRefresh == null) {
            pendingRefresh = new DbaseUpdateRunnable(this, context);
        }
        // Each call posts again, and postDelayed does not remove an earlier post, so two calls
        // within two seconds queue two runs.
        handler.postDelayed(pendingRefresh, 2000);
    }

    /*
     * Shows the add-location menu item
     */
    @Override
    public final void onPrepareOptionsMenu(android.view.Menu menu){
        MenuItem addMenu = menu.findItem(R.id.addLocation);
        addMenu.setVisible(true);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public final void onListItemClick(ListView list, View view, int position, long id) {
        super.onListItemClick(list, view, position, id);
        // position indexes locations, which has the same order as the adapter because the adapter
        // wraps that list.
        if (selectionListener != null)
            selectionListener.onIndexSelected(locations.get(position).getLocId());
    }

    public final void setSelectionListener(IndexCallback listener) {
        selectionListener = listener;
    }

    /*
     * Options menu handler
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            return true;
        case R.id.addLocation:
            Context context = getActivity().getApplicationContext();
            if (AppUtils.isNetworkConnected(context)) {
                // Any dialog fragment already tagged "dialog" is removed in the same transaction,
                // so only one add-location dialog is shown at a time.
                android.support.v4.app.FragmentManager fm = ((FragmentActivity) getActivity()).getSupportFragmentManager();
                android.support.v4.app.FragmentTransaction ft = fm.beginTransaction();
                Fragment frag = fm.findFragmentByTag("dialog");
                if (frag != null) {
                    ft.remove(frag);
                }
                // Adding the transaction to the back stack lets the back button dismiss the
                // dialog.
                ft.addToBackStack((String) null);
                // Create the dialog and show it.
                new AddLocationDialogFragment().show(ft, "dialog");
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setTitle(getString(R.string.titleUnableToAddLocation));
                builder.setMessage(getString(R.string.errorAddLocationConnectivity));
                builder.setPositiveButton(R.string.btnOk, new LocationsDialogConfirmListener(this));
                builder.setCancelable(true);
                dialog = builder.create();
                dialog.show();
            } break;
        default:
            break;
        }
        // Every case except home falls through to the superclass after its own handling.
        return super.onOptionsItemSelected(item);
    }

    public final void reload() {
        loadLocations(getActivity());
    }

    /*
     * Context menu handler
     */
    @Override
    public final boolean onContextItemSelected(MenuItem item)  {
    	AdapterView.AdapterContextMenuInfo menuListInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
    	// The context menu's row position indexes locations directly.
    	LocationInfo location = locations.get(menuListInfo.position);
        switch(item.getItemId()) {
        case R.id.deleteLocation:
            int locationId = location.getLocId();
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setTitle(getString(R.string.titleDeleteLocation));
            builder.setMessage(getString(R.string.msgDeleteLocation));
            // The id is captured now, so the confirm listener deletes this location even if the
            // list changes while the dialog is open.
            builder.setPositiveButton(R.string.btnDelete, new LocationDeleteConfirmListener(this, locationId));
            builder.setNegativeButton(R.string.btnCancelDelete, new LocationsDialogDismissListener(this));
            builder.setOnCancelListener(new LocationsDialogCancelListener(this));
            dialog = builder.create();
            dialog.show();
            return true;
        case R.id.editLocation:
            if (selectionListener != null)
                selectionListener.onIndexSelected(location.getLocId());
            return true;
        default:
            return super.onContextItemSelected(item);
    	}
    }

    /*
     * Sets up the drag-sortable list and its adapter
     */
    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState); 
        // The list from the layout has to be a TouchListView, because the cast fails otherwise;
        // drag results go to dragListener.
        TouchListView dragListView = (TouchListView) getListView();
        dragListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        dragListView.setPositionListener(dragListener);
        dragListView.setOnCreateContextMenuListener(this);
        // Locations are loaded before the adapter is created, so the adapter starts with the
        // filled list.
        loadLocations(getActivity());
        locationsAdapter = new LocationListAdapter(getActivity(), locations);
        setListAdapter(locationsAdapter);
    }

    @Override
    public final void onDestroyView() {
        TouchListView dragListView = (TouchListView) getListView();
        // The context menu listener registered in onActivityCreated is removed before the view is
        // torn down.
        dragListView.setOnCreateContextMenuListener(null);
        super.onDestroyView();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu,view,menuInfo);
        MenuInflater inflater = new MenuInflater(getActivity());
        inflater.inflate(R.menu.location_context_menu, menu);
    	AdapterView.AdapterContextMenuInfo menuListInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
    	LocationInfo location = locations.get(menuListInfo.position);
    	if (location.getLocId() == 0) {
        	// The delete item is found by its position in location_context_menu, and it is
        	// disabled for location 0 so that location cannot be deleted from this menu.
        	MenuItem delMenuItem = menu.getItem(1);
        	delMenuItem.setEnabled(false);
    	}
        menu.setHeaderTitle(R.string.titleLocationContextMenu);
    }

	@Override
	public final void onDestroy() {
        // The callback reference is dropped so the destroyed fragment no longer points at it.
        selectionListener = null;
	    super.onDestroy();
	}
}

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
    ArrayList<LocationInfo> locations = new ArrayList<LocationInfo>();
    boolean hasPendingUpdate = false;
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
        if (locationId != -1) {
            Context context = fragment.h().getApplicationContext();
            LocationRepository.getInstance(context).deleteLocation(context, locationId);
            if (LocationRepository.getInstance(context).getLocations().size() == 0) {
                LocationRepository.getInstance(context).getLocationById(Integer.valueOf(0)).setEnabled(true);
                LocationRepository.getInstance(context).saveLocations(context, true);
            }
        }
    }
    
    private void loadLocations(Context context) {
        locations.clear();
        LocationRepository instance = LocationRepository.getInstance(context);
        try {
        	int count;
        	int size;
            ArrayList<LocationInfo> array = instance.getLocations();
            for (count=0, size=array.size(); count<size; count++)
                locations.add(array.get(count));
            LocationInfo location = instance.getLocationById(Integer.valueOf(0));
            if (location != null && !location.isShowLocation()) {
            	locations.add(location.getLocIndex(), location);
            }
        } catch (Exception e){}
        if (locationsAdapter != null) {
            locationsAdapter.notifyDataSetChanged();
        }
    }

    @Override    
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	n();
        return inflater.inflate(R.layout.locationslist,container, false);
    }

    /**
     * Posts the pending refresh to run after two seconds.
     */
    public final void scheduleRefresh(Context context) {
        if (handler == null) {
            handler = new Handler();
        }
        if (pendingRefresh == null) {
            pendingRefresh = new DbaseUpdateRunnable(this, context);
        }
        handler.postDelayed(pendingRefresh, 2000);
    }

    /*
     * Shows the add-location menu item
     */
    @Override
    public final void a(android.support.v4.view.e menu){
        android.support.v4.view.f addMenu = menu.a(R.id.addLocation);
        addMenu.d(true);
        super.a(menu);
    }

    @Override
    public final void onListItemClick(ListView list, View view, int position, long id) {
        super.onListItemClick(list, view, position, id);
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
    public final boolean a(android.support.v4.view.f item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            return true;
        case R.id.addLocation:
            Context context = h().getApplicationContext();
            if (AppUtils.isNetworkConnected(context)) {
                android.support.v4.app.q fm = ((FragmentActivity) h()).d();
                android.support.v4.app.z ft = fm.a();
                Fragment frag = fm.a("dialog");
                if (frag != null) {
                    ft.a(frag);
                }
                ft.a((String) null);
                // Create the dialog and show it.
                new AddLocationDialogFragment().a(ft, "dialog");
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(h());
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setTitle(c(R.string.titleUnableToAddLocation));
                builder.setMessage(c(R.string.errorAddLocationConnectivity));
                builder.setPositiveButton(R.string.btnOk, new LocationsDialogConfirmListener(this));
                builder.setCancelable(true);
                dialog = builder.create();
                dialog.show();
            } break;
        default:
            break;
        }
        return super.a(item);
    }

    public final void reload() {
        loadLocations(h());
    }

    /*
     * Context menu handler
     */
    @Override
    public final boolean b(android.support.v4.view.f item)  {
    	AdapterView.AdapterContextMenuInfo menuListInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
    	LocationInfo location = locations.get(menuListInfo.position);
        switch(item.getItemId()) {
        case R.id.deleteLocation:
            int locationId = location.getLocId();
            AlertDialog.Builder builder = new AlertDialog.Builder(h());
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setTitle(c(R.string.titleDeleteLocation));
            builder.setMessage(c(R.string.msgDeleteLocation));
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
            return super.b(item);
    	}
    }

    /*
     * Sets up the drag-sortable list and its adapter
     */
    @Override
    public final void d(Bundle savedInstanceState) {
        super.d(savedInstanceState); 
        TouchListView dragListView = (TouchListView) a();
        dragListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        dragListView.setPositionListener(dragListener);
        dragListView.setOnCreateContextMenuListener(this);
        loadLocations(h());
        locationsAdapter = new LocationListAdapter(h(), locations);
        a(locationsAdapter);
    }

    @Override
    public final void e() {
        TouchListView dragListView = (TouchListView) a();
        dragListView.setOnCreateContextMenuListener(null);
        super.e();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu,view,menuInfo);
        MenuInflater inflater = new MenuInflater(h());
        inflater.inflate(R.menu.location_context_menu, menu);
    	AdapterView.AdapterContextMenuInfo menuListInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
    	LocationInfo location = locations.get(menuListInfo.position);
    	if (location.getLocId() == 0) {
        	MenuItem delMenuItem = menu.getItem(1);
        	delMenuItem.setEnabled(false);
    	}
        menu.setHeaderTitle(R.string.titleLocationContextMenu);
    }

	@Override
	public final void v() {
        selectionListener = null;
	    super.v();
	}
}

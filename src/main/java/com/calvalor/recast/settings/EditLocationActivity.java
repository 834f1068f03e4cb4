package com.calvalor.recast.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.app.ActionBar;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.calvalor.recast.AboutDialogFragment;
import com.calvalor.recast.R;
import com.calvalor.recast.data.LocationInfo;
import com.calvalor.recast.data.LocationRepository;
import com.calvalor.recast.settings.fragments.EditLocationFragment;
import com.calvalor.recast.settings.fragments.RefreshListener;

/**
 * Activity to edit locations
 */
public class EditLocationActivity extends FragmentActivity implements RefreshListener {
	int locationId = -1; // -1 when no location id was passed in.
	private LocationInfo editedLocation;
	AlertDialog dialog;
	private boolean hasChanges = false;
	private EditLocationReceiver locationReceiver;
	
	private void saveLocation() {
		
		// Without a loaded copy or a passed id there is nothing to write, and the result stays
		// RESULT_CANCELED.
		if (editedLocation != null && locationId != -1) {
			Context context = getApplicationContext();
			LocationInfo existing = LocationRepository.getInstance(context).getLocationById(locationId);
			if (existing == null) {
				// Fall back to the current location, as done when the activity was created.
				existing = LocationRepository.getInstance(context).getCurrentLocation();
			}

			// This check must run before the copy below, because afterwards existing holds the
			// edited visibility and the two values would always match.
			if (existing.isCurrentLocation() && existing.isShowLocation() != editedLocation.isShowLocation()) {
				LocationRepository.getInstance(context).setCurrentVisible(context, editedLocation.isShowLocation());
			}
			existing.loadFromJson(editedLocation.toJson());
			LocationRepository.getInstance(context).updateLocationAndNotify(context, editedLocation, true);
			setResult(RESULT_OK);
		}
	}
	
	/**
	 * Deletes the edited location, if there is one, and closes the activity.
	 */
	void deleteLocation() {
		if (locationId != -1) {
			Context context = getApplicationContext();
			LocationRepository.getInstance(context).removeLocation(context, locationId);
		}
		finish();
	}
	
	/**
	 * Takes the stored state of the edited location while the user has no unsaved changes.
	 */
	final void reloadLocation() {
		// Stored state is taken only while nothing was edited, so pending user edits are never
		// overwritten; a missing stored location leaves the edit copy as it is.
		if (editedLocation != null && !hasChanges) {
			LocationInfo existing = LocationRepository.getInstance(getApplicationContext()).getLocationById(locationId);
			if (existing != null) {
				editedLocation.loadFromJson(existing.toJson());
			}
		}
	}
	
	private void confirmDiscard() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setIcon(android.R.drawable.ic_dialog_alert);
    	builder.setTitle(getString(R.string.titleSaveLocationChanges));
    	builder.setMessage(getString(R.string.msgSaveLocationChanges));
    	builder.setPositiveButton(R.string.btnSave, new EditLocationDismissListener(this));
    	builder.setNegativeButton(R.string.btnCancelChanges, new EditLocationExitClickListener(this));
    	builder.setOnCancelListener(new EditLocationExitCancelListener(this));
    	dialog = builder.create();
    	dialog.show();
	}
	
	private void confirmDelete() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setIcon(android.R.drawable.ic_dialog_alert);
    	builder.setTitle(getString(R.string.titleDeleteLocation));
    	builder.setMessage(getString(R.string.msgDeleteLocation));
    	builder.setPositiveButton(R.string.btnDelete, new EditLocationRemoveListener(this));
    	builder.setNegativeButton(R.string.btnCancelDelete, new EditLocationClickListener(this));
    	builder.setOnCancelListener(new EditLocationCancelListener(this));
    	// Both confirmation methods share this field, so it holds only the most recently shown
    	// dialog.
    	dialog = builder.create();
    	dialog.show();
	}
	
	/**
	 * Handles the user's selection of a menu item.
	 * @return A boolean value indicating whether the selection was handled.
	 */
	@Override
	public final boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch(item.getItemId()) {
			case R.id.saveLocation:
				// Save location.
				saveLocation();
			// Save falls through to this case on purpose, so a save also closes the activity and
			// returns true.
			case R.id.cancelLocation:
				// Return without saving.
				finish();
				return true;
			case R.id.deleteLocation:
				// Delete the current location.
				confirmDelete();
				return true;
		}
		return super.onMenuItemSelected(featureId, item);
	}
	
	@Override
    public final boolean onCreateOptionsMenu(Menu menu){
		// Inflate the menu; this adds items to the action bar if it is present.
 	    getMenuInflater().inflate(R.menu.edit_location_menu, menu);
 	    
 	    LocationInfo loc = LocationRepository.getInstance(getApplicationContext()).getLocationById(locationId);
 	    
 	    // Delete is offered only for a stored location whose id is not 0.
 	    if (loc == null || loc.getLocId() == 0) {
 	   		MenuItem mi = menu.findItem(R.id.deleteLocation);
 	   		if (mi != null) mi.setVisible(false);
 	    }
 	    
 	    return true;
    }
	
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            if (hasChanges) {
            	confirmDiscard();
            }
            else {
            	finish();
            }
            return true;
		case R.id.menuhelp:
			String url = "http://docs.widgetapp.example/help/";
			if (!url.startsWith("http://") && !url.startsWith("https://")) {
				url = "http://" + url;
			}
			Intent hv = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(hv);
			// Help and about fall out to the superclass result instead of returning true.
			break;
		case R.id.about:
			AboutDialogFragment.newInstance().show(getSupportFragmentManager(), "dialog");
			break;
        case R.id.saveLocation:
        	saveLocation();
        	finish();
        	return true;
        case R.id.deleteLocation:
        	confirmDelete();
    		return true;
        case R.id.cancelLocation:
        	finish();
        	return true;
        }
        return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Exit activity after saving any changes to the data source.
	 */
	public final void saveAndExit() {
		saveLocation();
	    finish();
	}
	
	final void applyDialogChoice() {
		saveAndExit();
	}
	

	/**
	 * Flag that the user has made changes that should not be discarded silently when the activity is closed.
	 */
	@Override
	public final void refresh() {
		// Nothing in this class resets the flag, so once set, back and home always ask before
		// leaving and reloadLocation stops taking stored state.
		hasChanges = true;
	}
	
	@Override
	public void onBackPressed() {
		if (!hasChanges) {
			super.onBackPressed();
		}
		else {
			confirmDiscard();
		}
	}
	
	/**
	 * Overridden method for activity creation. Edit location form is displayed.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.editlocationactivity);
		final ActionBar ab = getActionBar();
		
		ab.hide();
		ab.show();
		ab.setDisplayHomeAsUpEnabled(true);
		
		// Load the location currently being edited.
	    locationId = -1;
	    Context context = getApplicationContext();
	    Bundle extras = getIntent().getExtras();
        if(extras !=null)
        {
        	// If extras exist but carry no "locationId", getInt returns 0, not -1, so an
        	// existing-location path is still taken.
        	locationId = extras.getInt("locationId");
        }
	    // When no id was passed, editedLocation stays null, so saveLocation and reloadLocation do
	    // nothing and no fragment is given a location.
	    if (locationId >= 0) { // Is this an existing location?
	    	LocationInfo existing = LocationRepository.getInstance(context).getLocationById(locationId);
	    	if (existing == null) {
	    		// Fall back to the current location.
	    		existing = LocationRepository.getInstance(context).getCurrentLocation();
	    	}
	    	editedLocation = new LocationInfo();
			editedLocation.loadFromJson(existing.toJson()); // Make a copy of original so that we can discard changes if required.
			EditLocationFragment locationFrag = (EditLocationFragment) getSupportFragmentManager().findFragmentById(R.id.editLocationFragment);
	    	locationFrag.showLocation(editedLocation);
	    	locationFrag.setListener(this);
	    }
		if (locationReceiver == null) {
			locationReceiver = new EditLocationReceiver(this);
			IntentFilter il = new IntentFilter();
			il.addAction("com.calvalor.recast.LOCATION_UPDATED");
			il.addAction("com.calvalor.recast.LOCATION_ATTRIB_UPDATED");
			il.addAction("com.calvalor.recast.TIMEZONE_CHANGED");
			registerReceiver(locationReceiver, il);
		}
		
		// Leaving without saving reports RESULT_CANCELED; saveLocation replaces it with RESULT_OK.
		setResult(RESULT_CANCELED);
		

	}
	
	@Override
	protected void onDestroy() {
		if (locationReceiver != null) {
			unregisterReceiver(locationReceiver);
			// Cleared so the receiver registered in onCreate is unregistered at most once.
			locationReceiver = null;
		}
		super.onDestroy();
	}
	
}

/*
 * Shows a dialog with an auto-complete field for entering a location name, either to add a new
 * location (no-arg constructor) or to rename a given one. Across re-creation only the title
 * resource and the location id are saved; the location is looked up again in LocationRepository.
 * Save either renames the existing location or creates one with defaults from Prefs, then passes
 * it to the callback. Every button press dismisses the dialog, and dismiss clears the callback.
 */
package com.calvalor.recast.settings.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import com.calvalor.recast.R;
import com.calvalor.recast.data.LocationInfo;
import com.calvalor.recast.data.LocationRepository;
import com.calvalor.recast.support.Prefs;

/**
 * Add Location Dialog
 *
 * Dialog fragment which presents an auto complete text field.
 *
 * Families of constructors allows addition or editting of a location.
 * 
 */
public class AddLocationDialogFragment extends DialogFragment implements DialogInterface.OnClickListener
{
	/**
	 * Null in add mode until Save creates a location; non-null in edit mode.
	 */
	private LocationInfo location;
	private int titleRes;
	AlertDialog dialog;
	private LocationSelectListener callback;
	private ArrayAdapter suggestionAdapter;
	private AutoCompleteTextView locationEdit; 


	//========================================================================
	public AddLocationDialogFragment()
	{
			titleRes = R.string.addLocationTitle;
	}
	
	
	//========================================================================
	public AddLocationDialogFragment(LocationInfo location)
	{
		// Only the no-arg constructor is used when the system re-creates a fragment, so the edit
		// state must come back through onSaveInstanceState.
		this.location = location;
		titleRes = R.string.editLocationTitle;
	}


	//========================================================================
	@Override
	public final void dismiss()
	{
		// Release listener.
		callback = null;
		
		super.dismiss();
	}
	
	
	//========================================================================
	public final void setCallback(LocationSelectListener _callback)
	{
		callback = _callback;
	}

	
	//========================================================================
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) 
    {
        LayoutInflater inflater = 
            (LayoutInflater)getActivity().getApplicationContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.addlocation, null);

        if(savedInstanceState != null)
        {
        	titleRes = savedInstanceState.getInt("title", R.string.addLocationTitle);
        	// -1 marks that no location id was saved, meaning add mode.
        	int locid = savedInstanceState.getInt("locid", -1);
        	
        	if(locid != -1)
        	{
        		LocationRepository repository = LocationRepository.getInstance(getActivity());
        		getActivity().getApplicationContext();
        		
        		location = repository.getLocationById(locid);
        	}
        }
                
        suggestionAdapter = new PlaceAutocompleteAdapter(getActivity());
        locationEdit = (AutoCompleteTextView)layout.findViewById(R.id.newLocationEdit);
        locationEdit.addTextChangedListener(new AddLocationTextWatcher(this));

        // Initialize        
        if(location != null)
        	locationEdit.setText(location.getLocName());
               
        // The adapter is attached after the initial text is set, so that text does not start a
        // suggestion lookup.
        locationEdit.setAdapter(suggestionAdapter);
               
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(layout);
		builder.setPositiveButton(R.string.btnSave, this);
		builder.setNegativeButton(R.string.btnCancel, this);
		builder.setTitle(titleRes);

		dialog =  builder.create();
		// The dialog is shown here because AlertDialog.getButton returns null until the dialog
		// exists.
		dialog.show();

		String location = locationEdit.getText().toString();
		// Save starts disabled when the field is empty, so an add dialog opens with Save greyed
		// out. An edit dialog enables it when the name is non-empty.
		if(location.length() == 0)
		{
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
		}

		return(dialog);
    }
    

	//========================================================================
	@Override
	public final void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}


	//========================================================================
	@Override
	public final void onDestroyView()
	{
		super.onDestroyView();
	}

	
	//========================================================================
	@Override
	public final void onSaveInstanceState(Bundle outState)
	{
		// Only the title resource and the id are kept; the typed text is not saved by this method.
		outState.putInt("title", titleRes);
		if(location != null)
			outState.putInt("locid", location.getLocId());
		super.onSaveInstanceState(outState);
	}


	//========================================================================
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Cancel and any other button skip straight to dismiss.
		if(which == DialogInterface.BUTTON_POSITIVE)
		{
			Activity activity = getActivity();
			// This local String shadows the location field, so the field is written as
			// this.location.
			String location = locationEdit.getText().toString();
			
			if(location.length() > 0)
			{
				if(this.location != null)
				{
					// Update Location text only on change
					if(!location.equalsIgnoreCase(this.location.getLocName()))
					{
						this.location.setLocationName(activity, location);
					}	
				}
				else
				{
					// No location... add one.
					this.location = new LocationInfo();
					
					// Setup Initial Defaults based upon preferences
					// so location gets a good starting point.
					LocationRepository.getInstance(activity).addLocation(activity, this.location);
					// The new location is added to the repository first. Then hour format,
					// temperature unit and weather unit are copied from Prefs, and the name is set
					// last.
					this.location.setHourFormat(activity, Prefs.getTimeDisplayFormat(activity), false);
					this.location.setUnits(activity, Prefs.getTemperatureUnit(activity), false);
					this.location.setMetric(activity, Prefs.getWeatherUnit(activity), false);
						
					// Update Location Name
					this.location.setLocationName(activity, location);
				}
				
				// The callback is null if none was set or after dismiss, and then nobody is told
				// of the save.
				if(callback != null)
					callback.onLocationSelected(this.location);
			}
		}
		
		// Runs for every button, which also releases the callback.
		dismiss();
	}


	//========================================================================
	@Override
	public final void onDestroy()
	{
		super.onDestroy();	
	} 

}

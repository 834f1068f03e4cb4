/*
 * Builds a single-choice list of app-wide settings and saves what the user picks. onCreateView
 * fills the inherited items list with one map per setting, each holding a title, a type key and
 * the current value label, and binds it through a SimpleAdapter. onItemClick stores the tapped map
 * in data and opens a choice dialog preselected on the stored value. onSelectionChanged switches
 * on that map's type key, saves the chosen index and rewrites the row's label. For temperature
 * units, weather data units and time format it also asks whether to push the new preference to all
 * locations, which applyGlobalSetting does through LocationRepository.
 */
package com.calvalor.recast.settings.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.calvalor.recast.R;
import com.calvalor.recast.data.LocationRepository;
import com.calvalor.recast.data.UpdateFrequency2;
import com.calvalor.recast.data.TemperatureUnit;
import com.calvalor.recast.data.TimeFormat;
import com.calvalor.recast.data.UnitSettings;
import com.calvalor.recast.data.UpdateFrequency;
import com.calvalor.recast.data.WeatherDataUnits;
import com.calvalor.recast.support.FeedbackMode;
import com.calvalor.recast.support.FeedbackPlayer;
import com.calvalor.recast.support.Prefs;
import com.calvalor.recast.task.WeatherService;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Handles allowing the user to set Global Settings 
 */
public class GeneralFragment extends EditFragment {

    /**
     * Public no-argument constructor, which Android needs in order to re-create the fragment after
     * a configuration change.
     */
    public GeneralFragment() {
    }

    /**
     * Display the confirmation for changing global settings.  This is shown 
     * because the app prompts the user to propogate the changes across all the 
     * configured locations 
     */
    private void showConfirmDialog(String title, String settingType) {
        Activity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setTitle(title);
        builder.setMessage(getString(R.string.msgApplyGlobalSettingsToAllLocations));
        // settingType is only ever one of the three global keys that applyGlobalSetting handles,
        // because onSelectionChanged calls this method only from those branches.
        GeneralConfirmClickListener confirmListener = new GeneralConfirmClickListener(this, settingType);
        DialogInterface.OnClickListener dismissListener = new GeneralDismissClickListener(this);
        builder.setPositiveButton(R.string.btnYes, confirmListener);
        builder.setNegativeButton(R.string.btnNo, dismissListener);
        // Back-press or an outside tap is routed to its own listener rather than being treated as
        // the No button.
        DialogInterface.OnCancelListener cancelListener = new GeneralCancelListener(this);
        builder.setOnCancelListener(cancelListener);        
        // The inherited dialog field keeps the open dialog so other code can reach it after this
        // method returns.
        dialog = builder.create();
        dialog.show();
    }
        
	/* 
	 * Inflate and handle the view for editing the general settings 
	 */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	setHasOptionsMenu(true);
		View view = inflater.inflate(R.layout.generalsettings,  container, false);
		ListView list = (ListView)view.findViewById(R.id.generalSettingsList);
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// The list is cleared before it is refilled, so re-creating the view does not append a
		// second copy of every row.
		items.clear();
    	HashMap<String,Object> item;
    	
		Context context = getActivity().getApplicationContext();
		// The weather frequency comes back as a plain index, while the location frequency is
		// turned into an index through ordinal(), so both can be passed straight to label lookups.
		int weatherUpdate = WeatherService.getUpdateFrequency(context);
		LocationRepository instance = LocationRepository.getInstance(context);		
		int locationUpdate = LocationRepository.getUpdateFreq(context).ordinal();
		int tempPosition;

        // Weather Update Frequency
		item = new HashMap<String,Object>();
		item.put("title", getString(R.string.updateWeatherLabel));
		// The type key is the only link between a row and its handling; it must match the string
		// literals checked in onItemClick, onSelectionChanged and applyGlobalSetting.
		item.put("type",  "weatherUpdateFreq");
		String value = UpdateFrequency.labelAt(context, weatherUpdate);
		item.put("value", value);
		items.add(item);

		// Location Update Frequency        
		item = new HashMap<String,Object>();
		item.put("title", getString(R.string.updateLocationLabel));
		item.put("type",  "locationUpdateFreq");
		value = UpdateFrequency2.getLabel(context, locationUpdate);
		item.put("value", value);
		items.add(item);

        // Location Services   
        item = new HashMap<String,Object>();
        item.put("title", getString(R.string.locationServicesLabel));
        item.put("type",  "locationServices");
        value = LocationRepository.getLocationServiceName(context);
        item.put("value", value);
        items.add(item);

		// Utility Action 
        item = new HashMap<String,Object>();
        item.put("title", getString(R.string.utilityActionLabel));
        item.put("type",  "utilityAction");
        // The feedback mode's ordinal indexes straight into the options array, so the array has to
        // list the options in FeedbackMode order.
        tempPosition = FeedbackPlayer.getFeedbackMode(context).ordinal();
        value = FeedbackPlayer.getFeedbackOptions(context)[tempPosition];
        item.put("value", value);
        items.add(item);

		// Global Temperature Units
	    TemperatureUnit tempUnit = Prefs.getTemperatureUnit(context);
        item = new HashMap<String,Object>();
        item.put("title", getString(R.string.globalTemperatureUnitsLabel));
        item.put("type",  "globalTempUnit");
        value = TemperatureUnit.label(context, tempUnit);
        item.put("value", value);
        items.add(item);

		// Global Weather Data Units
	    String unit = Prefs.getWeatherUnit(context);
        item = new HashMap<>();
        item.put("title", getString(R.string.globalWeatherDataUnitsLabel));
        item.put("type",  "globalWeatherDataUnit");
        // The stored unit id is resolved to its UnitSettings entry, and that entry's name is shown
        // as the row value.
        value = WeatherDataUnits.getInstance(context).findById(unit).getName();
        item.put("value", value);
        items.add(item);

		// Global Time Display Format
	    TimeFormat timeFormat = Prefs.getTimeDisplayFormat(context);
        item = new HashMap<>();
        item.put("title", getString(R.string.globalTimeDisplayFormatLabel));
        item.put("type",  "globalTimeDisplayFormat");
        value = TimeFormat.formatName(context, timeFormat);
        item.put("value", value);
        items.add(item);
        // Only title and value are bound to views; the type key stays in each map for dispatch and
        // is never displayed.
        adapter = new SimpleAdapter(getActivity(), items, R.layout.editselectoritem, new String[] { "title","value"  }, new int[] { R.id.itemTitle, R.id.itemValue } );
        list.setAdapter(adapter);
        // Row taps go to onItemClick below, which opens the matching choice dialog.
        list.setOnItemClickListener(this);
        
        return view;
    }
    
    /*
     * Applies the value chosen in the selection dialog. 
     */
    @Override
    protected final void onSelectionChanged(int index) {
    	// load data from the selected entry and update as needed and display the alert asking if they want to update all locations 
		if (data != null) {
    		// data is the same map object that sits in items, so each data.put("value", ...) below
    		// changes the visible row once the adapter is notified.
    		String value;
    		Context context = getActivity().getApplicationContext();
    		// The type key decides which setting the index belongs to; a type that no branch
    		// matches changes nothing except the adapter refresh.
    		String settingType = (String)data.get("type");
    		if (settingType.equals("weatherUpdateFreq")) {
    			// The index is stored unchanged and then used again to look up the label, so the
    			// stored frequency and the shown label stay in step.
    			WeatherService.setUpdateFrequency(context, index);
    			value = UpdateFrequency.labelAt(context, index);
    			data.put("value", value);
    		} else if (settingType.equals("locationUpdateFreq")) {
    			LocationRepository locationRepository = LocationRepository.getInstance(context);            
    			// The index is turned into an UpdateFrequency2 value for storage, but the label is
    			// looked up from the raw index.
    			LocationRepository.setUpdateFreq(context, UpdateFrequency2.fromIndex(index));
    			value = UpdateFrequency2.getLabel(context, index);
    			data.put("value", value);
    		} else if (settingType.equals("utilityAction")) {
    			String[] options =  FeedbackPlayer.getFeedbackOptions(context);
    			value = options[index];
    			data.put("value", value);

    			// The index is mapped to a mode by ordinal, in the same order as the options array
    			// used for the label.
    			FeedbackMode mode = FeedbackMode.forOrdinal(index);
    			// if vibrate is not supported, select sound as default 
    			if ((mode == FeedbackMode.VIBRATE || mode == FeedbackMode.VIBRATESOUND) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
    				Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    				if (!vibrator.hasVibrator()) {
        				mode = FeedbackMode.SOUND;;    					
    				}
    			}
    			 // The mode is written under the "utilityAction" key, and commit() writes it
    			 // synchronously. If the device cannot vibrate, the saved value can be SOUND even
    			 // though the row shows the picked option.
    			 SharedPreferences myPreference = PreferenceManager.getDefaultSharedPreferences(context);      
    			 SharedPreferences.Editor editor = myPreference.edit();
    			 editor.putInt("utilityAction", mode.ordinal());         
    			 editor.commit();
    		} else if (settingType.equals("globalTempUnit")) {
    			value = TemperatureUnit.labelAt(context, index);
    			data.put("value", value);
        		TemperatureUnit tempUnit = TemperatureUnit.fromIndex(index);
        		// The global preference is saved before the confirm dialog opens, so it changes
        		// whether the user answers Yes or No; the dialog only decides whether the change
        		// is also pushed to the locations.
        		Prefs.setTemperatureUnit(context, tempUnit);       
    			value = TemperatureUnit.label(context, tempUnit);   			
    			showConfirmDialog(value, settingType);
    		} else if (settingType.equals("globalWeatherDataUnit")) {
    			WeatherDataUnits instance = WeatherDataUnits.getInstance(context);
    			ArrayList<UnitSettings> array = instance.getUnits();
    			// The index is a position in getUnits(), the same list onItemClick used to build
    			// the options, so array.get(index) is the entry the user tapped.
    			value = array.get(index).getName();
    			data.put("value", value);
        		// The unit's id is stored, not its name; the name is only used for display and as
        		// the dialog title.
        		Prefs.setWeatherUnit(context, array.get(index).getId());   			
    			showConfirmDialog(array.get(index).getName(), settingType);
    		} else if (settingType.equals("globalTimeDisplayFormat")) {
    			value = TimeFormat.formatNameAt(context, index);
    			data.put("value", value);
                TimeFormat timeFormat = TimeFormat.fromIndex(index);
    			Prefs.setTimeDisplayFormat(context, timeFormat);    			
    			value = TimeFormat.formatName(context, timeFormat);    			
    			showConfirmDialog(value, settingType);
        	} else if (settingType.equals("locationServices")) { 
        	    // The index is saved as the location source, and the label is then read back from
        	    // storage rather than from the options array.
        	    LocationRepository.setLocationSource(context, index);
        	    value = LocationRepository.getLocationServiceName(context);
                data.put("value", value);  // update location without prompting 
        	}
    		// The change made through data is shown in the list only after this notification.
    		adapter.notifyDataSetChanged();
		}
    }

    /* 
     * Hides the add-location menu item
     */
    @Override
    public final void onPrepareOptionsMenu(android.view.Menu menu){
        android.view.MenuItem addMenu = menu.findItem(R.id.addLocation);
        addMenu.setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * apply the global settings selected to all the locations
     */
	public final void applyGlobalSetting(String type) {
        // Each branch reads the value back from Prefs, so it applies whatever onSelectionChanged
        // saved last; a type matching no branch does nothing.
        Context context = getActivity().getApplicationContext();
        LocationRepository instance;
        if (type.equals("globalTempUnit")) {
    		TemperatureUnit tempUnit = Prefs.getTemperatureUnit(context);
    		instance = LocationRepository.getInstance(context);
    		instance.applyUnits(context, tempUnit);
        } else if (type.equals("globalWeatherDataUnit")) {
    		String units = Prefs.getWeatherUnit(context);
    		instance = LocationRepository.getInstance(context);
    		instance.applyStringOption(context, units);
        } else if (type.equals("globalTimeDisplayFormat")) {        	
    		TimeFormat timeFormat = Prefs.getTimeDisplayFormat(context);
    		instance = LocationRepository.getInstance(context);
    		instance.applyForecastOption(context, timeFormat);
    	} 
    }

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		String[] options;
        Context context = getActivity().getApplicationContext();
        int position2;

		// Read before branching, although only the weather-frequency branch uses it.
		int weatherUpdate = WeatherService.getUpdateFrequency(context);
        HashMap<String,Object> item = (HashMap<String,Object>) items.get(position);
		String settingType = (String)item.get("type");
        if (settingType.equals("weatherUpdateFreq")) {
    		options = new String[UpdateFrequency.values().length];
    		// The preselected row starts at 1 and keeps that value if no index matches the stored
    		// frequency; for example, a stored value of 3 sets it to 3 on the fourth pass of the
    		// loop.
    		position2 = 1;
    		for (int step=0; step<UpdateFrequency.values().length; step++) {
    			options[step] = UpdateFrequency.labelAt(context, step);
    			if (weatherUpdate == step)
    				position2 = step;
    		}
    		// Saving the tapped map before the dialog opens lets onSelectionChanged know which row
    		// and which type the chosen index belongs to.
    		data = item;
            showChoiceDialog(getString(R.string.selectWeatherUpdateFrequency), options, position2);
        } else if (settingType.equals("locationUpdateFreq")) {
            data = item;
    		LocationRepository instance = LocationRepository.getInstance(context);            
    		int locationUpdate = LocationRepository.getUpdateFreq(context).ordinal();
    		// Options come from a string array resource, with the stored frequency's ordinal as
    		// the preselected row, so the resource must list the labels in enum order.
    		options = getResources().getStringArray(R.array.loctimes);
            showChoiceDialog(getString(R.string.selectLocationUpdateFrequency), options, locationUpdate);
        } else if (settingType.equals("utilityAction")) {
            data = item;
    		options =  FeedbackPlayer.getFeedbackOptions(context);
            showChoiceDialog(getString(R.string.selectUtilityAction), options, FeedbackPlayer.getFeedbackMode(context).ordinal());
        } else if (settingType.equals("globalTempUnit")) {
    	    TemperatureUnit tempUnit = Prefs.getTemperatureUnit(context);
    		options = new String[TemperatureUnit.values().length];
    		position2 = 1;
	        for (int step=0; step<TemperatureUnit.values().length; step++) {
	    		options[step] = TemperatureUnit.labelAt(context, step);
	    		// Each index is turned back into a TemperatureUnit and compared with the stored
	    		// unit, so the preselected row matches the saved value.
	    		if (tempUnit == TemperatureUnit.fromIndex(step)) 
	    			position2 = step;
	    	}
    		data = item;
            showChoiceDialog(getString(R.string.selectTemperatureUnits), options, position2);
        } else if (settingType.equals("globalWeatherDataUnit")) {
        	String currentUnit = Prefs.getWeatherUnit(context);
        	UnitSettings currentSetting = WeatherDataUnits.getInstance(context).findById(currentUnit); 
    		ArrayList<UnitSettings> array = WeatherDataUnits.getInstance(context).getUnits();
    		options = new String[array.size()];
    		position2 = 1;
    		for (int step=0; step<array.size(); step++) {
	    		options[step] = array.get(step).getName();
	    		// The match uses reference equality, so it relies on findById and getUnits
	    		// returning the same UnitSettings objects.
	    		if (currentSetting == array.get(step)) 
	    			position2 = step;
	    	}
    		data = item;
            showChoiceDialog(getString(R.string.selectWeatherDataUnits), options, position2);
        } else if (settingType.equals("globalTimeDisplayFormat")) {
    		TimeFormat timeFormat = Prefs.getTimeDisplayFormat(context);
    		options = new String[TemperatureUnit.values().length];
    		position2 = 1;
	        for (int step=0; step!=TimeFormat.values().length; step++) {
	    		options[step] = TimeFormat.formatNameAt(context, step);
	    		if (timeFormat == TimeFormat.fromIndex(step)) 
	    			position2 = step;
	    	}
    		data = item;
            showChoiceDialog(getString(R.string.selectTimeDisplayFormat), options, position2);
        } else if (settingType.equals("locationServices")) {
            data = item;
            Resources resources = context.getResources();
            options = resources.getStringArray(R.array.locationServiceList);
            // The stored location source is used directly as the preselected index into
            // locationServiceList.
            int selection = LocationRepository.getLocationSource(context);
            showChoiceDialog(getString(R.string.locationServicesLabel), options, selection);
        }
	}
}

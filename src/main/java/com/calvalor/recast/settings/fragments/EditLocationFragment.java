/*
 * Edits the settings of one location, shown as a list of rows. showLocation stores the location in
 * the static location field and rebuilds the rows, each a HashMap with title, type and value keys.
 * It binds them to the list through a new adapter kept in the static adapter2. A tap in
 * onItemClick finds the row by its type, keeps it in data and opens a choice dialog, an alias
 * editor or an alert. onSelectionChanged applies a chosen index to location according to the type
 * of the row in data, rewrites that row's value, and notifies the adapter and the RefreshListener.
 */
package com.calvalor.recast.settings.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calvalor.recast.R;
import com.calvalor.recast.data.LocationInfo;
import com.calvalor.recast.data.LocationNaming;
import com.calvalor.recast.data.LocationRepository;
import com.calvalor.recast.data.TemperatureUnit;
import com.calvalor.recast.data.TimeFormat;
import com.calvalor.recast.data.UnitSettings;
import com.calvalor.recast.data.WeatherDataUnits;
import com.calvalor.recast.data.WeatherSource;
import com.calvalor.recast.support.AppUtils;

import java.util.HashMap;
import java.util.List;

public class EditLocationFragment extends EditFragment {
    /**
     * Receiver of refresh callbacks, set through setListener; it may stay null, in which case
     * notifyLocationChanged does nothing.
     */
    private RefreshListener listener;
    /**
     * Static, so the location being edited is shared by every instance of this fragment and by the
     * static helpers below; showLocation replaces it.
     */
    public static LocationInfo location;
    /**
     * Dialog most recently opened by onItemClick, kept so clearAlertDialog can drop it.
     */
    AlertDialog alertDialog;
    /**
     * Row for the additional time zone offset, remembered by showLocation so that a time zone
     * change can rewrite its value as well.
     */
    private HashMap timeZoneOffsetItem;
    /**
     * Adapter over items, recreated on every showLocation call and notified after each edit.
     */
    static EditSelectorAdapter adapter2;

    // Drops the reference to the shown dialog.
    static void clearAlertDialog(EditLocationFragment fragment) {
        fragment.alertDialog = null;
    }

    // Stores a new alias for the location and refreshes the list.
    static void saveLocationAlias(EditLocationFragment fragment, String alias) {
        // data must already be the alias row; onItemClick stores that row before building the
        // alias editor.
        location.setLocationAlias(alias);
        fragment.data.put("value", alias);
        adapter2.notifyDataSetChanged();
        fragment.notifyLocationChanged();
    }

    final void notifyLocationChanged() {
        // The null check lets the fragment work with no listener attached.
        if (listener != null) {
            listener.refresh();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.editlocation, container, false);
    }

    /**
     * Notifies the listener first, then redraws every row from the static location.
     */
    public final void refresh() {
        notifyLocationChanged();
        showLocation(location);
    }

    @Override
    protected final void onSelectionChanged(int index) {
        // data is set by a prior onItemClick and location by showLocation; if either is missing,
        // the selection is ignored.
        if (data != null && location != null) {
            Context context = getActivity().getApplicationContext();
            String type = (String) data.get("type");
            // The alias row is a naming choice only for the current location (id 0); for other
            // locations the alias is edited as text, so a selected index only triggers the redraw
            // below.
            if (type.equals("locationAlias") && location.getLocId() == 0) {
                location.setLocationNaming(LocationNaming.fromOrdinal(index));
                data.put("value", LocationNaming.getLabel(context, index));
            } else if (type.equals("displayLocation")) {
                // Option 0 means shown and option 1 hidden, matching the preselection in
                // onItemClick; the label is only rewritten when the flag actually changes.
                boolean newShowForecast = (index == 0);
                if (location.isShowLocation() != newShowForecast) {
                    location.setShowLocation(newShowForecast);
                    data.put("value",location.isShowLocation() ? getString(R.string.locationAlwaysShown) : getString(R.string.locationHidden));
                }
            }else if (type.equals("tempUnit")) {
                location.setUnits(context, TemperatureUnit.fromIndex(index), true);
                data.put("value", TemperatureUnit.label(context, location.getUnits()));
            } else if (type.equals("weatherDataUnit")) {
                // The index refers to the same list order that onItemClick used to build the
                // options, so the available settings must keep their order between the two calls.
                List<UnitSettings> availableSettings = WeatherDataUnits.getInstance(context).getAvailableSettings();
                location.setMetric(context, availableSettings.get(index).getId(), true);
                data.put("value", availableSettings.get(index).getName());
            } else if (type.equals("timeDisplayFormat")) {
                location.setHourFormat(context, TimeFormat.fromIndex(index), true);
                data.put("value", TimeFormat.formatName(context, location.getHourFormat()));
            } else if (type.equals("weatherSource")) {
                // The option list leaves out the first WeatherSource, so the index is shifted back
                // by one: choosing option 0 sets WeatherSource.fromIndex(1).
                location.setWeatherSource(WeatherSource.fromIndex(index + 1));
                data.put("value", WeatherSource.label(context, location.getWeatherSource()));
            }else if (type.equals("timeZone")) {
                final LocationRepository locationRepository = LocationRepository.getInstance(context);
                // A new time zone can change the minute offset, so the remembered
                // additional-offset row is rewritten too, keeping both rows in step without
                // rebuilding the list.
                String newOffset = locationRepository.getTimeZoneName(index);
                location.setTimeZone(context, newOffset, true);
                data.put("value", newOffset);
                timeZoneOffsetItem.put("value", location.getMinuteOffsetLabel());
            }else if (type.equals("timeZoneAdditionalOffset")) {
                final LocationRepository locationRepository = LocationRepository.getInstance(context);
                String newOffset = locationRepository.getAdditionalOffsetName(index);
                location.applyUtcOffset(context, newOffset);
                data.put("value", newOffset);
            }
            // Every branch, including one that changed nothing, ends with a list redraw and a
            // listener notification.
            adapter2.notifyDataSetChanged();
            notifyLocationChanged();
        }
    }

    /*
     * Show the location's data.
     */
    public final void showLocation(LocationInfo loc) {
        // A null location leaves the current rows and the stored location untouched.
        if (loc != null) {
            Context context = getActivity().getApplicationContext();
            location = loc;
            // Rows are rebuilt from scratch on each call, so repeated calls don't duplicate
            // entries.
            items.clear();

            // Location
            if (location.getLocId() == 0) {
                // Show the current location
                View locationView = getView();
                // Id 0 marks the current location: its name goes into a separate text view instead
                // of a tappable location row.
                locationView.findViewById(R.id.currentLocation).setVisibility(View.VISIBLE);
                final TextView currentLocationValue = (TextView) locationView.findViewById(R.id.currentLocationValue);
                currentLocationValue.setText(location.getLocName());
            } else {
                HashMap item = new HashMap();
                item.put("title", getString(R.string.locationLabel));
                item.put("type", "location");
                item.put("value", location.getLocName());
                items.add(item);
            }

            final HashMap item = new HashMap();
            final String value;
            // The same id test gives the second row its meaning: a naming choice for the current
            // location, otherwise the user alias, shown with a placeholder label when empty. Both
            // cases keep the type locationAlias, so the handlers branch on the id again.
            if (location.getLocId() == 0) {
                // Current location
                item.put("title", getString(R.string.locationNamingLabel));
                value = LocationNaming.getLabel(context, location.getLocationNaming().ordinal());
            } else {
                item.put("title", getString(R.string.editLocationAlias));
                final String locationAlias = location.getLocationAlias();
                value = (locationAlias.length() == 0) ? context.getResources().getString(R.string.locationAliasNoneLabel) : locationAlias;
            }
            item.put("type", "locationAlias");
            item.put("value", value);
            items.add(item);

            // The show/hide row exists only for the current location.
            if (location.getLocId() == 0) {
                // Current location
                HashMap displayLocation = new HashMap();
                displayLocation.put("title", getString(R.string.displayLocationLabel));
                displayLocation.put("type", "displayLocation");
                displayLocation.put("value", location.isShowLocation() ? getString(R.string.locationAlwaysShown) : getString(R.string.locationHidden));
                items.add(displayLocation);
            }
            // Temperature units
            HashMap tempItem = new HashMap();
            tempItem.put("title", getString(R.string.temperatureUnitsLabel));
            tempItem.put("type", "tempUnit");
            tempItem.put("value", TemperatureUnit.label(context, location.getUnits()));
            items.add(tempItem);

            // Weather data units
            HashMap temp2Item = new HashMap();
            temp2Item.put("title", getString(R.string.weatherDataUnitsLabel));
            temp2Item.put("type", "weatherDataUnit");
            // loadWeather supplies the unit settings whose name labels this row.
            final UnitSettings settings = location.loadWeather(context);
            temp2Item.put("value", settings.getName());
            items.add(temp2Item);

            // Time formats
            HashMap timeFormatItem = new HashMap();
            timeFormatItem.put("title", getString(R.string.timeDisplayFormatLabel));
            timeFormatItem.put("type", "timeDisplayFormat");
            final String format = TimeFormat.formatName(context, location.getHourFormat());
            timeFormatItem.put("value", format);
            items.add(timeFormatItem);


            // Weather sources
            HashMap weatherSourceStuff = new HashMap();
            weatherSourceStuff.put("title", getString(R.string.weatherSourceLabel));
            weatherSourceStuff.put("type", "weatherSource");
            weatherSourceStuff.put("value", WeatherSource.label(context, location.getWeatherSource()));
            items.add(weatherSourceStuff);

            // Time zones
            if (!location.isCurrentLocation()) {
                // These rows are skipped when isCurrentLocation is true, and in that case
                // timeZoneOffsetItem keeps whatever row an earlier call stored.
                HashMap timeZoneItem = new HashMap();
                timeZoneItem.put("title", getString(R.string.timeZoneLabel));
                timeZoneItem.put("type", "timeZone");
                String gmtOffsetLabel = location.getGmtOffsetLabel();
                timeZoneItem.put("value", gmtOffsetLabel);

                items.add(timeZoneItem);

                // Additional Time zone offsets
                HashMap timeZoneOffsetItem = new HashMap();
                timeZoneOffsetItem.put("title", getString(R.string.timeZoneAdditionalOffsetLabel));
                timeZoneOffsetItem.put("type", "timeZoneAdditionalOffset");
                final String minuteOffsetLabel = location.getMinuteOffsetLabel();
                timeZoneOffsetItem.put("value", minuteOffsetLabel);
                items.add(timeZoneOffsetItem);
                // Kept so onSelectionChanged can update this row after a time zone change.
                this.timeZoneOffsetItem = timeZoneOffsetItem;
            }

            // Show it all
            final View view = getView();
            @SuppressWarnings("ConstantConditions")
            ListView locationList = (ListView) view.findViewById(R.id.locationInfoList);
            // Taps reach onItemClick because this fragment is set as the item click listener.
            locationList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            // A new adapter replaces the old one, and the static adapter2 is what the edit
            // handlers notify afterwards.
            adapter2 = new EditSelectorAdapter(getActivity(), items);
            locationList.setAdapter(adapter2);
            locationList.setOnItemClickListener(this);
            adapter2.notifyDataSetChanged();
        }
    }

    public final void setListener(final RefreshListener refreshListener) {
        this.listener = refreshListener;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(final AdapterView adapterView,
                            final View item,
                            final int itemIndex,
                            final long intIndex) {

        // Lookup this item
        HashMap dataItem = (HashMap) items.get(itemIndex);
        // The type string decides which dialog opens; each branch stores the row in data before
        // showing a choice, so the later selection knows which setting to apply.
        String type = (String) dataItem.get("type");
        final Context context = getActivity().getApplicationContext();
        // Check for type
        if (type.equals("location")) {
            data = dataItem;
            // The location row is only added for locations other than id 0, so this test mirrors
            // showLocation.
            if (location.getLocId() != 0) {
                // Searching for a replacement location needs the network; without it, an alert
                // explains why editing is refused.
                if (AppUtils.isNetworkConnected(getActivity().getApplicationContext())) {
                    // Show the Add Location dialog to search for a new location
                    FragmentManager fm = ((FragmentActivity) getActivity()).getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    // Any earlier fragment tagged dialog is removed in the same transaction, so a
                    // new dialog doesn't stack on an old one, and adding to the back stack lets
                    // Back undo the transaction.
                    Fragment prev = fm.findFragmentByTag("dialog");
                    if (prev != null) {
                        ft.remove(prev);
                    }
                    ft.addToBackStack((String) null);

                    // Create and show the dialog.
                    AddLocationDialogFragment newFragment = new AddLocationDialogFragment(location);
                    // The dialog receives the location being edited and reports back through
                    // EditLocationSelectListener, which wraps this fragment.
                    newFragment.setCallback(new EditLocationSelectListener(this));
                    newFragment.show(ft, "dialog");
                } else {
                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                    alert.setIcon(android.R.drawable.ic_dialog_alert);
                    alert.setTitle(getString(R.string.titleUnableToEditLocation));
                    alert.setMessage(getString(R.string.errorEditLocationConnectivity));
                    alert.setPositiveButton(R.string.btnOk, new EditLocationDismissListener(this));
                    alert.setCancelable(true);
                    alertDialog = alert.create();
                    alertDialog.show();
                }
            }
        } else if (type.equals("locationAlias")) {
            data = dataItem;
            if (location.getLocId() == 0) {
                // Location Naming
                final int currentValue = location.getLocationNaming().ordinal();
                showChoiceDialog(getString(R.string.selectLocationNaming), context.getResources().getStringArray(R.array.locationNamingOptions), currentValue);
            } else {
                // Use a dialog with an edit field
                // Use the Builder class for convenient dialog construction
                Context dialogContext = getActivity();
                // For other locations, a free-text editor is prefilled with the alias, and the
                // location name is formatted into the message.
                final AlertDialog.Builder editLocationAlias = new AlertDialog.Builder(dialogContext);
                editLocationAlias.setTitle(dialogContext.getString(R.string.editLocationAliasTitle));
                final String formatString = dialogContext.getString(R.string.editLocationAliasDescription);
                final String textMessage = String.format(formatString, location.getLocName());
                editLocationAlias.setMessage(textMessage);
                final EditText locationNameEditText = new EditText(dialogContext);
                editLocationAlias.setView(locationNameEditText);

                // Keep the alias on a single line.
                locationNameEditText.setSingleLine(true);

                // Set the initial text, if any
                locationNameEditText.setText(location.getLocationAlias());

                // Handle text changes to enable/disable the 'Save' button.
                locationNameEditText.addTextChangedListener(new LocationTextWatcher(this));

                // Add the 'Save' button.
                editLocationAlias.setPositiveButton(getString(R.string.btnSave), new LocationNameClickListener(this, locationNameEditText));

                // Add the 'Cancel' button.
                editLocationAlias.setNegativeButton(getString(R.string.btnCancel), new EditLocationCloseListener(this));

                // Create the AlertDialog object
                alertDialog = editLocationAlias.create();
                // getButton only returns the buttons once the dialog has been shown, hence this
                // order; -1 is the positive Save button, disabled while the starting alias is
                // empty.
                alertDialog.show();

                // Disable the Save button if the alias is empty.
                if (location.getLocationAlias().length() == 0) {
                    alertDialog.getButton(-1).setEnabled(false);
                }
            }
        } else if(type.equals("displayLocation")) {
            data = dataItem;
            final int numberOfLocations = LocationRepository.getInstance(context).getLocations().size();
            // With at most one stored location, a shown location can't be hidden, so an info alert
            // replaces the choice; a hidden location can still be switched back to shown.
            if (numberOfLocations <= 1 && location.isShowLocation()) {
                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                alert.setIcon(android.R.drawable.ic_dialog_info);
                alert.setTitle(getString(R.string.displayLocationLabel));
                alert.setMessage(getString(R.string.msgCannotHideCurrentLocation));
                alert.setNegativeButton(R.string.btnOk, new EditLocationClickListener(this));
                alertDialog = alert.create();
                alertDialog.show();
            } else {
                final String[] items = context.getResources().getStringArray(R.array.displayLocationOptions);
                // Preselect option 0 when the location is shown, 1 when it is hidden.
                final int currentValue = location.isShowLocation() ? 0 : 1;
                showChoiceDialog(getString(R.string.displayLocationLabel), items, currentValue);
            }
        } else if (type.equals("tempUnit")) {
            // Get the temperature units options
            final String[] options = new String[TemperatureUnit.values().length];
            // Falls back to option 1 when no unit matches; the loop has no break, so if several
            // indices match, the last one wins.
            int currentValue = 1;
            for (int i = 0; i < TemperatureUnit.values().length; i++) {
                options[i] = TemperatureUnit.labelAt(context, i);
                if (location.getUnits() == TemperatureUnit.fromIndex(i))
                    currentValue = i;
            }

            data = dataItem;

            showChoiceDialog(getString(R.string.selectTemperatureUnits), options, currentValue);
        } else if (type.equals("weatherDataUnit")) {
            // Get the weather unit options
            final UnitSettings currentValue = location.loadWeather(context);
            final List<UnitSettings> availableSettings = WeatherDataUnits.getInstance(context).getAvailableSettings();
            final String[] options = new String[availableSettings.size()];
            int currentOption = 1;
            for (int i = 0; i < availableSettings.size(); i++) {
                options[i] = availableSettings.get(i).getName();
                // Compared by reference, so the preselection only matches if loadWeather returns
                // the same instance held in the available list.
                if (currentValue == availableSettings.get(i))
                    currentOption = i;
            }

            data = dataItem;
            showChoiceDialog(getString(R.string.selectWeatherDataUnits), options, currentOption);

        } else if (type.equals("timeDisplayFormat")) {
            // Get the time format options
            final String[] options = new String[TimeFormat.values().length];
            // Same pattern as the temperature units: option 1 is the fallback, and the last
            // matching format is preselected.
            int currentValue = 1;
            for (int i = 0; i < TimeFormat.values().length; i++) {
                options[i] = TimeFormat.formatNameAt(context, i);
                if (location.getHourFormat() == TimeFormat.fromIndex(i))
                    currentValue = i;
            }

            data = dataItem;

            showChoiceDialog(getString(R.string.selectTimeDisplayFormat), options, currentValue);
        } else if (type.equals("weatherSource")) {
            // Get the weather source options
            final String[] options = new String[WeatherSource.values().length - 1];
            int currentValue = 1;
            // Starts at 1 to leave out the first source; options and preselection are both shifted
            // down by one, and onSelectionChanged adds the one back. For example, with four
            // sources, options holds sources 1 to 3 at indices 0 to 2.
            for (int i = 1; i < WeatherSource.values().length; i++) {
                options[i - 1] = WeatherSource.labelAt(context, i);
                if (location.getWeatherSource() == WeatherSource.fromIndex(i))
                    currentValue = i - 1;
            }

            data = dataItem;

            showChoiceDialog(getString(R.string.selectWeatherSourceAPI), options, currentValue);
        } else if (type.equals("timeZone")) {
            final LocationRepository locationRepository = LocationRepository.getInstance(context);
            final String[] timeZoneNames = locationRepository.getTimeZoneNames();

            // Matches the current GMT label ignoring case and stops at the first hit; without a
            // match, option 1 is preselected.
            int currentValue = 1;
            for (int i = 0; i < timeZoneNames.length; i++) {
                if (location.getGmtOffsetLabel().equalsIgnoreCase(timeZoneNames[i])) {
                    currentValue = i;
                    break;
                }
            }

            data = dataItem;
            showChoiceDialog(getString(R.string.selectTimeZone), timeZoneNames, currentValue);
        } else if (type.equals("timeZoneAdditionalOffset")) {
            final LocationRepository locationRepository = LocationRepository.getInstance(context);
            // The offset names come from the repository in the same order that
            // getAdditionalOffsetName reads in onSelectionChanged.
            final String[] names = locationRepository.getAdditionalOffsetNames(context);
            // Matches the minute offset label ignoring case, with option 1 as the fallback when
            // nothing matches.
            int currentValue = 1;
            for (int i = 0; i < names.length; i++) {
                if (location.getMinuteOffsetLabel().equalsIgnoreCase(names[i])) {
                    currentValue = i;
                    break;
                }
            }

            data = dataItem;
            showChoiceDialog(getString(R.string.selectAdditionalTimeZoneOffset), names, currentValue);
        }
    }

}

/*
 * Fragment that holds the share options list and the comment box. setShareItem fills the list with
 * up to three HashMap rows: a location row for full-screen widgets, a canned-comment row and a
 * help row. onItemClick opens a single-choice dialog or a help alert depending on the row's type.
 * A chosen canned template or location regenerates the comment through updateComment, which fills
 * the template with the selected location's name, weather or local time. Location changes are
 * passed to the ItemCallback so the preview follows. The activity reads the final text with
 * getComment.
 */
package com.calvalor.recast.sharing;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.calvalor.recast.R;
import com.calvalor.recast.data.LocationInfo;
import com.calvalor.recast.data.LocationRepository;
import com.calvalor.recast.data.TemperatureUnit;
import com.calvalor.recast.data.TimeFormat;
import com.calvalor.recast.data.Widget;
import com.calvalor.recast.data.weather.WeatherData;
import com.calvalor.recast.views.WatchFaceRenderer;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Hosts sharing details. Lets user choose comments and timestamp if it applies.
 *
 */
public class SharingDetailsFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	protected SimpleAdapter adapter;
	/**
	 * Row maps with "title", "value" and "type" keys. The SimpleAdapter shows this list directly,
	 * so any change needs notifyDataSetChanged.
	 */
	protected ArrayList items = new ArrayList();
	
	/**
	 * True once the user has typed into the comment. It stops onLocationSelected from overwriting
	 * their text.
	 */
	boolean userEditedComment = false;
	/**
	 * Last canned template applied. Empty means no template has been chosen yet.
	 */
	String commentTemplate = "";
	ItemCallback listener;
		
	private Widget shareItem;
	
	AlertDialog dialog;
	/**
	 * Row that was clicked last. onLocationSelected writes the new location name into it.
	 */
	HashMap currentItem;
	/**
	 * Type of the row clicked last.
	 */
	String selectedType;
	/**
	 * Location used to fill templates and sent to the preview. The picker preselects it.
	 */
	LocationInfo selectedLocation;
	
	/**
	 * Gets comment for current share context.
	 * 
	 * @return - comment for share
	 */
	public final String getComment() {
		String retString = "";
		// Before the view exists, the comment is "".
		if (getView() != null) {
			EditText commentText = (EditText)getView().findViewById(R.id.commentContents);
			retString = commentText.getText().toString();
		}
		return retString;
	}
	
	@Override
	public void onClick(View v) {
	} 
	
	 /**
     * Applies one of the canned descriptions to the comments box.
     * @param which - index of string to use
     */
	protected final void applyCannedText(int which) {
		Resources r = getResources();
		String[] strings = r.getStringArray(R.array.cannedShareTextDetails);
		// Indices beyond the array are ignored. For example, with 3 templates, which = 3 does
		// nothing.
		if (which < strings.length) {
			commentTemplate = strings[which];
			updateComment();
		}
	}
	
	/**
     * Lets user pick the location to share.
     */
    private void showLocationPicker() {
    	// Only full-screen widgets offer a location choice, which matches the location row that
    	// setShareItem adds.
    	if (shareItem.isFullScreen() ) {
    		LocationRepository locs = LocationRepository.getInstance(getActivity().getApplicationContext());
    		ArrayList locIds = locs.getLocations();
    		
    		int selectedIndex = 0;
    		
    		String[] choices = new String[locIds.size()];    		
    		for (int i = 0; i < locIds.size(); i++) {
    			LocationInfo locInfo = (LocationInfo)locIds.get(i);
    			// The match is by identity, so preselection works only when the repository returns
    			// the same LocationInfo object. Otherwise index 0 is preselected.
    			if (locInfo == selectedLocation)
    				selectedIndex = i;
    		  	
    			String locText = locInfo.getDisplayName();
    			
    			// An unnamed entry with id 0 gets the current-location label instead of a blank
    			// line.
    			if ( (locText.length() == 0) && (locInfo.getLocId() == 0) )
    				locText = getString(R.string.currentLocationLabel);
    			    			
    			choices[i] = locText; 
    		}
    		
    		showSingleChoiceDialog(getString(R.string.titleSelectLocation), choices, selectedIndex);
    	}
    }
    
    /**
     * Applies the location chosen in the location picker.
     * 
     * @param which - index of the chosen location
     */
    final void onLocationSelected(int which) {
    	ArrayList locIds = LocationRepository.getInstance(getActivity().getApplicationContext()).getLocations();
    	// Indices outside the repository list are ignored.
    	if (which < locIds.size()) {
    		selectedLocation = (LocationInfo)locIds.get(which);
    		// The row shows getLocName, while templates use getDisplayName.
    		currentItem.put("value", ((LocationInfo)locIds.get(which)).getLocName());
    		
    		// The comment is rebuilt only when a template was chosen and the user hasn't edited
    		// the text since.
    		if (!userEditedComment && (commentTemplate.length() != 0))
    			updateComment();
    		
    		adapter.notifyDataSetChanged();
    		
    		// The listener is given the new location so the preview can show it.
    		if (listener != null)
    			listener.onRequest(selectedLocation);
    	}
    }
    
    private void showSingleChoiceDialog(String title, String[] strings, int selected) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		builder.setTitle(title);
		// Both listeners get this fragment. selectedType holds the row type that opened the
		// dialog.
		builder.setSingleChoiceItems(strings, selected, new SharingDetailsChoiceListener(this));
		builder.setOnCancelListener(new SharingDetailsCancelListener(this));	       
		
		dialog = builder.create();
		dialog.show();		
	}
    
    
    /**
     * Builds the comment from commentTemplate and overwrites the comment box. It needs the
     * fragment to be attached and its view created.
     */
    final void updateComment() {
		Context context = getActivity().getApplicationContext();
		
		String comment = commentTemplate;
		
		String locationName = "";
		String temperature = "";
		String conditions = "";
		String time = "";
		
		// Without an item or location, all placeholders stay "" and the template is still
		// formatted.
		if ( (shareItem != null) && (selectedLocation != null) ) {
			locationName = selectedLocation.getDisplayName();
			WeatherData weather = selectedLocation.getWeatherSet();
			
			if (weather != null) {			
				// The temperature gets the unit that matches the location's setting. Anything
				// other than FAHRENHEIT is treated as Celsius.
				if (selectedLocation.getUnits() == TemperatureUnit.FAHRENHEIT) {
					temperature = weather.getCurrentConditions().getTempFahrenheit();
					temperature += context.getString(R.string.fahrenheitUnit);
				} else {
					temperature = weather.getCurrentConditions().getTempCelsius();
					temperature += context.getString(R.string.celsiusUnit);
				}
				
				conditions = weather.getCurrentConditions().getDescription();
			}
			
			TimeFormat timeFormat = selectedLocation.getHourFormat();			
			String tz = selectedLocation.getTimeZoneId();
			
			// Current time, formatted in the location's time zone and hour format.
			time = WatchFaceRenderer.formatTime( (new Date()).getTime(), timeFormat, tz);			
		}
		
		// Templates are recognized by exact equality with the resource strings. Any other template
		// text is applied unformatted.
		if ( (comment.equals(getResources().getString(R.string.shareCommentWeatherPositiveTemplate) )) || 
				(comment.equals(getResources().getString(R.string.shareCommentWeatherNegativeTemplate)))) {
			// Arguments go in this order: temperature, conditions, location. For example, "21"
			// plus the Celsius unit, "Cloudy" and "Oslo" fill the three %s slots in that order.
			comment = String.format(comment, temperature, conditions, locationName);					
		} else if ( (comment.equals(getResources().getString(R.string.shareCommentTimeEarlyTemplate) )) || 
				(comment.equals(getResources().getString(R.string.shareCommentTimeLateTemplate)))) {
			// Time templates take the time first, then the location name.
			comment = String.format(comment, time, locationName);					
		}
							
		EditText commentLabel = (EditText)getView().findViewById(R.id.commentContents);			
		commentLabel.setText(comment);
		
		// The text now counts as generated, so a later location change may regenerate it.
		userEditedComment = false;
	}
    
    /**
	 * Sets up the list of share options and the comment box.
	 */
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View cView = inflater.inflate(R.layout.sharedetails, container, false);
		
        ListView listView = (ListView)cView.findViewById(R.id.itemList);        
        // Single-choice mode lets the list mark the row that was picked.
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

        // The adapter reads the items field directly, so setShareItem changes the rows by editing
        // that list.
        adapter = new SimpleAdapter(getActivity(), items, R.layout.editselectoritem, new String[] {"title", "value"}, 
        		new int[] {R.id.itemTitle, R.id.itemValue} );        		
        
        listView.setAdapter( adapter);
        listView.setOnItemClickListener(this);
        
        //Detect if the user has edited the comment.
        TextView commentText = (TextView)cView.findViewById(R.id.commentContents);
        // The key listener gets this fragment so it can track user edits to the comment.
        commentText.setOnKeyListener( new SharingDetailsKeyListener(this));
        
        // The retained instance keeps items, the template and the selection across configuration
        // changes.
        setRetainInstance(true);
        
		return cView;
	}
	
	@Override
	public final void onDestroy() {
		// The callback is dropped so the activity isn't called after the fragment is destroyed.
		listener = null;
		super.onDestroy();
	}

	/**
	 * Listens for click events in the item list. 
	 */
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Positions outside items are ignored.
        if (position < items.size()) {
            currentItem = (HashMap)items.get(position);            
            selectedType = (String)currentItem.get("type");
            
            // The help row sets the same "shownShareMessage" flag that SharingActivity checks, so
            // after reading it here the first-share warning is skipped.
            if (selectedType.equals("fbHelp") ) {
				SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("shownShareMessage", true);
				editor.commit();
				
		    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		        builder.setTitle(R.string.titleMsgShareFacebook);
		        builder.setMessage(R.string.msgShareFacebookIssue);
		        builder.setIcon(android.R.drawable.ic_dialog_alert);
		        builder.setPositiveButton(getString(R.string.btnOk), new SharingDetailsDismissListener(this));
		        
		        builder.create().show();
            } else if (selectedType.equals("cannedComment") ) {            
            	String[] b  = getResources().getStringArray(R.array.cannedShareText);
            	// -1 means no template is preselected.
            	showSingleChoiceDialog(getString(R.string.shareCommentSelect), b, -1);
            } else if (selectedType.equals("location") ) {
            	showLocationPicker();
            }
        }
	}
		
	/**
     * Called to share details items with user. 
     * 
     * @param shareItem - item to send to preview resenter 
     */
	public final void setShareItem(Widget shareItem) {
		this.shareItem = shareItem;
		
		// The location is refreshed from the new item even before the view exists. The rows are
		// rebuilt only when there is a view.
		selectedLocation = this.shareItem.getLocation(getActivity().getApplicationContext());
		
		if ( (getView() != null) && (this.shareItem != null) ) {
			// The rows are rebuilt from scratch, so repeated calls don't duplicate entries.
			items.clear();
			
			Context context = getActivity().getApplicationContext();
				
			if (this.shareItem.isFullScreen() ) {
    			HashMap feedItem = new HashMap();
    			feedItem.put("title", getString(R.string.titleUseLocations));
    			feedItem.put("type", "location");
    			feedItem.put("value", this.shareItem.getLocation(context).getLocName());

    			items.add(feedItem);
			}
			
			HashMap commentItem = new HashMap();
			commentItem.put("title", getString(R.string.shareCannedTextLabel));
			commentItem.put("value", getString(R.string.shareCannedTextDetail));
			commentItem.put("type", "cannedComment");
			
			items.add(commentItem);

			HashMap fbHelp = new HashMap();
			fbHelp.put("title", "");
			fbHelp.put("value", getString(R.string.shareFBHelp));
			fbHelp.put("type", "fbHelp");
			
			items.add(fbHelp);
			
			// The adapter is refreshed after all rows are added, since it shares the items list.
			adapter.notifyDataSetChanged();
		}
	}

    /**
     * May be used to add callback.
     * 
     * @param listener - callback
     */
    public final void setCallback(ItemCallback listener) {
    	// Null is allowed. onLocationSelected checks for it before calling.
    	this.listener = listener;    	
    }
    
    
}

/*
 * Models one widget utility as a small state machine that is saved to and restored from JSON. An
 * item of type "toggle" keeps an ordered list of UtilityState entries, a current state and an
 * optional pending state, and getState reports the pending state ahead of the current one. Any
 * other type keeps a plain integer value instead. WifiUtilityItem restores the JSON and then
 * confirms the real setting through setState. Its handleAction picks the target state with
 * getNextState and marks a pending state that a later setState call clears.
 */
package com.calvalor.recast.data.utilities;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UtilityItem
{
	public static final String NO_UTILITY        = "none";
    public static final String WIFI_UTILITY      = "wifi";
    public static final String BATTERY_UTILITY    = "batterylevel";
    public static final String BATTERY_LEVEL_UTILITY    = "batterylevelvalue";
    public static final String BLUETOOTH_UTILITY = "bluetooth";
    public static final String GPS_UTILITY       = "gps";
    public static final String AIRPLANEMODE_UTILITY = "airplane";
    public static final String WEATHER_UTILITY   = "weather";
    public static final String BRIGHTNESS_UTILITY = "brightness";
    public static final String SCREEN_LOCK_UTILITY = "lockscreen";
    public static final String ROTATE_UTILITY     = "autorotate";
    public static final String SOUND_UTILITY      = "sound";
    public static final String AUTOSYNC_UTILITY   = "autosync";
    public static final String SETTINGS_UTILITY   = "settings";
    public static final String REFRESH_UTILITY    = "refresh";
    public static final String IMPEL_UTILITY      = "impel";

    public static final String UTILITIES = "utilities/";
    
	public static final int STATE_DISABLED        = 0;
	public static final int STATE_ENABLED        = 1;

	/**
	 * One selectable state of a toggle item: an id, a display name and the integer value that
	 * setState and setPendingState match against.
	 */
	public static class UtilityState
	{
		private String  mId = "";
		private String  mName;
		private int     mValue;
		
		public UtilityState(JSONObject jsonData)
		{
			// A null object keeps the field defaults, so mName stays null and mValue stays 0.
			this.setFromJSON(jsonData);
		}
	
		public String getId()
		{
			return this.mId;
		}
	
		public String getName()
		{
			return this.mName;
		}
	
		public int getValue()
		{
			return this.mValue;
		}
		
		public JSONObject toJSON()
		{
			JSONObject jsonObject = new JSONObject();
			
			try
			{
				jsonObject.put("id", mId);
				jsonObject.put("name", mName);
				jsonObject.put("value", mValue);
			}
			catch(Exception e){}
			
			return jsonObject;
		}
		
		public void setFromJSON(JSONObject jsonObject)
		{
			if(jsonObject != null)
			{
				// Missing keys fall back to empty strings and 0; a value of -1 is what
				// getNextState skips over.
				mId = jsonObject.optString("id", "");
				mName = jsonObject.optString("name", "");
				mValue = jsonObject.optInt("value", 0);
	
			}
		}
		
	}
	
    private String mId            = "";
    private String mName          = "";
    /**
     * Only the exact string "toggle" selects the state-list behaviour; every other type reads and
     * writes mValue instead.
     */
    private String mType          = "toggle";
	private int mValue			  = -1;
    protected UtilityState mState;
    protected ArrayList<UtilityState> mStates = new ArrayList<UtilityState>();
    /**
     * Holds a requested change until it is confirmed; setState on a toggle item resets it to null.
     */
    protected UtilityState mPendingState = null;
    
	/**
	 * Parse and initialize the utility object from JSON data
	 *
	 * @param jsonData the JSON object to initialize from
	 */
    public void initialize(Context context, JSONObject jsonData)
    {
    	this.setFromJSON(jsonData);
    }
    
    public String getId()
    {
    	return mId;
    }
    
    public String getName()
    {
    	return mName;
    }
    
    public boolean isToggle()
    {
    	return mType.equals("toggle");
    }
    
    public int getValue()
    {
    	// Toggle items report the confirmed state's value, not the pending one, and -1 when no
    	// state is selected.
    	if(mType.equals("toggle"))
    	{
    		return mState != null ? mState.getValue() : -1;
    	}
    	else
    	{
    		return mValue;
    	}
    }
    
    public boolean setState(int value)
    {
    	if(mType.equals("toggle"))
    	{
    		// The pending state is dropped on every toggle call, even when the value is unchanged
    		// or matches no state.
    		mPendingState = null;
        	if(mState != null && mState.getValue() == value) return false;
        	
        	// The first state whose value equals the argument wins: with states valued 0 and 1 and
        	// the current one 0, setState(1) selects the second and returns true, while
        	// setState(5) returns false and keeps the current state.
        	for(int i = 0; i < mStates.size(); ++i)
        	{
    			if(mStates.get(i).getValue() == value)
    			{
    				mState = mStates.get(i);
    				return true;
    			}
        	}
    	}
    	else if(mValue != value)
    	{
    		mValue = value;
    		return true;
    	}
    	
    	return false;
    }
    
    public boolean setPendingState(int value)
    {
    	if(mType.equals("toggle"))
    	{
        	// When no state matches, mPendingState keeps its old value; non-toggle items never get
        	// a pending state.
        	for(int i = 0; i < mStates.size(); ++i)
        	{
    			if(mStates.get(i).getValue() == value)
    			{
    				mPendingState = mStates.get(i);
    				return true;
    			}
        	}
    	}
    	
    	return false;
    }
    
    public UtilityItem.UtilityState getState()
    {
    	return mPendingState != null ? mPendingState : mState;
    }
    
    public void setId(String id)
    {
    	mId = id;
    }
    
    public void setName(String name)
    {
    	mName = name;
    }
    
    public void handleAction(Context context, int widgetId)
    {
    	
    }
    
    // Next state after the current one, skipping states with value -1
    protected UtilityItem.UtilityState getNextState()
    {
		// If mState is null or not in the list, indexOf gives -1 and the scan starts at index 0.
		// Example: with values 1, -1, 0 and the current state at index 0, index 1 is skipped and
		// index 2 is returned; the scan wraps past the end back to 0.
		int index = mStates.indexOf(mState);
		UtilityState nextState;
		
		do
		{
			index++;
			if(index >= mStates.size()) index = 0;
			nextState = mStates.get(index);
		}
		while(nextState.mValue == -1);
		
		return nextState;
    }
    
    public UtilityItem.UtilityState toggleState()
    {
		// Unlike getNextState this steps exactly one place, keeps -1 states and makes the result
		// current; a null mState again starts from index 0.
		int index = mStates.indexOf(mState);
		index++;
		if(index >= mStates.size()) index = 0;
		mState = mStates.get(index);
		
		return mState;
    }
    
    public ArrayList<UtilityItem.UtilityState> getStates()
    {
    	// Returns the live list, so changes made by callers alter this item's states.
    	return mStates;
    }

	public JSONObject toJSON()
	{
		JSONObject jsonObject = new JSONObject();
		
		// An exception from put leaves the object holding only the keys written before it.
		try
		{
			jsonObject.put("id", mId);
			jsonObject.put("name", mName);
			jsonObject.put("type", mType);
			
			JSONArray jsonStates = new JSONArray();
			for(int i = 0; i < mStates.size(); ++i)
			{
				UtilityItem.UtilityState state = mStates.get(i);
				
				jsonStates.put(state.toJSON());
			}

			jsonObject.put("states", jsonStates);
			
			if(mState != null)
			{
				// The position in mStates is what setFromJSON reads back to restore the same
				// current state.
				jsonObject.put("index", mStates.indexOf(mState));
			}
		}
		catch(Exception e){}
		
		return jsonObject;
	}
	
	public void setFromJSON(JSONObject jsonObject)
	{
		if(jsonObject != null)
		{
			mId    	  = jsonObject.optString("id", "");
			mName  	  = jsonObject.optString("name", "");
			mType     = jsonObject.optString("type", "toggle");
			
			// Reloading replaces the states rather than appending to entries from earlier loads.
			mStates.clear();
			
			JSONArray jsonStates = jsonObject.optJSONArray("states");
			if(jsonStates != null)
			{
				for(int i = 0; i < jsonStates.length(); ++i)
				{
					try
					{
						JSONObject state = jsonStates.getJSONObject(i);
						
						// An entry that is not an object is skipped, which shifts later states to
						// lower positions than they had in the JSON array.
						mStates.add(new UtilityState(state));
					}
					catch(Exception e){}
				}
			}
			
			int state = jsonObject.optInt("index", -1);
			// An absent index (-1) or one past the end falls back to the first state, or to null
			// when no states were loaded.
			if(state != -1 && state < mStates.size())
			{
				mState = mStates.get(state);
			}
			else if(mStates.size() > 0)
			{
				mState = mStates.get(0);
			}
			else
			{
				mState = null;
			}
		}
	}
}

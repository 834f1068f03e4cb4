/*
 * Tracks the device ringer as one of four state codes and lets a widget action move it to the next
 * one. getCurrentState combines the "vibrate_in_silent" system setting, the ringer mode and the
 * ringer vibrate setting into a code, which initialize and setCurrentState store through the
 * parent's setState. handleAction takes the parent's next state and marks it pending. A background
 * task then writes the matching ringer mode, vibrate settings and vibrate-in-silent flag, and only
 * after that stores the new state.
 */
package com.calvalor.recast.data.utilities;

import android.content.Context;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.provider.Settings;

import org.json.JSONObject;

public class SoundUtilityItem extends UtilityItem
{
	/**
	 * State codes 1 to 4, matched against UtilityState values in handleAction's switch.
	 */
	public static final int VOLUME_ON = 1;
	public static final int VOLUME_ON_VIBRATE = 2;
	public static final int VOLUME_OFF_VIBRATE = 3;
	public static final int VOLUME_SILENT = 4;
	
    @Override
    public void initialize(Context context, JSONObject jsonData)
    {
    	super.initialize(context, jsonData);
    	
    	// Now get the real setting
    	this.setCurrentState(context);
    }
    	
    public boolean setCurrentState(Context context)
    {
    	// Returns whatever the parent's setState reports for the freshly read code.
    	return setState(this.getCurrentState(context));
    }
    
    public int getCurrentState(Context context)
    {
    	// Starts as true so that a failed settings read is treated as vibrate-in-silent enabled,
    	// the same as the default of 1 that getInt returns for a missing key.
    	boolean vibeInSilent = true;
    	try
    	{
	    	if(Settings.System.getInt(context.getContentResolver(), "vibrate_in_silent", 1) == 1)
	    	{
	    		vibeInSilent = true;
	    	}
	    	else
	    	{
	    		vibeInSilent = false;
	    	}
    	}
    	catch(Exception e){}

    	AudioManager mgr            = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        int callsVibrateSetting     = mgr.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER);
        int ringmode                = mgr.getRingerMode();

        int state;
        
        // With vibrate-in-silent on, every non-normal ringer mode maps to VOLUME_OFF_VIBRATE, so a
        // silent ringer here gives 3, not 4.
        if(vibeInSilent)
        {
            if(ringmode == AudioManager.RINGER_MODE_NORMAL)
            {
            	if(callsVibrateSetting == AudioManager.VIBRATE_SETTING_OFF)
            	{
            		state = VOLUME_ON;
            	}
            	else
            	{
            		state = VOLUME_ON_VIBRATE;
            	}
            }
            else
            {
            	state = VOLUME_OFF_VIBRATE;
            }
            
        }
        else
        {
        	// With vibrate-in-silent off, only VIBRATE_SETTING_ON counts as vibrating. A normal
        	// ringer with VIBRATE_SETTING_ONLY_SILENT gives VOLUME_ON here but VOLUME_ON_VIBRATE
        	// in the branch above, which only checks for OFF.
        	if(callsVibrateSetting == AudioManager.VIBRATE_SETTING_ON)
            {
            	if(ringmode == AudioManager.RINGER_MODE_NORMAL)
            	{
            		state = VOLUME_ON_VIBRATE;
            	}
            	else
            	{
            		state = VOLUME_OFF_VIBRATE;
            	}
            }
            else
            {
            	if(ringmode == AudioManager.RINGER_MODE_NORMAL)
            	{
            		state = VOLUME_ON;
            	}
            	else if(ringmode == AudioManager.RINGER_MODE_SILENT)
            	{
            		state = VOLUME_SILENT;
            	}
            	else
            	{
            		state = VOLUME_OFF_VIBRATE;
            	}
            }
        }
    	
    	return state;
    }
    
    public boolean setState(int state)
    {
    	return super.setState(state);
    }
    
    public void handleAction(Context context, final int widgetId)
    {
    	final UtilityState state = this.getNextState();
    	// The pending state is recorded before the background work starts, because the real state
    	// is stored only once the system writes finish.
    	this.setPendingState(state.getValue());

    	new AsyncTask<Void, Void, Void>()
		{
    		@Override
			protected Void doInBackground(Void... params)
    		{
    	    	AudioManager mgr = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
    	    	boolean setVibeSilent = false;
    	    	
    	    	// A value outside 1 to 4 changes no audio setting, but still writes the flag and
    	    	// is stored by setState.
    	    	switch(state.getValue())
    	    	{
	    	    	case VOLUME_ON:
	    	    	{
	    	    		// Ringer and notification vibrate settings are written before the ringer
	    	    		// mode in every case.
	    	    		mgr.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_OFF);
	    				mgr.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, AudioManager.VIBRATE_SETTING_OFF);
	    				
	    				mgr.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
	    				break;
	    			}
	    			
	    	    	case VOLUME_ON_VIBRATE:
	    	    	{
	    	    		mgr.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_ON);
	    				mgr.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, AudioManager.VIBRATE_SETTING_ON);
	    				mgr.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
	    				
	    				setVibeSilent = true;
	    				break;
	    			}
	    			
	        		case VOLUME_OFF_VIBRATE:
	        		{
	    				mgr.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_ON);
	    				mgr.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, AudioManager.VIBRATE_SETTING_ON);
	    				mgr.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
	    				
	    				setVibeSilent = true;
	    				break;
	    			}
	    			
	    	    	case VOLUME_SILENT:
	    	    	{
		        		mgr.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_OFF);
	    				mgr.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, AudioManager.VIBRATE_SETTING_OFF);
	    				mgr.setRingerMode(AudioManager.RINGER_MODE_SILENT);
	    				
	    				break;
	    			}
    	    	}
    	    	
    	    	Settings.System.putInt(context.getContentResolver(), "vibrate_in_silent", setVibeSilent ? 1 : 0);
    	    	
    	    	// Runs on the background thread, after all settings writes, so the stored state
    	    	// follows the system change.
    	    	setState(state.getValue());
    	    	
    	    	return null;
    		}
    		
    	}.execute();
    }
}

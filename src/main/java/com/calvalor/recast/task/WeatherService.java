/*
 * Decides when a location's weather must be refreshed, counts requests and starts the matching
 * forecast task. It keeps at most one task launched at a time from here, putting others in a
 * static queue. The preferences hold the frequency index, the last update time and the request
 * count. A frequency of zero minutes turns off unforced updates. The static activeTasks counter
 * and queue are package-visible and shared with the rest of the task package.
 */
package com.calvalor.recast.task;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.util.Log;

import com.calvalor.recast.R;
import com.calvalor.recast.data.LocationInfo;
import com.calvalor.recast.data.LocationRepository;
import com.calvalor.recast.data.UpdateFrequency;
import com.calvalor.recast.data.WeatherSource;
import com.calvalor.recast.data.weather.WeatherData;
import com.calvalor.recast.support.AppUtils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public final class WeatherService
{
    /**
     * Used as the stored index whenever no frequency preference has been saved yet.
     */
    private static final UpdateFrequency DEFAULT_FREQUENCY = UpdateFrequency.freq_1_hr;

    /**
     * One shared listener, so every task's completion goes through the same delayed queue
     * dispatch.
     */
    private static TaskCompletionListener listener = new TaskCompletionListener(); 

    /**
     * Stores the frequency as an index into UpdateFrequency, not as minutes. The commit is
     * synchronous before the broadcast, so receivers of the broadcast read the new value.
     */
    public static void setUpdateFrequency(Context context, int ix)
    {
        SharedPreferences sh_Pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor toEdit = sh_Pref.edit();
        toEdit.putInt("weatherUpdateFreq", ix);
        toEdit.commit();

        Intent intent = new Intent("com.calvalor.recast.WEATHER_UPDATE_FREQ_CHANGED");
        context.sendBroadcast(intent);
    }

    /**
     * True only when the frequency is non-zero and more than that many milliseconds have passed
     * since lastWeatherUpdate. Example: 60 minutes gives 3,600,000 ms, and an update 3,700,000 ms
     * ago is due. A missing timestamp defaults to 0, so the first check is always due.
     */
    public static boolean isUpdateDue(Context context)
    {
        boolean retVal = false;
        AppUtils.deriveKey(context);
        if (getUpdateFrequencyMinutes(context) != 0)
        {
            long updateFrequension = getUpdateFrequencyMinutes(context) * 60 * 1000;
            SharedPreferences sh_Pref = PreferenceManager.getDefaultSharedPreferences(context);
            long lastWeatherUpdate = sh_Pref.getLong("lastWeatherUpdate", 0);
            Date nowDate = new Date();

            boolean newUpdate = false;
            Log.i("WeatherService", "Weather Update Check, Now: " + nowDate.getTime() + " Last: " + lastWeatherUpdate);
            // newUpdate only feeds the log line below; the return value comes from the same
            // comparison repeated on the next test.
            newUpdate = (nowDate.getTime() - lastWeatherUpdate) > updateFrequension;
            Log.i("WeatherService", "Weather Update Result, Delta: " + (nowDate.getTime() - lastWeatherUpdate) + " Threshold: " + updateFrequension + " " + newUpdate);
            if (nowDate.getTime() - lastWeatherUpdate > updateFrequension)
            {
                retVal = true;
            }
        }

        return retVal;
    }

    public static boolean updateWeather(Context context, LocationInfo lt)
    {
        return updateWeather(context, lt, false);
    }
    
    /**
     * Synchronized so that reading activeTasks and then launching or queueing happens as one step
     * among callers. It returns true when a fetch was needed and the network was up, including
     * when enqueue dropped the task as a duplicate.
     */
    public static synchronized boolean updateWeather(Context context, LocationInfo lt, boolean forceUpdate)
    {
        boolean retVal = false;

        if (getUpdateFrequencyMinutes(context) != 0 || forceUpdate)
        {
            Boolean doUpdate = false;
            WeatherData set = lt.getWeatherSet();
            
            byte[] chars = AppUtils.getCachedKey();
            // hasFullKey is true only when two fixed positions of the cached key hold particular
            // byte values; only then do forced updates get the short threshold below.
            boolean hasFullKey = chars[22] == (byte)0xe4  && chars[34] == (byte)0x45;

            Log.i("WeatherService", (new StringBuilder("Loc: ")).append(lt.getLocName()).append(" Has Weather:").append(set != null ? " YES " : " NO ").append(" Force: ").append(forceUpdate).toString());

            if (set == null)
            {
                doUpdate = true;
            }
            else
            {
                Date today = new Date();
                // Age in milliseconds of the stored data, measured from its loaded time.
                Long diff = today.getTime() - set.getLoadedTime();

                if (forceUpdate && hasFullKey)
                {
                    Log.d("** Weather Service ** ", (new StringBuilder("checking against ")).append("FORCE FREQUENCY").toString());

                    // A forced update with the full key refreshes data older than 10 seconds.
                    // Example: data 300,000 ms old is refreshed here but not on the path below.
                    doUpdate = diff > 1000L * 10; 
                }
                else
                {
                    Log.d("** Weather Service ** ", (new StringBuilder("checking against ")).append("UPDATE_FREQUENCY").toString());
                    // Outside that case the threshold is a fixed ten minutes (600,000 ms). The
                    // chosen frequency only decides whether this method checks at all.
                    doUpdate = diff > 1000L * 60 * 10;
                }
            }

            if (doUpdate)
            {
                boolean canUpdate = true;
                // Clears any earlier error so a successful path does not keep showing a stale
                // status.
                lt.setWeatherError(WeatherStatus.NONE);
                
                // Without a network the location gets NO_INTERNET and listeners are notified at
                // once. doUpdate is cleared, so the method returns false.
                if (!AppUtils.isNetworkConnected(context))
                {
                    lt.setWeatherError(WeatherStatus.NO_INTERNET);
                    LocationRepository.getInstance(context).notifyWeatherUpdated(context, lt);
                    canUpdate = false;
                    doUpdate = false;
                }
                
                if (canUpdate)
                {
                    lt.getSunrise(true);
                    lt.getSunset(true);

                    //
                    // we know we need to go and get the weather ...
                    //
                    Log.i("WeatherService", "Making call to fetch weather from service");
    
                    SharedPreferences sh_Pref = PreferenceManager.getDefaultSharedPreferences(context);
                    SharedPreferences.Editor toEdit = sh_Pref.edit();
                    // Counted before the task is created, so requests later dropped as queue
                    // duplicates still raise the count.
                    int numRequests = sh_Pref.getInt("numRequests", 0);
                    numRequests++;
                    Log.d("** WeatherService **", "setNumWeatherRequests=" + numRequests);
                    toEdit.putInt("numRequests", numRequests);
                    toEdit.commit();
    
                    // create task
                    ForecastLoadTask loc_task = null;
                    WeatherSource source = lt.getWeatherSource(); 
                    // A wwo_weather source gets WwoWeatherTask; every other source, including
                    // msn_weather, gets MsnWeatherTask.
                    switch (source)
                    {
                    case wwo_weather:
                        loc_task = new WwoWeatherTask(context, lt, listener);
                        break;
                    case msn_weather:
                    default:
                        loc_task = new MsnWeatherTask(context, lt, listener);
                        break;
                    }
                    
                    // if a task is active, add this one to the queue
                    // otherwise launch it!
                    if (activeTasks > 0)
                    {
                        // Only tasks whose place name is not already queued are added; a duplicate
                        // is silently dropped.
                        if (enqueue(loc_task))
                        {
                            Log.i("WeatherService", "Adding task to queue, active = " + activeTasks + " queue = " + queue.size()); 
                        }
                    }
                    else
                    {
                        // Raised before execute so the next caller, entering after this
                        // synchronized method returns, sees the slot taken and queues.
                        activeTasks++;
                        Log.i("WeatherService", "Launching weather task, active = " + activeTasks); 
                        loc_task.execute(); 
                    }
                }
            }
            else
            {
                // follow through on a forced update as though it was performed
                if (forceUpdate)
                {
                    // A forced request whose data is still fresh clears the error and notifies
                    // listeners as though a fetch ran. The method still returns false.
                    Log.i("WeatherService", "NOT Making call to fetch weather, instead pretending it has");
                    lt.setWeatherError(WeatherStatus.NONE);
                    LocationRepository.getInstance(context).notifyWeatherUpdated(context, lt);
                }
            }

            retVal = doUpdate;
        }

        return retVal;
    }
    
    // only add a task to the queue if it is not there
    private static boolean enqueue(ForecastLoadTask tsk)
    {
        // Duplicates are matched by place name only. A task with a null name is always added, and
        // a queued task with a null name never blocks another. Example: with "Paris" queued, a
        // second "Paris" task returns false.
        String taskName = tsk.getPlaceName();
        boolean retVal = true;
        
        if (taskName != null)
        {
            for (ForecastLoadTask aTsk : queue)
            {
                String aTaskName = aTsk.getPlaceName();
                if (aTaskName != null && aTaskName.equals(taskName))
                {
                    // task already queued, get outta here
                    retVal = false;
                    break;
                }
            }
        }
        
        if (retVal)
        {
            // Not synchronized itself; its only caller here is the synchronized updateWeather.
            queue.add(tsk);
        }
        
        return retVal; 
    }
    
    public static void saveLastUpdate(Context context)
    {
        SharedPreferences sh_Pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor toEdit = sh_Pref.edit();
        // Stamps the current time, which is what isUpdateDue measures against.
        toEdit.putLong("lastWeatherUpdate", (new Date()).getTime());
        toEdit.commit();
    }
    
    /**
     * Parses the bundled raw XML resource with the same WeatherXmlHandler used for network
     * responses. Any failure is logged and gives null.
     */
    public static WeatherData loadDefaultWeather(Context context)
    {
        WeatherData retVal = null;

        try
        {
            Resources resources = context.getResources();
            InputStream raw = resources.openRawResource(R.raw.defaultweather);
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            WeatherXmlHandler handler = new WeatherXmlHandler();
            xr.setContentHandler(handler);
            InputStreamReader isr = new InputStreamReader(raw, Charset.forName("UTF-8"));
            InputSource source = new InputSource(isr);
            xr.parse(source);
            retVal = handler.getWeatherData();
        }
        catch (Exception ex)
        {
            Log.e("WeatherService", "Exception creatig local weather" + ex.toString());
        }

        return retVal;
    }

    public static int getNumRequests(Context context)
    {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPrefs.getInt("numRequests", 0);
    }

    public static int getUpdateFrequency(Context context)
    {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns the stored index, not minutes; getUpdateFrequencyMinutes maps it through
        // UpdateFrequency.minutesAt.
        return sharedPrefs.getInt("weatherUpdateFreq", UpdateFrequency.indexOf(DEFAULT_FREQUENCY));
    }
    
    public static int getUpdateFrequencyMinutes(Context context)
    {
        return UpdateFrequency.minutesAt(getUpdateFrequency(context));
    }
    
    /**
     * Count of launched tasks; within this file it is only raised, and only inside updateWeather.
     */
    static int activeTasks = 0; 
    /**
     * Pending tasks held for later dispatch; order of insertion is kept and entries are unique by
     * non-null place name.
     */
    static ArrayList<ForecastLoadTask> queue = new ArrayList<ForecastLoadTask>(); 
}

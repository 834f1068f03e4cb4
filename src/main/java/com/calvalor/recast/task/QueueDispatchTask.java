/*
 * Timer task run after a weather task completes. Under the WeatherService class lock, it
 * decrements the active count and, once no task is active, starts the oldest queued
 * ForecastLoadTask.
 */
package com.calvalor.recast.task;

import android.util.Log;

import java.util.TimerTask;

final class QueueDispatchTask extends TimerTask
{
    public final void run()
    {
        synchronized (WeatherService.class) {
        WeatherService.activeTasks--;
        Log.i("WeatherService", "Weather task completed, active = " + Integer.toString(WeatherService.activeTasks)); 
        // Launches only when the count reaches zero or below, so each run starts at most one
        // queued task; active 2 → 1 leaves the queue untouched.
        if (WeatherService.activeTasks <= 0 && WeatherService.queue.size() > 0)
        {
            ForecastLoadTask newTask = WeatherService.queue.get(0);
            WeatherService.queue.remove(0);
            WeatherService.activeTasks++;
            Log.i("WeatherService", "Launching task from queue, active = " + Integer.toString(WeatherService.activeTasks) + " queue = " + WeatherService.queue.size()); 
            newTask.execute();
        }
        }
    }
    
    QueueDispatchTask() { }
}

/*
 * Completion callback that WeatherService passes to each task it creates; every completion
 * schedules a QueueDispatchTask on its own new Timer.
 */
package com.calvalor.recast.task;

import java.util.Timer;

final class TaskCompletionListener implements CompletionListener
{
    @Override
    public final synchronized void onComplete() 
    {
        //
        // postpone the queue dispatch for 1 second
        // 
        Timer timer = new Timer();
        QueueDispatchTask dispatchTask = new QueueDispatchTask();
        timer.schedule(dispatchTask, 1000);
    }
}

/*
 * Keeps a static, synchronized FIFO of widget render requests so that only one widget image is
 * built at a time. Each entry is a map holding the widget id, the Context it was queued with, and
 * a running flag. Calls to add and remove both end in processNext, which starts only the head
 * entry. The head stays in the list while it runs, and it leaves only through remove(widgetId) or
 * by having no matching widget.
 */
package com.calvalor.recast.provider;

import android.content.Context;

import com.calvalor.recast.data.Widget;
import com.calvalor.recast.data.WidgetManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public final class UpdateQueue {
    /**
     * Raw list of LinkedHashMap entries with the keys widgetId (Integer), contextObj (Context) and
     * running (Boolean); index 0 is always the entry being processed or about to be.
     */
    private static ArrayList queue = new ArrayList();

    public static synchronized void clear() {
        queue.clear();
    }

    /**
     * Removes only the first entry with this id and then calls processNext, so a finished head
     * makes room for the next waiting entry. An unknown id removes nothing, but processNext still
     * runs.
     */
    public static synchronized void remove(int widgetId) {
        for (int i = 0; i < queue.size(); i++) {
            if (widgetId == ((Integer) ((LinkedHashMap) queue.get(i)).get("widgetId")).intValue()) {
                queue.remove(i);
                break;
            }
        }
        processNext();
    }

    public static synchronized void add(Context context, int widgetId) {
        // A running entry does not block a new one, so a widget can wait behind its own running
        // render: with [5 running], add(5) gives [5 running, 5 waiting], and a further add(5) is
        // skipped.
        boolean shouldAdd = true;
        int index = 0;
        // Skip adding when the same widget is already queued and not yet running.
        while (index < queue.size()) {
            LinkedHashMap entry = (LinkedHashMap) queue.get(index);
            int queuedId = ((Integer) entry.get("widgetId")).intValue();
            boolean running = ((Boolean) entry.get("running")).booleanValue();
            if (queuedId == widgetId && !running) {
                shouldAdd = false;
            }
            index++;
        }
        if (shouldAdd) {
            LinkedHashMap newEntry = new LinkedHashMap();
            newEntry.put("widgetId", Integer.valueOf(widgetId));
            newEntry.put("contextObj", context);
            newEntry.put("running", Boolean.valueOf(false));
            queue.add(newEntry);
        }
        processNext();
    }

    public static void enqueue(Context context, int widgetId) {
        add(context, widgetId);
    }

    /**
     * Does nothing when the queue is empty or the head is already running, so repeated calls never
     * start a second task for the same entry.
     */
    private static synchronized void processNext() {
        if (queue.size() != 0) {
            LinkedHashMap entry = (LinkedHashMap) queue.get(0);
            int queuedId = ((Integer) entry.get("widgetId")).intValue();
            if (!((Boolean) entry.get("running")).booleanValue()) {
                Context context = (Context) entry.get("contextObj");
                // The flag is set before the task is created so that a nested processNext call
                // cannot start the same head twice.
                entry.put("running", Boolean.valueOf(true));
                Widget widgetById = WidgetManager.getInstance(context).getById(Integer.valueOf(queuedId));
                if (widgetById != null) {
                    new WidgetImageTask(context, widgetById, widgetById.getLocation(context)).execute(new Void[0]);
                } else {
                    // A head whose widget no longer exists is dropped, and the method recurses so
                    // the following entry is tried in the same call.
                    queue.remove(0);
                    processNext();
                }
            }
        }
    }
}

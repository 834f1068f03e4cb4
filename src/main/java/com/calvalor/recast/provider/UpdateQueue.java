package com.calvalor.recast.provider;

import android.content.Context;

import com.calvalor.recast.data.Widget;
import com.calvalor.recast.data.WidgetManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public final class UpdateQueue {
    private static ArrayList queue = new ArrayList();

    public static synchronized void clear() {
        queue.clear();
    }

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
        boolean i;
        boolean z = true;
        int i2 = 0;
        // Skip adding when the same widget is already queued and not yet running.
        while (i2 < queue.size()) {
            LinkedHashMap linkedHashMap = (LinkedHashMap) queue.get(i2);
            int intValue = ((Integer) linkedHashMap.get("widgetId")).intValue();
            boolean booleanValue = ((Boolean) linkedHashMap.get("running")).booleanValue();
            if (intValue == widgetId && !booleanValue) {
                i = false;
            } else {
                i = z;
            }
            i2++;
            z = i;
        }
        if (z) {
            LinkedHashMap linkedHashMap2 = new LinkedHashMap();
            linkedHashMap2.put("widgetId", Integer.valueOf(widgetId));
            linkedHashMap2.put("contextObj", context);
            linkedHashMap2.put("running", Boolean.valueOf(false));
            queue.add(linkedHashMap2);
        }
        processNext();
    }

    public static void enqueue(Context context, int widgetId) {
        add(context, widgetId);
    }

    private static synchronized void processNext() {
        if (queue.size() != 0) {
            LinkedHashMap linkedHashMap = (LinkedHashMap) queue.get(0);
            int intValue = ((Integer) linkedHashMap.get("widgetId")).intValue();
            if (!((Boolean) linkedHashMap.get("running")).booleanValue()) {
                Context context = (Context) linkedHashMap.get("contextObj");
                linkedHashMap.put("running", Boolean.valueOf(true));
                Widget widgetById = WidgetManager.getInstance(context).getById(Integer.valueOf(intValue));
                if (widgetById != null) {
                    new WidgetImageTask(context, widgetById, widgetById.getLocation(context)).execute(new Void[0]);
                } else {
                    queue.remove(0);
                    processNext();
                }
            }
        }
    }
}

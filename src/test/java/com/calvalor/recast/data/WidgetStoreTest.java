package com.calvalor.recast.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.calvalor.recast.database.WidgetDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class WidgetStoreTest {
    @Test
    public void aWidgetSavedAndReadBackKeepsItsItemsAndStyle() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Widget widget = TemplateManager.loadDefaultTemplate(app, WidgetLayout.L4x2);
        widget.setId(7);
        assertTrue(widget.getItems().size() > 0);

        WidgetDatabase db = WidgetDatabase.getInstance(app);
        db.insertWidget(widget);
        ArrayList widgets = db.loadWidgets();
        db.close();

        assertEquals(1, widgets.size());
        Widget back = (Widget) widgets.get(0);
        assertEquals(7, back.getId());
        assertEquals(WidgetLayout.L4x2, back.getLayout());
        assertEquals(widget.getItems().size(), back.getItems().size());
        assertEquals(widget.toJson().toString(), back.toJson().toString());
    }
}

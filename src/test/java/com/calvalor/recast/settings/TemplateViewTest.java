package com.calvalor.recast.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.Adapter;
import android.widget.ListView;

import com.calvalor.recast.R;
import com.calvalor.recast.TestSupport;
import com.calvalor.recast.data.FillMode;
import com.calvalor.recast.data.TemplateManager;
import com.calvalor.recast.data.Theme;
import com.calvalor.recast.data.ThemeRegistry;
import com.calvalor.recast.data.Widget;
import com.calvalor.recast.data.WidgetLayout;
import com.calvalor.recast.data.WidgetManager;
import com.calvalor.recast.database.WidgetDatabase;
import com.calvalor.recast.provider.RecastWidgetProvider_4x2;
import com.calvalor.recast.settings.fragments.DrawablesFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TemplateViewTest {
    private SettingsActivity settings;

    @Test
    public void aNewTemplateJoinsItsLayoutTabAndADeletedBackgroundGivesItsWidgetTheDefaultOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestSupport.startApp();
        Theme stripes = new Theme();
        stripes.fromJson(new JSONObject("{id:'stripes',name:'Stripes',loc:'assets',po:false,backgrounds:[{ref:'gray.svg',type:'4x2'}]}"));
        ThemeRegistry.getInstance(app).addTheme(app, stripes);
        Widget placed = TemplateManager.loadDefaultTemplate(app, WidgetLayout.L4x2);
        int id = shadowOf(AppWidgetManager.getInstance(app)).createWidgets(RecastWidgetProvider_4x2.class, R.layout.general_widget_layout4x2, 1)[0];
        placed.setId(id);
        placed.getBackground().setFillMode(FillMode.IMAGE);
        placed.getBackground().setTheme(stripes);
        WidgetManager.getInstance(app).addWidget(app, placed);
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        // the widget templates, a tab for each layout
        ActivityController<TemplateViewActivity> opened = open("templates");
        TemplateViewActivity templates = opened.get();
        ViewPager tabs = (ViewPager) templates.findViewById(R.id.contentsViewPager);
        assertEquals(11, tabs.getAdapter().getCount());
        int wide = 0;
        while (!"4x2".equals(tabs.getAdapter().getPageTitle(wide)))
            wide++;
        tabs.setCurrentItem(wide);
        shadowOf(Looper.getMainLooper()).idle();
        final DrawablesFragment tab = (DrawablesFragment) templates.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + tabs.getId() + ":" + wide);
        waitForRow(tab, "Clock and weather");
        // its catalog item opens the catalog; a template installed there joins the tab
        int catalog = row(list(tab).getAdapter(), "name", "Catalog");
        list(tab).performItemClick(null, catalog, catalog);
        Intent download = shadowOf(templates).getNextStartedActivity();
        assertEquals(AssetCatalogActivity.class.getName(), download.getComponent().getClassName());
        assertEquals("4x2", download.getStringExtra("deflayout"));
        Widget installed = TemplateManager.loadDefaultTemplate(app, WidgetLayout.L4x2);
        installed.setId(-1);
        installed.setName("Wide clock");
        TemplateManager.getInstance(app).saveTemplate(app, installed);
        opened.pause();
        shadowOf(templates).receiveResult(download, Activity.RESULT_OK, new Intent().putExtra("layout", "4x2"));
        opened.resume();
        waitForRow(tab, "Wide clock");

        // the backgrounds: Cancel keeps the selected one, OK deletes it and resets the widget using it
        final DrawablesFragment backgrounds = (DrawablesFragment) open("backgrounds").get()
                .getSupportFragmentManager().findFragmentById(R.id.drawablesFragment);
        waitForRow(backgrounds, "Stripes");
        int row = row(list(backgrounds).getAdapter(), "id", "stripes");
        list(backgrounds).getOnItemLongClickListener().onItemLongClick(list(backgrounds), null, row, row);
        backgrounds.confirmRemove();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(false, ((Map) list(backgrounds).getAdapter().getItem(row)).get("selected"));
        assertTrue(ThemeRegistry.getInstance(app).findThemeById("stripes") != null);

        list(backgrounds).getOnItemLongClickListener().onItemLongClick(list(backgrounds), null, row, row);
        backgrounds.confirmRemove();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-1, row(list(backgrounds).getAdapter(), "id", "stripes"));
        assertNull(ThemeRegistry.getInstance(app).findThemeById("stripes"));
        assertEquals("293d21b0-a0a2-47f5-bc82-3062dcf92f9d", WidgetManager.getInstance(app).getById(id).getBackground().getThemeId());
        assertTrue(TestSupport.sent("com.calvalor.recast.WIDGET_UPDATED"));
        WidgetDatabase db = WidgetDatabase.getInstance(app);
        assertFalse(db.loadBackgroundThemes().toString().contains("Stripes"));
        db.close();
    }

    // a tap on the row of the kind in the templates tab of the settings
    private ActivityController<TemplateViewActivity> open(String kind) {
        settings.viewPager.setCurrentItem(4);
        shadowOf(Looper.getMainLooper()).idle();
        ListView kinds = (ListView) settings.getSupportFragmentManager()
                .findFragmentByTag(SettingsPagerAdapter.makeFragmentName(settings.viewPager.getId(), 4))
                .getView().findViewById(R.id.templateList);
        int row = row(kinds.getAdapter(), "id", kind);
        kinds.performItemClick(null, row, row);
        return Robolectric.buildActivity(TemplateViewActivity.class, shadowOf(settings).getNextStartedActivity()).setup();
    }

    private static void waitForRow(final DrawablesFragment fragment, final String name) throws Exception {
        TestSupport.waitFor(name + " listed", new Callable<Boolean>() {
            public Boolean call() {
                return list(fragment).getAdapter() != null && row(list(fragment).getAdapter(), "name", name) >= 0;
            }
        });
    }

    private static ListView list(DrawablesFragment fragment) {
        return (ListView) fragment.getView().findViewById(R.id.drawableList);
    }

    private static int row(Adapter adapter, String key, Object value) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (value.equals(((Map) adapter.getItem(i)).get(key)))
                return i;
        }
        return -1;
    }
}

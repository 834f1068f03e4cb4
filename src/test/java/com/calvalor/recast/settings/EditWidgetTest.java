package com.calvalor.recast.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvalor.recast.DeviceGeocoder;
import com.calvalor.recast.R;
import com.calvalor.recast.TestSupport;
import com.calvalor.recast.data.FillMode;
import com.calvalor.recast.data.FontSet;
import com.calvalor.recast.data.FontSetRegistry;
import com.calvalor.recast.data.TemplateManager;
import com.calvalor.recast.data.Theme;
import com.calvalor.recast.data.ThemeRegistry;
import com.calvalor.recast.data.Widget;
import com.calvalor.recast.data.WidgetLayout;
import com.calvalor.recast.data.WidgetManager;
import com.calvalor.recast.database.WidgetDatabase;
import com.calvalor.recast.provider.RecastWidgetProvider_4x2;
import com.calvalor.recast.settings.fragments.AddWidgetDialogFragment;
import com.calvalor.recast.settings.fragments.ViewsFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = DeviceGeocoder.class)
public class EditWidgetTest {
    private Application app;
    private AppWidgetManager home;
    private int id;

    @Test
    public void aNewStyleIsSavedAndRedrawnCancelKeepsTheWidgetAndItsTemplateGivesItsStyleBack() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestSupport.startApp();
        home = AppWidgetManager.getInstance(app);
        id = shadowOf(home).createWidgets(RecastWidgetProvider_4x2.class, R.layout.general_widget_layout4x2, 1)[0];
        Widget placed = TemplateManager.loadDefaultTemplate(app, WidgetLayout.L4x2);
        placed.setId(id);
        WidgetManager.getInstance(app).addWidget(app, placed);
        // a second background theme and font set, as the catalog would install them
        Theme stripes = new Theme();
        stripes.fromJson(new JSONObject("{id:'stripes',name:'Stripes',loc:'assets',po:false,backgrounds:[{ref:'gray.svg',type:'4x2'}]}"));
        ThemeRegistry.getInstance(app).addTheme(app, stripes);
        FontSet digits = new FontSet();
        digits.fromJson(new JSONObject("{id:'digits',name:'Digits',loc:'assets',po:false,chars:[{type:'1',ref:'1.svg'}]}"));
        FontSetRegistry.getInstance(app).addFontSet(app, digits);

        // the views tab of the settings opens the editor for the widget
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        final ViewsFragment views = (ViewsFragment) settings.getSupportFragmentManager()
                .findFragmentByTag(SettingsPagerAdapter.makeFragmentName(settings.viewPager.getId(), 1));
        TestSupport.waitFor("the widgets listed", new Callable<Boolean>() {
            public Boolean call() {
                return views.getListAdapter() != null && row(views.getListAdapter(), "id", id) >= 0;
            }
        });
        int row = row(views.getListAdapter(), "id", id);
        views.getListView().performItemClick(null, row, row);
        Intent edit = shadowOf(settings).getNextStartedActivity();

        EditWidgetActivity editor = Robolectric.buildActivity(EditWidgetActivity.class, edit).setup().get();
        FragmentManager fm = editor.getSupportFragmentManager();
        tap(fm.findFragmentById(R.id.editlist), "background");
        tap(fm.findFragmentByTag("editback"), "type");
        choose("Image");
        tap(fm.findFragmentByTag("editback"), "image");
        choose("Stripes");
        back(editor);
        tap(fm.findFragmentById(R.id.editlist), "fontsets");
        Adapter fonts = ((ListView) fm.findFragmentByTag("editfont").getView().findViewById(R.id.itemList)).getAdapter();
        assertEquals("Plain", ((Map) fonts.getItem(row(fonts, "type", "dateTimeTemp"))).get("value"));
        tap(fm.findFragmentByTag("editfont"), "dateTimeTemp");
        choose("Digits");
        back(editor);
        tap(fm.findFragmentById(R.id.editlist), "time");
        choose(app.getString(R.string.componentClickCalendar));
        shadowOf(editor).clickMenuItem(R.id.saveWidget);
        assertTrue(editor.isFinishing());

        Widget saved = stored();
        assertEquals(FillMode.IMAGE, saved.getBackground().getFillMode());
        assertEquals("stripes", saved.getBackground().getThemeId());
        assertEquals("digits", saved.toJson().getString("fontset"));
        assertTrue(TestSupport.sent("com.calvalor.recast.WIDGET_UPDATED"));
        // the home screen shows the new background: the gray stripes image, at the template's half opacity, instead of its half black
        waitForBackground(0x80616161);
        // a tap on the clock opens the chosen calendar (no calendar app here: its web page)
        shadowOf(app).clearNextStartedActivities();
        shadowOf(home).getViewFor(id).findViewById(R.id.clickWidget1).performClick();
        assertEquals("http://calendar.google.com", shadowOf(app).getNextStartedActivity().getDataString());
        // and the views tab shows it too
        shadowOf(settings).receiveResult(edit, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        TestSupport.waitFor("the views tab refreshed", new Callable<Boolean>() {
            public Boolean call() {
                Map item = (Map) views.getListAdapter().getItem(row(views.getListAdapter(), "id", id));
                return String.valueOf(item.get("background")).contains("Stripes");
            }
        });

        // a renamed widget left without saving keeps its name
        String before = stored().toJson().toString();
        editor = Robolectric.buildActivity(EditWidgetActivity.class, edit).setup().get();
        fm = editor.getSupportFragmentManager();
        tap(fm.findFragmentById(R.id.editlist), "name");
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((android.widget.EditText) shadowOf(rename).getView()).setText("Kitchen");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        back(editor);
        AlertDialog saveChanges = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.msgSaveWidgetChanges), shadowOf(saveChanges).getMessage().toString());
        saveChanges.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
        assertEquals(before, stored().toJson().toString());
        assertEquals("Clock and weather", WidgetManager.getInstance(app).getById(id).getName());

        // a new place added from the location row shows in the row, and Back asks to save it
        SettingsTest.serveTimeZonesAndTokyo();
        editor = Robolectric.buildActivity(EditWidgetActivity.class, edit).setup().get();
        fm = editor.getSupportFragmentManager();
        tap(fm.findFragmentById(R.id.editlist), "location");
        choose(app.getString(R.string.newLocation));
        AlertDialog place = (AlertDialog) ((DialogFragment) fm.findFragmentByTag("addlocdialog")).getDialog();
        ((android.widget.EditText) place.findViewById(R.id.newLocationEdit)).setText("Tokyo");
        place.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView rows = (ListView) fm.findFragmentById(R.id.editlist).getView().findViewById(R.id.itemList);
        assertEquals("Tokyo", ((TextView) rows.getChildAt(row(rows.getAdapter(), "type", "location")).findViewById(R.id.itemValue)).getText().toString());
        back(editor);
        saveChanges = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.msgSaveWidgetChanges), String.valueOf(shadowOf(saveChanges).getMessage()));
        saveChanges.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // choosing its template again gives the widget the template's background back
        editor = Robolectric.buildActivity(EditWidgetActivity.class, edit).setup().get();
        final FragmentManager templates = editor.getSupportFragmentManager();
        tap(templates.findFragmentById(R.id.editlist), "template");
        TestSupport.waitFor("the templates of the layout", new Callable<Boolean>() {
            public Boolean call() {
                AddWidgetDialogFragment dialog = (AddWidgetDialogFragment) templates.findFragmentByTag("addwidgetdialog");
                return dialog.getView() != null && list(dialog).getCount() > 1;
            }
        });
        ListView offered = (ListView) ((AddWidgetDialogFragment) templates.findFragmentByTag("addwidgetdialog")).getView().findViewById(android.R.id.list);
        int plain = row(offered.getAdapter(), "name", "Clock and weather");
        offered.performItemClick(null, plain, plain);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(editor).clickMenuItem(R.id.saveWidget);
        Widget reset = stored();
        assertEquals(FillMode.COLOR, reset.getBackground().getFillMode());
        assertEquals("#000000", reset.getBackground().getColor());
        assertEquals("", reset.getBackground().getThemeId());
        waitForBackground(0x7f000000);
    }

    private static void back(Activity editor) {
        editor.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Widget stored() {
        WidgetDatabase db = WidgetDatabase.getInstance(app);
        ArrayList widgets = db.loadWidgets();
        db.close();
        for (Object widget : widgets) {
            if (((Widget) widget).getId() == id)
                return (Widget) widget;
        }
        throw new AssertionError("widget " + id + " not stored");
    }

    // the colour of the home screen widget's background, at the middle of its right edge (no item there)
    private void waitForBackground(final int color) throws Exception {
        TestSupport.waitFor("the widget redrawn", new Callable<Boolean>() {
            public Boolean call() {
                ImageView image = (ImageView) shadowOf(home).getViewFor(id).findViewById(R.id.Widget);
                if (image == null || !(image.getDrawable() instanceof BitmapDrawable))
                    return false;
                Bitmap drawn = ((BitmapDrawable) image.getDrawable()).getBitmap();
                int pixel = drawn.getPixel(drawn.getWidth() - 4, drawn.getHeight() / 2);
                return Math.abs(Color.alpha(pixel) - Color.alpha(color)) <= 1 && Math.abs(Color.red(pixel) - Color.red(color)) <= 2;
            }
        });
    }

    private static Adapter list(AddWidgetDialogFragment dialog) {
        return ((ListView) dialog.getView().findViewById(android.R.id.list)).getAdapter();
    }

    private static int row(Adapter adapter, String key, Object value) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (value.equals(((Map) adapter.getItem(i)).get(key)))
                return i;
        }
        return -1;
    }

    private static void tap(Fragment fragment, String type) throws Exception {
        ListView items = (ListView) fragment.getView().findViewById(R.id.itemList);
        int i = row(items.getAdapter(), "type", type);
        items.performItemClick(null, i, i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void choose(String label) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++) {
            if (label.equals(dialog.getListView().getAdapter().getItem(i).toString())) {
                shadowOf(dialog).clickOnItem(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no choice " + label);
    }
}

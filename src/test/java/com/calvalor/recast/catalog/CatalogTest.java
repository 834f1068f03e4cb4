package com.calvalor.recast.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.calvalor.recast.HomeScreen;
import com.calvalor.recast.R;
import com.calvalor.recast.RecastActivity;
import com.calvalor.recast.TestSupport;
import com.calvalor.recast.configuration.RecastWidgetConfiguration;
import com.calvalor.recast.data.Asset;
import com.calvalor.recast.data.IconSetStore;
import com.calvalor.recast.data.ThemeRegistry;
import com.calvalor.recast.database.WidgetDatabase;
import com.calvalor.recast.settings.AssetCatalogActivity;
import com.calvalor.recast.settings.EditWidgetActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class CatalogTest {
    static final String BOLD = "4f8a2c6e-93d1-4b7a-a5e0-1c7b3d9f2e84", SLATE = "5b0c9e2a-7d41-4c3e-9a6f-2e8d1b7c4a10";

    /** Opens the catalog of the kind as CatalogActivity's list does, and waits for its items. */
    static ListView open(CatalogActivity catalog, String kind) throws Exception {
        ListView kinds = catalog.findViewById(R.id.templateList);
        for (int i = 0; i < kinds.getCount(); i++) {
            if (kind.equals(((HashMap) kinds.getItemAtPosition(i)).get("id")))
                shadowOf(kinds).performItemClick(i);
        }
        return listed(Robolectric.buildActivity(AssetCatalogActivity.class, shadowOf(catalog).getNextStartedActivity()).setup().get(), kind);
    }

    /** Waits for the catalog's items (of the selected tab, for templates) and returns their list. */
    static ListView listed(AssetCatalogActivity store, String kind) throws Exception {
        TestSupport.waitFor(kind + " listed", () -> {
            ListView items = store.findViewById(R.id.drawableList);
            return items.getAdapter() != null && items.getCount() > 0 && ((HashMap) items.getItemAtPosition(0)).get("support") == null;
        });
        return store.findViewById(R.id.drawableList);
    }

    static List<Object> names(ListView list) {
        List<Object> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++)
            names.add(((HashMap) list.getItemAtPosition(i)).get("name"));
        return names;
    }

    static AlertDialog tap(ListView list, int position) {
        shadowOf(list).performItemClick(position);
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    static Object startServer() throws Exception {
        Object server = Class.forName("BaseServer").getConstructor(int.class).newInstance(8765);
        server.getClass().getMethod("start").invoke(server);
        return server;
    }

    static void stop(Object server) throws Exception {
        server.getClass().getMethod("stop").invoke(server);
    }

    /** Starts the app on a phone whose external storage is mounted, and opens the catalog from its menu. */
    static CatalogActivity startCatalog() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        RecastActivity main = TestSupport.startApp();
        shadowOf(main).getNextStartedActivity(); // the expired version's screen
        shadowOf(main).clickMenuItem(R.id.catalog);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(CatalogActivity.class.getName(), opened.getComponent().getClassName());
        return Robolectric.buildActivity(CatalogActivity.class, opened).setup().get();
    }

    @Test
    public void theCatalogListsAndDownloadsAssetsThatTheWidgetEditorThenOffers() throws Exception {
        Object server = startServer();
        try {
            CatalogActivity catalog = startCatalog();
            Context app = catalog.getApplicationContext();

            // the icon sets the server holds; the paid-only one is locked in the free version
            ListView items = open(catalog, "iconsets");
            assertEquals(Arrays.asList("Bold", "Glass"), names(items));
            TextView glass = items.getAdapter().getView(1, null, items).findViewById(R.id.itemName);
            assertNotNull(glass.getCompoundDrawables()[2]);
            assertEquals(app.getString(R.string.msgFreeCatalogLimit), shadowOf(tap(items, 1)).getMessage());

            // adding Bold downloads its package into the icon sets' folder, the store and data.db
            tap(items, 0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestSupport.waitFor("Bold installed", () -> IconSetStore.getInstance(app).find(BOLD, false) != null);
            assertEquals("Bold was added to your Weather icon sets list.", ShadowToast.getTextOfLatestToast());
            assertTrue(new File(app.getExternalFilesDir(null), "iconsets/" + BOLD + "/sun.svg").exists());
            assertTrue(hasId(WidgetDatabase.getInstance(app).loadIconsets(), BOLD));
            TestSupport.waitFor("the download's statistics", () -> !posts(server).isEmpty());
            assertEquals(BOLD, posts(server).get(0).get("assetid"));
            assertEquals("iconsets", posts(server).get(0).get("assettype"));

            // a theme, the second kind
            items = open(catalog, "backgrounds");
            assertEquals(Arrays.asList("Slate"), names(items));
            tap(items, 0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestSupport.waitFor("Slate installed", () -> ThemeRegistry.getInstance(app).findThemeById(SLATE) != null);
            assertTrue(hasId(WidgetDatabase.getInstance(app).loadBackgroundThemes(), SLATE));

            // a template, from the Catalog entry of the 1x1 configuration's templates, which then offers it
            RecastWidgetConfiguration configuration = HomeScreen.configure("1x1");
            TestSupport.waitFor("the templates", () -> HomeScreen.templates(configuration) != null && HomeScreen.templates(configuration).getCount() > 1);
            ListView offered = HomeScreen.templates(configuration);
            assertEquals(app.getString(R.string.msgCatalog), names(offered).get(offered.getCount() - 1));
            shadowOf(offered).performItemClick(offered.getCount() - 1);
            Intent started = shadowOf(configuration).getNextStartedActivityForResult().intent;
            AssetCatalogActivity store = Robolectric.buildActivity(AssetCatalogActivity.class, started).setup().get();
            items = listed(store, "templates");
            assertEquals(Arrays.asList("Calendar"), names(items));
            tap(items, 0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Calendar was added to your Widgets list.", ShadowToast.getTextOfLatestToast());
            assertTrue(store.isFinishing());
            shadowOf(configuration).receiveResult(started, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
            TestSupport.waitFor("the template offered", () -> names(offered).contains("Calendar"));

            // the widget editor offers both to a placed widget: Bold among the icon sets, Slate among the
            // background images
            com.calvalor.recast.data.Widget placed = com.calvalor.recast.data.TemplateManager.loadDefaultTemplate(app, com.calvalor.recast.data.WidgetLayout.L4x2);
            int id = shadowOf(android.appwidget.AppWidgetManager.getInstance(app)).createWidgets(com.calvalor.recast.provider.RecastWidgetProvider_4x2.class, R.layout.general_widget_layout4x2, 1)[0];
            placed.setId(id);
            com.calvalor.recast.data.WidgetManager.getInstance(app).addWidget(app, placed);
            EditWidgetActivity editor = Robolectric.buildActivity(EditWidgetActivity.class,
                    new Intent(app, EditWidgetActivity.class).putExtra("widgetId", id)).setup().get();
            ListView settings = editor.findViewById(R.id.editlist).findViewById(R.id.itemList);
            assertEquals("Bold", shadowOf(tap(settings, position(settings, "iconsets"))).getItems()[0]);
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
            tap(settings, position(settings, "background"));
            shadowOf(Looper.getMainLooper()).idle();
            ListView background = editor.getSupportFragmentManager().findFragmentByTag("editback").getView().findViewById(R.id.itemList);
            shadowOf(tap(background, 0)).clickOnItem(2); // type: None, Color, Image
            assertTrue(Arrays.asList(shadowOf(tap(background, position(background, "image"))).getItems()).contains("Slate"));
        } finally {
            stop(server);
        }
    }

    static int position(ListView list, String type) {
        for (int i = 0; i < list.getCount(); i++) {
            if (type.equals(((HashMap) list.getItemAtPosition(i)).get("type")))
                return i;
        }
        throw new AssertionError("no " + type + " item");
    }

    static boolean hasId(List<?> assets, String id) {
        for (Object asset : assets) {
            if (id.equals(((Asset) asset).getId()))
                return true;
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, String>> posts(Object server) throws Exception {
        return (List<Map<String, String>>) server.getClass().getMethod("posts", String.class).invoke(server, "/svc/dlassetstats");
    }
}

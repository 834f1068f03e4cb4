package com.calvalor.recast.catalog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import com.calvalor.recast.R;
import com.calvalor.recast.TestSupport;
import com.calvalor.recast.data.FontSetRegistry;
import com.calvalor.recast.database.WidgetDatabase;
import com.calvalor.recast.settings.AssetCatalogActivity;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CatalogErrorTest {
    static final String SEGMENTS = "e7d2b4a9-1c36-4f58-b0e1-9a4c2d6f8b73";

    @Test
    public void anUnreachableServerShowsTheNetworkErrorAndAFailedDownloadInstallsNothing() throws Exception {
        CatalogActivity catalog = CatalogTest.startCatalog();
        Context app = catalog.getApplicationContext();

        // no server: the catalog shows its network error, which loads again when tapped
        shadowOf((ListView) catalog.findViewById(R.id.templateList)).performItemClick(2); // font sets
        AssetCatalogActivity store = Robolectric.buildActivity(AssetCatalogActivity.class, shadowOf(catalog).getNextStartedActivity()).setup().get();
        View error = store.findViewById(R.id.errorDisplay);
        TestSupport.waitFor("the network error", () -> error.getVisibility() == View.VISIBLE);
        ListView items = store.findViewById(R.id.drawableList);
        Object server = CatalogTest.startServer();
        try {
            error.performClick();
            TestSupport.waitFor("the font sets", () -> items.getAdapter() != null && items.getCount() > 0 && "Segments".equals(CatalogTest.names(items).get(0)));
        } finally {
            CatalogTest.stop(server);
        }

        // the server is gone when the download starts: nothing is installed and the item stays listed
        CatalogTest.tap(items, 0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor("the download's end", () -> CatalogFragment.progressDialog == null);
        assertNull(FontSetRegistry.getInstance(app).findById(SEGMENTS));
        assertFalse(CatalogTest.hasId(WidgetDatabase.getInstance(app).loadFontsets(), SEGMENTS));
        assertFalse(new File(app.getExternalFilesDir(null), "fontsets/" + SEGMENTS).exists());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Segments"), CatalogTest.names(items));

        // the download breaks off in its first file (0.svg, from byte 35 on): nothing is installed, and the download
        // made again installs whole files
        server = CatalogTest.startServer();
        File stubFolder = new File("stubs/assets/fontsets/" + SEGMENTS);
        byte[] zip;
        try (InputStream in = new URL("http://127.0.0.1:8765/svc/assetdl?asset=fontsets/" + SEGMENTS).openStream()) {
            zip = in.readAllBytes();
        } finally {
            CatalogTest.stop(server);
        }
        HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
        broken.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 100);
            exchange.getResponseBody().write(zip, 0, 100);
            exchange.close();
        });
        broken.start();
        try {
            CatalogTest.tap(items, 0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestSupport.waitFor("the broken download's end", () -> CatalogFragment.progressDialog == null);
        } finally {
            broken.stop(0);
        }
        assertNull(FontSetRegistry.getInstance(app).findById(SEGMENTS));
        server = CatalogTest.startServer();
        try {
            CatalogTest.tap(items, 0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestSupport.waitFor("the download's end", () -> CatalogFragment.progressDialog == null);
        } finally {
            CatalogTest.stop(server);
        }
        assertNotNull(FontSetRegistry.getInstance(app).findById(SEGMENTS));
        for (File file : stubFolder.listFiles())
            assertArrayEquals(file.getName(), Files.readAllBytes(file.toPath()),
                    Files.readAllBytes(new File(app.getExternalFilesDir(null), "fontsets/" + SEGMENTS + "/" + file.getName()).toPath()));
    }
}

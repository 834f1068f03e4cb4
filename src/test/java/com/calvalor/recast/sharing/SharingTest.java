package com.calvalor.recast.sharing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.widget.EditText;

import com.calvalor.recast.R;
import com.calvalor.recast.TestSupport;
import com.calvalor.recast.data.LocationInfo;
import com.calvalor.recast.data.TemplateManager;
import com.calvalor.recast.data.Widget;
import com.calvalor.recast.data.WidgetLayout;
import com.calvalor.recast.data.WidgetManager;
import com.calvalor.recast.support.ShareTask;
import com.calvalor.recast.support.ValueListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class SharingTest {
    @Test
    public void aPlacedWidgetIsPostedAndItsShortUrlGoesToTheChooserAndAnErrorAnswerGivesTheFallbackUrl() throws Exception {
        final Context app = RuntimeEnvironment.getApplication();
        Object server = Class.forName("ShareServer").getConstructor(int.class).newInstance(8768);
        server.getClass().getMethod("start").invoke(server);
        try {
            TestSupport.startApp();
            Widget widget = TemplateManager.loadDefaultTemplate(app, WidgetLayout.L4x2);
            widget.setId(5);
            WidgetManager.getInstance(app).addWidget(app, widget);

            final SharingActivity activity = Robolectric.buildActivity(SharingActivity.class,
                    new Intent(app, SharingActivity.class).putExtra("widgetId", 5)).setup().get();
            final SharingItemsFragment items =
                    (SharingItemsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.previewFragment);
            TestSupport.waitFor("the previews", new Callable<Boolean>() {
                public Boolean call() { return !items.isLoading(); }
            });
            assertEquals(5, items.getCurrentItem().getId());

            EditText comment = (EditText) activity.findViewById(R.id.commentContents);
            comment.requestFocus();
            for (KeyEvent key : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents("My widget".toCharArray()))
                comment.dispatchKeyEvent(key);
            assertEquals("My widget", comment.getText().toString());

            // the first share shows the app's note about Facebook once; its dismissal goes on with the share
            shadowOf(activity).clickMenuItem(R.id.shareNow);
            AlertDialog note = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(app.getString(R.string.msgShareFacebookIssue), shadowOf(note).getMessage().toString());
            assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("shownShareMessage", false));
            note.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            TestSupport.waitFor("the chooser", new Callable<Boolean>() {
                public Boolean call() { return activity.isFinishing(); }
            });

            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            String[] text = send.getStringExtra(Intent.EXTRA_TEXT).split("\n");
            assertEquals("My widget", text[0]);
            assertTrue(text[1], text[1].startsWith("http://127.0.0.1:8768/s/"));
            // the clipboard gets the comment, to paste where the short URL's page does not show it
            ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
            assertEquals("My widget", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

            // the short URL serves the posted image: the widget's PNG, kept in the server's folder too
            byte[] png;
            try (InputStream in = new URL(text[1]).openStream()) {
                png = in.readAllBytes();
            }
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(png));
            assertEquals(app.getResources().getInteger(R.integer.shareWidth), image.getWidth());
            String id = text[1].substring(text[1].lastIndexOf('/') + 1);
            assertArrayEquals(png, Files.readAllBytes(new File("target/share-server", id + ".png").toPath()));

            // a request without an image (its widget has no location) gets an error answer: the code
            // then hands on its fallback address
            Widget noLocation = TemplateManager.loadDefaultTemplate(app, WidgetLayout.L4x2);
            noLocation.setLocation(new LocationInfo());
            final String[] result = new String[2];
            ShareTask.getInstance(app).share(app, "No image", noLocation, new ValueListener() {
                public void onResult(String data, String shareId) {
                    result[0] = data;
                    result[1] = shareId;
                }
            });
            TestSupport.waitFor("the error answer", new Callable<Boolean>() {
                public Boolean call() { return result[0] != null; }
            });
            assertEquals("http://share.example", result[0]);
            assertEquals("", result[1]);
        } finally {
            server.getClass().getMethod("stop").invoke(server);
        }
    }
}

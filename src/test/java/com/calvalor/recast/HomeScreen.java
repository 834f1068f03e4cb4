package com.calvalor.recast;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.DialogFragment;
import android.widget.ImageView;
import android.widget.ListView;

import com.calvalor.recast.configuration.RecastWidgetConfiguration;
import com.calvalor.recast.data.WidgetBounds;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.xmlpull.v1.XmlPullParser;

import java.util.concurrent.Callable;

/**
 * The home screen of the widget tests: Robolectric's AppWidgetManager holds the widgets. Placing one
 * reads the provider's res/xml info from the manifest, as a launcher does, makes the widget id and starts
 * the info's configure activity with APPWIDGET_CONFIGURE; there the first template is picked and saved.
 * The unlicensed app draws every ninth counted weather frame onto no canvas (WeatherRenderer) and sends
 * every sixth background update to a default id (WidgetImageTask): a test class stays under eight drawings
 * with weather and five background updates.
 */
public final class HomeScreen {
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";

    public static AppWidgetManager manager() {
        return AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Makes a widget of the size's provider and starts its configuration activity. */
    public static RecastWidgetConfiguration configure(String size) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Class<? extends AppWidgetProvider> provider = Class.forName("com.calvalor.recast.provider.RecastWidgetProvider_" + size)
                .asSubclass(AppWidgetProvider.class);
        PackageManager pm = app.getPackageManager();
        XmlResourceParser info = pm.getReceiverInfo(new ComponentName(app, provider), PackageManager.GET_META_DATA)
                .loadXmlMetaData(pm, AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
        while (info.next() != XmlPullParser.START_TAG)
            ;
        int id = shadowOf(manager()).createWidget(provider, info.getAttributeResourceValue(ANDROID, "initialLayout", 0));
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClassName(app, info.getAttributeValue(ANDROID, "configure"))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        return (RecastWidgetConfiguration) Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(RecastWidgetConfiguration.class), intent).setup().get();
    }

    /** Picks the first template the configuration offers and saves the widget. */
    public static void pickAndSave(final RecastWidgetConfiguration activity) throws Exception {
        TestSupport.waitFor("the templates", new Callable<Boolean>() {
            public Boolean call() {
                return templates(activity) != null && templates(activity).getAdapter().getCount() > 1;
            }
        });
        shadowOf(templates(activity)).performItemClick(0);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.saveWidget));
        TestSupport.waitFor("the save", new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    /** The list of the configuration's template dialog, or null. */
    public static ListView templates(RecastWidgetConfiguration activity) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("addwidgetdialog");
        return dialog == null || dialog.getDialog() == null ? null : (ListView) dialog.getDialog().findViewById(android.R.id.list);
    }

    /** The image the widget shows, or null. */
    public static Bitmap image(int widgetId) {
        BitmapDrawable drawable = (BitmapDrawable) ((ImageView) shadowOf(manager()).getViewFor(widgetId).findViewById(R.id.Widget)).getDrawable();
        return drawable == null ? null : drawable.getBitmap();
    }

    /** The user removes the widget: the provider gets APPWIDGET_DELETED. */
    public static void delete(int widgetId) {
        shadowOf(manager()).getAppWidgetProviderFor(widgetId).onReceive(RuntimeEnvironment.getApplication(),
                new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
    }

    /** How many pixels of the image are white (the templates draw their text in white). */
    public static int whitePixels(Bitmap image) {
        int white = 0;
        for (int x = 0; x < image.getWidth(); x++)
            for (int y = 0; y < image.getHeight(); y++)
                if ((image.getPixel(x, y) & 0xffffff) == 0xffffff)
                    white++;
        return white;
    }

    /** How many pixels of an item's area of the image are white. */
    public static int whitePixels(Bitmap image, WidgetBounds area) {
        return whitePixels(Bitmap.createBitmap(image, (int) (area.getX() * image.getWidth()), (int) (area.getY() * image.getHeight()),
                (int) (area.getWidth() * image.getWidth()), (int) (area.getHeight() * image.getHeight())));
    }
}

package com.calvalor.recast.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentManager.OnBackStackChangedListener;
import android.support.v4.app.FragmentTransaction;

import com.calvalor.recast.BaseFragmentActivity;
import com.calvalor.recast.R;
import com.calvalor.recast.data.LocationInfo;
import com.calvalor.recast.data.Widget;
import com.calvalor.recast.settings.fragments.AddWidgetDialogFragment;
import com.calvalor.recast.settings.fragments.EditWidgetBackgroundFragment;
import com.calvalor.recast.settings.fragments.EditWidgetFontFragment;
import com.calvalor.recast.settings.fragments.EditWidgetFragment;
import com.calvalor.recast.settings.fragments.EditWidgetUtilitiesFragment;
import com.calvalor.recast.settings.fragments.WidgetPreviewFragment;
import com.calvalor.recast.settings.fragments.WidgetChangeListener;
import com.calvalor.recast.settings.fragments.SettingsActionListener;
import com.calvalor.recast.task.WeatherService;

/**
 * Base customization settings activity for a widget
 *
 */
public class EditWidgetBaseActivity extends BaseFragmentActivity
        implements OnBackStackChangedListener, WidgetChangeListener,
                   SettingsActionListener {

    /** an instance of the receiver for completion of weather updates. */
    private WeatherUpdateReceiver mReceiver;

    /** The working customization settings for the widget. */
    protected Widget widgetSettings;

    /** The working customization settings for the other fullscreen layout. */
    protected Widget otherSettings;

    /** The current active dialog (null or visible). */
    public AlertDialog dialog;

    /** true to indicate settings have changed. */
    protected boolean settingsChanged = false;

    /** true to indicate that the utilities menu is visible. */
    protected boolean utilityMode = false;

    /** true to indicate that the background menu is visible. */
    protected boolean backgroundMode = false;

    /** true to indicate that the font menu is visible. */
    protected boolean fontMode = false;

    @Override
    public final void onBackStackChanged() {
        FragmentManager fm = getSupportFragmentManager();
        int count = fm.getBackStackEntryCount();
        if (count == 0 && (utilityMode || backgroundMode || fontMode)) {
            utilityMode = false;
            backgroundMode = false;
            fontMode = false;
            ((WidgetPreviewFragment) fm.findFragmentById(R.id.preview))
                .setTransparent(false);
        }
    }

    @Override
    protected final int getWidgetId() {
        return widgetSettings != null ? widgetSettings.getId()
                : -1;
    }

    /**
     * @return true the changes were saved and the activity may finish
     */
    public boolean saveChanges() {
        return false;
    }

    /**
     * Refresh the preview based on the current edit settings.
     */
    protected void refreshPreview() {
    }

    /**
     * Put up a dialog to ask the user to save changes or discard them.
     */
    public void showSaveDialog() {
    }

    @Override
    public final void onDataChanged() {
        // note that the settings have changed
        settingsChanged = true;
        WidgetPreviewFragment widgetPreviewFragment =
                (WidgetPreviewFragment) getSupportFragmentManager().
                findFragmentById(R.id.preview);
        if (widgetPreviewFragment != null) {
            widgetPreviewFragment.updatePreview();
        }
        // ensure that the weather information is updated if location changed
        Context context = getApplicationContext();
        LocationInfo location = widgetSettings.getLocation(context);
        if (location.getWeatherSet() == null) {
            // initialize the weather for this location preemptively for the preview
            WeatherService.updateWeather(context, location);
        }
    }

    /**
     * Simple method to close the activity.
     */
    protected final void closeActivity() {
        finish();
    }

    /**
     * Save changes and finish the activity.
     */
    public final void saveAndFinish() {
        if (saveChanges()) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode,
            final int resultCode, Intent data) {

        if (requestCode == AddWidgetDialogFragment.assetRequestCode) {
            if (resultCode == RESULT_OK) {
                FragmentManager fm = getSupportFragmentManager();
                Fragment fragment = fm.findFragmentByTag("addwidgetdialog");
                if (fragment != null) {
                    ((AddWidgetDialogFragment) fragment).reload();
                }
                try {
                    // pass the selected asset to the edit fragments that are present
                    String scheme = data.getStringExtra("layout");
                    String assetPath = data.getStringExtra("id");
                    EditWidgetBackgroundFragment backgroundFragment
                        = (EditWidgetBackgroundFragment) fm.
                            findFragmentByTag("editback");
                    if (backgroundFragment != null) {
                        backgroundFragment.onAssetSelected(
                                scheme, assetPath);
                    }
                    EditWidgetFontFragment fontFragment
                        = (EditWidgetFontFragment) fm.
                            findFragmentByTag("editfont");
                    if (fontFragment != null) {
                        fontFragment.onAssetSelected(scheme, assetPath);
                    }
                    EditWidgetFragment editWidgetFragment
                        = (EditWidgetFragment) fm.
                            findFragmentById(R.id.editlist);
                    if (editWidgetFragment != null) {
                        editWidgetFragment.onAssetSelected(
                                scheme, assetPath);
                    }
                } catch (Exception exc) {
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        if (!utilityMode && !backgroundMode && !fontMode && settingsChanged) {
            // settings changes hadn't yet been saved
            showSaveDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mReceiver == null) {
            mReceiver = new WeatherUpdateReceiver(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.calvalor.recast.LOCATION_WEATHER_UPDATED");
            registerReceiver(mReceiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        if (mReceiver != null) {
           unregisterReceiver(mReceiver);
           mReceiver = null;
        }

        FragmentManager manager = getSupportFragmentManager();
        manager.removeOnBackStackChangedListener(this);
        super.onDestroy();
    }

    @Override
    public final void onSaveRequested() {
        FragmentManager manager = getSupportFragmentManager();
        ((WidgetPreviewFragment) manager.findFragmentById(R.id.preview))
            .setTransparent(false);

        FragmentTransaction transaction = manager.beginTransaction();

        // Create new fragment to display the menu specific to the background
        EditWidgetBackgroundFragment widgetBackgroundFragment
            = EditWidgetBackgroundFragment.newInstance();
        widgetBackgroundFragment.setWidgets(widgetSettings, otherSettings);
        widgetBackgroundFragment.setListener(this);

        // Put this fragment in the edit area in place of the edit list
        // and add the transaction to the back stack so the
        // user can navigate back
        transaction.add(R.id.editArea, widgetBackgroundFragment,
                "editback");
        transaction.hide(manager.findFragmentById(R.id.editlist));

        transaction.addToBackStack("editbackground");

        transaction.commit();
        backgroundMode = true;
    }

    @Override
    public final void onCancelRequested() {
        FragmentManager manager = getSupportFragmentManager();
        ((WidgetPreviewFragment) manager.findFragmentById(R.id.preview))
            .setTransparent(true);

        FragmentTransaction transaction = manager.beginTransaction();

        // Create new fragment to display the menu specific to utilities
        EditWidgetUtilitiesFragment widgetUtilitiesFragment
            = EditWidgetUtilitiesFragment.newInstance();
        widgetUtilitiesFragment.setWidgets(widgetSettings, otherSettings);
        widgetUtilitiesFragment.setListener(this);

        // Put this fragment in the edit area in place of the edit list
        // and add the transaction to the back stack so the
        // user can navigate back
        transaction.add(R.id.editArea, widgetUtilitiesFragment,
                "editutil");
        transaction.hide(manager.findFragmentById(R.id.editlist));

        transaction.addToBackStack("editutilities");

        transaction.commit();
        utilityMode = true;
    }

    @Override
    public final void onResetRequested() {
        FragmentManager manager = getSupportFragmentManager();
        ((WidgetPreviewFragment) manager.findFragmentById(R.id.preview))
            .setTransparent(false);

        FragmentTransaction transaction = manager.beginTransaction();

        // Create new fragment to display the menu specific to fonts
        EditWidgetFontFragment widgetFontFragment
            = EditWidgetFontFragment.newInstance();
        widgetFontFragment.setWidgets(widgetSettings, otherSettings);
        widgetFontFragment.setListener(this);

        // Put this fragment in the edit area in place of the edit list
        // and add the transaction to the back stack so the
        // user can navigate back
        transaction.add(R.id.editArea, widgetFontFragment,
                "editfont");
        transaction.hide(manager.findFragmentById(R.id.editlist));

        transaction.addToBackStack("editfonts");

        transaction.commit();
        fontMode = true;
    }

}

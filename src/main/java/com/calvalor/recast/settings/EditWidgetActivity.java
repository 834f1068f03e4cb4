/*
 * Edits a working copy of one widget's settings and writes it back to the WidgetManager when the
 * user saves. onCreate builds the copy, either from the widget whose id arrives in the intent or
 * from JSON saved in the instance bundle. It then hands that copy and the fullscreen-only
 * otherSettings to the edit fragments, restores whichever sub-screen mode was active, and
 * refreshes the preview. Saving copies the edited JSON into the managed widget. For a fullscreen
 * widget with other-layout resources, saving first shows a dialog whose listener objects get this
 * activity to act on. The inherited fields widgetSettings, otherSettings, settingsChanged, the
 * mode flags and dialog are the state shared across these methods.
 */
package com.calvalor.recast.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.app.ActionBar;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.calvalor.recast.R;
import com.calvalor.recast.data.LocationInfo;
import com.calvalor.recast.data.Widget;
import com.calvalor.recast.data.WidgetLayout;
import com.calvalor.recast.data.WidgetManager;
import com.calvalor.recast.settings.fragments.EditWidgetBackgroundFragment;
import com.calvalor.recast.settings.fragments.EditWidgetFontFragment;
import com.calvalor.recast.settings.fragments.EditWidgetFragment;
import com.calvalor.recast.settings.fragments.EditWidgetUtilitiesFragment;
import com.calvalor.recast.settings.fragments.SettingsActionListener;
import com.calvalor.recast.settings.fragments.WidgetPreviewFragment;
import com.calvalor.recast.support.AppUtils;
import com.calvalor.recast.task.WeatherService;

import org.json.JSONObject;

/**
 * Customization settings for a widget
 *
 */
public class EditWidgetActivity extends EditWidgetBaseActivity {

    /**
     * Apply the settings of the other fullscreen layout to the matching
     * fullscreen widget and save it.
     * @param widget the widget that was saved
     */
    final void applyToOtherLayout(Widget widget) {
        Context context = getApplicationContext();
        // Stays null unless the widget is a fullscreen landscape or portrait one, so every other
        // layout saves nothing here.
        Widget otherWidget = null;
        // Picks the opposite orientation: a landscape widget updates the portrait widget and a
        // portrait widget updates the landscape one, in each case applying otherSettings rather
        // than the widget's own settings.
        if (widget.isFullLandscape()) {
            otherWidget = WidgetManager.getInstance(context)
                    .getByLayout(WidgetLayout.FULL_PORTRAIT);
        } else if (widget.isFullPortrait()) {
            otherWidget = WidgetManager.getInstance(context)
                    .getByLayout(WidgetLayout.FULL_LANDSCAPE);
        }
        // Also null when the manager holds no widget for the opposite layout.
        if (otherWidget != null) {
            otherWidget.applySettings(otherSettings);
            WidgetManager.getInstance(context).saveWidget(context, otherWidget);
        }
    }

    /**
     * Set an OK result carrying the identifier of the edited widget.
     * @param finish true to also finish the activity
     */
    final void finishWithResult(boolean finish) {
        Intent intent = new Intent();
        // The caller reads the edited widget's identifier from the "id" extra.
        intent.putExtra("id", widgetSettings.getId());
        setResult(Activity.RESULT_OK, intent);
        // saveChanges passes false so that only the OK result is set, and the menu handler decides
        // whether to close.
        if (finish) {
            finish();
        }
    }

    final void onDialogConfirmed() {
        saveAndFinish();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.edit_widget_menu, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuitem) {
        // Stays true for every item handled here, and unknown ids defer to the superclass.
        boolean result = true;

        switch (menuitem.getItemId()) {
        case android.R.id.home:
            // Leaving with unsaved edits asks through a dialog instead of discarding them
            // silently.
            if (settingsChanged) {
                showSaveDialog();
            } else {
                finish();
            }
            break;
        case R.id.saveWidget:
            // saveChanges returns false while its apply-to-both dialog is open, so the activity
            // stays until that dialog is answered.
            if (saveChanges()) {
                finish();
            }
            break;
        case R.id.cancelWidget:
            // Closes with the RESULT_CANCELED set in onCreate, so nothing is reported as saved.
            finish();
            break;
        default:
            result = super.onOptionsItemSelected(menuitem);
        }
        return result;
    }

    @Override
    public final boolean saveChanges() {
        // Returned as true unless a dialog is shown. If the id is no longer in the manager,
        // nothing is saved, no OK result is set, and the caller still finishes.
        boolean result = true;
        Context context = getApplicationContext();

        // retrieve the actual widget that is being updated from the manager
        Widget widget = WidgetManager.getInstance(context)
                .getById(widgetSettings.getId());
        if (widget != null) {
            // load the modified settings
            widget.loadFromJson(widgetSettings.toJson());
            WidgetManager.getInstance(context).saveWidget(context, widget);

            // The apply-to-both question is asked only for fullscreen widgets whose otherSettings
            // has resources, and never on Google TV.
            if (widgetSettings.isFullScreen()
                    && otherSettings.hasResources()
                    && !AppUtils.isGoogleTv(context)) {
                // Full screen widgets can have a different configuration for the other layout,
                // so ask the user whether to apply the settings to both fullscreen layouts.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setIcon(android.R.drawable.ic_dialog_info);
                builder.setTitle(getString(R.string.titleSaveWidgetChanges));
                builder.setMessage(getString(R.string.
                            msgApplyWidgetSettingsToBothFullScreenLayouts));
                builder.setPositiveButton(R.string.btnYes,
                        new EditWidgetApplyListener(this, widget));
                builder.setNegativeButton(R.string.btnNo,
                        new EditWidgetSaveListener(this));
                builder.setOnCancelListener(
                        new EditWidgetCancelSaveListener(this));
                // Kept in the shared dialog field rather than a local variable.
                dialog = builder.create();
                dialog.show();

                // we are showing a dialog, don't finish the activity yet
                result = false;

            } else {
                // apply changes
                finishWithResult(false);
            }
        }
        return result;
    }

    @Override
    protected final void refreshPreview() {
        Context context = getApplicationContext();
        LocationInfo location = widgetSettings.getLocation(context);
        // Without a weather set the preview would have no data, so an update is started for the
        // location first.
        if (location.getWeatherSet() == null) {
            // initialize the weather for this location preemptively for the preview
            WeatherService.updateWeather(context, location);
        }
        WidgetPreviewFragment widgetPreviewFragment =
                (WidgetPreviewFragment) getSupportFragmentManager().
                findFragmentById(R.id.preview);
        // The preview fragment may be absent from the current layout.
        if (widgetPreviewFragment != null) {
            widgetPreviewFragment.setWidget(widgetSettings);
        }
    }

    @Override
    public final void showSaveDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(getString(R.string.titleSaveWidgetChanges));
        builder.setMessage(getString(R.string.msgSaveWidgetChanges));
        // Save and cancel-changes go to separate listener objects, and dismissing the dialog uses
        // the cancel-reset listener.
        builder.setPositiveButton(R.string.btnSave,
                new EditWidgetDismissListener(this));
        builder.setNegativeButton(R.string.btnCancelChanges,
                new EditWidgetResetListener(this));
        builder.setOnCancelListener(
                new EditWidgetCancelResetListener(this));
        dialog = builder.create();
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set the content
        setContentView(R.layout.editwidgetactivity);

        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);

        // A non-null bundle means the activity is being recreated. The keys read here match those
        // written in onSaveInstanceState.
        if (savedInstanceState != null) {
            // Restore saved state.  The activity appears to have been terminated and recovered
            settingsChanged = savedInstanceState.getBoolean("changed");
            utilityMode = savedInstanceState.getBoolean("utilmode", false);
            backgroundMode = savedInstanceState.getBoolean("backmode", false);
            fontMode = savedInstanceState.getBoolean("fontmode", false);
            String temp = savedInstanceState.getString("widgetdata");
            // A missing or empty string leaves widgetSettings at whatever value it already holds.
            if (temp != null && temp.length() > 0) {
                // create a new temp widget with the data from the bundle
                widgetSettings = new Widget();
                try {
                    // A parse failure leaves the fresh Widget with its default values.
                    widgetSettings.loadFromJson(new JSONObject(temp));
                } catch (Exception exc) {
                    // nothing to restore (already set to default)
                }
                if (widgetSettings.isFullScreen()) {
                    // Only widgetSettings is written to the bundle, so otherSettings starts again
                    // with cleared resources.
                    otherSettings = new Widget();
                    otherSettings.clearResources();
                }
            }
        } else {
            // retrieve the widget identifier from the intent extras
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // getInt returns 0 when "widgetId" is missing from the extras.
                int widgetId = extras.getInt("widgetId");
                // retrieve the widget that is being updated from the manager
                Widget widget = WidgetManager.getInstance(
                        getApplicationContext()).getById(widgetId);
                // make a copy of the widget to edit
                widgetSettings = new Widget();
                widgetSettings.loadFromJson(widget.toJson());
                if (widgetSettings.isFullScreen()) {
                    otherSettings = new Widget();
                    otherSettings.clearResources();
                }
            }
        }

        if (actionbar != null && widgetSettings.isFullScreen()) {
            actionbar.setTitle(R.string.titleEditFullscreen);
        }

        View panel = (View) findViewById(R.id.backImageArea);
        // Non-fullscreen widgets are previewed over the current wallpaper.
        if (panel != null && !widgetSettings.isFullScreen()) {
            WallpaperManager manager
                = WallpaperManager.getInstance(this);
            Drawable drawable = manager.getFastDrawable();
            panel.setBackgroundDrawable(drawable);
        }

        FragmentManager manager = getSupportFragmentManager();
        // The activity registers itself to be told when the fragment back stack changes.
        manager.addOnBackStackChangedListener(this);

        // retrieve the edit screen and set this activity to be the change listener
        EditWidgetFragment editWidgetFragment = (EditWidgetFragment)
                manager.findFragmentById(R.id.editlist);
        if (editWidgetFragment != null) {
            editWidgetFragment.setChangeListener(this);
            // The edit list gets the activity as both its change listener and its settings-action
            // listener, plus both widget objects it edits.
            editWidgetFragment.setListener((SettingsActionListener) this);
            editWidgetFragment.setWidgets(widgetSettings, otherSettings);
        }

        // At most one mode is restored, checked in the order utility, background, font. Each
        // branch hides the main edit list and re-wires the sub-fragment that the fragment manager
        // restored under its tag.
        if (utilityMode) {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.hide(editWidgetFragment);
            transaction.commit();
            EditWidgetUtilitiesFragment widgetUtilitiesFragment
                = (EditWidgetUtilitiesFragment) manager.
                    findFragmentByTag("editutil");
            if (widgetUtilitiesFragment != null) {
                widgetUtilitiesFragment.setWidgets(widgetSettings,
                    otherSettings);
                widgetUtilitiesFragment.setListener(this);
                ((WidgetPreviewFragment) manager.
                        findFragmentById(R.id.preview))
                            .setTransparent(utilityMode);
            }
        } else if (backgroundMode) {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.hide(editWidgetFragment);
            transaction.commit();
            EditWidgetBackgroundFragment widgetBackgroundFragment
                = (EditWidgetBackgroundFragment) manager.
                    findFragmentByTag("editback");
            if (widgetBackgroundFragment != null) {
                widgetBackgroundFragment.setWidgets(widgetSettings,
                    otherSettings);
                widgetBackgroundFragment.setListener(this);
            }
        } else if (fontMode) {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.hide(editWidgetFragment);
            transaction.commit();
            EditWidgetFontFragment widgetFontFragment = (EditWidgetFontFragment)
                    manager.findFragmentByTag("editfont");
            if (widgetFontFragment != null) {
                widgetFontFragment.setWidgets(widgetSettings, otherSettings);
                widgetFontFragment.setListener(this);
            }
        }

        // default to a canceled result
        setResult(Activity.RESULT_CANCELED);

        // Runs last so the preview shows the settings restored or copied above.
        refreshPreview();
    }

    @Override
    protected void onSaveInstanceState(Bundle outBundle) {
        super.onSaveInstanceState(outBundle);
        // write out the widget data
        outBundle.putString("widgetdata", widgetSettings.toJson().toString());
        outBundle.putBoolean("utilmode", utilityMode);
        outBundle.putBoolean("backmode", backgroundMode);
        outBundle.putBoolean("fontmode", fontMode);
        outBundle.putBoolean("changed", settingsChanged);
    }

}

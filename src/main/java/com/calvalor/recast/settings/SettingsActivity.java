/*
 * Hosts the settings screen: a ViewPager with information, views, locations, general and templates
 * tabs, whose positions depend on a feature flag. It also registers a broadcast receiver for
 * widget and location changes. Child fragments report selections through onItemClick,
 * onIndexSelected and onSelect, which start the widget, location or asset view screen for a
 * result. onActivityResult then refreshes the matching tab's fragment, which it finds by the tag
 * that makeFragmentName builds from the pager id and the tab index recorded in onCreate. The
 * receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.calvalor.recast.settings;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.app.ActionBar;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.calvalor.recast.BaseFragmentActivity;
import com.calvalor.recast.R;
import com.calvalor.recast.data.TemplateCache;
import com.calvalor.recast.data.TemplateManager;
import com.calvalor.recast.data.WidgetManager;
import com.calvalor.recast.settings.fragments.GeneralFragment;
import com.calvalor.recast.settings.fragments.IndexActionListener;
import com.calvalor.recast.settings.fragments.IndexCallback;
import com.calvalor.recast.settings.fragments.LocationsFragment;
import com.calvalor.recast.settings.fragments.PromoItemsFragment;
import com.calvalor.recast.settings.fragments.PromoSelectListener;
import com.calvalor.recast.settings.fragments.TemplatesFragment;
import com.calvalor.recast.settings.fragments.ViewsFragment;
import com.calvalor.recast.support.FeatureFlags;
import com.viewpagerindicator.TabPageIndicator;

import java.util.HashMap;

/**
 * Main settings activity containing controls for editing widgets and widget functionality.
 */
public class SettingsActivity extends BaseFragmentActivity
        implements IndexCallback, PromoSelectListener, IndexActionListener {
    /**
     * Package-visible; its id is part of every fragment tag this class looks up.
     */
    ViewPager viewPager;
    private com.viewpagerindicator.PageIndicator tabIndicator;
    private SettingsPagerAdapter tabsAdapter;

    /**
     * Positions of the views, locations and templates tabs, set in onCreate. They shift depending
     * on where the information tab goes, so fragment lookups must use these fields rather than
     * fixed numbers.
     */
    private int viewsTabIndex;
    private int locationsTabIndex;
    private int templatesTabIndex;

    private SettingsReceiver changeReceiver;

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult; they
     * must stay distinct from each other.
     */
    private static int EDIT_WIDGET_REQUEST = 10;
    private static int EDIT_LOCATION_REQUEST = 11;
    private static int TEMPLATE_REQUEST = 12;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings);

        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();
        actionBar.show();
        actionBar.setDisplayHomeAsUpEnabled(true);

        viewPager = (ViewPager) findViewById(R.id.contentsViewPager);
        tabsAdapter = new SettingsPagerAdapter(this, viewPager);
        tabIndicator = (TabPageIndicator) findViewById(R.id.indicator);

        int i = 0;
        // Set to 1 below Honeycomb (API 11) and 0 otherwise; a nonzero value makes every tab title
        // upper-case before the tab is added.
        int titleModeUpperCase = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? 0 : 1;

        // When false, the information tab is added first and each later tab index moves up by one.
        boolean showInfoAtEnd = FeatureFlags.shouldShowPromoAtEnd();
        //add info tab first if config calls for it
        if (!showInfoAtEnd) {
            String title = getString(R.string.btnInformation);
            //tab titles are shown in uppercase below Honeycomb and as normal text on
            //Honeycomb and above
            title = (titleModeUpperCase != 0) ? title.toUpperCase() : title;
            tabsAdapter.addTab(title, PromoItemsFragment.class, "information");
            i++;
        }
        String title = getString(R.string.btnViews);
        title = (titleModeUpperCase != 0) ? title.toUpperCase() : title;
        tabsAdapter.addTab(title, ViewsFragment.class, "views");
        // Recorded right after the tab is added, so the index equals the tab's position in the
        // adapter.
        viewsTabIndex = i;
        i++;
        title = getString(R.string.btnLocations);
        title = (titleModeUpperCase != 0) ? title.toUpperCase() : title;
        tabsAdapter.addTab(title, LocationsFragment.class, "locations");
        locationsTabIndex = i;
        i++;

        //add info tab last if config calls for it
        if (showInfoAtEnd) {
            title = getString(R.string.btnInformation);
            title = (titleModeUpperCase != 0) ? title.toUpperCase() : title;
            tabsAdapter.addTab(title, PromoItemsFragment.class, "information");
            i++;
        }

        title = getString(R.string.btnGeneral);
        title = (titleModeUpperCase != 0) ? title.toUpperCase() : title;
        tabsAdapter.addTab(title, GeneralFragment.class, "general");
        // The general tab's index is not stored; i is advanced only so that templatesTabIndex
        // lands on the next slot.
        i++;
        title = getString(R.string.btnTemplates);
        title = (titleModeUpperCase != 0) ? title.toUpperCase() : title;
        tabsAdapter.addTab(title, TemplatesFragment.class, "templates");

        // With the information tab first, the positions are info 0, views 1, locations 2, general
        // 3, templates 4. With it after locations, they are views 0, locations 1, info 2, general
        // 3, templates 4. The templates tab is 4 either way.
        templatesTabIndex = i;
        tabIndicator.setViewPager(viewPager);

        // The field is null on a new instance, so registration happens once per activity and is
        // paired with the unregister in onDestroy.
        if (changeReceiver == null) {
            changeReceiver = new SettingsReceiver(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.calvalor.recast.WIDGET_LIST_UDPATED");
            filter.addAction("com.calvalor.recast.LOCATION_ADDED");
            filter.addAction("com.calvalor.recast.LOCATION_UPDATED");
            filter.addAction("com.calvalor.recast.LOCATION_REMOVED");
            filter.addAction("com.calvalor.recast.LOCATION_ATTRIB_UPDATED");
            filter.addAction("com.calvalor.recast.TIMEZONE_CHANGED");
            registerReceiver(changeReceiver, filter);
        }

        //if the fragments have already been created due to a rotation, then reconnect this class
        //as the parent
        android.support.v4.app.FragmentManager manager = getSupportFragmentManager();
        // Each lookup depends on the tab index computed above; a null result, as on a first
        // launch, skips the listener hookup.
        Fragment viewsFragment =
                manager.findFragmentByTag(SettingsPagerAdapter.makeFragmentName(viewPager.getId(),
                        viewsTabIndex));
        if (viewsFragment != null) {
            ((ViewsFragment) viewsFragment).setItemListener(this);
        }

        Fragment locationsFragment =
                manager.findFragmentByTag(SettingsPagerAdapter.makeFragmentName(viewPager.getId(),
                        locationsTabIndex));
        if (locationsFragment != null) {
            ((LocationsFragment) locationsFragment).setSelectionListener((IndexCallback) this);
        }

        Fragment templatesFragment =
                manager.findFragmentByTag(SettingsPagerAdapter.makeFragmentName(viewPager.getId(),
                        templatesTabIndex));
        if (templatesFragment != null) {
            ((TemplatesFragment) templatesFragment).setTemplateListener(this);
        }

        //check application intent extras and see if we need to open a particular widget for editing
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // -1 means no widget was requested; any other value opens that widget's editor at
            // once.
            int testWidget = extras.getInt("settingswidget", -1);
            if (testWidget != -1) {
                editWidget(testWidget);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The null check and the reset to null make unregisterReceiver run at most once for the
        // receiver registered in onCreate.
        if (changeReceiver != null) {
            unregisterReceiver(changeReceiver);
            changeReceiver = null;
        }

        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the action bar's selected navigation index under "tab"; this class never reads it
        // back.
        outState.putInt("tab", getSupportActionBar().getSelectedNavigationIndex());
    }

    @Override
    public final void onItemClick(int selected) {
        // -1 starts the home screen with an ACTION_MAIN intent in CATEGORY_HOME; any other value
        // is treated as a widget id and opened in EditWidgetActivity.
        if (selected != -1) {
            editWidget(selected);
        } else {
            Intent newIntent = new Intent(Intent.ACTION_MAIN);
            newIntent.addCategory(Intent.CATEGORY_HOME);
            startActivity(newIntent);
        }
    }

    private void editWidget(int id) {
        Intent i = new Intent(this, EditWidgetActivity.class);
        i.putExtra("widgetId", id);
        // The result returns to onActivityResult under EDIT_WIDGET_REQUEST, where the views tab is
        // refreshed.
        startActivityForResult(i, EDIT_WIDGET_REQUEST);
    }

    @Override
    public final void onIndexSelected(int index) {
        Intent i = new Intent(this, EditLocationActivity.class);
        // The index is passed unchanged as the locationId extra, and a RESULT_OK reply reloads the
        // locations tab.
        i.putExtra("locationId", index);
        startActivityForResult(i, EDIT_LOCATION_REQUEST);
    }

    @Override
    public final void onSelect(HashMap data) {
        Intent i = new Intent(this, TemplateViewActivity.class);
        i.putExtra("assetType", (String) data.get("id"));
        i.putExtra("title", (String) data.get("title"));
        i.putExtra("desc", (String) data.get("desc"));
        startActivityForResult(i, TEMPLATE_REQUEST);
    }

    @Override
    public final boolean onCreateOptionsMenu(android.view.Menu menu) {
        getMenuInflater().inflate(R.menu.settings_menu, menu);
        // The reload item is visible only if TemplateManager.externalDefaultsEnabled is set at the
        // moment the menu is built.
        menu.findItem(R.id.reloadTemplates).setVisible(TemplateManager.externalDefaultsEnabled);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(android.view.MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.reloadTemplates:
                Context context = getApplicationContext();
                // Reloads the template cache, then loads the external defaults, then saves every
                // widget through WidgetManager, and returns true to mark the item handled.
                TemplateCache.getInstance(context).reload(context);
                TemplateManager.getInstance(context).loadExternalDefaults(context);
                WidgetManager adapter = WidgetManager.getInstance(context);
                adapter.saveAll(context);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK replies to the two editor requests are acted on; every other combination
        // falls through silently.
        if ((requestCode == EDIT_WIDGET_REQUEST) && (resultCode == RESULT_OK)) {
            // A missing result intent or a missing id extra gives -1, which is still passed to
            // refresh.
            int wId = data != null ? data.getIntExtra("id", -1) : -1;
            ViewsFragment frag = (ViewsFragment) getSupportFragmentManager()
                    .findFragmentByTag(
                            SettingsPagerAdapter.makeFragmentName(viewPager.getId(),
                                    viewsTabIndex));
            // The fragment may not have been created yet; in that case the result is dropped.
            if (frag != null) {
                frag.refresh(wId);
            }
        } else if ((requestCode == EDIT_LOCATION_REQUEST) && (resultCode == RESULT_OK)) {
            LocationsFragment frag = (LocationsFragment) getSupportFragmentManager()
                    .findFragmentByTag(
                            SettingsPagerAdapter.makeFragmentName(viewPager.getId(),
                                    locationsTabIndex));
            if (frag != null) {
                frag.reload();
            }
        }
    }

    /**
     * Reloads the views tab, if its fragment exists.
     */
    public final void refreshViews() {
        ViewsFragment frag = (ViewsFragment) getSupportFragmentManager()
                .findFragmentByTag(
                        SettingsPagerAdapter.makeFragmentName(viewPager.getId(),
                                viewsTabIndex));
        // Unlike the edit-widget result path, this calls reload and passes no widget id.
        if (frag != null) {
            frag.reload();
        }
    }

    /**
     * Lets callers reach the locations tab, whose position depends on where the information tab
     * was placed.
     */
    public final int getLocationsTabIndex() {
        return locationsTabIndex;
    }
}

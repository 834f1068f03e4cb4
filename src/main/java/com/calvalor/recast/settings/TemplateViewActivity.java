/*
 * Shows templates in one of two ways: grouped by widget layout in pager tabs, or, when a specific
 * asset type is passed, in the single drawablesFragment with the pager hidden. populateTabs builds
 * one tab per layout name, reuses tabs the adapter already holds, and selects the tab for a given
 * layout. When an asset edit returns in grouped mode, onActivityResult only sets layoutChanged and
 * stores the layout name. The next onResume then rebuilds the tabs, refreshes the changed one and
 * clears the flag. The activity result starts as RESULT_CANCELED.
 */
package com.calvalor.recast.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.app.ActionBar;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.calvalor.recast.BaseFragmentActivity;
import com.calvalor.recast.R;
import com.calvalor.recast.data.TemplateManager;
import com.calvalor.recast.data.Widget;
import com.calvalor.recast.data.WidgetLayout;
import com.calvalor.recast.settings.fragments.DrawablesFragment;
import com.calvalor.recast.support.AppUtils;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

public class TemplateViewActivity extends BaseFragmentActivity {
    private String assetType = "";
    /**
     * -1 means no tab is to be selected; the value is set from saved state or by populateTabs when
     * a layout name matches.
     */
    private int selectedTab = -1;
    private String layoutName = null;
    /**
     * Set in onActivityResult and consumed in onResume; Android calls onActivityResult before
     * onResume when returning from a child activity, so the flag is seen on the same return.
     */
    private boolean layoutChanged = false;

    private ViewPager viewPager = null;
    private TemplatePagerAdapter pagerAdapter = null;
    private com.viewpagerindicator.PageIndicator tabIndicator = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.templateviewactivity);

        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();
        actionBar.show();
        actionBar.setDisplayHomeAsUpEnabled(true);

        viewPager = (ViewPager) findViewById(R.id.contentsViewPager);
        pagerAdapter = new TemplatePagerAdapter(this, viewPager);
        tabIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        tabIndicator.setViewPager(viewPager);

        assetType = "";
        if (savedInstanceState != null) {
            // The saved tab index defaults to 0 and is applied only when populateTabs runs.
            selectedTab = savedInstanceState.getInt("tab", 0);
            assetType = savedInstanceState.getString("assettype");
        }

        String title = "";
        Bundle extras = this.getIntent().getExtras();
        // When extras exist, the intent's assetType replaces the saved value, and becomes null if
        // that extra is absent.
        if (extras != null) {
            assetType = extras.getString("assetType");
            title = extras.getString("title");
            if (title != null) {
                actionBar.setTitle(title);
            }
        }

        // null, empty or "templates" all select the grouped layout view; any other value is
        // treated as a single asset type.
        if ((assetType == null) || (assetType.length() == 0) || (assetType.equals("templates"))) {
            //none specified, so do templates by widget group (default)
            populateTabs(null);
        } else {
            //one selected, so display
            DrawablesFragment frag =
                    (DrawablesFragment) this.getSupportFragmentManager().findFragmentById(R.id.drawablesFragment);
            // Requires drawablesFragment in the layout; it receives the title and type, and the
            // pager is hidden so that only this list shows.
            frag.setTitle(title);
            frag.setAssetType(assetType);
            viewPager.setVisibility(View.GONE);
        }

        // Callers see RESULT_CANCELED because no other code in this class calls setResult.
        setResult(RESULT_CANCELED);
    }

    @Override
    public final boolean onCreateOptionsMenu(android.view.Menu menu) {
        getMenuInflater().inflate(R.menu.general_activity_menu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (layoutChanged) {
            //rebuild the tabs, selecting the changed layout
            getSupportActionBar().removeAllTabs();
            populateTabs(layoutName);
        }
        // Reset on every resume so that a later resume does not rebuild the tabs again.
        layoutChanged = false;
    }

    //Display the catalog categories in sub-tabs of the main tab activity
    private void populateTabs(String selectWidget) {
        final Context context = this.getApplicationContext();
        // On Google TV, full-portrait templates are not grouped and the tab loop skips the
        // full-portrait key.
        final boolean googleTV = AppUtils.isGoogleTv(context);

        //group all assets by their category
        HashMap catMap = new HashMap();

        WidgetLayout[] widgetLayouts = WidgetLayout.values();
        for (int i = 0; i < widgetLayouts.length; i++) {
            if (!(widgetLayouts[i].equals(WidgetLayout.FULL_PORTRAIT.toString())
                    && googleTV)) {
                // Seeding each layout with an empty list means a layout with no templates still
                // gets an empty tab, except full portrait on Google TV.
                catMap.put(widgetLayouts[i].toString(), new ArrayList());
            }
        }

        final TemplateManager templateLoader =
                TemplateManager.getInstance(this);
        ArrayList assetList = templateLoader.getTemplates();
        for (int i = 0; i < assetList.size(); i++) {
            Widget w = (Widget) assetList.get(i);
            if (!(w.isFullPortrait() && googleTV)) {
                ArrayList widgetArray = (ArrayList) catMap.get(w.getLayout().toString());
                // Adds a list for any layout key that was not seeded above.
                if (widgetArray == null) {
                    widgetArray = new ArrayList();
                    catMap.put(w.getLayout().toString(), widgetArray);
                }
                widgetArray.add(w);
            }
        }

        int i = 0;
        Set catNames = catMap.keySet();
        ArrayList sortedKeys = new ArrayList(catNames);
        // Sorting keeps the tab order stable between rebuilds. i counts only keys that are not
        // skipped, so it matches each tab's pager position.
        Collections.sort(sortedKeys);
        for (Object key1 : sortedKeys) {
            String key = (String) key1;
            String label = key;
            if (key.equals(WidgetLayout.FULL_LANDSCAPE.toString())) {
                label = !googleTV ? getString(R.string.fullscreenLandscapeLabel)
                        : getString(R.string.fullscreenFull);
            } else if (key.equals(WidgetLayout.FULL_PORTRAIT.toString())) {
                if (googleTV) {
                    continue;
                }
                label = getString(R.string.fullscreenPortraitLabel);
            }

            // Reusing the existing tab stops the pager from gaining duplicates when onResume calls
            // this method again.
            TemplateTab tab = this.pagerAdapter.findTab(key);
            if (tab == null) {
                tab = new TemplateTab(this, key, label, "templates",
                        (ArrayList) catMap.get(key));
                this.pagerAdapter.addTab(tab);
            }
            //if we have made a change in the tab then refresh it
            if ((layoutChanged) && ((selectWidget != null)) && (key.equals(selectWidget))) {
                tab.setItems((ArrayList) catMap.get(key));
                tab.refresh();
            }
            if ((selectWidget != null) && (key.equals(selectWidget))) {
                this.selectedTab = i;
            }
            i++;
        }
        // Tells the indicator to redraw with the tabs that were just added.
        tabIndicator.notifyDataSetChanged();

        // Jumps to the matched layout's tab, or otherwise to the tab index restored in onCreate.
        if (selectedTab != -1) {
            viewPager.setCurrentItem(selectedTab);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //edit asset request
        if ((requestCode == DrawablesFragment.assetRequestCode) &&
                (resultCode == RESULT_OK)) {
            android.support.v4.app.FragmentManager manager =
                    this.getSupportFragmentManager();
            // In grouped mode the rebuild waits for onResume; in single-type mode the embedded
            // fragment reloads at once.
            if ((assetType != null) && (assetType.equals("templates"))) {
                layoutChanged = true;
                if (data != null) {
                    // With no result intent, layoutName keeps its previous value, which may be
                    // null, and then no tab is matched by name.
                    layoutName = data.getStringExtra("layout");
                }
            } else {
                DrawablesFragment frag =
                        (DrawablesFragment) manager
                                .findFragmentById(R.id.drawablesFragment);
                frag.reload();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both values are read back in onCreate, but the intent's assetType takes precedence
        // whenever extras exist.
        outState.putInt("tab", getSupportActionBar().getSelectedNavigationIndex());
        outState.putString("assettype", assetType);
    }
}

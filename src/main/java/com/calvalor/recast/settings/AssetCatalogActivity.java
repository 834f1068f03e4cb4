/*
 * Shows a catalog of templates or of color, font or background sets, and returns the item the user
 * picks to the calling activity. onCreate restores saved state, reads the intent extras and calls
 * loadContent. If nothing is cached, loadContent asks OnlineAssetManager to fetch the list behind
 * a progress dialog, and the answer comes back through onTemplatesLoaded, onAssetsLoaded or
 * onLoadFailed. Templates are split into one pager tab per layout, while other asset types go to a
 * single fragment. The fetched list sits in a static field that onDestroy clears unless
 * onSaveInstanceState has run since the last onResume.
 */
package com.calvalor.recast.settings;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.app.ActionBar;
import android.view.Menu;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.larvalabs.svgandroid.SVG;
import com.larvalabs.svgandroid.SvgLoader;
import com.calvalor.recast.BaseFragmentActivity;
import com.calvalor.recast.R;
import com.calvalor.recast.catalog.CatalogFragment;
import com.calvalor.recast.catalog.CatalogResultListener;
import com.calvalor.recast.data.AssetListener;
import com.calvalor.recast.data.OnlineAssetManager;
import com.calvalor.recast.data.Widget;
import com.calvalor.recast.data.WidgetLayout;
import com.calvalor.recast.support.AppUtils;
import com.calvalor.recast.support.FeatureFlags;
import com.calvalor.recast.views.WidgetBitmapRenderer;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Activity that shows the catalog of templates, color sets, font sets or
 * backgrounds and lets the user pick an item from it.
 *
 */
public class AssetCatalogActivity extends BaseFragmentActivity implements View.OnClickListener, CatalogResultListener, AssetListener {
	/**
	 * Static, so a recreated instance finds the list that an earlier instance loaded. It holds
	 * Widget objects for templates and asset items for other types, and is null when nothing is
	 * loaded.
	 */
	private static ArrayList cachedItems;
	/**
	 * Set in onSaveInstanceState and reset in onResume, so onDestroy keeps the cache only when the
	 * activity is destroyed after saving its state without resuming.
	 */
	private boolean keepCache = false;
	private int selectedTab = -1;
	protected boolean busy = false;
	protected String title = "";
	private String defaultLayout;
	/**
	 * Index reported by the catalog fragment through onResult; populateTabs pre-selects it in the
	 * default tab, and -1 means none.
	 */
	int promptItem = -1;
	boolean listLocked = !FeatureFlags.isFullVersion();
	private boolean itemAdded = false;
	private String assetType;
	private ProgressDialog progressDialog3;
	boolean singleSelect = true;
	private boolean errorState = false;
	private ImageView errorImage = null;
	private PageIndicator tabIndicator = null;
	
	private ViewPager viewPager = null;
	private CatalogPagerAdapter tabAdapter = null;
	
	/**
	 * At most one dialog is kept: a new one is made only while the field is null, and clearing
	 * dismisses it and nulls the field so a later call can create another.
	 */
	private void setBusy(boolean value) {
		busy = value;
		if (value) {
			if (progressDialog3 == null) {
				progressDialog3 = ProgressDialog.show(AssetCatalogActivity.this, "", getString(R.string.loadingCatalog), true);
				progressDialog3.show();
			}
		}
		else {
			if (progressDialog3 != null) {
				progressDialog3.dismiss();
				progressDialog3 = null;
			}
		}
	}
	
	public static void clearCache() {
		cachedItems = null;
	}
	
	/**
	 * Loads the catalog if it has not been cached yet.<br>
	 * Otherwise shows the cached items in the way that suits the current asset type.
	 */
	private void loadContent() {
		errorState = false;
		findViewById(R.id.errorDisplay).setVisibility(View.GONE);
		// The cache is checked before the type, so cached items are shown again without a new
		// network request.
		if (cachedItems == null) {
			setBusy(true);
			if (assetType.equals("templates")) {
				OnlineAssetManager.getInstance(this).loadTemplates(this);
			}
			else {
				OnlineAssetManager.getInstance(this).loadAssets(assetType, this);
			}
		}
		else {
			// An asset type other than these four leaves the screen empty.
			if (assetType.equals("templates")) {
				populateTabs();
			}
			else if (assetType.equals("colorsets")) {
				populateDrawables();
			}
			else if (assetType.equals("fontsets")) {
				populateDrawables();
			}
			else if (assetType.equals("backgrounds")) {
				populateDrawables();
			}
		}
	}
	
	private void showErrorState() {
		errorState = true;
		// The error image is built only once; if building fails, the field is reset to null so the
		// next call tries again.
		if (errorImage==null) {
			errorImage = (ImageView) findViewById(R.id.errorImage);
			try {
				SVG sharedImage = SvgLoader.getSVGFromAsset(getAssets(), "sharedimages/" + "no_network_icon.svg", null, -1);
				// Both sizes are read as dimension pixels and passed through pxToDp before they
				// size the bitmap.
				int wi = WidgetBitmapRenderer.pxToDp(this, (int) getResources().getDimension(R.dimen.previewAddWidgetWidth));
				int ht = WidgetBitmapRenderer.pxToDp(this, (int) getResources().getDimension(R.dimen.previewAddWidgetMaxHeight));
				Bitmap bmp = Bitmap.createBitmap(wi, ht, Bitmap.Config.ARGB_8888);
				Canvas errorCanvas = new Canvas(bmp);
				float ww = (float) sharedImage.getPicture().getWidth();
				float hh = (float) sharedImage.getPicture().getHeight();
				float hhh = (float) ht;
				// Scales the picture to the full bitmap height and keeps its aspect ratio, then
				// centers it horizontally. For example, a 100x50 picture in a 200x80 bitmap gets
				// www = 160 and x = 20, so it is drawn from 20 to 180.
				float www = hhh*(ww/hh);
				float bww = (float) wi;
				float x = (bww - www)/2.0f;
				errorCanvas.drawPicture(sharedImage.getPicture(), new RectF(x,0,x+www,hhh));
				errorImage.setImageBitmap(bmp);
			} catch (Exception e) {
				errorImage = null;
			} catch (OutOfMemoryError e) {
				errorImage = null;
			}
		}
		findViewById(R.id.errorDisplay).setVisibility(View.VISIBLE);
	}
	
	/**
	 * Creates one tab per widget layout and populates its list, then links the tabs
	 * to the tab indicator.<br>
	 * Selects the tab of the default layout, if there is one.
	 */
	private void populateTabs() {
		if (cachedItems != null) {
			ArrayList target = cachedItems;
			
			boolean isGoogleTv = AppUtils.isGoogleTv(getApplicationContext());
			// Groups the widgets into lists keyed by their layout's string; on Google TV,
			// full-portrait widgets are left out, so that tab never appears.
			HashMap layoutSets = new HashMap();
			for (int i=0; i<target.size(); i++) {
				Widget w = (Widget) target.get(i);
				if (!isGoogleTv || !w.getLayout().toString().equals(WidgetLayout.FULL_PORTRAIT.toString())) {
					ArrayList l = (ArrayList) layoutSets.get(w.getLayout().toString());
					if (l == null) {
						l = new ArrayList();
						layoutSets.put(w.getLayout().toString(), l);
					}
					l.add(w);
				}
			}
			Set lKeys = layoutSets.keySet();
			ArrayList l = new ArrayList(lKeys);
			// HashMap order is unspecified, so the keys are sorted to give a fixed alphabetical
			// tab order.
			Collections.sort(l);
			Iterator it = l.iterator();
			int tabCount = 0;
			// Before Honeycomb, the key passed to CatalogTab is upper-cased; tabText is left
			// unchanged.
			boolean forceCaps = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) ? false : true;
			while (it.hasNext()) {
				String key = (String) it.next();
				String tabText = key;
				if (key.equals(WidgetLayout.FULL_LANDSCAPE.toString())) {
					tabText = (isGoogleTv) ? getString(R.string.fullscreenFull) : getString(R.string.fullscreenLandscapeLabel);
				} else if (key.equals(WidgetLayout.FULL_PORTRAIT.toString())) {
					tabText = getString(R.string.fullscreenPortraitLabel);
				}
				CatalogTab tg = new CatalogTab(this, (forceCaps) ? key.toUpperCase() : key, tabText, "templates", (ArrayList) layoutSets.get(key));
				// tabCount follows the sorted order. With keys A, B and C and defaultLayout B,
				// selectedTab becomes 1. Without a match, selectedTab keeps its restored value or
				// -1.
				if (defaultLayout != null && defaultLayout.equals(key)) {
					selectedTab = tabCount;
				}
				tabAdapter.addTab(tg);
				tabCount += 1;
			}
			
			tabIndicator.notifyDataSetChanged();
			
			if (selectedTab != -1) {
				viewPager.setCurrentItem(selectedTab);
				if (promptItem != -1) {
					// The fragment is looked up by the adapter's tag; if it is not attached yet,
					// cf is null and nothing is pre-selected.
					CatalogFragment cf = (CatalogFragment) getSupportFragmentManager().findFragmentByTag(CatalogPagerAdapter.makeFragmentName(viewPager.getId(), selectedTab));
					if (cf != null) {
						cf.selectAsset(promptItem);
					}
				}
			}
		}
	}
	
	/**
	 * Hands the cached list to the one fragment in the layout and registers this activity, so
	 * onSelection and onResult reach it.
	 */
	private void populateDrawables() {
		if (cachedItems != null) {
			CatalogFragment cf = (CatalogFragment) getSupportFragmentManager().findFragmentById(R.id.drawablesFragment);
			if (cf != null) {
				cf.setAssetName(title);
				cf.setAssets(cachedItems);
				cf.setAssetType(assetType, "");
				cf.setListener(this);
			}
		}
	}
	
	@Override
	public final void onSelection(String theme, String key) {
		// Saved in onSaveInstanceState so that a recreated activity still reports RESULT_OK.
		itemAdded = true;
		if (theme != null) {
			Intent i = new Intent();
			i.putExtra("layout", theme);
			i.putExtra("id", key);
			setResult(RESULT_OK, i);
		}
		else {
			setResult(RESULT_OK);
		}
		// In multi-select mode the activity stays open, and each selection replaces the result set
		// before.
		if (singleSelect) {
			finish();
		}
	}
	
	@Override
	public final void onTemplatesLoaded(ArrayList tList) {
		setBusy(false);
		// A null or empty list shows the upgrade error instead of the network error; the cache
		// stays null, so the next load fetches again.
		if (tList != null && tList.size() > 0) {
			AssetCatalogActivity.cachedItems = tList;
			populateTabs();
		}
		else {
			CatalogFragment cf = (CatalogFragment) getSupportFragmentManager().findFragmentById(R.id.drawablesFragment);
			if (cf != null) {
				cf.setAssetName(title);
				cf.setAssetType(assetType, "");
				cf.showUpgradeError();
			}
		}
	}
	
	@Override
    public final boolean onCreateOptionsMenu(Menu menu){
		// Inflate the menu; this adds items to the action bar if it is present.
 	    getMenuInflater().inflate(R.menu.catalog_menu, menu);
 	    return true;
    }

	@Override
	public final void onResult(int result) {
		promptItem = result;
	}

	@Override
	public final void onAssetsLoaded(ArrayList assets) {
		setBusy(false);
		if (assets != null && assets.size() > 0) {
			AssetCatalogActivity.cachedItems = assets;
			populateDrawables();
		}
		else {
			CatalogFragment cf = (CatalogFragment) getSupportFragmentManager().findFragmentById(R.id.drawablesFragment);
			if (cf != null) {
				cf.setAssetName(title);
				cf.setAssetType(assetType, "");
				cf.showUpgradeError();
			}
		}
	}

	@Override
	public final void onLoadFailed() {
		setBusy(false);
		// The error display is tappable, and onClick retries through loadContent.
		showErrorState();
	}

	@Override
	public void onClick(View view) {
		// Retry loading when the error display is tapped.
		if (view != null) {
	    	if (view.getId() == R.id.errorDisplay) {
	    		loadContent();
	    	}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
        setContentView(R.layout.assetstore);
        final ActionBar ab = getSupportActionBar();
        
        ab.hide();
        ab.show();
        ab.setDisplayHomeAsUpEnabled(true);
        
        findViewById(R.id.errorDisplay).setOnClickListener(this);
        
        viewPager = (ViewPager) findViewById(R.id.contentsViewPager);
        
        tabAdapter = new CatalogPagerAdapter(this, viewPager);
        
        tabIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        // Binding the indicator to the pager lets notifyDataSetChanged in populateTabs refresh the
        // tab labels.
        tabIndicator.setViewPager(viewPager);
        
        assetType = null;
		// selectedTab falls back to 0 when no tab was saved, and singleSelect and errorState fall
		// back to false.
		if (savedInstanceState != null) {
			selectedTab = savedInstanceState.getInt("tab", 0);
			assetType = savedInstanceState.getString("assettype");
			busy = savedInstanceState.getBoolean("busy");
			title = savedInstanceState.getString("title");
			promptItem = savedInstanceState.getInt("promptitem", -1);
			itemAdded = savedInstanceState.getBoolean("itemadded", itemAdded);
			defaultLayout = savedInstanceState.getString("deflayout");
			singleSelect = savedInstanceState.getBoolean("singleselect", false);
			errorState = savedInstanceState.getBoolean("errorstate", false);
		}
		
		// Load any data passed from the calling intent.
		Bundle extras = getIntent().getExtras();
		// Intent extras are read after the saved values, so they override assettype, title,
		// deflayout and singleselect; singleselect becomes false when the extra is absent.
		if (extras != null) {
			assetType = extras.getString("assettype");
			title = extras.getString("title");
			defaultLayout = extras.getString("deflayout");
			singleSelect = extras.getBoolean("singleselect", false);
		}
		
		// The old dialog belonged to the destroyed window, so a new one is shown. The setBusy call
		// in loadContent then finds a dialog already present and creates no second one.
		if (busy) {
			setBusy(true);
		}
		
		// A restored error state shows the error display again instead of reloading; a tap on it
		// retries.
		if (!errorState) {
			loadContent();
		}
		else {
			showErrorState();
		}
		
		// Closing without a pick returns RESULT_CANCELED, unless a pick was made before the
		// activity was recreated.
		setResult(itemAdded ? RESULT_OK : RESULT_CANCELED);
		
	}

	@Override
	protected void onDestroy() {
		// Dismisses any dialog still showing so it is not left attached to a destroyed window.
		setBusy(false); // kill progress dialog if showing
		if (!keepCache) {
			AssetCatalogActivity.cachedItems = null;
		}
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		keepCache = false;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The saved tab comes from the action bar's navigation index, and onCreate restores it
		// into selectedTab.
		outState.putInt("tab", getSupportActionBar().getSelectedNavigationIndex());
		outState.putString("assettype", assetType);
		outState.putBoolean("busy", busy);
		outState.putString("title", title);
		outState.putInt("promptitem", promptItem);
		outState.putBoolean("itemadded", itemAdded);
		outState.putString("deflayout", defaultLayout);
		outState.putBoolean("singleselect", singleSelect);
		outState.putBoolean("errorstate", errorState);
		
		// Marks the coming onDestroy as part of a recreation, so the static cache survives for the
		// new instance.
		keepCache = true;
	}

}

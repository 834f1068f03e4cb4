/*
 * Receives the map of whichever row the user clicked in CatalogMainFragment and starts
 * AssetCatalogActivity for that row's asset type. onCreate must register this activity as the
 * fragment's listener, since clicks are dropped while the fragment has none.
 */
package com.calvalor.recast.catalog;

import android.content.Intent;
import android.os.Bundle;
import android.app.ActionBar;

import com.calvalor.recast.BaseFragmentActivity;
import com.calvalor.recast.R;
import com.calvalor.recast.settings.AssetCatalogActivity;

import java.util.HashMap;

/**
 * Hosts the CatalogMainFragment and opens the asset catalog for the asset type the user
 * selects in it.
 */
public class CatalogActivity extends BaseFragmentActivity implements ItemsLoadedListener {

    @Override
    public final void onItemsLoaded(HashMap item) {
        if (item == null) {
            return;
        }
        String name = (String) item.get("id");
        // The row's id picks the branch: a fonts row carries "fontsets", so the asset catalog
        // opens with assettype "fontsets". The "catalog" row opens nothing.
        if (!name.equals("catalog")) {
            AssetCatalogActivity.clearCache();
            Intent activity = new Intent(this, AssetCatalogActivity.class);
            activity.putExtra("assettype", name);
            activity.putExtra("title", (String) item.get("title"));
            startActivityForResult(activity, 1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.catalogactivity);
        ActionBar ab = getSupportActionBar();
        ab.hide();
        ab.show();
        ab.setDisplayHomeAsUpEnabled(true);

        // Listen for clicks on the catalog's main list.
        CatalogMainFragment listFragment = (CatalogMainFragment) getSupportFragmentManager().findFragmentById(R.id.catalogFragment);
        // The fragment is looked up in the layout just inflated, so this has to follow
        // setContentView.
        if (listFragment != null) {
            listFragment.setListener(this);
        }
    }
}

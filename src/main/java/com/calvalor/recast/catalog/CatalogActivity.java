package com.calvalor.recast.catalog;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActionBar;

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
        if (!name.equals("catalog")) {
            AssetCatalogActivity.reset();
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
        ActionBar ab = c();
        ab.d();
        ab.e();
        ab.a(true);

        // Listen for clicks on the catalog's main list.
        CatalogMainFragment listFragment = (CatalogMainFragment) d().a(R.id.catalogFragment);
        if (listFragment != null) {
            listFragment.setListener(this);
        }
    }
}

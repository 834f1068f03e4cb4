/*
 * Builds the list of promotional and community links and acts on taps. onCreateView fills the
 * inherited items list with one map per row, keyed by title, value, type and image, and binds that
 * list to a PromoAdapter. onItemClick reads the tapped row's type back out of the same list and
 * opens a web page or a store listing for it. The first row depends on the build: an upgrade entry
 * when this is not the full version, a rating entry otherwise. Because display and clicks share
 * one list, a row's position always matches its map.
 */
package com.calvalor.recast.settings.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calvalor.recast.R;
import com.calvalor.recast.data.Const;
import com.calvalor.recast.support.AppUtils;
import com.calvalor.recast.support.FeatureFlags;

import java.util.HashMap;

public class PromoItemsFragment extends EditFragment {
        
    PromoAdapter adapter3;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needed for onPrepareOptionsMenu to be called, which is where the add-location action is
        // hidden.
        setHasOptionsMenu(true);
        ListView list;
        View promoView = inflater.inflate(R.layout.promosettings, container, false);
        list = (ListView) promoView.findViewById(R.id.promoSettingsList);
        list.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        
        // Empties the inherited list first; without this, each recreation of the view would append
        // a second copy of every row.
        items.clear();
        
        // Exactly one of the upgrade or rate rows is added, always at position 0, and both lead to
        // the same store listing in onItemClick.
        if(!FeatureFlags.isFullVersion()) {
            HashMap<String, Object> upgradeItem = new HashMap<String, Object>();
            upgradeItem.put("title", getString(R.string.promoTitleUpgrade));
            upgradeItem.put("type", "upgrade");
            upgradeItem.put("value", getString(R.string.promoValueUpgrade));
            upgradeItem.put("image", getResources().getDrawable(R.drawable.ic_action_recast));
            items.add(upgradeItem);
            
        }
        else {
            HashMap<String, Object> rateItem = new HashMap<String, Object>();
            rateItem.put("title", getString(R.string.promoTitleRate));
            rateItem.put("type", "rate");
            rateItem.put("value", getString(R.string.promoValueRate));
            rateItem.put("image", getResources().getDrawable(R.drawable.ic_action_playstore));
            items.add(rateItem);
        }
        
        // Rows follow in a fixed order: help is position 1 and the social category row is position
        // 4, in either build, out of nine rows in total.
        HashMap<String, Object> helpItem = new HashMap<String, Object>();
        helpItem.put("title", getString(R.string.promoTitleHelp));
        helpItem.put("value", getString(R.string.promoValueHelp));
        helpItem.put("type", "help");
        helpItem.put("image", getResources().getDrawable(R.drawable.help));
        items.add(helpItem);

        HashMap<String, Object> youtubeItem = new HashMap<String, Object>();
        youtubeItem.put("title", getString(R.string.promoTitleYouTube));
        youtubeItem.put("value", getString(R.string.promoValueYouTube));
        youtubeItem.put("type", "youtube");
        youtubeItem.put("image", getResources().getDrawable(R.drawable.ic_action_youtube));
        items.add(youtubeItem);
        
        HashMap<String, Object> impelItem = new HashMap<String, Object>();
        impelItem.put("title", getString(R.string.promoTitleImpel));
        impelItem.put("value", getString(R.string.promoValueImpel));
        impelItem.put("type", "impel");
        impelItem.put("image", getResources().getDrawable(R.drawable.ic_action_impel));
        items.add(impelItem);
        
        // This row has no value or image entry, and its type matches no branch in onItemClick, so
        // a tap on it does nothing.
        HashMap<String, Object> socialItem = new HashMap<String, Object>();
        socialItem.put("title", getString(R.string.promoCategorySocial));
        socialItem.put("type", "category");
        items.add(socialItem);

        HashMap<String, Object> facebookItem = new HashMap<String, Object>();
        facebookItem.put("title", getString(R.string.promoTitleFacebook));
        facebookItem.put("value", getString(R.string.promoValueFacebook));
        facebookItem.put("type", "facebook");
        facebookItem.put("image", getResources().getDrawable(R.drawable.ic_action_facebook));
        items.add(facebookItem);
        
        HashMap<String, Object> twitterItem = new HashMap<String, Object>();
        twitterItem.put("title", getString(R.string.promoTitleTwitter));
        twitterItem.put("value", getString(R.string.promoValueTwitter));
        twitterItem.put("type", "twitter");
        twitterItem.put("image", getResources().getDrawable(R.drawable.ic_action_twitter));
        items.add(twitterItem);
        
        HashMap<String, Object> googleItem = new HashMap<String, Object>();
        googleItem.put("title", getString(R.string.promoTitleGoogle));
        googleItem.put("value", getString(R.string.promoValueGoogle));
        googleItem.put("type", "google");
        googleItem.put("image", getResources().getDrawable(R.drawable.ic_action_gplus));
        items.add(googleItem);

        HashMap<String, Object> xdaItem = new HashMap<String, Object>();
        xdaItem.put("title", getString(R.string.promoTitleXDA));
        xdaItem.put("value", getString(R.string.promoValueXDA));
        xdaItem.put("type", "xda");
        xdaItem.put("image", getResources().getDrawable(R.drawable.ic_action_xdaforum));
        items.add(xdaItem);

        // The adapter is given the items list itself, so a click position indexes the same maps
        // that are displayed.
        adapter3 = new PromoAdapter(getActivity(), items);
        list.setAdapter(adapter3);
        list.setOnItemClickListener(this);
               
        return promoView;
    }
    
    @Override
    public final void onPrepareOptionsMenu(android.view.Menu menu) {
        
        // Hides the add-location action in the shared options menu. findItem returns null when a
        // menu lacks the item, so this relies on the menu containing it.
        menu.findItem(R.id.addLocation).setVisible(false);
        
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Looks up the tapped row's type string and dispatches on it: link types go through
     * AppUtils.openUrl with a fixed address, help uses Const.ONLINE_HELP_URL, and the store types
     * start a market view intent.
     */
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        HashMap<String, Object> selectedItem;
        Context c;
        
        // The application context is not an activity context, so intents started from it need
        // FLAG_ACTIVITY_NEW_TASK, which both market branches add.
        c = getActivity().getApplicationContext();
        
        // Position indexes the same list the adapter shows; for example, a tap on row 1 yields the
        // help map.
        selectedItem = (HashMap<String, Object>) items.get(position);
        String type = (String)selectedItem.get("type");
        
        // Every row added in onCreateView has a type, so equals is never called on null here.
        if(type.equals("facebook")) {
            AppUtils.openUrl(c, "http://www.facebook.com/ExampleDev");
        }
        else if(type.equals("twitter")) {
            AppUtils.openUrl(c, "http://twitter.com/exampledev");
        }
        else if(type.equals("google")) {
            AppUtils.openUrl(c, "https://plus.google.com/100000000000000000000");
        }
        else if(type.equals("xda")) {
            AppUtils.openUrl(c, "http://forum.xda-developers.com/showthread.php?p=10000000");
        }
        else if(type.equals("help")){
            AppUtils.openUrl(c, Const.ONLINE_HELP_URL);
        }
        else if(type.equals("youtube")) {
            AppUtils.openUrl(c, "http://www.youtube.com/user/ExampleDev");
        }
        else if(type.equals("impel")) {
            
            // Opens another app's store listing through the market scheme, addressed by package id
            // rather than by a web link.
            Intent linkIntent = new Intent(Intent.ACTION_VIEW);
            linkIntent.setData(Uri.parse("market://details?id=com.calvalor.impel"));
            linkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            c.startActivity(linkIntent);
        }
        else if(type.equals("rate") || type.equals("upgrade")) {
            Intent linkIntent = new Intent(Intent.ACTION_VIEW);
            linkIntent.setData(Uri.parse("market://details?id=com.calvalor.recast"));
            linkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            c.startActivity(linkIntent);
        }
    }
}

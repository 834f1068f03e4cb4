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
import com.calvalor.recast.util.LicenseHelper;
import com.calvalor.recast.util.LinkHelper;

import java.util.HashMap;

public class PromoItemsFragment extends EditFragment {
        
    PromoAdapter adapter3;

    @Override
    public final View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        n();
        ListView list;
        View promoView = inflater.inflate(R.layout.promosettings, container, false);
        list = (ListView) promoView.findViewById(R.id.promoSettingsList);
        list.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        
        items.clear();
        
        if(!LicenseHelper.isFullVersion()) {
            HashMap<String, Object> upgradeItem = new HashMap<String, Object>();
            upgradeItem.put("title", c(R.string.promoTitleUpgrade));
            upgradeItem.put("type", "upgrade");
            upgradeItem.put("value", c(R.string.promoValueUpgrade));
            upgradeItem.put("image", i().getDrawable(R.drawable.ic_action_recast));
            items.add(upgradeItem);
            
        }
        else {
            HashMap<String, Object> rateItem = new HashMap<String, Object>();
            rateItem.put("title", c(R.string.promoTitleRate));
            rateItem.put("type", "rate");
            rateItem.put("value", c(R.string.promoValueRate));
            rateItem.put("image", i().getDrawable(R.drawable.ic_action_playstore));
            items.add(rateItem);
        }
        
        HashMap<String, Object> helpItem = new HashMap<String, Object>();
        helpItem.put("title", c(R.string.promoTitleHelp));
        helpItem.put("value", c(R.string.promoValueHelp));
        helpItem.put("type", "help");
        helpItem.put("image", i().getDrawable(R.drawable.help));
        items.add(helpItem);

        HashMap<String, Object> youtubeItem = new HashMap<String, Object>();
        youtubeItem.put("title", c(R.string.promoTitleYouTube));
        youtubeItem.put("value", c(R.string.promoValueYouTube));
        youtubeItem.put("type", "youtube");
        youtubeItem.put("image", i().getDrawable(R.drawable.ic_action_youtube));
        items.add(youtubeItem);
        
        HashMap<String, Object> impelItem = new HashMap<String, Object>();
        impelItem.put("title", c(R.string.promoTitleImpel));
        impelItem.put("value", c(R.string.promoValueImpel));
        impelItem.put("type", "impel");
        impelItem.put("image", i().getDrawable(R.drawable.ic_action_impel));
        items.add(impelItem);
        
        HashMap<String, Object> socialItem = new HashMap<String, Object>();
        socialItem.put("title", c(R.string.promoCategorySocial));
        socialItem.put("type", "category");
        items.add(socialItem);

        HashMap<String, Object> facebookItem = new HashMap<String, Object>();
        facebookItem.put("title", c(R.string.promoTitleFacebook));
        facebookItem.put("value", c(R.string.promoValueFacebook));
        facebookItem.put("type", "facebook");
        facebookItem.put("image", i().getDrawable(R.drawable.ic_action_facebook));
        items.add(facebookItem);
        
        HashMap<String, Object> twitterItem = new HashMap<String, Object>();
        twitterItem.put("title", c(R.string.promoTitleTwitter));
        twitterItem.put("value", c(R.string.promoValueTwitter));
        twitterItem.put("type", "twitter");
        twitterItem.put("image", i().getDrawable(R.drawable.ic_action_twitter));
        items.add(twitterItem);
        
        HashMap<String, Object> googleItem = new HashMap<String, Object>();
        googleItem.put("title", c(R.string.promoTitleGoogle));
        googleItem.put("value", c(R.string.promoValueGoogle));
        googleItem.put("type", "google");
        googleItem.put("image", i().getDrawable(R.drawable.ic_action_gplus));
        items.add(googleItem);

        HashMap<String, Object> xdaItem = new HashMap<String, Object>();
        xdaItem.put("title", c(R.string.promoTitleXDA));
        xdaItem.put("value", c(R.string.promoValueXDA));
        xdaItem.put("type", "xda");
        xdaItem.put("image", i().getDrawable(R.drawable.ic_action_xdaforum));
        items.add(xdaItem);

        adapter3 = new PromoAdapter(h(), items);
        list.setAdapter(adapter3);
        list.setOnItemClickListener(this);
               
        return promoView;
    }
    
    @Override
    public final void a(android.support.v4.view.e menu) {
        
        menu.a(R.id.addLocation).d(false);
        
        super.a(menu);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        HashMap<String, Object> selectedItem;
        Context c;
        
        c = h().getApplicationContext();
        
        selectedItem = (HashMap<String, Object>) items.get(position);
        String type = (String)selectedItem.get("type");
        
        if(type.equals("facebook")) {
            LinkHelper.openUrl(c, "http://www.facebook.com/ExampleDev");
        }
        else if(type.equals("twitter")) {
            LinkHelper.openUrl(c, "http://twitter.com/exampledev");
        }
        else if(type.equals("google")) {
            LinkHelper.openUrl(c, "https://plus.google.com/100000000000000000000");
        }
        else if(type.equals("xda")) {
            LinkHelper.openUrl(c, "http://forum.xda-developers.com/showthread.php?p=10000000");
        }
        else if(type.equals("help")){
            LinkHelper.openUrl(c, LinkHelper.getHelpUrl(c));
        }
        else if(type.equals("youtube")) {
            LinkHelper.openUrl(c, "http://www.youtube.com/user/ExampleDev");
        }
        else if(type.equals("impel")) {
            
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

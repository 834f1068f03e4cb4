/*
 * Fetches one kind of asset list from a remote service off the UI thread and hands the parsed,
 * sorted items to a listener. doInBackground runs the first HttpPost through the shared client and
 * parses the body into a JSONObject; it yields null on any exception or on a status other than
 * 200. onPostExecute then runs on the UI thread, reads the "res" object, and uses the type string
 * given at construction to choose which array to read and which class each element becomes.
 * Templates go to onTemplatesLoaded, the other kinds go to onAssetsLoaded, and a null response, a
 * missing "res" object or a parse exception goes to onLoadFailed.
 */
package com.calvalor.recast.data;

import org.json.JSONArray;
import org.json.JSONObject;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;

final class AssetFetchTask extends AsyncTask {
    
    final OnlineAssetManager owner;
    
    /** This will call the service. */
    private final HttpClient client;
    
    /**
     * Selects the key read from "res" and the item class: "templates", "colorsets", "fontsets",
     * "backgrounds", "iconsets" or "utilsets". Any other value makes a successful response end
     * with no listener callback at all.
     */
    private final String type;
    /**
     * May be null, in which case the parsed response is dropped and nothing is notified.
     */
    private final AssetListener listener;
    
    AssetFetchTask(OnlineAssetManager owner, HttpClient client, String type, AssetListener listener) {
        super();
        
        this.owner = owner;
        this.client = client;
        this.type = type;
        this.listener = listener;
    }
    
    /**
     * Only the first request in the array is executed. An empty array throws inside the try and is
     * logged as a general failure, so the method returns null.
     */
    private JSONObject executeRequest(HttpPost... httpFetchRequest) {
        HttpResponse response;
        BufferedReader reader;
        JSONObject json = null;
        
        // Set by every catch branch so the status check below never dereferences the null
        // response.
        boolean failed = false;
        try {
            response = this.client.execute(httpFetchRequest[0]);
        } catch (ClientProtocolException e) {
            Log.e("ServiceConnection", "Protocol failure: " + e.getMessage());
            failed = true;
            response = null;
        } catch (IOException e) {
            Log.e("ServiceConnection", "I/O Error: " + e.getMessage());
            failed = true;
            response = null;
        } catch (Exception e) {
            Log.e("ServiceConnection", "General failure: " + e.getMessage());
            failed = true;
            response = null;
        } 
        
        // If no exceptions were thrown, proceed to read the response.
        if (failed == false) { 
            StatusLine statusLine = response.getStatusLine();
            // Only an exact 200 is parsed; for example, a 204 or 304 leaves json null and the
            // caller reports a failure.
            if (statusLine != null && statusLine.getStatusCode() == 200) {
                     
                try {
                    // Get HTTP response as a buffered stream reader
                    reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
    
                    // buffer response lines from the reader into a string
                    StringBuffer sb = new StringBuffer("");
                    String line = "";
                    // readLine strips line terminators, so the joined text has no newlines. This
                    // does not change the parsed JSON because whitespace between tokens is
                    // optional.
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                    reader.close();
        
                    // Return result to onPostExecute
                    json = new JSONObject(sb.toString());
                } catch (Exception e) {
                }
            }
        }
        
        return json;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        // The cast requires the params array to be an HttpPost[] at runtime, so the caller must
        // pass one.
        return this.executeRequest((HttpPost[]) params);
    }

    /**
     * Takes in the JSON result for processing on the UI thread.
     * @param data The response result.
     */
    @Override
    protected final void onPostExecute(Object data) {
        // A null value here means the fetch or the JSON parse failed in the background step.
        JSONObject json = (JSONObject)data;
        if (json != null) {
            OnlineAssetManager manager = owner;
            String type = this.type;
            AssetListener listener = this.listener;
            if (listener != null) {
                try {
                    // optJSONObject returns null when "res" is absent or is not an object, which
                    // leads to the onLoadFailed branch below rather than an exception.
                    JSONObject assets = json.optJSONObject("res");
                    if (assets != null) {
                        // For example, with type "colorsets" and a response of
                        // {"res":{"colorsets":[a,b]}}, two ColorSet objects are built, sorted with
                        // ColorSetComparator and passed to onAssetsLoaded.
                        if (type.equals("templates")) {
                            // getJSONArray throws a JSONException when the key is missing. The
                            // outer catch turns that into onLoadFailed.
                            JSONArray templates = assets.getJSONArray("templates");
                            ArrayList<Widget> results = new ArrayList<Widget>();
                            for (int i = 0; i < templates.length(); ++i ) {
                                Widget nextWidget = new Widget();
                                nextWidget.loadFromJson(templates.getJSONObject(i));
                                results.add(nextWidget);
                            }
                            
                            // Templates keep the server's order; every other kind is sorted before
                            // delivery.
                            listener.onTemplatesLoaded(results);
                        } else {
                            if (type.equals("colorsets")) {
                                JSONArray colorsets = assets.getJSONArray("colorsets");
                                ArrayList<ColorSet> results = new ArrayList<ColorSet>();
                                for (int i = 0; i < colorsets.length(); ++i ) {
                                    ColorSet colorSet = new ColorSet();
                                    colorSet.loadFromJson(colorsets.getJSONObject(i));
                                    results.add(colorSet);
                                }
                                
                                // Each kind uses its own comparator; utility sets reuse a name
                                // comparator for icon sets.
                                Collections.sort(results, new ColorSetComparator());
                                listener.onAssetsLoaded(results);
                            } else {
                                if (type.equals("fontsets")) {
                                    JSONArray fontsets = assets.getJSONArray("fontsets");
                                    ArrayList<FontSet> results = new ArrayList<FontSet>();
                                    for (int i = 0; i < fontsets.length(); ++i ) {
                                        FontSet fontSet = new FontSet();
                                        fontSet.fromJson(fontsets.getJSONObject(i));
                                        results.add(fontSet);
                                    }
                                    
                                    Collections.sort(results, new NameComparator());
                                    listener.onAssetsLoaded(results);
                                } else {
                                    if (type.equals("backgrounds")) {
                                        JSONArray backgrounds = assets.getJSONArray("backgrounds");
                                        ArrayList<Theme> results = new ArrayList<Theme>();
                                        for (int i = 0; i < backgrounds.length(); ++i) {
                                            Theme bkgd = new Theme();
                                            bkgd.fromJson(backgrounds.getJSONObject(i));
                                            results.add(bkgd);
                                        }
                                        
                                        Collections.sort(results, new ThemeComparator());
                                        listener.onAssetsLoaded(results);
                                    } else {
                                        if (type.equals("iconsets")) {
                                            JSONArray sets = assets.getJSONArray("iconsets");
                                            ArrayList<IconSet> results = new ArrayList<IconSet>();
                                            for (int i = 0; i < sets.length(); ++i ) {
                                                IconSet set = new IconSet();
                                                set.fromJson(sets.getJSONObject(i));
                                                results.add(set);
                                            }
                                            
                                            Collections.sort(results, new IconSetComparator());
                                            listener.onAssetsLoaded(results);
                                        } else {
                                            if (type.equals("utilsets")) {
                                                JSONArray sets = assets.getJSONArray("utilsets");
                                                ArrayList<UtilitySet> results = new ArrayList<UtilitySet>();
                                                for (int i = 0; i < sets.length(); ++i ) {
                                                    UtilitySet set = new UtilitySet();
                                                    set.fromJson(sets.getJSONObject(i));
                                                    results.add(set);
                                                }
                                                
                                                Collections.sort(results, new IconSetNameComparator());
                                                listener.onAssetsLoaded(results);
                                            }
                                        }
                                    }
                                }                                
                            }
                        }
                    } else {
                        listener.onLoadFailed();
                    }
                } catch (Exception e) {
                    // This also catches exceptions thrown by the listener's own success callbacks,
                    // so a listener can receive onLoadFailed after onAssetsLoaded or
                    // onTemplatesLoaded.
                    listener.onLoadFailed();
                    // String.valueOf guards against a null exception message, which becomes the
                    // text "null".
                    Log.e("OnlineAssetManager", String.valueOf(e.getMessage()));
                }
            }
        } else {
            OnlineAssetManager manager = owner;
            String type = this.type;
            AssetListener listener = this.listener;
            if (listener != null) {
                // The background step produced no JSON, so the listener, if there is one, is told
                // the load failed.
                listener.onLoadFailed();
            }
        }
    }

}

package com.calvalor.recast;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the text of a push message (its "msg" field, as HTML) in a web view.
 */
public class DisplayNotifyActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.displaynotifyactivity);

        String text = "";
        String message = getIntent().getStringExtra("message");
        if (message != null) {
            try {
                text = new JSONObject(message).optString("msg", "");
            } catch (JSONException e) { }
        }

        WebView webview = (WebView) findViewById(R.id.webview);
        webview.setWebViewClient(new NotifyWebViewClient(this, (byte) 0));
        webview.loadDataWithBaseURL(null, text, "text/html", "utf-8", null);
    }
}

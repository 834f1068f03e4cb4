package com.calvalor.recast;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class NotifyWebViewClient extends WebViewClient {
    final DisplayNotifyActivity activity;

    private NotifyWebViewClient(DisplayNotifyActivity displaynotifyactivity) {
        activity = displaynotifyactivity;
    }

    NotifyWebViewClient(DisplayNotifyActivity displaynotifyactivity, byte byte0) {
        this(displaynotifyactivity);
    }

    @Override
    public final void onPageFinished(WebView webview, String s) {
        activity.findViewById(R.id.progressArea).setVisibility(8);
        activity.findViewById(R.id.progress_bar).setVisibility(8);
        super.onPageFinished(webview, s);
    }

    @Override
    public final void onPageStarted(WebView webview, String s, Bitmap bitmap) {
        // Null or empty URLs leave the progress views untouched.
        if (s != null && s.length() > 0) {
            activity.findViewById(R.id.progressArea).setVisibility(0);
            activity.findViewById(R.id.progress_bar).setVisibility(0);
        }
        super.onPageStarted(webview, s, bitmap);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webview, String s) {
        boolean flag = true;
        if (s.contains("external://")) {
            String s1 = s.replace("external:", "http:");
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
            intent.setData(Uri.parse(s1));
            activity.startActivity(intent);
            activity.finish();
        } else {
            webview.loadUrl(s);
        }
        // Returning true tells the WebView this client handled the URL, either by loading it
        // itself or by handing it off.
        return flag;
    }
}

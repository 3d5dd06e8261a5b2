/*
 * Shows either an outside site or a privacy page picked by the device language, in one WebView
 * with the back and sound buttons hidden. On the privacy page every link tap is held in
 * selectedUrl and sent to ChildLockActivity. The link loads only if that activity returns
 * RESULT_OK for the AGE_GATE request.
 */
package com.nortetix.lifehub;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.util.Locale;

public class WebActivity extends BarbieBaseActivity {
   
    WebView mWebView;
    /**
     * True while link taps must pass through ChildLockActivity; onCreate sets it per page.
     */
    boolean enableAgeGate = true;
    String selectedUrl;
    /**
     * Request code that ties the gate's result back to onActivityResult.
     */
    public final static int AGE_GATE = 48;
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        mWebView = (WebView) findViewById(R.id.webView);
        mWebView.setWebViewClient( new CustomWebViewClient());
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        
        HUDElementsView hudFrame = (HUDElementsView)findViewById(R.id.hud);
        TextView title = (TextView) hudFrame.findViewById(R.id.webViewTitle);    
        
        // The goto extra chooses the page; the outside site opens with no gate.
        if( this.getIntent().getExtras().getString("goto").equals("barbie") ) {
            mWebView.loadUrl("http://m.dollsite.example");
            enableAgeGate = false;
            title.setText("Dollsite.example");
        } else {
            mWebView.loadUrl(getLanguageSpecificFile());
            enableAgeGate = true;
            title.setText(this.getString(R.string.privacy_header));
        }
        
        View backButton = hudFrame.findViewById(R.id.backButton);
        backButton.setVisibility(View.GONE);
        
        View soundButton = hudFrame.findViewById(R.id.soundBtn);
        soundButton.setVisibility(View.GONE);
    }
    
    private class CustomWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if( enableAgeGate ) {
                selectedUrl = url;
                showAgeGate();
            } else {
                view.loadUrl(url);
            }
            return true;
        }
    }
    
    /**
     * Maps the default locale's three-letter language code to a bundled asset, for example spa to
     * the Spanish page; any code not listed falls back to privacy.html.
     */
    public String getLanguageSpecificFile() {
        String locale = Locale.getDefault().getISO3Language();
        String url = "";
        
        if( locale.equalsIgnoreCase("spa") ) {
            url = "file:///android_asset/privacy_es.html";
        } else if( locale.equalsIgnoreCase("gem") || locale.equalsIgnoreCase("deu") ) {
            url = "file:///android_asset/privacy_de.html";
        } else if( locale.equalsIgnoreCase("fre") || locale.equalsIgnoreCase("fra") ) {
            url = "file:///android_asset/privacy_fr.html";
        } else if( locale.equalsIgnoreCase("ita") ) {
            url = "file:///android_asset/privacy_it.html";
        } else if( locale.equalsIgnoreCase("por") ) {
            url = "file:///android_asset/privacy_pt.html";
        } else {
            url = "file:///android_asset/privacy.html";
        }
        return url;
    }
    
    private void showAgeGate() {
        Intent intent = new Intent( this, ChildLockActivity.class );
        startActivityForResult( intent, AGE_GATE );
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult( requestCode, resultCode, data );
        
        // A cancelled or failed gate leaves the current page as it is and the tapped URL unloaded.
        switch( resultCode ) {
        case Activity.RESULT_OK:
            switch(requestCode) {
            case AGE_GATE:
                mWebView.loadUrl(selectedUrl);
                break;
            }
            break;             
        }
    }
}

/*
 * An AlertDialog builder whose content view is a WebView with JavaScript enabled, zoom turned off,
 * a wide viewport and overview mode. setUrl loads a page into that WebView, and the caller builds
 * or shows the dialog as with any builder.
 */
package com.cydenex.d33p.coverart.view;

import android.app.AlertDialog;
import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * 
 * Dialog displaying the help manual in a WebView.
 *
 */

public class HelpDialog extends AlertDialog.Builder{
	
	private WebView mWebView;

	public HelpDialog(Context context) {
		super(context);
		mWebView = new WebView(context);		
		mWebView.getSettings().setJavaScriptEnabled(true);	
		mWebView.getSettings().setLoadWithOverviewMode(true);
		WebSettings webSettings = mWebView.getSettings();
		mWebView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
		mWebView.getSettings().setSupportZoom(false);
		// With overview mode, a wide viewport zooms out so the page's full width fits the dialog.
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setBuiltInZoomControls(false);
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);	
		this.setView(mWebView);
		
	}
	
	public void setUrl(String url){
		mWebView.loadUrl(url, null);
	}
	
	public WebView getWebView(){
		return mWebView;
	}
	
}

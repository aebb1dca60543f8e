/*
 * Overlays a WebView panel with a small image at the top right, which acts as a close button.
 * Tapping that image hides the whole view with GONE. Callers load the page through setUrl and
 * supply the close image through setImageResource.
 */
package com.cydenex.d33p.coverart.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cydenex.d33p.coverart.R;

public class HelpView extends FrameLayout{
	private ImageView cross;
	private WebView mWebView;
	
	public HelpView(Context context) {
		super(context);
		this.setBackgroundColor(Color.TRANSPARENT);
		//Main Linear Layout
		LinearLayout lin = new LinearLayout(getContext());
		lin.setPadding(20, 20, 20, 20);
		lin.setBackgroundResource(R.drawable.layout_shape);
		
		LinearLayout crossWrapper = new LinearLayout(getContext());
		crossWrapper.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT,
				Gravity.RIGHT));
		
		mWebView = new WebView(getContext());		
		mWebView.getSettings().setJavaScriptEnabled(true);	
		mWebView.getSettings().setLoadWithOverviewMode(true);
		WebSettings webSettings = mWebView.getSettings();
		mWebView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
		mWebView.getSettings().setSupportZoom(false);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setBuiltInZoomControls(false);
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		
		cross = new ImageView(getContext());
		cross.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// GONE also removes it from layout; the caller must set it VISIBLE again to reopen
				// it.
				HelpView.this.setVisibility(View.GONE);								
			}			
		});
		
		lin.addView(mWebView);
		crossWrapper.addView(cross);
		
		this.addView(lin);
		// Added after the panel, so the close image is drawn on top of it, right-aligned.
		this.addView(crossWrapper);
		
	}

	public void setUrl(String url){
		mWebView.loadUrl(url, null);
	}
	
	public WebView getWebView(){
		return mWebView;
	}
	
	/**
	 * Until this is called the close image has no drawable, so with wrap_content it has no size to
	 * tap.
	 */
	public void setImageResource(int i){
		cross.setImageResource(i);
	}

}

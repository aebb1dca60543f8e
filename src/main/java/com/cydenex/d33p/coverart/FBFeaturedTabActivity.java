package com.cydenex.d33p.coverart;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

public class FBFeaturedTabActivity extends TabActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		setContentView(R.layout.fb_tab);
		setupTabs();
		

	}

	private void setupTabs() {
		TabHost.TabSpec tabSpec = getTabHost().newTabSpec("newsfeed");
		tabSpec.setIndicator("NEWS FEED");
		tabSpec.setContent(new Intent(this, MeFragment.class));
		getTabHost().addTab(tabSpec);
		tabSpec = getTabHost().newTabSpec("friends");
		tabSpec.setIndicator("FRIENDS");
		tabSpec.setContent(new Intent(this, FriendsFragment.class));
		getTabHost().addTab(tabSpec);
		
		// The casts require each indicator to carry LinearLayout.LayoutParams and its title to sit
		// in a RelativeLayout; any other indicator layout throws ClassCastException here.
		for(int i=0;i<getTabWidget().getChildCount();i++)
	    {
	        TextView title = (TextView) getTabWidget().getChildAt(i).findViewById(android.R.id.title); 
	        // With no unit given, setTextSize uses scaled pixels.
	        title.setTextSize(10);
	        LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams)getTabWidget().getChildAt(i).getLayoutParams();
	        
	        lp.gravity=Gravity.CENTER;
	        lp.width=LinearLayout.LayoutParams.MATCH_PARENT;
	        // The 90 dp height is converted to pixels, for example 135 px at density 1.5.
	        lp.height=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, getResources().getDisplayMetrics());
	        getTabWidget().getChildAt(i).setLayoutParams(lp);
	        
	        title.setTypeface(Typeface.DEFAULT_BOLD);
	        title.setTextColor(Color.WHITE);
	        title.setSingleLine(false); 
	        title.setGravity(Gravity.CENTER);
	        title.setPadding(5, 5, 5, 5);
	        RelativeLayout.LayoutParams rl=(RelativeLayout.LayoutParams)title.getLayoutParams();
	        // Anchors the title to the bottom of the taller indicator instead of its default
	        // place.
	        rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
	        title.setLayoutParams(rl);
	        

	    }

		
		
		
	}
}

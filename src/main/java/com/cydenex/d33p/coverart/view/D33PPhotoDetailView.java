/*
 * Builds, in code, a bottom-aligned translucent black strip. It has author and album text on the
 * left and, on the right, a column with a hidden share button above the download button. Setters
 * pass text and visibility straight to those child views. enableShare decides whether tapping
 * share stores a Photo, which get_Photo then returns. The constructor casts its context to
 * Activity to read screen density, so the view must be created with an Activity context.
 */
package com.cydenex.d33p.coverart.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydenex.d33p.coverart.R;
import com.cydenex.d33p.coverart.data.Photo;

/**
 * To display photo details
 * including: author, album name, button and share button.
 */

public class D33PPhotoDetailView extends LinearLayout{
	
	/**
	 * Nesting: LayoutWrapper holds textWrapper and lin; lin holds shareWrapper and buttonWrapper;
	 * buttonWrapper holds buttonWrapper2, which holds the button, and buttonWrapper3.
	 */
	private LinearLayout buttonWrapper, captionLinearLayout, textWrapper, buttonWrapper2, buttonWrapper3; 
	private TextView _author, _album,_createTime, caption;
	private ImageButton share;
	/**
	 * Null until set_Photo is called, either directly or from an enabled share click.
	 */
	private Photo _Photo; 
	private Button button;
	
	public D33PPhotoDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// BOTTOM pushes the single child strip to the bottom edge of this layout.
		this.setGravity(Gravity.BOTTOM );
		
		//main Linear Layout
		LinearLayout LayoutWrapper = new LinearLayout(getContext());
		LayoutWrapper.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT));
		LinearLayout lin = new LinearLayout(getContext());
		lin.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 
				LinearLayout.LayoutParams.FILL_PARENT));
		lin.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
		lin.setOrientation(LinearLayout.VERTICAL);
		
		/**
		 * Detail TextView Initiate
		 */
		LayoutWrapper.setBackgroundColor(Color.BLACK);
		// 100 of 255 makes the black background about 39% opaque.
		LayoutWrapper.getBackground().setAlpha(100);
		textWrapper = new LinearLayout(getContext());
		textWrapper.setOrientation(LinearLayout.VERTICAL);
		textWrapper.setGravity(Gravity.CENTER_VERTICAL);
		textWrapper.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		textWrapper.setPadding(10, 0, 30, 0);
		_author = new TextView(getContext());
		_author.setText("AUTHOR");
		_author.setPadding(0,10,0,10);
		// Widths and padding here are raw pixels; author text wider than 120 wraps.
		_author.setMaxWidth(120);				

		_album = new TextView(getContext());
		_album.setText("ALBUM");
		_album.setPadding(0,10,0,0);
		_album.setMaxWidth(120);
		
		
		_createTime = new TextView(getContext());
		_createTime.setText("");
		_createTime.setGravity(Gravity.RIGHT);
		_createTime.setPadding(0,10,0,10);
		
		textWrapper.addView(_author);
		textWrapper.addView(_album);		
		
		

		/**
		 * Button Initiate
		 */
		buttonWrapper = new LinearLayout(getContext());
		buttonWrapper.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT));
		buttonWrapper.setGravity(Gravity.RIGHT);
		buttonWrapper.setPadding(0, 10, 0, 0);
		// defStyle 0 applies no default button style; the look comes from R.style.Button and the
		// background set below.
		button = new Button(getContext(), null, 0);
		button.setTextAppearance(getContext(), R.style.Button);
		// Throws ClassCastException if the context is not an Activity.
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Sizes are in pixels, chosen by density bucket: high 150×80, medium 110×60, low 75×40;
		// any other density, such as xhdpi, falls to the default 150×80.
		switch (dm.densityDpi) {
			case DisplayMetrics.DENSITY_HIGH:
				button.setLayoutParams(new LinearLayout.LayoutParams(150, 80));
		        break;
		    case DisplayMetrics.DENSITY_MEDIUM:
				button.setLayoutParams(new LinearLayout.LayoutParams(110, 60));
		        break;
		    case DisplayMetrics.DENSITY_LOW:
				button.setLayoutParams(new LinearLayout.LayoutParams(75, 40));
		        break;
		   default:
				button.setLayoutParams(new LinearLayout.LayoutParams(150, 80));
		        break;
		}
		button.setText(R.string.download_and_beautify);
		button.setBackgroundResource(R.drawable.button_background);
		button.setTextSize(12.0f);
		button.setTypeface(Typeface.DEFAULT_BOLD);
		button.setGravity(Gravity.CENTER);
		// The fixed id lets click handlers tell the download button apart from other views.
		button.setId(R.id.download);
		
		
		/**
		 * Caption Initiate
		 */
		captionLinearLayout = new LinearLayout(getContext());
		captionLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 
				100));
		// The caption area is 100 pixels tall and stretches to the full width.
		captionLinearLayout.setBackgroundColor(Color.BLACK);
		caption = new TextView(getContext());
		
		
		/**
		 * Share Button Initiate
		 */
		LinearLayout shareWrapper = new LinearLayout(getContext());
		shareWrapper.setLayoutParams(new LinearLayout.LayoutParams(
				140, 
				LinearLayout.LayoutParams.WRAP_CONTENT));
		shareWrapper.setPadding(10, 10, 10, 10);
		share = new ImageButton(getContext(), null, R.style.Button);
		share.setLayoutParams(new LinearLayout.LayoutParams(
				120, 
				LinearLayout.LayoutParams.WRAP_CONTENT));
		share.setBackgroundResource(R.drawable.button_background);
		// This replaces the 120-pixel params set just above, so the button wraps its icon.
		share.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT));
		share.setImageResource(android.R.drawable.ic_menu_share);
		share.setAlpha(100);
		share.setOnClickListener(null);
		// enableShare changes only alpha, clickability and the listener, never this GONE
		// visibility.
		share.setVisibility(View.GONE);
		buttonWrapper2 = new LinearLayout(getContext());
		buttonWrapper3 = new LinearLayout(getContext());
		buttonWrapper2.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT));
		buttonWrapper3.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT));
		buttonWrapper2.setPadding(0, 0, 10, 0);
		buttonWrapper3.setPadding(10, 0, 10, 0);
		buttonWrapper2.addView(button);
		buttonWrapper.addView(buttonWrapper2);
		buttonWrapper.addView(buttonWrapper3);
		shareWrapper.addView(share);
		lin.addView(shareWrapper);		
		lin.addView(buttonWrapper);
		// Replaces the earlier top padding of 10 with a bottom padding of 10.
		buttonWrapper.setPadding(0, 0, 0, 10);
	
		/**
		 * Adding Views
		 */
		LayoutWrapper.addView(textWrapper);
		LayoutWrapper.addView(lin);
    	// The params were created at the top of the constructor as LinearLayout.LayoutParams, so
    	// this cast holds.
    	LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) LayoutWrapper.getLayoutParams();
    	lp.gravity = Gravity.BOTTOM;
    	LayoutWrapper.setLayoutParams(lp);	    
    	this.addView(LayoutWrapper);
	}

	
	
	/**
	 * When enabled, share gets full alpha and a click stores mPhoto; when disabled, it gets alpha
	 * 150 and the listener is cleared.
	 */
	public void enableShare(boolean enable, final Photo mPhoto){
		
		share.setClickable(enable);
		
		if(enable){
			share.setAlpha(255);
			share.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v){
					D33PPhotoDetailView.this.set_Photo(mPhoto);
				}
			});
		}
		else{
			share.setAlpha(150);
			share.setOnClickListener(null);
		}
	}

	/**
	 * Each call builds and shows a new alert containing only the no_d33pify message.
	 */
	public void checkConverted3DDialog(){
	          AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
	          alert.setMessage(R.string.no_d33pify);
	          alert.show();		
		}
		
		public void setCreateTime(String s){
			_createTime.setText(s);
		}
		
		/**
		 * The int overloads take string resource ids.
		 */
		public void setButtonText(int i){
			button.setText(i);
		}
		
		public void setButtonText(String s){
			button.setText(s);
		}
		
		public void setAuthor(String s){
			_author.setText(s);
		}
		
		public void setAuthor(int i){
			_author.setText(i);
		}
		
		/**
		 * Takes View.VISIBLE, View.INVISIBLE or View.GONE.
		 */
		public void setAuthorVisibility(int i){
			_author.setVisibility(i);
		}
		
		public void setAlbumName(String s){
			_album.setText(s);
		}
		
		public void setAlbumName(int i){
			_album.setText(i);
		}
		
		public void setAlbumVisibility(int i){
			_album.setVisibility(i);
		}
	
		public void setCaption(String s){
			caption.setText(s);
		}   
	    
	    public void setCaptionVisibility(int i){
	    	caption.setVisibility(i);
	    }
	    
	    public void setButtonOnClickListener(OnClickListener _OnClickListener){
	    	button.setOnClickListener(_OnClickListener);
	    }
	    
	    public void set_Photo(Photo _Photo){
	    	this._Photo = _Photo;
	    }
	    
	    public Photo get_Photo(){
	    	return _Photo;
	    }
	
}

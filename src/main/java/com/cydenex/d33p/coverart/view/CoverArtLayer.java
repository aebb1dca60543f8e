/*
 * Draws a fixed cover-art template scaled by `scale`. The cover is a dashed frame 850 by 315
 * units, and the profile picture is a 135-unit square at (22, 223) that crosses the cover's bottom
 * edge, so the whole layer is 850 by 358. Optional bitmaps are drawn into both areas, with
 * translucent overlays on top. The update methods and setUnselectedAreaAlpha change the paint
 * fields and then request a redraw. onDraw stores the scaled sizes that the getters return, so the
 * getters reflect the last draw and give 0 before the first one.
 */
package com.cydenex.d33p.coverart.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.cydenex.d33p.coverart.data.State;

/**
 * Editable layer showing the cover photo and profile picture areas.
 */
public class CoverArtLayer extends ImageView{
	
	
    private float width;
    private float height;
    
    /**
     * Profile bounds in scaled pixels; for example, at scale 2 they are left 44, right 314, top
     * 446 and bottom 716.
     */
    private float profile_left;
    private float profile_right;
    private float profile_top;
    private float profile_bottom;
    /**
     * Every template unit is multiplied by this; at 1 the layer is 850 by 358 pixels.
     */
    private float scale = 1;
    /**
     * Alpha values run from 0 to 255; at 0 the cover and unused-area overlays stay invisible until
     * setUnselectedAreaAlpha raises them.
     */
    private int cover_alpha = 0;
    private int profile_alpha = 255;
    /**
     * Alpha of the white backing square and of both bitmaps.
     */
    private int camera_alpha = 255;
    private int unused_area_alpha = 0;
    private Paint.Style cover_style = Paint.Style.STROKE;
    private Paint.Style profile_style = Paint.Style.STROKE;
    private int cover_color = 0;
    private int cover_line_color = Color.BLACK;
    private int profile_color = Color.BLACK;
    
    private Bitmap profile_pic;
    private Bitmap cover_photo;
    private Paint profile_paint, transparent;
   
	public CoverArtLayer(Context context, AttributeSet attrs) {
		super(context, attrs);	
	}

	@Override
	protected void onDraw(Canvas mCanvas) {
		Paint rect = new Paint();
		// Dashes of 5 px on and 5 px off with phase 1, shared by the outline paints.
		PathEffect mEffects = new DashPathEffect(new float[] { 5, 5, 5, 5 }, 1);  
		profile_paint = new Paint();
		profile_paint.setStyle(profile_style);
		profile_paint.setColor(profile_color);
		profile_paint.setAlpha(profile_alpha);
		profile_paint.setStrokeWidth(2);  
		profile_paint.setPathEffect(mEffects); 
		Paint cover_paint = new Paint();
		cover_paint.setStyle(Paint.Style.FILL_AND_STROKE);
		cover_paint.setColor(cover_color);
		cover_paint.setAlpha(cover_alpha);
		cover_paint.setStrokeWidth(2);  
		cover_paint.setPathEffect(mEffects);
		Paint unused_area_paint = new Paint();
		unused_area_paint.setStyle(Paint.Style.FILL);
		unused_area_paint.setColor(Color.BLACK);
		unused_area_paint.setAlpha(unused_area_alpha);
		rect.setStyle(Paint.Style.STROKE);
		rect.setColor(cover_line_color);
		rect.setStrokeWidth(2);
		rect.setPathEffect(mEffects); 
		Paint line = new Paint();
		line.setStyle(Paint.Style.STROKE);
		line.setColor(cover_line_color);
		line.setStrokeWidth(2);  
		line.setPathEffect(mEffects); 
		

		mCanvas.drawLine(0, 0, 850*scale, 0, rect);
		// The bottom edge is drawn in two pieces, 0–22 and 157–850, leaving a gap where the
		// profile square crosses it.
		mCanvas.drawLine(0, 315*scale, 22*scale, 315*scale, line);
		mCanvas.drawLine(157*scale, 315*scale, 850*scale, 315*scale, line);
		mCanvas.drawLine(0, 0, 0, 315*scale, line);
		mCanvas.drawLine(850*scale, 0, 850*scale, 315*scale, line);
	
	
		transparent = new Paint();
		transparent.setColor(Color.WHITE);
		transparent.setAlpha(camera_alpha);
		// The white square is 135 units wide and the picture is inset 5 units on each side, so a
		// white border shows; at scale 1 the bitmap spans 27 to 152.
		if(profile_pic != null){
			mCanvas.drawRect(new RectF(22*scale, 223*scale, 157*scale, 358*scale), transparent);
			mCanvas.drawBitmap(profile_pic, null, new RectF(27*scale, 228*scale, 152*scale, 353*scale), transparent);
		}	
		if(cover_photo != null){
			// Drawn after the profile picture, so it paints over the square's upper part, from 223
			// to 315.
			mCanvas.drawBitmap(cover_photo, null, new RectF(0, 0, 850*scale, 315*scale), transparent);
			}
		
		
		// Overlays come after the bitmaps so their alpha can dim them. cover_paint covers
		// everything outside the profile square, and unused_area_paint covers the strips below the
		// cover on either side of it.
		mCanvas.drawRect(new RectF(22*scale, 223*scale, 157*scale, 358*scale), profile_paint);
		mCanvas.drawRect(new RectF(0, 0, 850*scale, 223*scale), cover_paint);
		mCanvas.drawRect(new RectF(0, 223*scale, 22*scale, 358*scale), cover_paint);
		mCanvas.drawRect(new RectF(157*scale, 223*scale, 850*scale, 358*scale), cover_paint);
		mCanvas.drawRect(new RectF(0, 315*scale, 22*scale, 358*scale), unused_area_paint);
		mCanvas.drawRect(new RectF(157*scale, 315*scale, 850*scale, 358*scale), unused_area_paint);
		
		// Set only here, so after setScale the getters keep the old values until this draw runs.
		width = 850*scale;
		height = 358*scale;
		profile_left = 22*scale;
		profile_right = 157*scale;
		profile_top = 223*scale;
		profile_bottom = 358*scale;
    }
	
	/**
	 * invalidate only schedules onDraw; the layout getters change once it has run.
	 */
	public void setScale(float scale){
		this.scale = scale;
		this.invalidate();
	}
	
	public float getLayerWidth(){
		return width;
	}
	
	public float getLayerHeight(){
		return height;
	}
	
	public float getProfilePicLeft(){
		return profile_left;
	}
	
	public float getProfilePicRight(){
		return profile_right;
	}
	
	public float getProfilePicTop(){
		return profile_top;
	}
	
	public float getProfilePicBottom(){
		return profile_bottom;
	}
	
	/**
	 * When isTransparent is true, camera_alpha drops to 100 for both bitmaps and cover_line_color
	 * changes; nothing shown resets them.
	 */
	public void updateProfilePic(Bitmap b, boolean isTransparent){
		// A null bitmap makes onDraw skip both the white square and the picture.
		profile_pic = b;
		if(isTransparent){
			camera_alpha = 100;
			cover_line_color = Color.YELLOW;
		}
		this.invalidate();
		
	}
	
	public void updateCoverPhoto(Bitmap b, boolean isTransparent){
		cover_photo = b;	
		if(isTransparent){
			camera_alpha = 100;
			// With transparency this turns the profile outline yellow, while updateProfilePic
			// turns the cover lines yellow instead.
			profile_color = Color.YELLOW;
		}
		this.invalidate();
	}
	
	/**
	 * No invalidate here, so the colour appears at the next redraw.
	 */
	public void updateProfileStrokeColor(){
		profile_color = Color.YELLOW;
	}
	
	public void updateCoverPhotoColor(){
		cover_line_color = Color.YELLOW;
	}
	
    /**
     * The listener is discarded, so click listeners set on this view never register.
     */
    @Override
    public void setOnClickListener(OnClickListener mOnClickListener) {
        // no single click.
    }
    
    /**
     * In seamless mode only unused_area_alpha changes, and no redraw is requested.
     */
    public void setUnselectedAreaAlpha(){
    	// When SELECT_WHICH_PHOTO is true, the profile square is filled at alpha 120 and the
    	// unused strips at 100; otherwise the cover overlay gets alpha 120.
    	if(!State.isSeamlessMode){
    		if(State.SELECT_WHICH_PHOTO){
    			profile_style = Paint.Style.FILL_AND_STROKE;
    			profile_alpha = 120;
    			unused_area_alpha = 100;
    		}
    		else{
    			setCover_style(Paint.Style.FILL_AND_STROKE);
    			cover_alpha = 120;
    		}
    		this.invalidate();
    	}
    	// Set after the branch as well, so the unused strips end at alpha 100 in every mode.
    	unused_area_alpha = 100;    	
    }

	public Paint.Style getCover_style() {
		return cover_style;
	}

	/**
	 * Only stores the style; no redraw is requested.
	 */
	public void setCover_style(Paint.Style cover_style) {
		this.cover_style = cover_style;
	}
	
}

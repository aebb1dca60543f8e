/*
 * Caches decoded bitmaps in static maps of SoftReferences, shared by every caller in the process,
 * so the garbage collector may drop entries under memory pressure. A lookup counts as a hit only
 * when the key is present and its referent is still non-null, otherwise the bitmap is reloaded:
 * from a Facebook photo id via an FQL query and a URL download, from a URL, or from a file path. A
 * load that throws stores a platform placeholder icon under that key, so later calls return the
 * placeholder until removeBitmap or removeAllCache clears it. Integer resource keys use a separate
 * map that neither remove method touches.
 */
package com.cydenex.d33p.coverart.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.Log;

import com.facebook.android.Facebook;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImageCache {

	/**
	 * URLs, photo ids, paths and string resource keys all share this map. getBitmapByPID keys by
	 * photo id and getBigBitmapByPID by photo id plus "_big", so each size is cached on its own.
	 */
	private static Map<String, SoftReference<Bitmap>> mCache = new HashMap<String, SoftReference<Bitmap>>();

	/**
	 * Keyed by integer resource id. It is kept apart from mCache so integer and string keys never
	 * collide.
	 */
	private static Map<Integer, SoftReference<Bitmap>> mResCache = new HashMap<Integer, SoftReference<Bitmap>>();

	
	//download thumbnail from fb
	public static Bitmap getBitmapByPID(Context context, String url) {
	
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPurgeable = true;
		
		// A key whose bitmap was collected counts as a miss and is fetched again.
		if (mCache.containsKey(url) && mCache.get(url).get() != null) {
			Log.d("Facebook Photos", "Returning from cache: " + url);
		} else {
			Log.d("Facebook Photos", "Not in cache, loading...: " + url);

			try {
				
				Log.d( context.getClass().getSimpleName() ,"FOR ARCA DEBUG LOG: get thumbnail by Facebook Photo ID - start fql query");
				
				Facebook facebook = FacebookUtils.getFacebook(context);
				JSONArray array = FacebookUtils.fqlQuery(facebook, "SELECT src FROM photo WHERE pid=\"" + url + "\"");
				
				// A photo id with no row returns null without caching anything, so the next call
				// queries again.
				if(array.length()==0){
					Log.d( context.getClass().getSimpleName() ,"FOR ARCA DEBUG LOG: get thumbnail by Facebook Photo result :can not get the image url");
					return null;
				}
				JSONObject photo = array.getJSONObject(0);
				Log.d( context.getClass().getSimpleName() ,"FOR ARCA DEBUG LOG: get thumbnail by Facebook Photo result :" + photo.getString("src"));

				InputStream is = new URL(photo.getString("src")).openStream();
				// If the download is not a decodable image, decodeStream yields null, and the
				// stored reference then counts as a miss on the next call.
				mCache.put(url, new SoftReference<Bitmap>(BitmapFactory.decodeStream(is, null, opt)));
				is.close();

			} catch (Exception e) {
				Log.e("Facebook Photos", "Error loading image", e);

				mCache.put(url, new SoftReference<Bitmap>(BitmapFactory.decodeResource(context.getResources(), android.R.drawable.ic_menu_close_clear_cancel, opt)));
			}

		}

		return mCache.get(url).get();
	}
	
	//download big photo from fb
	public static Bitmap getBigBitmapByPID(Context context, String url) {
	
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// The suffix keeps the large image from overwriting the thumbnail cached under the bare
		// photo id.
		String key = url + "_big";
		
		if (mCache.containsKey(key) && mCache.get(key).get() != null) {
			Log.d("Facebook Photos", "Returning from cache: " + url);
		} else {
			Log.d("Facebook Photos", "Not in cache, loading...: " + url);

			try {
				
				Log.d(context.getClass().getSimpleName(),"FOR ARCA DEBUG LOG: get Image by Facebook Photo ID - start fql query");
				
				Facebook facebook = FacebookUtils.getFacebook(context);
				JSONArray array = FacebookUtils.fqlQuery(facebook, "SELECT src_big FROM photo WHERE pid=\"" + url + "\"");
				
				if(array.length()==0){
					Log.d( context.getClass().getSimpleName() ,"FOR ARCA DEBUG LOG: get thumbnail by Facebook Photo result :can not get the image url");
					return null;
				}
				JSONObject photo = array.getJSONObject(0);
				Log.d(context.getClass().getSimpleName(),"FOR ARCA DEBUG LOG: get Image by Facebook Photo result :" + photo.getString("src_big"));

				InputStream is = new URL(photo.getString("src_big")).openStream();
				mCache.put(key, new SoftReference<Bitmap>(BitmapFactory.decodeStream(is, null, opt)));
				is.close();

			} catch (Exception e) {
				Log.e("Facebook Photos", "Error loading image", e);

				// This placeholder is decoded without the options object used above.
				mCache.put(key, new SoftReference<Bitmap>(BitmapFactory.decodeResource(context.getResources(), android.R.drawable.ic_menu_close_clear_cancel)));
			}

		}

		return mCache.get(key).get();
	}

	//get image by URL
	public static Bitmap getBitmapByURL(Context context, String url) {

		if (mCache.containsKey(url) && mCache.get(url).get() != null) {
			Log.d("Facebook Photos", "Returning from cache: " + url);
		} else {
			Log.d("Facebook Photos", "Not in cache, loading...: " + url);

			try {
				Log.d(context.getClass().getSimpleName(),"FOR ARCA DEBUG LOG: get Image by url - start fql query");
				
				InputStream is = new URL(url).openStream();
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inPurgeable = true;
				opts.inJustDecodeBounds = true;
				// This bounds-only pass consumes the stream and only fills the logged dimensions.
				// A second stream is opened for the real decode, which keeps the full size because
				// inSampleSize stays at its default.
				BitmapFactory.decodeStream(is, null, opts);
				is.close();
				Log.i("bitmap option", opts.outWidth + " " + opts.outHeight);
				
				opts.inJustDecodeBounds = false;
				Log.i("bitmap option", opts.outWidth + " " + opts.outHeight);
				
				is = new URL(url).openStream();
				mCache.put(url, new SoftReference<Bitmap>(BitmapFactory.decodeStream(is, new Rect(0,0,opts.outWidth, opts.outHeight), opts)));
				is.close();
				
			} catch (Exception e) {
				Log.e("Facebook Photos", "Error loading image", e);

				mCache.put(url, new SoftReference<Bitmap>(BitmapFactory.decodeResource(context.getResources(), android.R.drawable.ic_menu_close_clear_cancel)));
			}

		}
		
		return mCache.get(url).get();
	}
	
	//get image by path
	public static Bitmap getBitmapByDB(Context context, String path) {

		if (mCache.containsKey(path) && mCache.get(path).get() != null) {
			Log.d("Facebook Photos", "Returning from cache: " + path);
		} else {
			Log.d("Facebook Photos", "Not in cache, loading...: " + path);

			try {
				// decodeFile gives null for a missing or undecodable file, which is cached as a
				// reference that later reads as a miss.
				mCache.put(path, new SoftReference<Bitmap>(BitmapFactory.decodeFile(path)));
			} catch (Exception e) {
				Log.e("Facebook Photos", "Error loading image", e);

				mCache.put(path, new SoftReference<Bitmap>(BitmapFactory.decodeResource(context.getResources(),android.R.drawable.ic_menu_close_clear_cancel)));
			}

		}
		return mCache.get(path).get();
	}
	
	/**
	 * Not cached. Every call decodes at half size, e.g. 3000x2000 to about 1500x1000. isoriginal
	 * picks ARGB_8888 over the lower-memory ARGB_4444.
	 */
	public static Bitmap getBitmapByFile(String path,boolean isoriginal) {
		
		Log.d("ImageCache","FOR ARCA DEBUG LOG: get Image by Local Album result - start");
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPurgeable = true;
		try {
			opt.inJustDecodeBounds = true;
			// The bounds read here is never used. The sample size is fixed at 2 regardless of the
			// image's dimensions.
			BitmapFactory.decodeFile(path,opt);
			opt.inSampleSize = 2;
			opt.inJustDecodeBounds = false;
			if(isoriginal){
				opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
			}else{
				opt.inPreferredConfig = Bitmap.Config.ARGB_4444;
			}
	       
		} catch (Exception e) {
			Log.e("Facebook Photos", "Error loading image", e);
			Log.d("ImageCache","FOR ARCA DEBUG LOG: get Image by Local Album result - fail to get image");
		}
		
		return BitmapFactory.decodeFile(path,opt);
	}
	
	public static Bitmap getBitmapFromRes(String key, InputStream is) {
		
		// A recycled bitmap is also treated as a miss, so callers that recycle a returned bitmap
		// get a fresh decode next time.
		if (mCache.containsKey(key) && mCache.get(key).get() != null && !mCache.get(key).get().isRecycled()) {
			Log.d("Facebook Photos", "Returning from cache: " + key);
		} else {
			
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inPurgeable = true;
			opt.inSampleSize = 2;
			
			// The caller owns the stream and it is not closed here. On a hit it is left unread.
			mCache.put(key,new SoftReference<Bitmap>(BitmapFactory.decodeStream(is, null, opt)));
		}
		
		return mCache.get(key).get();
	}
	
	public static Bitmap getBitmapFromRes(int key, InputStream is) {
		
		if (mResCache.containsKey(key) && mResCache.get(key).get() != null && !mResCache.get(key).get().isRecycled()) {
			Log.d("Facebook Photos", "Returning from cache: " + key);
		} else {
			// Full-size decode into the separate integer-keyed map, with no sample size.
			mResCache.put(key,new SoftReference<Bitmap>(BitmapFactory.decodeStream(is)));
		}
		
		return mResCache.get(key).get();
	}
	
	/**
	 * Removes only the exact key, so the "_big" entry for the same photo id stays cached.
	 */
	public static void removeBitmap(String key) {
		if (mCache.containsKey(key)) {
			mCache.remove(key);
			Log.d("ImageCache","remove cached bitmap by key - " + key);
		}
		
	}

	/**
	 * Clears only the string-keyed map. Bitmaps cached by integer resource id survive.
	 */
	public static void removeAllCache() {
		mCache.clear();
		Log.d("ImageCache","remove all cached bitmap");
	}
}

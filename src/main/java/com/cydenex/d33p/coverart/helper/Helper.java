package com.cydenex.d33p.coverart.helper;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;

import com.facebook.android.Facebook;
import com.cydenex.d33p.coverart.R;
import com.cydenex.d33p.coverart.data.Photo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class Helper {
	
	/**
	 * Picks the largest power-of-two sample size that still leaves the decoded width above or at
	 * the target, never below it, so the result is at most about twice the target width.
	 */
	public static Bitmap getScaledBitmapByWidth(String fileName, int targetWidth) {
		
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		// A bounds-only decode returns no pixels but fills outWidth and outHeight, which the loop
		// below needs.
		bounds.inJustDecodeBounds = true;
		bounds.inPurgeable = true;

		BitmapFactory.decodeFile(fileName, bounds);

		int inSampleSize = 1;

		// Example: width 4000 and target 1000 give 4000 > 1000, so 2; then 2000 > 1000, so 4; then
		// 1000 is not above 1000, so the loop stops and the decode is about 1000 wide. A width
		// already at or below the target keeps inSampleSize at 1.
		while ((bounds.outWidth / inSampleSize) > targetWidth) {
			inSampleSize *= 2;
		}

		bounds.inJustDecodeBounds = false;
		bounds.inSampleSize = inSampleSize;

		return BitmapFactory.decodeFile(fileName, bounds);
	}
	
	/**
	 * Same sizing rule as the file variant, for a raw resource.
	 */
	public static Bitmap getScaledBitmapByWidth(Context c, int resId, int targetWidth) {
		
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		bounds.inPurgeable = true;
		InputStream is = c.getResources().openRawResource(resId);
		BitmapFactory.decodeStream(is, null,bounds);

		int inSampleSize = 1;

		while ((bounds.outWidth / inSampleSize) > targetWidth) {
			inSampleSize *= 2;
		}

		bounds.inJustDecodeBounds = false;
		bounds.inSampleSize = inSampleSize;

		// The first resource stream was consumed by the bounds pass, so a fresh one is opened for
		// the real decode.
		return BitmapFactory.decodeStream(c.getResources().openRawResource(resId), null,bounds);
	}
	
	public static Bitmap getScaledBitmapByMemorySize(String fileName, long memorySize) {
		
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inPurgeable = true;
		bounds.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(fileName, bounds);

		int inSampleSize = 1;

		// Estimates 4 bytes per pixel, and each halving divides the estimate by 4. Example:
		// 2000x1500 gives 12,000,000 bytes; a 4,000,000 limit yields 2 (3,000,000 fits).
		while (((bounds.outWidth * bounds.outHeight * 4) / inSampleSize / inSampleSize) > memorySize) {
			inSampleSize *= 2;
		}

		bounds.inJustDecodeBounds = false;
		bounds.inSampleSize = inSampleSize;

		return BitmapFactory.decodeFile(fileName, bounds);
	}
	
	// share fb photo by cache as local file
	public static void sharePhoto(Context c, Photo p) {
		try {

			// The photo is copied to one fixed file on external storage, overwritten on each
			// share. The intent then points at that copy.
			File file = new File(p.filename);
			InputStream in = new FileInputStream(file);
			OutputStream out = null;
			try {
				out = new FileOutputStream(Environment.getExternalStorageDirectory() + "/fbphotos/share");

				byte[] buf = new byte[1024];
				int len;
				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
				}
			} finally {
				in.close();
				if (out != null) {
					out.close();
				}
			}

			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + Environment.getExternalStorageDirectory() + "/fbphotos/share"));
			shareIntent.setType("image/*");

			c.startActivity(Intent.createChooser(shareIntent, c.getString(R.string.share)));
		} catch (Exception e) {
			Log.e("Facebook Photos", "Error sharing photo", e);
		}
	}
	
	// share photo by e-mail
	public static void sharePhotoByMail(Context c, Photo p) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + p.filename));

		// The subject and text are fixed strings here. The Activity overloads below read them from
		// resources.
		shareIntent.setType("application/");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, "d33p for android - my photo converted to 3D!");
		shareIntent.putExtra(Intent.EXTRA_TEXT, "d33p for android - my photo converted to 3D!");

		c.startActivity(Intent.createChooser(shareIntent, c.getString(R.string.share)));
	}
	
	public static void sharePhotoByMail(Activity ac,Context c, String filePath) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + filePath));
		shareIntent.setType("application/");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, "d33p for android - my photo converted to 3D!");
		shareIntent.putExtra(Intent.EXTRA_TEXT, c.getString(R.string.share_content));
		
		// Request code 2 is what the caller's onActivityResult receives when the chooser returns.
		ac.startActivityForResult(Intent.createChooser(shareIntent, c.getString(R.string.share)),2);
	}
	
	/**
	 * Differs from sharePhotoByMail only in taking its subject and body from the frame-image
	 * string resources.
	 */
	public static void sharePhotoCardByMail(Activity ac,Context c, String filePath) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + filePath));

		shareIntent.setType("application/");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, c.getString(R.string.share_email_subject_with_frameimage));
		shareIntent.putExtra(Intent.EXTRA_TEXT, c.getString(R.string.share_email_body_with_frameimage));
		
		ac.startActivityForResult(Intent.createChooser(shareIntent, c.getString(R.string.share)),2);
	}
	
	// share a bitmap to facebook
	public static void sharePhotoToFB(Context c, Bitmap bm) throws IOException {
		
		// Encodes at JPEG quality 100 and posts to the named album, creating the album first when
		// the lookup finds none. The network calls run on the calling thread. A failed post, or an
		// album that can be neither found nor created, is thrown to the caller.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();  
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		byte[] pictureBytes = baos.toByteArray();
		
		Facebook facebook = FacebookUtils.getFacebook(c);
		Bundle params = new Bundle();
		params.putString("message", c.getString(R.string.share_fb_message));
		params.putByteArray("picture", pictureBytes);
		
		String album_name = c.getString(R.string.fb_album_name);
		
		// The first lookup decides whether to create the album. createAlbum reports nothing back,
		// so the second lookup below is what confirms it exists.
		if(getAlbum(facebook, album_name)==null){
			createAlbum(facebook,album_name);
		}

		try {
			String album_id = getAlbum(facebook, album_name);
			if (album_id == null) {
				throw new IOException("No album " + album_name);
			}
			facebook.request("/" +  album_id + "/photos", params, "POST");
			baos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw e;
		} catch (MalformedURLException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
		
	}
	
	/**
	 * Returns the object_id of the first matching row. An empty result makes get(0) throw, and
	 * every exception is caught, so any failure yields null.
	 */
	public static String getAlbum(Facebook facebook,String myalbum){
		String album_id = null;
		
		try{
		
			// The album name is placed inside single quotes in the FQL text as given.
			JSONArray result = FacebookUtils.fqlQuery(facebook,"SELECT object_id FROM album WHERE owner=me() AND name='" + myalbum+"'");
			Log.i("result",result.get(0)+"");
			JSONObject object = result.getJSONObject(0);
			Log.i("object",object.getString("object_id")+"");
			album_id = object.getString("object_id");
			
		}catch(Exception e){
			e.printStackTrace();
		}
		return album_id;
	}
	
	/**
	 * Errors are printed and not thrown, so callers learn of failure only from a later getAlbum
	 * returning null.
	 */
	public static void createAlbum(Facebook facebook,String album_name){
		Bundle params = new Bundle();
		params.putString("name", album_name);
		try {
			facebook.request("me/albums", params, "POST");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	// upload a bitmap to the facebook cover or profile album
	public static void uploadImageToFB(Context c, Bitmap bm, boolean iscover) throws IOException {
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();  
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		byte[] pictureBytes = baos.toByteArray();
		
		Facebook facebook = FacebookUtils.getFacebook(c);
		Bundle params = new Bundle();
		params.putString("message", c.getString(R.string.share_fb_message));
		params.putByteArray("picture", pictureBytes);
		
		// iscover chooses between the cover and profile album names. The lookup, creation and post
		// then follow the same sequence as sharePhotoToFB.
		String album_name = iscover ? c.getString(R.string.fb_cover_album_name) : c.getString(R.string.fb_profile_album_name) ;
		
		if(getAlbum(facebook, album_name)==null){
			createAlbum(facebook,album_name);
		}

		try {
			String album_id = getAlbum(facebook, album_name);
			if (album_id == null) {
				throw new IOException("No album " + album_name);
			}
			facebook.request("/" +  album_id + "/photos", params, "POST");
			baos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw e;
		} catch (MalformedURLException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
		
	}
	
	/**
	 * Returns the Google-type account, or null when none exists.
	 */
	public static Account getGoogleAccount(Context context) {
	    AccountManager accountManager = AccountManager.get(context);
	    return getAccount(accountManager);
	}

	private static Account getAccount(AccountManager accountManager) {
		Account account;
	    Account[] accounts = accountManager.getAccountsByType("com.google");
	    // With several Google accounts, the first one the AccountManager returns is used.
	    if (accounts.length > 0) {
	        account = accounts[0];
	    } else {
	        account = null;
	    }
	    return account;
	}
	
	public static int getScreenYDpi(Activity mActivity){
		DisplayMetrics metrics = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		float pixel_per_Y_inch = metrics.ydpi;
		
		// The cast truncates toward zero, e.g. 320.8 dpi becomes 320.
		return (int) pixel_per_Y_inch;
	}
	
	/**
	 * Returns a new bitmap the size and config of src, with src drawn at the origin and two
	 * overlays along its bottom edge. Neither src nor the decoded overlays are recycled.
	 */
	public static Bitmap addWaterMark(Context context,Bitmap src,int resID, int x){
		InputStream is = context.getResources().openRawResource(resID);
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPurgeable = true;
		
		Bitmap	mBitmap = BitmapFactory.decodeStream(is, null,opt);
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		is = context.getResources().openRawResource(R.drawable.avail_market_logo1);
		Bitmap avail_market_icon = BitmapFactory.decodeStream(is, null,opt);
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
        
        Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), src.getConfig());
        
        Canvas c = new Canvas(result);
        c.drawColor(Color.TRANSPARENT);
        c.drawBitmap(src, 0, 0, null);
        // The resID image is placed x pixels from the right edge and 10 from the bottom. Example:
        // an 800x600 src, a 200x50 mark and x=20 give (580, 540).
        c.drawBitmap(mBitmap, src.getWidth() - mBitmap.getWidth() - x, src.getHeight() - mBitmap.getHeight() - 10, null);
        // The logo sits 10 pixels left of the mark and 5 from the bottom. Continuing the example
        // with a 100x40 logo: (470, 555).
        c.drawBitmap(avail_market_icon, src.getWidth() - mBitmap.getWidth() - x - avail_market_icon.getWidth() - 10, src.getHeight() - avail_market_icon.getHeight() - 5, null);
        
        return result;
        
	}
	
    public static String getRealPathFromURI(Uri contentUri,Activity mActivity) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Log.d("getRealPathFromURI", contentUri.toString() + "");
		// managedQuery hands the cursor's lifecycle to the activity, so it is not closed here.
		// Only the first row's DATA column is read.
		Cursor cursor = mActivity.managedQuery(contentUri, proj, null, null,null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);

	}
    
    public static String getDate(long timestamp) {
  	  Date date = new Date(timestamp);
  	  // The timestamp is milliseconds since the epoch, formatted in the default locale.
  	  return date.toLocaleString();
    }
    
    // a photo without a timestamp is treated as cached with a frame
    public static boolean isCachedWithFrame(Photo mPhoto){
    	return mPhoto.timestamp==null;
    }
    
    
    public static void setImageOrientation(String filePath){
    	try {
			ExifInterface exif = new ExifInterface(filePath);
			// Writes the fixed tag value and saves it back into the same file. An IOException is
			// printed and the file is left as it was.
			exif.setAttribute(ExifInterface.TAG_ORIENTATION, "4");
			exif.saveAttributes();
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Returns the raw tag string, or null when the file has no orientation tag or can't be read.
     */
    public static String getImageOrientation(String filePath){
    	ExifInterface exif = null;
		try {
			exif = new ExifInterface(filePath);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return exif == null ? null : exif.getAttribute(ExifInterface.TAG_ORIENTATION);
    }
    
    public static void GALOG(String input){
    	Log.d("Google Analytics", input);
    }
    
    public static void DEBUGLOG(Exception e){
    	// String.valueOf turns a null exception message into the text "null", so the log call
    	// always gets a message string.
    	Log.e("DEBUG", String.valueOf(e.getMessage()), e);
    }

}

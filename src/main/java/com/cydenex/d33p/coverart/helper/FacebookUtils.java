/*
 * Builds Facebook clients from the app id and from the token and expiry kept in default shared
 * preferences. It also runs FQL queries through the client's request call and parses each reply as
 * a JSON array.
 */
package com.cydenex.d33p.coverart.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.facebook.android.Facebook;
import com.cydenex.d33p.coverart.data.Constants;

import org.json.JSONArray;

public class FacebookUtils {
	final public static String[] PERMISSIONS =
        new String[] {
    	"offline_access", 
    	"user_photos", 
    	"friends_photos",
    	"read_stream",
    	"publish_stream"}; 
	
	public static final String PREFS_KEY_ACCESS_TOKEN = "fb_token";
	public static final String PREFS_KEY_EXPIRATION = "fb_exp";
	
	public static Facebook getFacebook(Context context) {
		Facebook facebook = new Facebook(Constants.fb_appid);
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing expiry reads as 0 and a missing token as null; the log line shows only whether
        // a token is set, never the token itself.
        facebook.setAccessExpires(prefs.getLong(PREFS_KEY_EXPIRATION, 0));
		facebook.setAccessToken(prefs.getString(PREFS_KEY_ACCESS_TOKEN, null));
		Log.d(Constants.LOG_TAG, "Facebook: token set=" + (facebook.getAccessToken() != null) + " expires=" + facebook.getAccessExpires());
		return facebook;
	}
	
	/**
	 * Errors from the request and from parsing reach the caller; a reply that is a JSON object
	 * rather than an array makes the JSONArray constructor throw.
	 */
	public static JSONArray fqlQuery(Facebook facebook, String query) throws Exception {
	    Log.d(Constants.LOG_TAG, "query: " + query);
	    Bundle params = new Bundle();
	    params.putString("method", "fql.query");
	    params.putString("format", "json");
	    params.putString("query", query);
	    return new JSONArray(facebook.request(params));
	}	
}

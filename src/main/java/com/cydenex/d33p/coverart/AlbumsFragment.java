/*
 * Lists a person's albums. Each onResume records a page view and runs InitTask, which queries the
 * album rows for mOwner in the background into mAlbums and returns RESULT_OK, or returns
 * RESULT_ERROR with the exception kept in mThrowable. onPostExecute then shows the empty view,
 * sets an AlbumAdapter, or shows a toast. Each row loads its cover bitmap by cover photo id on its
 * own thread and falls back to a system icon on failure. Tapping a row clears the image cache and
 * pushes an AlbumFragment for that album, hiding this list.
 */
package com.cydenex.d33p.coverart;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.cydenex.d33p.coverart.data.Album;
import com.cydenex.d33p.coverart.data.Constants;
import com.cydenex.d33p.coverart.helper.ActivityTracker;
import com.cydenex.d33p.coverart.helper.FacebookUtils;
import com.cydenex.d33p.coverart.helper.FragmentState;
import com.cydenex.d33p.coverart.helper.Helper;
import com.cydenex.d33p.coverart.helper.ImageCache;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlbumsFragment extends ListFragment {

	private String mOwner;
	
	private LayoutInflater mLayoutInflater;
	private Throwable mThrowable;
	private List<Album> mAlbums;
	/**
	 * These are InitTask's own result codes, compared only in onPostExecute.
	 */
	private static final int RESULT_OK = 0;
	private static final int RESULT_ERROR = 1;

	private View mNoItems;
	private View mLoading;
	private AlbumFragment mAlbumFragment;
	
	
	/**
	 * The constructors shown do not call this; doInBackground assigns mAlbums itself before
	 * filling it.
	 */
	public void init() {
		mAlbums = new ArrayList<Album>();
		mOwner = "";
	}
	
	public AlbumsFragment() {
	}
	
	GoogleAnalyticsTracker tracker;
	
	public AlbumsFragment(String owner) {
		mOwner = owner;
	}
	
	public AlbumsFragment(String owner, GoogleAnalyticsTracker tracker) {
		mOwner = owner;
		this.tracker = tracker;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		mLayoutInflater = inflater;
		View v = mLayoutInflater.inflate(R.layout.albums, null, false);
		mNoItems = v.findViewById(R.id.no_items);
		mLoading = v.findViewById(R.id.loading);
		return v;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	public void onResume() {
		super.onResume();
		
		ActivityTracker.getTracker(getActivity()).trackPageView(Constants.PAGE_ME_AND_FRIENDS_FRIEND_ALBUM);
		Helper.GALOG("track page view:" + Constants.PAGE_ME_AND_FRIENDS_FRIEND_ALBUM);
		Log.i("Facebook", "owner:" + mOwner);
		// The fetch runs on every resume, not only the first, so returning to the fragment reloads
		// the list.
		new InitTask().execute(mOwner);
	}
	
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		// remove all caches
		ImageCache.removeAllCache();
		
		// position indexes mAlbums, the adapter's backing list, so rows and indices stay aligned.
		Album album = mAlbums.get(position);
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		// mOwner is passed unchanged, so "me()" reaches AlbumFragment's query and is treated there
		// the same way.
		mAlbumFragment = new AlbumFragment(mOwner, album.id);
		FragmentState.setFragment(getActivity(), mAlbumFragment);
		transaction.add(R.id.fragment_container, mAlbumFragment);
		transaction.addToBackStack(null);
		transaction.hide(this);
		transaction.commit();
	}

	private class InitTask extends AsyncTask<String, Void, Integer> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mLoading.setVisibility(View.VISIBLE);
			mNoItems.setVisibility(View.GONE);
			// Detaches the old adapter before doInBackground replaces mAlbums.
			setListAdapter(null);
		}

		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// The loading view is touched only while the fragment still has its view.
			if (getView() != null) {
				mLoading.setVisibility(View.GONE);
			}
			
			if (result == RESULT_OK) {
				// An empty result shows mNoItems and sets no adapter, so the list stays blank.
				if (mAlbums.size() == 0) {
					mNoItems.setVisibility(View.VISIBLE);
				} else {
					if (getActivity() != null) {
						setListAdapter(new AlbumAdapter());
					}
				}
			} else if (getActivity() != null) {
				// mThrowable is set only on the error path, so it is non-null whenever the result
				// is not OK. A fragment left before the fetch ended shows nothing.
				Toast.makeText(
						getActivity(),
						getString(R.string.error,
								mThrowable.getLocalizedMessage()),
						Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected Integer doInBackground(String... params) {
			mAlbums = new ArrayList<Album>();
			try {
				// "me()" is used bare and other owners are quoted; for example, owner x gives
				// WHERE owner="x".
				JSONArray result = FacebookUtils
						.fqlQuery(FacebookUtils.getFacebook(getActivity()),
								"SELECT aid, name, cover_pid, size, modified FROM album WHERE owner="
										+ (params[0].equals("me()") ? "me()" : ("\"" +params[0]+"\"")));
				for (int i = 0; i < result.length(); i++) {
					Album album = new Album();
					JSONObject json = result.getJSONObject(i);
					// getString throws on a missing cover_pid or aid, which turns the whole fetch
					// into RESULT_ERROR, so any albums parsed before the failure are never shown.
					album.coverPID = json.getString("cover_pid");
					album.id = json.getString("aid");
					album.name = json.optString("name");
					// A missing size reads as 0. modified is in seconds, so 1500 becomes 1,500,000
					// ms, and a missing value gives time zero.
					album.size = json.optInt("size");
					album.modified = new Date(json.optLong("modified") * 1000);
					mAlbums.add(album);
				}
				Log.d("Facebook Photos", "Found " + mAlbums.size() + " albums");
				
				return RESULT_OK;
				
			} catch (final Exception e) {
				Log.e("Facebook Photos", "Error initializing", e);
				mThrowable = e;
			}

			return RESULT_ERROR;
		}

		
	}
	
	private class AlbumAdapter extends ArrayAdapter<Album> {

		public AlbumAdapter() {
			super(getActivity(), android.R.layout.simple_gallery_item, mAlbums);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			Log.d("AlbumsFragment", "AlbumAdapter getView() index - "+ position);
			
			// A new row view is inflated per call, so each background thread writes only to its
			// own row.
			View v = mLayoutInflater.inflate(R.layout.albums_item, parent, false);
			v.setTag(new ViewHolder(v));
			
			final ViewHolder viewHolder = (ViewHolder) v.getTag();
			viewHolder.image.setImageBitmap(null);
						
			final Album album =  getItem(position);

			viewHolder.progressBar.setVisibility(View.VISIBLE);
			viewHolder.image.setVisibility(View.GONE);

			// Shows the name with the photo count, for example "Trip (12)".
			viewHolder.name.setText(album.name + " (" + album.size + ")");
			// Date and time use the device's locale formats.
			viewHolder.modified.setText(DateFormat.getDateFormat(getActivity()).format(album.modified) + " " + 
					DateFormat.getTimeFormat(getActivity()).format(album.modified));
			
			new Thread(new Runnable() {
				
				public void run() {
					Bitmap bitmap = null;
					
					try {
						bitmap = ImageCache.getBitmapByPID(getActivity(), album.coverPID);
					} catch (Exception e) {
						Log.e("Facebook Photos", "Error loading cover", e);
						// Any load failure shows a system close icon instead of leaving the row
						// empty.
						bitmap = BitmapFactory.decodeResource(getResources(), android.R.drawable.ic_menu_close_clear_cancel); 
					} finally {
						
						// The result is copied into a final local so the UI Runnable can capture
						// it.
						final Bitmap coverBitmap = bitmap;
						// Once the fragment is detached there is no activity to post to, so the
						// row keeps its spinner.
						if (getActivity() != null) {
							getActivity().runOnUiThread(new Runnable() {
								public void run() {
									viewHolder.progressBar.setVisibility(View.GONE);
									viewHolder.image.setVisibility(View.VISIBLE);
									viewHolder.image.setImageBitmap(coverBitmap);
								}
							});
						}
					}
					
				}
			}).start();

			return v;
		}
		
		private class ViewHolder {
        	public ImageView image;
        	public ProgressBar progressBar;
        	public TextView name, modified;
        	
			public ViewHolder(View convertView) {
				image = (ImageView) convertView.findViewById(R.id.image);
				progressBar = (ProgressBar) convertView.findViewById(R.id.loading);
				name = (TextView) convertView.findViewById(R.id.name);
				modified = (TextView) convertView.findViewById(R.id.modified);
			}   	
        }
		
		

	}
	
}

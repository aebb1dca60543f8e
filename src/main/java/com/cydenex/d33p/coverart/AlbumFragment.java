/*
 * Shows one album's photos in a grid. onStart runs InitTask, which queries the photo rows for
 * mAlbum and mOwner in the background, fills mPhotos, and then installs an AlbumAdapter over that
 * list on the UI thread. Each cell fetches its bitmap by photo id through ImageCache on its own
 * thread, posts it back to the views, and drops the photo if no bitmap came back. A click clears
 * the image cache and pushes a PhotoFragment over the same list. mPhotos is shared by the task,
 * the adapter and the click handler, so init must set it before any of them run.
 */
package com.cydenex.d33p.coverart;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.cydenex.d33p.coverart.data.Photo;
import com.cydenex.d33p.coverart.helper.FacebookUtils;
import com.cydenex.d33p.coverart.helper.FragmentState;
import com.cydenex.d33p.coverart.helper.ImageCache;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlbumFragment extends Fragment implements AdapterView.OnItemClickListener {

	private String mOwner, mAlbum;
	private List<Photo> mPhotos;
	private GridView mGridView;
	private View mLoading;
	private PhotoFragment mPhotoFragment;
	
	private LayoutInflater mLayoutInflater;
	
	/**
	 * Owner and album stay empty strings until the two-argument constructor sets them.
	 */
	public AlbumFragment() {
		init();
	}
	
	public AlbumFragment(String owner, String album) {
		init();
		mOwner = owner;
		mAlbum = album;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		mLayoutInflater = inflater;
		View v = mLayoutInflater.inflate(R.layout.album, null, false);
		mLoading = v.findViewById(R.id.loading);
		mGridView = (GridView) v.findViewById(R.id.grid);
		mGridView.setOnItemClickListener(this);
		mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {}
		});
		return v;
	}
	
	private void init() {
		mOwner = "";
		mAlbum = "";
		mPhotos = new ArrayList<Photo>();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Album goes first and owner second, matching the params[0] and params[1] reads in
		// doInBackground. Each time the fragment starts, the list is fetched again and replaced.
		new InitTask().execute(mAlbum, mOwner);
	}
    
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Guards against positions past the end, which can happen after cells with failed images
		// have shrunk mPhotos.
		if(mPhotos != null && position < mPhotos.size()) {
			
			// remove all caches
			ImageCache.removeAllCache();
			
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			Log.d("AlbumFragment", "select the image index : "+ position);
			// Passes mPhotos itself and the clicked position, so PhotoFragment starts at the
			// tapped photo.
			mPhotoFragment = new PhotoFragment(mPhotos, parent.getPositionForView(view), true);
			FragmentState.setFragment(getActivity(), mPhotoFragment);
			transaction.add(R.id.fragment_container, mPhotoFragment);
			transaction.addToBackStack(null);
			// Hiding instead of replacing keeps this fragment in the manager, so popping the back
			// stack shows the grid again.
			transaction.hide(this);
			transaction.commit();
		}		
	}

	private class InitTask extends AsyncTask<String, Void, Void> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mLoading.setVisibility(View.VISIBLE);
			// Detaches the old adapter so the grid does not read mPhotos while doInBackground
			// swaps in a new list.
			mGridView.setAdapter(null);
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			mLoading.setVisibility(View.GONE);
			
			// ArrayAdapter needs the activity as its context, so no adapter is built once the
			// fragment is detached.
			if (getActivity() != null) {
				mGridView.setAdapter(new AlbumAdapter());
			}
		}

		@Override
		protected Void doInBackground(String... params) {
			mPhotos = new ArrayList<Photo>();
			FragmentActivity activity = getActivity();
			try {
				if (activity != null) {
					Log.d("AlbumFragment", "starting to get the image detail information");
					// "me()" is inserted bare and any other owner is quoted; for example, owner x
					// and album y give WHERE owner="x" AND aid="y".
					JSONArray result = FacebookUtils
							.fqlQuery(FacebookUtils.getFacebook(getActivity()),
									"SELECT pid, src, src_big, owner FROM photo WHERE owner="
											+ (params[1].equals("me()") ? "me()" : ("\"" +params[1]+"\""))
											+ " AND aid=\"" + params[0] + "\"");
					for (int i = 0; i < result.length(); i++) {
						JSONObject json = result.getJSONObject(i);
						Photo photo = new Photo();
						photo.id = json.getString("pid");
						photo.src = json.getString("src");
						photo.srcBig = json.getString("src_big");
						// A missing owner only yields an empty string, but getString throws when
						// pid, src or src_big is absent. That ends the loop and keeps only the
						// photos parsed before the failure.
						photo.owner = json .optString("owner");
						mPhotos.add(photo);
					}
				}
			} catch (final Exception e) {
				Log.e("Facebook Photos", "Error initializing", e);
				Log.d("AlbumFragment", "fail to get image detail information");
				// A toast needs the UI thread; activity is set, as the query runs only with it.
				activity.runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(
									activity,
									activity.getString(R.string.error,
											e.getLocalizedMessage()),
									Toast.LENGTH_LONG).show();
					}
				});
			}

			return null;
		}
	}
	
	private class AlbumAdapter extends ArrayAdapter<Photo> {

		public AlbumAdapter() {
			super(getActivity(), android.R.layout.simple_gallery_item, mPhotos);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final Photo photo =  getItem(position);
			
			// A fresh cell is inflated every call and convertView is ignored, so each ViewHolder
			// belongs to one view and a late thread cannot write into a recycled cell.
			View v = mLayoutInflater.inflate(R.layout.album_item, parent, false);
			v.setTag(new ViewHolder(v));
			
			final ViewHolder viewHolder = (ViewHolder) v.getTag();
			viewHolder.image.setImageBitmap(null);
			
			viewHolder.image.setVisibility(View.GONE);
			viewHolder.progressBar.setVisibility(View.VISIBLE);
			
			new Thread(new Runnable() {
				
				public void run() {
					final Bitmap bitmap;
					try {
						if (getActivity() != null) {
							// cache image
							bitmap = ImageCache.getBitmapByPID(getActivity(), photo.id);
							
							viewHolder.progressBar.post(new Runnable() {
								
								public void run() {
									viewHolder.progressBar.setVisibility(View.GONE);
								}
							});
							viewHolder.image.post(new Runnable () {
								
								public void run() {
									
									viewHolder.image.setImageBitmap(bitmap);
									viewHolder.image.setVisibility(View.VISIBLE);
									
									// drop photos whose image could not be loaded
									if(bitmap == null) {
										// The adapter wraps mPhotos directly, so remove also
										// shrinks the list that clicks and PhotoFragment index
										// into.
										remove(photo);
										notifyDataSetChanged();
									}
								}
								});

						}
					} catch (Exception e) {
					}
				}
			}).start();
			
			return v;
		}
		
		private class ViewHolder {
        	public ImageView image;
        	public ProgressBar progressBar;
        	
			public ViewHolder(View convertView) {
				image = (ImageView) convertView.findViewById(R.id.image);
				progressBar = (ProgressBar) convertView.findViewById(R.id.loading);
			}   	
        }
		
	}
	
}

/*
 * Shows a grid of photos attached to others' posts in the user's Facebook stream. Each onStart
 * runs InitTask, which clears the grid and, if the session is valid, runs an FQL query, collects
 * each photo attachment's pid into mPhotos and then binds a PhotoAdapter. Every cell loads its
 * bitmap through ImageCache on its own thread and posts it to the UI thread. Tapping a cell opens
 * a PhotoFragment over the same list at that position, added to fragment_container and put on the
 * back stack.
 */
package com.cydenex.d33p.coverart;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.facebook.android.Facebook;
import com.cydenex.d33p.coverart.data.Photo;
import com.cydenex.d33p.coverart.helper.FacebookUtils;
import com.cydenex.d33p.coverart.helper.FragmentState;
import com.cydenex.d33p.coverart.helper.ImageCache;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WallFragment extends Fragment implements
		AdapterView.OnItemClickListener {

	/**
	 * These are this class's own task result codes, unrelated to Activity.RESULT_OK, which is -1.
	 */
	private static final int RESULT_OK = 0;
	private static final int RESULT_ERROR = 1;

	private GridView mGridView;
	private View mLoading;
	private LayoutInflater mLayoutInflater;

	/**
	 * Holds the last exception from InitTask, set through setmThrowable.
	 */
	private Throwable mThrowable;
	private List<Photo> mPhotos;

	private PhotoFragment mPhotoFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mLayoutInflater = inflater;
		View v = mLayoutInflater.inflate(R.layout.wall_fragment, null, false);
		mGridView = (GridView) v.findViewById(R.id.grid);
		mGridView.setOnItemClickListener(this);
		mLoading = v.findViewById(R.id.loading);
		return v;
	}

	@Override
	public void onStart() {
		super.onStart();
		// A new task runs on every start, so returning to this fragment reloads the list.
		new InitTask().execute((String[]) null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	// select a photo
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		try {

			Log.d("WallFragment", "select current image index:" + position);
			// Clears ImageCache before the photo view opens.
			ImageCache.removeAllCache();
			FragmentTransaction transaction = getFragmentManager()
					.beginTransaction();
			
			mPhotoFragment = new PhotoFragment(mPhotos,
					parent.getPositionForView(view), true);

			FragmentState.setFragment(getActivity(), mPhotoFragment);
			transaction.add(R.id.fragment_container, mPhotoFragment);
			// Adding the photo fragment and hiding this one in a back-stack transaction means Back
			// removes it and shows this grid again.
			transaction.addToBackStack(null);
			transaction.hide(this);
			transaction.commit();
		} catch (Exception e) {
			Log.w("Facebook Photos", "Error opening photo view", e);
		}

	}

	// Tasks
	public class InitTask extends AsyncTask<String, Void, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows the spinner and drops the old adapter so stale cells are not visible during
			// the reload.
			mLoading.setVisibility(View.VISIBLE);
			mGridView.setAdapter(null);
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			mLoading.setVisibility(View.GONE);

			// result is unboxed and compared with the local code 0.
			if (result == RESULT_OK) {
				try {
					mGridView.setAdapter(new PhotoAdapter());
				} catch (Exception e) {
					Log.w("Facebook Photos", "Error showing wall photos", e);
				}
			} else {
				// The fragment may have detached while the query ran; the error toast is skipped
				// in that case.
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "Error loading wall photos",
							Toast.LENGTH_LONG).show();
				}
			}
		}

		@Override
		protected Integer doInBackground(String... params) {
			// The list is replaced on each run. An invalid session leaves it empty and still
			// returns RESULT_OK, so an empty grid is shown.
			mPhotos = new ArrayList<Photo>();
			try {
				Facebook facebook = FacebookUtils.getFacebook(getActivity());

				if (facebook.isSessionValid()) {
					// Asks for up to 1000 stream posts with filter_key 'others' and reads only
					// their attachment field.
					JSONArray posts = FacebookUtils.fqlQuery(FacebookUtils
							.getFacebook(getActivity()), "SELECT "
							+ "attachment FROM stream "
							+ "WHERE " + "filter_key='others' LIMIT 1000");
					Log.d("Facebook Photos", "Got " + posts.length()
							+ " wall posts");
					for (int i = 0; i < posts.length(); i++) {
						JSONObject post = posts.getJSONObject(i);

						// Posts without media are skipped. A post without an attachment object
						// makes getJSONObject throw, which ends the whole task with RESULT_ERROR.
						if (post.getJSONObject("attachment").has("media")) {
							JSONArray media = post.getJSONObject("attachment")
									.getJSONArray("media");

							for (int j = 0; j < media.length(); j++) {
								JSONObject obj = media.getJSONObject(j);
								// optString returns an empty string when type is absent, so only
								// entries typed exactly "photo" are kept, each as a Photo with
								// only its id set.
								if (("photo".equals(obj.optString("type")))) {
									JSONObject photo = obj
											.getJSONObject("photo");

									Photo p = new Photo();
									p.id = photo.getString("pid");
									Log.d("Debug Facebook",
											photo.getString("pid"));
									mPhotos.add(p);
								}
							}
						}
					}
				}
				return RESULT_OK;
			} catch (Exception e) {
				Log.e("Facebook Photos", "Error initializing", e);
				setmThrowable(e);
				return RESULT_ERROR;
			}
		}
	}

	public class PhotoAdapter extends ArrayAdapter<Photo> {

		/**
		 * Backed directly by mPhotos, as filled by the last InitTask.
		 */
		public PhotoAdapter() {
			super(getActivity(), android.R.layout.simple_gallery_item,
					mPhotos);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			Log.d("WallFragment", "PhotoAdapter getView() index:" + position);

			// A new row is inflated on every call and convertView is ignored, so each cell gets
			// its own holder and a new loader thread.
			convertView = mLayoutInflater.inflate(R.layout.albums_item, parent,
					false);

			convertView.setTag(new ViewHolder(convertView));

			final ViewHolder viewHolder = (ViewHolder) convertView.getTag();

			// The image stays hidden behind the spinner until the thread delivers a bitmap.
			viewHolder.image.setImageBitmap(null);

			final Photo photo = getItem(position);
			viewHolder.progressBar.setVisibility(View.VISIBLE);

			viewHolder.image.setVisibility(View.GONE);

			new Thread(new Runnable() {
				@Override
				public void run() {
					// Each cell's thread keeps its own bitmap.
					Bitmap bitmap = null;

					try {
						bitmap = ImageCache.getBitmapByPID(getActivity(),
								photo.id);
						
					} catch (Exception e) {
						Log.e("Facebook Photos", "Error loading cover", e);
						// A load failure shows a stock system icon in place of the photo.
						bitmap = BitmapFactory.decodeResource(getResources(),
								android.R.drawable.ic_menu_close_clear_cancel);
					} finally {

						// Copies the bitmap into a final local for the UI runnable.
						final Bitmap loaded = bitmap;
						// If the fragment has detached by the time loading ends, the bitmap is
						// dropped without touching the views.
						if (getActivity() != null) {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {

									viewHolder.progressBar
											.setVisibility(View.GONE);

									viewHolder.image
											.setImageBitmap(loaded);
									viewHolder.image
											.setVisibility(View.VISIBLE);
								}
							});
						}
					}
				}
			}).start();

			return convertView;
		}

		public class ViewHolder {
			public ImageView image;
			public ProgressBar progressBar;

			public ViewHolder(View view) {
				image = (ImageView) view.findViewById(R.id.image);
				progressBar = (ProgressBar) view.findViewById(R.id.loading);
			}
		}
	}

	public void setmThrowable(Throwable mThrowable) {
		this.mThrowable = mThrowable;
	}

	public Throwable getmThrowable() {
		return mThrowable;
	}

}

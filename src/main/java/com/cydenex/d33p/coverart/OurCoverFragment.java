/*
 * Shows the sixty bundled covers as a thumbnail grid and opens PhotoFragment over it on a tap. The
 * constructor builds one Photo per frame resource, and that same list backs the adapter and is
 * handed to PhotoFragment with the tapped position. Each cell decodes its thumbnail on its own
 * thread and posts it back to that cell's views.
 */
package com.cydenex.d33p.coverart;

import android.graphics.Bitmap;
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

import com.cydenex.d33p.coverart.data.Constants;
import com.cydenex.d33p.coverart.data.Photo;
import com.cydenex.d33p.coverart.helper.Helper;
import com.cydenex.d33p.coverart.helper.ImageCache;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the bundled covers in a grid. Tapping one opens PhotoFragment on top of this fragment.
 */
public class OurCoverFragment extends Fragment implements AdapterView.OnItemClickListener {

	private List<Photo> mPhotos;
	private GridView mGridView;
	private PhotoFragment mPhotoFragment;

	private LayoutInflater mLayoutInflater;

	public OurCoverFragment() {
		mPhotos = new ArrayList<Photo>();
		// The bundled covers frame_01 to frame_60 have consecutive resource ids.
		for (int res = R.drawable.frame_01; res <= R.drawable.frame_60; res++) {
			Photo photo = new Photo();
			// Only resImg is set on each Photo; the loop yields 60 entries only while the ids stay
			// consecutive.
			photo.resImg = res;
			mPhotos.add(photo);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mLayoutInflater = inflater;
		View v = mLayoutInflater.inflate(R.layout.album, null, false);
		// The list already exists, so the album layout's loading indicator is hidden at once.
		v.findViewById(R.id.loading).setVisibility(View.GONE);
		mGridView = (GridView) v.findViewById(R.id.grid);
		mGridView.setOnItemClickListener(this);
		mGridView.setAdapter(new CoverAdapter());
		return v;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// remove all caches
		ImageCache.removeAllCache();

		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		Log.d("OurCoverFragment", "select the cover index : " + position);
		// PhotoFragment gets the whole list and the tapped index.
		mPhotoFragment = new PhotoFragment(mPhotos, position, false);
		transaction.add(R.id.fragment_container, mPhotoFragment);
		transaction.addToBackStack(null);
		// Hidden rather than replaced, so Back pops the transaction and shows the grid again.
		transaction.hide(this);
		transaction.commit();
	}

	private class CoverAdapter extends ArrayAdapter<Photo> {

		public CoverAdapter() {
			// The built-in layout is only passed to super; getView inflates album_item itself.
			super(getActivity(), android.R.layout.simple_gallery_item, mPhotos);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final Photo photo = getItem(position);

			// convertView is not reused: each call inflates a new cell and starts a new decode
			// thread.
			View v = mLayoutInflater.inflate(R.layout.album_item, parent, false);
			final ImageView image = (ImageView) v.findViewById(R.id.image);
			final ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.loading);
			image.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);

			// The thumbnail is decoded off the UI thread and posted back to the row's own views.
			new Thread(new Runnable() {

				public void run() {
					// getActivity() is null once the fragment is detached, and the thread then
					// stops without decoding.
					if (getActivity() == null) {
						return;
					}
					final Bitmap bitmap = Helper.getScaledBitmapByWidth(getActivity(),
							photo.resImg, Constants.THUMBNAIL_WIDTH);
					// Posting through the cell's own ImageView runs the update on the UI thread
					// and on the views of this cell alone.
					image.post(new Runnable() {

						public void run() {
							progressBar.setVisibility(View.GONE);
							image.setImageBitmap(bitmap);
							image.setVisibility(View.VISIBLE);
						}
					});
				}
			}).start();

			return v;
		}
	}
}

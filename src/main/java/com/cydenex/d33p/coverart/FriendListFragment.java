/*
 * Lists the user's Facebook friends, with the current user first and the rest sorted by last name.
 * Tapping a row opens AlbumsFragment for that user's id. Each onStart runs InitThread, which
 * queries FQL in the background and replaces mUsers with a new list. Its onPostExecute then
 * installs a new FriendAdapter over that list. Every row loads its avatar on its own thread
 * through ImageCache and posts the bitmap back on the UI thread.
 */
package com.cydenex.d33p.coverart;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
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
import com.cydenex.d33p.coverart.data.Constants;
import com.cydenex.d33p.coverart.data.UserInfo;
import com.cydenex.d33p.coverart.helper.ActivityTracker;
import com.cydenex.d33p.coverart.helper.FacebookUtils;
import com.cydenex.d33p.coverart.helper.FragmentState;
import com.cydenex.d33p.coverart.helper.Helper;
import com.cydenex.d33p.coverart.helper.ImageCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendListFragment extends ListFragment {
	private LayoutInflater mLayoutInflater;
	/**
	 * Replaced, not refilled, by doInBackground, so an adapter built before the load still holds
	 * the old list; that is why onPostExecute builds a new one.
	 */
	private List<UserInfo> mUsers;
	private FriendAdapter mListAdapter;
	private View mLoading;
	private AlbumsFragment mAlbumsFragment;

	GoogleAnalyticsTracker tracker;

	public FriendListFragment(GoogleAnalyticsTracker t) {
		tracker = t;
	}

	public FriendListFragment() {

	}

	@Override
	public void onStart() {
		super.onStart();

		// Each start reloads from scratch with an empty list. mLoading is already set here,
		// because onCreateView runs before onStart.
		mUsers = new ArrayList<UserInfo>();
		mListAdapter = new FriendAdapter();
		setListAdapter(mListAdapter);

		new InitThread().execute((Void[]) null);
	}

	public void onResume() {
		super.onResume();
		ActivityTracker.getTracker(getActivity()).trackPageView(
				Constants.PAGE_ME_AND_FRIENDS_FRIEND);
		Helper.GALOG("track page view:" + Constants.PAGE_ME_AND_FRIENDS_FRIEND);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mLayoutInflater = inflater;
		View v = mLayoutInflater.inflate(R.layout.friendlist, null, false);
		mLoading = v.findViewById(R.id.loading);

		return v;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// Clears the image cache before the albums screen loads. Position indexes mUsers directly,
		// and index 0 is the current user when the second query succeeded.
		ImageCache.removeAllCache();
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		mAlbumsFragment=new AlbumsFragment(mUsers.get(position).facebookID);
		FragmentState.setFragment(getActivity(), mAlbumsFragment);
		ft.add(R.id.fragment_container,mAlbumsFragment);
		ft.hide(this);
		ft.addToBackStack(null);
		ft.commit();

	}

	private class FriendAdapter extends ArrayAdapter<UserInfo> {
		public FriendAdapter() {
			super(getActivity(), android.R.layout.simple_list_item_1, mUsers);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final UserInfo userInfo = getItem(position);
			final View v = mLayoutInflater.inflate(R.layout.friends_item,
					parent, false);

			v.setTag(new ViewHolder(v));
			final ViewHolder viewHolder = (ViewHolder) v.getTag();

			viewHolder.image.setImageBitmap(null);

			viewHolder.firstName.setText(userInfo.firstName);
			viewHolder.lastName.setText(userInfo.lastName);

			viewHolder.image.setVisibility(View.GONE);
			viewHolder.progressBar.setVisibility(View.VISIBLE);

			new Thread(new Runnable() {
				@Override
				public void run() {
					// The activity is checked before and after the download because the fragment
					// may detach meanwhile; if it has, nothing is posted to the views.
					if (getActivity() != null) {
						final Bitmap bitmap = ImageCache.getBitmapByURL(
								getActivity(), userInfo.avatarURL);
						if (getActivity() != null) {
							getActivity().runOnUiThread(new Runnable() {
								public void run() {
									viewHolder.image.setImageBitmap(bitmap);
									viewHolder.image
											.setVisibility(View.VISIBLE);
									viewHolder.progressBar
											.setVisibility(View.GONE);

									// A null bitmap, meaning the load failed, shows a stock close
									// icon instead of an empty image.
									if (bitmap == null) {
										viewHolder.image
												.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
									}
								}
							});
						}
					}
				}
			}).start();

			return v;
		}

		private class ViewHolder {
			public TextView firstName, lastName;
			public ImageView image;
			public ProgressBar progressBar;

			public ViewHolder(View v) {
				firstName = (TextView) v.findViewById(R.id.first_name);
				lastName = (TextView) v.findViewById(R.id.last_name);
				image = (ImageView) v.findViewById(R.id.image);
				progressBar = (ProgressBar) v.findViewById(R.id.loading);
			}
		}
	}

	/**
	 * Produces 0 on success and 1 on any failure. onPreExecute clears the current list and
	 * detaches the adapter while the load runs.
	 */
	private class InitThread extends AsyncTask<Void, Integer, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mUsers.clear();
			mLoading.setVisibility(View.VISIBLE);
			setListAdapter(null);
		}

		@Override
		protected void onPostExecute(Integer error) {
			super.onPostExecute(error);

			mLoading.setVisibility(View.GONE);

			if (getActivity() != null) {
				setListAdapter(new FriendAdapter());

				// The adapter is installed even after a failure, showing whatever was added before
				// the exception.
				if (error == 1) {
					Toast.makeText(getActivity(), "Error loading firends list",
							Toast.LENGTH_LONG).show();
				}
			}
		}

		@Override
		protected Integer doInBackground(Void... voids) {
			mUsers = new ArrayList<UserInfo>();

			try {
				JSONArray friends = FacebookUtils
						.fqlQuery(
								FacebookUtils.getFacebook(getActivity()),
								"SELECT uid, first_name, last_name, name, pic_square FROM user WHERE uid IN (SELECT uid2 FROM friend WHERE uid1 = me())");

				// A missing uid throws and fails the whole load. The other fields fall back to ""
				// through optString.
				for (int i = 0; i < friends.length(); i++) {
					JSONObject friend = friends.getJSONObject(i);

					UserInfo user = new UserInfo();
					user.facebookID = friend.getString("uid");
					user.firstName = friend.optString("first_name");
					user.lastName = friend.optString("last_name");
					user.avatarURL = friend.optString("pic_square");

					mUsers.add(user);
				}
				// Case-sensitive String.compareTo puts uppercase before lowercase, so "Zed" sorts
				// ahead of "adams", and an empty last name sorts first.
				Collections.sort(mUsers, new Comparator<UserInfo>() {
					@Override
					public int compare(UserInfo object1, UserInfo object2) {
						return object1.lastName.compareTo(object2.lastName);
					}
				});

				// The current user is fetched only while the fragment is still attached. Inserting
				// at index 0 after sorting keeps that user on top.
				if (getActivity() != null) {
					JSONObject jsonObject = FacebookUtils
							.fqlQuery(
									FacebookUtils.getFacebook(getActivity()),
									"SELECT uid, first_name, last_name, name, pic_square FROM user WHERE uid = me()")
							.getJSONObject(0);
					UserInfo me = new UserInfo();
					me.facebookID = jsonObject.getString("uid");
					me.avatarURL = jsonObject.optString("pic_square");
					me.firstName = jsonObject.optString("first_name");
					me.lastName = jsonObject.optString("last_name");

					mUsers.add(0, me);
				}

				return 0;
			} catch (Exception ex) {
				Log.e("Facebook Photos", "Error loading wall posts", ex);
			}

			return 1;
		}
	}
}

/*
 * Shows a photo viewer that runs in one of two modes, chosen in onStart by whether mPhotoList is
 * empty. With an empty list it shows the single local file in mPhoto; otherwise it shows a
 * swipeable Gallery. The Gallery's adapter is picked by connectFB: one fetches Facebook metadata
 * and images, the other loads bundled raw resources. Each adapter's getView starts a background
 * thread and posts results back with runOnUiThread. Those results fill the shared overlay: arrows,
 * a detail view and a caption. The download button either starts CoverArtActivity with the chosen
 * Photo at once or first asks through a dialog that sets State flags.
 */
package com.cydenex.d33p.coverart;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.Facebook;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.cydenex.d33p.coverart.data.Constants;
import com.cydenex.d33p.coverart.data.Photo;
import com.cydenex.d33p.coverart.data.State;
import com.cydenex.d33p.coverart.helper.ActivityTracker;
import com.cydenex.d33p.coverart.helper.FacebookUtils;
import com.cydenex.d33p.coverart.helper.Helper;
import com.cydenex.d33p.coverart.helper.ImageCache;
import com.cydenex.d33p.coverart.view.D33PPhotoDetailView;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own listener for clicks, Gallery item clicks and selection, raw touches and
 * gestures, so every callback shares the fields below.
 */
public class PhotoFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener,
	View.OnTouchListener, GestureDetector.OnGestureListener, AdapterView.OnItemSelectedListener{
	/**
	 * RESULT_OK and RESULT_ERROR are InitTask's return codes; RESULT_OK's value 0 differs from
	 * Activity.RESULT_OK, which onActivityResult uses instead.
	 */
	private static final int RESULT_OK = 0;
	private static final int RESULT_ERROR = 1;
	/**
	 * RESULT_SENT_EMAIL and RESULT_EDIT_PHOTO are compared against requestCode, not resultCode, in
	 * onActivityResult.
	 */
	private static final int RESULT_SENT_EMAIL = 2;
	private static final int RESULT_EDIT_PHOTO = 3;

	/**
	 * Set by InitTask.doInBackground when it fails and read by onPostExecute to build the error
	 * toast.
	 */
	private Throwable mThrowable;
	/**
	 * Overwritten by every PhotoListAdapter.getView call, so it holds only the most recently
	 * started loader thread.
	 */
	private Thread mThread;
	private Gallery mGallery;
	private ImageView mImage;
	/**
	 * Bitmap for single-photo mode, decoded in onStart from mPhoto.filename.
	 */
	private Bitmap bitmap;
	private ProgressBar mProgressBar;
	private D33PPhotoDetailView _D33PPhotoDetailView;
	private GestureDetector mGestureDetector;
	/**
	 * Half-scale transform applied to each downloaded Facebook image; it is built in onCreateView,
	 * before onStart sets any adapter whose threads use it.
	 */
	private Matrix matrix;
	GoogleAnalyticsTracker tracker;
	
	private AlphaAnimation _fadeIn,  _fadeOut;
	
	/**
	 * Used only while mPhotoList is empty; init gives it a non-null default so its fields can be
	 * read without a null check.
	 */
	private Photo mPhoto;
	private List<Photo> mPhotoList;
	private ImageView arror_left;
	private ImageView arror_right;
	/**
	 * Index of the current item: onStart selects it first, and the arrows, fling and
	 * onItemSelected keep it updated.
	 */
	private int _photoidx;
	private FrameLayout gallery_item_wrapper;
	/**
	 * When true, onStart uses PhotoListAdapter; when false, it uses ResourcesImageAdapter.
	 */
	private boolean connectFB = false;

	public PhotoFragment() {
		// The no-argument constructor leaves an empty list, so onStart takes the single-photo path
		// with a blank Photo.
		init();
	}

	public PhotoFragment(Photo photo) {
		init();
		mPhoto = photo;
	}

	/**
	 * Passing a non-empty photoList switches onStart to Gallery mode; photo is then ignored by the
	 * display code.
	 */
	public PhotoFragment(Photo photo, List<Photo> photoList) {
		init();
		mPhoto = photo;
		mPhotoList = photoList;
	}
	
	/**
	 * List mode: photoindex becomes the first Gallery selection in onStart, and connectFB picks
	 * the adapter.
	 */
	public PhotoFragment(List<Photo> photoList, int photoindex, boolean connectFB) {
		init();
		mPhotoList = photoList;
		Log.i("PhotoFragment", "Target Image index" + _photoidx);
		_photoidx = photoindex;
		this.connectFB = connectFB;
	}

	/**
	 * mPhotoList stays empty here, so onStart shows the single-photo view from the default mPhoto.
	 */
	public PhotoFragment(int[] cover, int photoindex) {
		init();
		_photoidx = photoindex;
	}

	/**
	 * Gives every constructor non-null defaults, so onStart's isEmpty test and mPhoto reads never
	 * meet null.
	 */
	private void init() {
		mPhoto = new Photo();
		mPhotoList = new ArrayList<Photo>();
		_photoidx = 0;
	}

	
	/**
	 * Handles results of activities launched with startActivityForResult using the two request
	 * codes above.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("aaaaaa","resultCode:"+resultCode+",requestCode:"+requestCode);
		if(resultCode == Activity.RESULT_OK && requestCode == RESULT_SENT_EMAIL){
			Log.i("aaaaaa","resultCode:"+resultCode+",requestCode:"+requestCode);
			Toast.makeText(getActivity(), "email already sent", Toast.LENGTH_LONG).show();
			// A finished email request deletes the temporary image kept in the hidden folder on
			// external storage.
			File file = new File(Environment.getExternalStorageDirectory() + "/.D33P_Timeline", "temp-red_cyan.jpg");
			file.delete();
		}
		//EditPhoto
		if(resultCode == Activity.RESULT_OK && requestCode == RESULT_EDIT_PHOTO){
			// Switching to tab 0 needs the host activity's parent to be a TabActivity; any other
			// parent makes the cast throw.
			Log.i("startActivityResult","Edit Photo");
			((TabActivity)getActivity().getParent()).getTabHost().setCurrentTab(0);
		}

	}

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		Log.d("Facebook Photos", "onCreateView");
		Log.d("Facebook Photos", "config: " + getActivity().getResources().getConfiguration().orientation);

		// Inflated without a parent; the returned view is attached by the fragment framework.
		View v = inflater.inflate(R.layout.photo, null, false);
		mImage = (ImageView) v.findViewById(R.id.gallery_image);
		mImage.setOnClickListener(this);

		arror_left = (ImageView) v.findViewById(R.id.photo_arror_left);
		arror_right = (ImageView) v.findViewById(R.id.photo_arror_right);
		// Arrows start hidden and appear only once an item finishes loading or the user taps.
		arror_left.setVisibility(View.GONE);
		arror_right.setVisibility(View.GONE);
		// ImageView.setAlpha uses a 0–255 scale, so 100 gives about 39% opacity (100/255).
		arror_left.setAlpha(100);
		arror_right.setAlpha(100);
		arror_left.setOnClickListener(this);
		arror_right.setOnClickListener(this);

		mProgressBar = (ProgressBar) v.findViewById(R.id.gallery_progress);

		mGallery = (Gallery) v.findViewById(R.id.image_gallery);
		// Built with this as listener; onTouch feeds Gallery touches to it, and the gesture
		// callbacks forward them back to the Gallery.
		mGestureDetector = new GestureDetector(this);
		// Alpha 0 for unselected items hides the neighbours, so only the selected image is
		// visible.
		mGallery.setUnselectedAlpha(0.0f);
		// Spacing of half the screen width keeps neighbours off screen; for example, a 480 px
		// display gives a 240 px gap.
		mGallery.setSpacing(getActivity().getWindowManager().getDefaultDisplay().getWidth()/2);
		mGallery.setOnTouchListener(this);

		_D33PPhotoDetailView = (D33PPhotoDetailView) v.findViewById(R.id.dPPhotoDetailView1);
		// The detail view's button clicks arrive in onClick, next to the arrow and image clicks.
		_D33PPhotoDetailView.setButtonOnClickListener(this);
		_D33PPhotoDetailView.setVisibility(View.GONE);
		_D33PPhotoDetailView.setButtonText(R.string.download_and_beautify);

		caption_layout = (FrameLayout) v.findViewById(R.id.photo_framelayout);
		// The caption background uses the same 100/255 translucency as the arrows.
		caption_layout.getBackground().setAlpha(100);
		// Brought to front so the caption draws over the Gallery images.
		caption_layout.bringToFront();

		caption =(TextView)v.findViewById(R.id.photo_caption);
		caption.setText("");
		caption.setLines(1);
		caption_layout.setVisibility(View.GONE);

		mGallery.setOnItemClickListener(this);
		mGallery.setOnItemSelectedListener(this);

		// Both 500 ms fades are single Animation objects reused by onItemClick on several views.
		_fadeIn =  new AlphaAnimation( 0.0f, 1.0f);
		_fadeIn.setDuration(500);

		_fadeOut = new AlphaAnimation( 1.0f, 0.0f);
		_fadeOut.setDuration(500);

		Log.i("PhotoFragment", "Current Image index" + _photoidx);		
		matrix = new Matrix();
		// Scale 0.5 halves both sides; for example, a 720×960 src_big becomes 360×480 in
		// PhotoListAdapter.
		matrix.setScale(0.5f, 0.5f);

		return v;
	}

	@Override
	public void onStart() {
		super.onStart();

		// onStart can run before the fragment is attached, so all display setup waits for a host
		// activity.
		if(getActivity()!=null){
			Log.i("debug",""+ getActivity().getClass().getName());
			ActivityTracker.getTracker(getActivity()).trackPageView(Constants.PAGE_PHOTO);
		
			Helper.GALOG("track page view:" + Constants.PAGE_PHOTO);
			

			// Single-photo mode: the file is decoded on the UI thread, and the overlay is shown at
			// once because no loader thread follows.
			if (mPhotoList.isEmpty()) {
				Log.i("PhotoFrament", "get image from local album");
				mGallery.setVisibility(View.GONE);
				if(getActivity() != null){
					bitmap = ImageCache.getBitmapByFile(mPhoto.filename, false);
					_D33PPhotoDetailView.setAuthor(mPhoto.ownerName);
					_D33PPhotoDetailView.setAlbumName(mPhoto.albumname);

					mImage.setImageBitmap(bitmap);
					mProgressBar.setVisibility(View.GONE);
					_D33PPhotoDetailView.setVisibility(View.VISIBLE);
					caption_layout.setVisibility(View.VISIBLE);
				}
				Log.i("photo flow","2.1.2");
			} else {
				// Gallery mode: the single ImageView and spinner are hidden, and each item shows
				// its own spinner instead.
				Log.i("photo flow","3.1");
				mGallery.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.GONE);
				mImage.setVisibility(View.GONE);

				if(connectFB){
					mGallery.setAdapter(new PhotoFragment.PhotoListAdapter());
					Log.i("PhotoFrament", "get image from facebook");
				} else {
					mGallery.setAdapter(new PhotoFragment.ResourcesImageAdapter());
					Log.i("PhotoFrament", "get image from resources");
				}
				// Selecting the stored index fires onItemSelected, which resyncs _photoidx and
				// evicts other cached bitmaps.
				mGallery.setSelection(_photoidx, true);
			}
		
		}
		// Arrows are hidden again here; the adapters' UI callbacks decide which ones to show once
		// the item loads.
		arror_left.setVisibility(View.GONE);
		arror_right.setVisibility(View.GONE);
		Log.d("DEBUG", "current item number:" + _photoidx);

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.download:
			ActivityTracker.getTracker(getActivity()).trackPageView(Constants.PAGE_PHOTO_EDIT);
			Helper.GALOG("track page view:" + Constants.PAGE_PHOTO_EDIT);
			
			// When an option was already chosen, the selected Photo goes straight to
			// CoverArtActivity; otherwise chooseOptionList asks first.
			if(State.isChoseOptionOfPhoto){
				arror_left.setVisibility(View.GONE);
				arror_right.setVisibility(View.GONE);	
				_D33PPhotoDetailView.setVisibility(View.GONE);
				caption_layout.setVisibility(View.GONE);
				
				Intent i=new Intent();
				if (mPhotoList.isEmpty()) {
					mPhoto.editable = true;
					// Photo goes in as an Intent extra, which requires Photo to be Parcelable or
					// Serializable.
					i.putExtra("Photo", mPhoto);
					Log.i("PhotoFrament", "select image from single imageview");
				} else {
					// A non-zero resImg marks a bundled resource image; it becomes non-editable
					// only when State.SELECT_WHICH_PHOTO is also true.
					if(mPhotoList.get(mGallery.getSelectedItemPosition()).resImg!=0 
							&& State.SELECT_WHICH_PHOTO){
						mPhotoList.get(mGallery.getSelectedItemPosition()).editable = false; //default cover art no need for edit
					} else {
						mPhotoList.get(mGallery.getSelectedItemPosition()).editable = true;						
					}
					i.putExtra("Photo", mPhotoList.get(mGallery.getSelectedItemPosition()));				
					Log.i("PhotoFrament", "select image from gallery view");
					Log.i("PhotoFrament", "select image index:" +  mGallery.getSelectedItemPosition());
				}
				i.setClass(getActivity(), CoverArtActivity.class);
				// Started without a request code, so this launch never reaches onActivityResult.
				getActivity().startActivity(i);
				break;
			}
			this.chooseOptionList();
			break;
		case R.id.gallery_image:
			// In single-photo mode, tapping the image toggles the detail view and caption
			// together.
			if ( _D33PPhotoDetailView .getVisibility() == View.VISIBLE) {
				_D33PPhotoDetailView .setVisibility(View.GONE);
				caption_layout.setVisibility(View.GONE);
			}
			else {
				_D33PPhotoDetailView .setVisibility(View.VISIBLE);
				caption_layout.setVisibility(View.VISIBLE);
			}
			break;

		case R.id.photo_arror_left:
			arror_left.setVisibility(View.GONE);
			arror_right.setVisibility(View.GONE);
			// The Gallery clamps out-of-range selections, and getSelectedItemPosition is read
			// after setSelection, so the evicted key belongs to the newly selected position.
			mGallery.setSelection(mGallery.getSelectedItemPosition()-1, true);
			_D33PPhotoDetailView.setVisibility(View.GONE);
			caption_layout.setVisibility(View.GONE);
			if(connectFB)
				ImageCache.removeBitmap(mPhotoList.get(mGallery.getSelectedItemPosition()).srcBig);
			// _photoidx never drops below 0 here.
			if(_photoidx!=0)	_photoidx --;
			break;

		case R.id.photo_arror_right:
			arror_left.setVisibility(View.GONE);
			arror_right.setVisibility(View.GONE);
			mGallery.setSelection(mGallery.getSelectedItemPosition()+1, true);
			_D33PPhotoDetailView.setVisibility(View.GONE);
			caption_layout.setVisibility(View.GONE);
			if(connectFB)
				ImageCache.removeBitmap(mPhotoList.get(mGallery.getSelectedItemPosition()).srcBig);
			// _photoidx stops growing once it equals the Gallery's item count.
			if(_photoidx!=mGallery.getCount())	_photoidx ++;
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(_D33PPhotoDetailView .getVisibility() == View.VISIBLE) {
					_D33PPhotoDetailView .startAnimation(_fadeOut);
					_D33PPhotoDetailView .setVisibility(View.GONE);
					caption_layout.startAnimation(_fadeOut);
					caption_layout.setVisibility(View.GONE);
					// Arrows are faded out only if visible, so no fade-out plays on an arrow that
					// was already gone.
					if(arror_left.getVisibility() != View.GONE){
						arror_left.setVisibility(View.GONE);
						arror_left.startAnimation(_fadeOut);
					}
					if(arror_right.getVisibility() != View.GONE){
						arror_right.setVisibility(View.GONE);
						arror_right.startAnimation(_fadeOut);
					}
				}
				else {
					_D33PPhotoDetailView .startAnimation(_fadeIn);
					_D33PPhotoDetailView .setVisibility(View.VISIBLE);
					caption_layout.startAnimation(_fadeIn);
					caption_layout.setVisibility(View.VISIBLE);
					if(mGallery.getSelectedItemPosition() == 0){
						arror_right.setVisibility(View.VISIBLE);
						arror_right.startAnimation(_fadeIn);
					}
					else if(mGallery.getSelectedItemPosition() == mGallery.getCount() - 1){
						arror_left.setVisibility(View.VISIBLE);
						arror_left.startAnimation(_fadeIn);
					}
					else{
						arror_right.setVisibility(View.VISIBLE);
						arror_right.startAnimation(_fadeIn);
						arror_left.setVisibility(View.VISIBLE);
						arror_left.startAnimation(_fadeIn);
					}
				}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The Gallery receives an event itself only when the detector returns false; otherwise the
		// gesture callbacks below forward it.
		return mGestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning false for down events lets the Gallery run its own down handling, which its
		// later scroll and fling handling relies on.
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {		
		if(e1.getX() > e2.getX()){
			if(e1.getX() - e2.getX() > 100)
				if (mGallery.getSelectedItemPosition() != mGallery.getCount()-1){
					mGallery.setSelection(mGallery.getSelectedItemPosition() + 1 , true);
				}
		} 
		else {
			if(e2.getX() - e1.getX() > 100)
				if(mGallery.getSelectedItemPosition() != 0){
					mGallery.setSelection(mGallery.getSelectedItemPosition() - 1, true);
				}
		}
		// With Facebook items, the cached src_big of the position now selected is dropped.
		if(connectFB)
			ImageCache.removeBitmap(mPhotoList.get(mGallery.getSelectedItemPosition()).srcBig);
		_photoidx = mGallery.getSelectedItemPosition();
		// The Gallery's own fling gets one eighth of the horizontal velocity, which damps its
		// momentum after the manual step above.
		return mGallery.onFling(e1, e2, velocityX/8, velocityY);
	}

	@Override
	public void onLongPress(MotionEvent e) {
		mGallery.onLongPress(e);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		
		// Any drag hides the whole overlay; it comes back when an item finishes loading or on an
		// item click.
		_D33PPhotoDetailView .setVisibility(View.GONE);
		caption_layout.setVisibility(View.GONE);
		arror_left.setVisibility(View.GONE);
		arror_right.setVisibility(View.GONE);
		return mGallery.onScroll(e1, e2, distanceX, distanceY);
	}

	@Override
	public void onShowPress(MotionEvent e) {
		mGallery.onShowPress(e);
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return mGallery.onSingleTapUp(e);
	}


	/**
	 * Backed by mPhotoList as it was when the adapter was built. getView ignores convertView and
	 * inflates a fresh item each call. It starts a thread that queries Facebook for the photo's
	 * details, owner and album, stores them into the Photo, then downloads and scales the big
	 * image.
	 */
	public class PhotoListAdapter extends ArrayAdapter<Photo> {

		public PhotoListAdapter() {
			super(getActivity(), android.R.layout.simple_gallery_item, mPhotoList);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// Without a host activity it returns convertView unchanged, which may be null.
			if(getActivity() != null) {
				View view = View.inflate(getActivity(),
						R.layout.photo_gallery_item, null);

				final ViewHolder viewHolder = new ViewHolder(view);
				view.setTag(viewHolder);

				viewHolder.image.setImageBitmap(null);
				viewHolder.progressBar.setVisibility(View.VISIBLE);
				viewHolder.image.setVisibility(View.GONE);

				// The overlay widgets are shared by all items, so they are cleared here, and
				// whichever item's thread finishes last sets their final text.
				arror_left.setVisibility(View.GONE);
				arror_right.setVisibility(View.GONE);
				_D33PPhotoDetailView.setVisibility(View.GONE);
				caption_layout.setVisibility(View.GONE);
				_D33PPhotoDetailView.setAuthor("");
				_D33PPhotoDetailView.setAlbumName("");
				caption.setText("");
				
				mThread = new Thread(new Runnable() {
					@Override
					public void run() {
						Bitmap bitmap = null;
						try {
							if (getActivity() != null) {

								// The FQL query selects by the Photo's id, so each Photo must
								// already carry its pid.
								Facebook facebook = FacebookUtils.getFacebook(getActivity());

								// Fetch the photo details, then its owner and album
								final JSONArray srcRequest = FacebookUtils.fqlQuery(facebook,
								"SELECT pid, modified, album_object_id, object_id, src, src_big, caption, owner FROM photo WHERE pid=\"" +getItem(position).id + "\"");
								// getString throws when "owner" is missing, ending in the catch
								// block; the optString calls give "" for missing keys instead.
								getItem(position).owner = srcRequest.getJSONObject(0).getString("owner");
								getItem(position).src = srcRequest.getJSONObject(0).optString("src");
								getItem(position).srcBig = srcRequest.getJSONObject(0).optString("src_big");
								getItem(position).caption = srcRequest.getJSONObject(0).optString("caption");
								getItem(position).photoId = srcRequest.getJSONObject(0).optString("object_id");
								
								// The owner id is requested as a Graph object, whose JSON "name"
								// becomes ownerName below.
								String ownerRequest = facebook.request(mPhotoList.get(position).owner);
								
								Bundle params = new Bundle();
								// A literal "false" response means the album could not be read;
								// the album name then falls back to the owner's name, e.g. owner N
								// gives "N's album".
								final String albumRequest = facebook.request(srcRequest.getJSONObject(0).getString("album_object_id"),params,"GET");
								Log.i("Facebook response", "Get User: " +ownerRequest+ "\n" + srcRequest.getJSONObject(0).getString("caption"));
								final JSONObject ownerJson =  new JSONObject(ownerRequest);
								Log.i("Facbook response", "Get User: " + albumRequest);
								final String caption_text= srcRequest.getJSONObject(0).optString("caption");
								getItem(position).caption = caption_text;
								getItem(position).ownerName = ownerJson.getString("name");

								if(albumRequest.equals("false") )
									getItem(position).albumname = getItem(position).ownerName+ "'s album";
								else{
									final JSONObject albumJson = new JSONObject(albumRequest);
									getItem(position).albumname = albumJson.getString("name");
								}
								if (getActivity() != null) {
									// View changes must run on the UI thread, so the labels are
									// posted there; the album JSON is parsed again inside the
									// Runnable.
									getActivity().runOnUiThread(new Runnable() {
										public void run() {
											try {
												_D33PPhotoDetailView.setAuthor(ownerJson.getString("name"));
												if(albumRequest.equals("false"))
													_D33PPhotoDetailView.setAlbumName(getItem(position).ownerName+ "'s album");				
												else{
													final JSONObject albumJson = new JSONObject(albumRequest);
													_D33PPhotoDetailView.setAlbumName(albumJson.getString("name"));				
												}
												caption.setText(srcRequest.getJSONObject(0).optString("caption"));

											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									});		
								}

								// The Bitmap.createBitmap call with matrix halves both dimensions;
								// passing true filters the result for smoother downscaling.
								bitmap = ImageCache.getBitmapByURL(getActivity(), getItem(position).srcBig);
								bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
							}
						}  catch (Exception e) {
							// After an error, the fallback icon is assigned before return, and the
							// finally block still runs, so the item shows that icon instead of a
							// spinner.
							Log.e("Facebook Photos", "Error loading cover", e);
							//set android defined pic
							if (getActivity() != null)
								bitmap = BitmapFactory.decodeResource(getActivity().getResources(), android.R.drawable.ic_menu_close_clear_cancel);
							return;
						} finally {
							// Copied to a final local so the UI Runnable can capture the result.
							final Bitmap loaded = bitmap;
							if (getActivity() != null) {
								getActivity().runOnUiThread(new Runnable() {
									public void run() {
										viewHolder.progressBar.setVisibility(View.GONE);
										viewHolder.image.setVisibility(View.VISIBLE);
										// Arrow visibility follows the selected position, not this
										// item's position; at position 0 with a single child, no
										// arrow is shown.
										if(mGallery.getSelectedItemPosition() == 0){
											if(mGallery.getChildCount() == 1)
											{
												arror_left.setVisibility(View.GONE);
												arror_right.setVisibility(View.GONE);
											}
											else{
												arror_right.setVisibility(View.VISIBLE);
											}
										}
										else if(mGallery.getSelectedItemPosition() == mGallery.getCount() - 1)
										{
											arror_left.setVisibility(View.VISIBLE);
										}
										else if(mGallery.getSelectedItemPosition() == 0 && mGallery.getSelectedItemPosition() == mGallery.getCount() - 1)
										{
											
											arror_left.setVisibility(View.GONE);
											arror_right.setVisibility(View.GONE);	
										}
										else{
											arror_left.setVisibility(View.VISIBLE);
											arror_right.setVisibility(View.VISIBLE);									
										}

										_D33PPhotoDetailView.setVisibility(View.VISIBLE);
										caption_layout.setVisibility(View.VISIBLE);
										viewHolder.image.setImageBitmap(loaded);
									}});	
							}
						}
					}
				});
				mThread.start();
				return view;

			}
			else {
				return convertView;
			}
		}

		/**
		 * Each holder also records its wrapper into the fragment's gallery_item_wrapper, so that
		 * field holds the most recently built item's wrapper.
		 */
		public class ViewHolder {
			public ImageView image;
			public ProgressBar progressBar;

			public ViewHolder(View v) {
				setGallery_item_wrapper(((FrameLayout) v.findViewById(R.id.photo_gallery_wrapper)));
				image = (ImageView)v.findViewById(R.id.photo_gallery_image);
				ViewGroup.LayoutParams imageLayoutParams = image.getLayoutParams();
				// WRAP_CONTENT lets the scaled bitmap set the image size instead of the layout
				// file.
				imageLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
				imageLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				image.setLayoutParams(imageLayoutParams);

				progressBar = (ProgressBar)v.findViewById(R.id.photo_gallery_loading); 
				progressBar.setVisibility(View.GONE);
			}
		}
	}


	/**
	 * Works like PhotoListAdapter, but each item decodes its raw resource resImg through
	 * ImageCache, keyed by resImg's decimal string, and gets fixed author and album labels.
	 */
	public class ResourcesImageAdapter extends ArrayAdapter<Photo> {

		public ResourcesImageAdapter() {
			super(getActivity(), android.R.layout.simple_gallery_item, mPhotoList);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			if(getActivity() != null) {
				View view = View.inflate(getActivity(), R.layout.photo_gallery_item, null);
				final ViewHolder viewHolder = new ViewHolder(view);

				view.setTag(viewHolder);
				viewHolder.image.setImageBitmap(null);
				viewHolder.progressBar.setVisibility(View.VISIBLE);
				viewHolder.image.setVisibility(View.GONE);
				arror_left.setVisibility(View.GONE);
				arror_right.setVisibility(View.GONE);

				new Thread(new Runnable() { public void run() {
					Bitmap bitmap = null;
					try {
						if (getActivity() != null) {
							// The stream is closed only when decoding succeeds; on an exception
							// the catch path leaves it open.
							InputStream is = getResources().openRawResource(getItem(position).resImg);
							bitmap = ImageCache.getBitmapFromRes(getItem(position).resImg+"", is);
							is.close();
						}
					} catch (Exception e) {
						Log.e("Facebook Photos", "Error loading cover", e);
						// As in PhotoListAdapter, the fallback is assigned before return so the
						// finally block posts it.
						bitmap = BitmapFactory.decodeResource(getResources(), android.R.drawable.ic_menu_close_clear_cancel);
						return;
					} finally {
						final Bitmap loaded = bitmap;
						if (getActivity() != null) {
							getActivity().runOnUiThread(new Runnable() {
								public void run() {
									viewHolder.progressBar.setVisibility(View.GONE);
									viewHolder.image.setImageBitmap(loaded);
									viewHolder.image.setVisibility(View.VISIBLE);

									//arror
									_D33PPhotoDetailView.setAuthor("Facebook Cover Art");				
									_D33PPhotoDetailView.setAlbumName("Our Cover Art");

									// Cover arts 33 to 43 carry a credit caption
									if(position>=33 && position<=43 ){
										caption.setText("By "+cover_art_caption[position-33]);
									}
									else
										caption.setText("");
									
									// A single-item Gallery shows no arrows: getCount() of 1 keeps
									// the right arrow gone.
									if(mGallery.getSelectedItemPosition() == 0){
										// A single item has nothing to its right.
										arror_right.setVisibility(mGallery.getCount() > 1 ? View.VISIBLE : View.GONE);
									}
									else if(mGallery.getSelectedItemPosition() == mGallery.getCount() - 1)
									{
										arror_left.setVisibility(View.VISIBLE);									
									}
									else if(mGallery.getSelectedItemPosition() == 0 && mGallery.getSelectedItemPosition() == mGallery.getCount() - 1)
									{
										
										arror_left.setVisibility(View.GONE);
										arror_right.setVisibility(View.GONE);	
									}
									else{	
										arror_left.setVisibility(View.VISIBLE);
										arror_right.setVisibility(View.VISIBLE);	
									}
									// Author and album rows are forced visible, since the detail
									// view's row visibility can be set separately.
									_D33PPhotoDetailView.setAuthorVisibility(View.VISIBLE);
									_D33PPhotoDetailView.setAlbumVisibility(View.VISIBLE);
									_D33PPhotoDetailView.setVisibility(View.VISIBLE);
									caption_layout.setVisibility(View.VISIBLE);
								}});
						}
					}
				}
				}).start();

				return view;
			} else {
				return convertView;
			}
		}

		public class ViewHolder {
			public ImageView image;
			public ProgressBar progressBar;

			public ViewHolder(View v) {
				setGallery_item_wrapper(((FrameLayout) v.findViewById(R.id.photo_gallery_wrapper)));
				image = (ImageView)v.findViewById(R.id.photo_gallery_image);
				ViewGroup.LayoutParams imageLayoutParams = image.getLayoutParams();
				imageLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
				imageLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				image.setLayoutParams(imageLayoutParams);

				progressBar = (ProgressBar)v.findViewById(R.id.photo_gallery_loading); 
				progressBar.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * Loads each item from its local filename and shows the author, album and caption already
	 * stored on the Photo, then enables sharing for that Photo; no network calls are made.
	 */
	public class ShowDownloadedGalleryAdapterV2 extends ArrayAdapter<Photo> {

		public ShowDownloadedGalleryAdapterV2() {
			super(getActivity(), android.R.layout.simple_gallery_item, mPhotoList);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			if(getActivity() != null) {
				View view = View.inflate(getActivity(), R.layout.photo_gallery_item, null);
				final ViewHolder viewHolder = new ViewHolder(view);

				view.setTag(viewHolder);
				viewHolder.image.setImageBitmap(null);
				viewHolder.progressBar.setVisibility(View.VISIBLE);
				viewHolder.image.setVisibility(View.GONE);
				arror_left.setVisibility(View.GONE);
				arror_right.setVisibility(View.GONE);
					new Thread(new Runnable() { public void run() {

						Bitmap bitmap = null;
						try {
							if (getActivity() != null) {
								// Reads the list by index directly, unlike the other adapters'
								// getItem, so it depends on mPhotoList still being the list this
								// adapter was built on.
								bitmap = ImageCache.getBitmapByFile(mPhotoList.get(position).filename, false);
							}
					
						} catch (Exception e) {
							Log.e("Facebook Photos", "Error loading cover", e);
							bitmap = BitmapFactory.decodeResource(getResources(), android.R.drawable.ic_menu_close_clear_cancel);
							return;
						} finally {
							final Bitmap loaded = bitmap;
							if (getActivity() != null) {
								getActivity().runOnUiThread(new Runnable() {
									public void run() {
										viewHolder.progressBar.setVisibility(View.GONE);
										viewHolder.image.setImageBitmap(loaded);
										viewHolder.image.setVisibility(View.VISIBLE);

										//arror
										_D33PPhotoDetailView.setAuthor(mPhotoList.get(position).ownerName);				
										_D33PPhotoDetailView.setAlbumName(mPhotoList.get(position).albumname);
										caption.setText(mPhotoList.get(position).caption);
										// Sharing is bound to this item's Photo, so the last item
										// to finish loading owns the share action.
										_D33PPhotoDetailView.enableShare(true, mPhotoList.get(position));
										
										// Same arrow rule as ResourcesImageAdapter, based on the
										// Gallery's selected position.
										if(mGallery.getSelectedItemPosition() == 0){
											// A single item has nothing to its right.
											arror_right.setVisibility(mGallery.getCount() > 1 ? View.VISIBLE : View.GONE);
										}
										else if(mGallery.getSelectedItemPosition() == mGallery.getCount() - 1)
										{
											arror_left.setVisibility(View.VISIBLE);									
										}
										else if(mGallery.getSelectedItemPosition() == 0 && mGallery.getSelectedItemPosition() == mGallery.getCount() - 1)
										{
											
											arror_left.setVisibility(View.GONE);
											arror_right.setVisibility(View.GONE);	
										}
										else{	
											arror_left.setVisibility(View.VISIBLE);
											arror_right.setVisibility(View.VISIBLE);	
										}
										_D33PPhotoDetailView.setAuthorVisibility(View.VISIBLE);
										caption_layout.setVisibility(View.VISIBLE);
									}});
							}
						}
					}
					}).start();

				return view;
			} else {
				return convertView;
			}
		}

		public class ViewHolder {
			public ImageView image;
			public ProgressBar progressBar;

			public ViewHolder(View v) {
				setGallery_item_wrapper(((FrameLayout) v.findViewById(R.id.photo_gallery_wrapper)));
				image = (ImageView)v.findViewById(R.id.photo_gallery_image);
				ViewGroup.LayoutParams imageLayoutParams = image.getLayoutParams();
				imageLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
				imageLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				image.setLayoutParams(imageLayoutParams);

				progressBar = (ProgressBar)v.findViewById(R.id.photo_gallery_loading); 
				progressBar.setVisibility(View.GONE);
			}
		}
	}

	//Loads the photos attached to Facebook wall posts
	public class InitTask extends AsyncTask<String, Void, Integer> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);			
			if (result == RESULT_OK) {
				try {
					mGallery.setAdapter(new PhotoListAdapter());
				} catch (Exception e) {
				}
			} else if(getActivity() != null) {
				// R.string.error is formatted with the stored exception's message.
				Toast.makeText(getActivity(), getString(R.string.error,  mThrowable.getLocalizedMessage()), Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected Integer doInBackground(String... params) {

			// A fresh list replaces mPhotoList, and an adapter built earlier keeps the old one;
			// that is why onPostExecute builds a new adapter.
			mPhotoList = new ArrayList<Photo>();
			try {
				Facebook facebook = FacebookUtils.getFacebook(getActivity());

				// With no valid session, the list stays empty and RESULT_OK is still returned.
				if(facebook.isSessionValid()){
					// Up to 1000 stream posts are read; each media entry of type "photo" adds a
					// Photo with only srcBig set.
					JSONArray wallPostsQuery = FacebookUtils.fqlQuery(facebook, "SELECT attachment FROM stream WHERE filter_key='others' LIMIT 1000");
					Log.d("Facebook Photos", "Got " + wallPostsQuery.length() + " wall posts");
					for(int i = 0; i < wallPostsQuery.length(); i++){
						JSONObject postObject = wallPostsQuery.getJSONObject(i);
						// getJSONObject throws when a post has no attachment, sending the whole
						// task to RESULT_ERROR.
						if(postObject.getJSONObject("attachment").has("media")){
							JSONArray posts = postObject.getJSONObject("attachment").getJSONArray("media");
							for(int j = 0; j < posts.length(); j++){
								JSONObject media = posts.getJSONObject(j);
								// optString returns "" for a missing type, so such entries are
								// skipped without throwing.
								if("photo".equals(media.optString("type"))){
									JSONObject photo = media.getJSONObject("photo");
									Photo p = new Photo();
									p.srcBig=photo.getString("src_big");

									mPhotoList.add(p);
								}
							}
						}
					}
				}
			} catch (Exception e) {
				Log.e("Facebook Photos", "Error initializing", e);
				mThrowable = e;
				return RESULT_ERROR;
			}

			return RESULT_OK;
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Keeps _photoidx in step with the Gallery wherever the selection came from.
		_photoidx = position;
		if(mPhotoList.isEmpty()){
			for(int i=0;i<mGallery.getCount();i++){
				if(i!=position)
					ImageCache.removeBitmap(mPhotoList.get(i).resImg+"");
			}
		}
		else {
			// Every item except the new selection loses its cached bitmap; for example, with 5
			// items and position 2, the keys for 0, 1, 3 and 4 are removed.
			for(int i=0;i<mGallery.getCount();i++){
				if(i!=position)
					ImageCache.removeBitmap(mPhotoList.get(i).srcBig);	
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	private TextView caption;
	private FrameLayout caption_layout;
	/**
	 * The 11 photo credits indexed by position minus 33 in ResourcesImageAdapter.
	 */
	private static String[] cover_art_caption = new String[]{"Ana Lima","Ben Ortiz","Cora Hale"
		,"Dina Ruiz","Eli Stone","Faye Brook","Gus Reed","Eli Stone","Hal Moore"
		,"Ivy Lane","Jon Vale"};

	public void setGallery_item_wrapper(
			FrameLayout frameLayout) {
		// Called by every ViewHolder constructor, so the last-built item wins.
		gallery_item_wrapper = frameLayout;
	}
	public FrameLayout getGallery_item_wrapper() {
		return gallery_item_wrapper;
	}

	public void fbAuth(){
	}
	
	/**
	 * Builds a three-row list whose text goes under the "TextView01" key into R.id.share_text. A
	 * pick sets the matching State flag, hides the overlay and starts CoverArtActivity with the
	 * current Photo.
	 */
	private void chooseOptionList(){
		//生成数据源
		final String[] text= new String[]{"Choose as cover photo","Choose as profile pic","Seamless mode"};
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		for (int i=0;i<text.length;i++){
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("TextView01", text[i]);
			listItem.add(map);
		}
		// 生成适配器的Item和动态数组对应的元素
		SimpleAdapter listAdapter = new SimpleAdapter(getActivity(),
				listItem,// 数据源
				R.layout.share_list,// ListItem的XML布局实现
				new String[] { "TextView01"},// 动态数组元数和Item的对应
				new int[] { R.id.share_text});
		AlertDialog.Builder selectList = new AlertDialog.Builder(getActivity());
		selectList.setAdapter(listAdapter, new DialogInterface.OnClickListener() {  
			public void onClick(DialogInterface dialog, int which){
				final Intent i=new Intent();
				switch(which){
				case 0://cover photo
					// For a cover photo, a bundled resource image (resImg non-zero) is always
					// marked non-editable.
					State.SELECT_WHICH_PHOTO = State.COVER_PHOTO;
					if (mPhotoList.isEmpty()) {
						mPhoto.editable = true;
						i.putExtra("Photo", mPhoto);
						Log.i("PhotoFrament", "select image from single imageview");
					} else {
						if(mPhotoList.get(mGallery.getSelectedItemPosition()).resImg!=0 
								){
							mPhotoList.get(mGallery.getSelectedItemPosition()).editable = false; //default cover art no need for edit
						} else {
							mPhotoList.get(mGallery.getSelectedItemPosition()).editable = true;						
						}
						i.putExtra("Photo", mPhotoList.get(mGallery.getSelectedItemPosition()));				
						Log.i("PhotoFrament", "select image from gallery view");
						Log.i("PhotoFrament", "select image index:" +  mGallery.getSelectedItemPosition());
					}
					break;
				case 1://profile pic
					// Profile pictures and seamless mode always mark the chosen Photo editable.
					State.SELECT_WHICH_PHOTO = State.PROFILE_PIC;
					if (mPhotoList.isEmpty()) {
						mPhoto.editable = true;
						i.putExtra("Photo", mPhoto);
						Log.i("PhotoFrament", "select image from single imageview");
					} else {
						mPhotoList.get(mGallery.getSelectedItemPosition()).editable = true;	
						i.putExtra("Photo", mPhotoList.get(mGallery.getSelectedItemPosition()));				
						Log.i("PhotoFrament", "select image from gallery view");
						Log.i("PhotoFrament", "select image index:" +  mGallery.getSelectedItemPosition());
					}
					break;
				case 2://seamless mode
					State.isSeamlessMode = true;
					if (mPhotoList.isEmpty()) {
						mPhoto.editable = true;
						i.putExtra("Photo", mPhoto);
						Log.i("PhotoFrament", "select image from single imageview");
					} else {
						mPhotoList.get(mGallery.getSelectedItemPosition()).editable = true;	
						i.putExtra("Photo", mPhotoList.get(mGallery.getSelectedItemPosition()));				
						Log.i("PhotoFrament", "select image from gallery view");
						Log.i("PhotoFrament", "select image index:" +  mGallery.getSelectedItemPosition());
					}
					break;
				default:break;
				}
				// The overlay is hidden before the new activity starts, so it is gone when the
				// user comes back.
				arror_left.setVisibility(View.GONE);
				arror_right.setVisibility(View.GONE);	
				_D33PPhotoDetailView.setVisibility(View.GONE);
				caption_layout.setVisibility(View.GONE);
				i.setClass(getActivity(), CoverArtActivity.class);
				// Launched without a request code, so onActivityResult does not see the result.
				startActivity(i);
			}
		});
		selectList.show();
	}
	
}

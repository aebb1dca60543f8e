// Stand-in for the Facebook Android SDK's Facebook class, and for Facebook's sign-in and
// Graph/FQL servers, which can't be reached here. Written from this app's calls only.
// The "servers" are a local graph: an in-memory SQLite database, one per process, seeded on the
// first request from the SQL script named by system property "facebook.graph" (default
// stubs/facebook/graph.sql, relative to the working directory).
// Facebook's picture URL, which the app opens itself with java.net.URL, is served from the same
// graph: when the graph is first loaded, a URLStreamHandlerFactory for "https" is installed once
// per process (unless a factory is already set, which is then left as it is). Its handler answers
// https://graph.facebook.com/{id}/picture with the pic_square image of user {id}, an unknown id
// as a 404 would (FileNotFoundException on reading), and opens every other https URL with the
// JVM's own handler.
package com.facebook.android;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Facebook {

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	private static final Pattern ME = Pattern.compile("\\bme\\s*\\(\\s*\\)", Pattern.CASE_INSENSITIVE);

	private static final Pattern PICTURE = Pattern.compile("/([^/]+)/picture/?");

	private static SQLiteDatabase sGraph;
	private static long sNextId = 500000001L;

	private String mAccessToken;
	private long mAccessExpires;

	/**
	 * The app id is ignored, even when null, while the SDK's constructor throws
	 * IllegalArgumentException for a null id.
	 */
	public Facebook(String appId) {
	}

	public void setAccessToken(String token) {
		mAccessToken = token;
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	/** Expiry time in milliseconds since the epoch; 0 means the token never expires. */
	public void setAccessExpires(long time) {
		mAccessExpires = time;
	}

	public long getAccessExpires() {
		return mAccessExpires;
	}

	public boolean isSessionValid() {
		return mAccessToken != null
				&& (mAccessExpires == 0 || System.currentTimeMillis() < mAccessExpires);
	}

	/** Sign-in stand-in: signs in at once as the graph's own user with a new, non-expiring token. */
	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		// The permissions and the activity are not used, so no permission is ever refused; the SDK
		// shows a login dialog or the Facebook app and reports to the listener later, from the
		// dialog or through authorizeCallback.
		mAccessToken = UUID.randomUUID().toString();
		mAccessExpires = 0;
		Bundle values = new Bundle();
		values.putString("access_token", mAccessToken);
		values.putString("expires_in", "0");
		listener.onComplete(values);
	}

	/** authorize() has already finished, so there is nothing left to do here. */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	public void logout(Context context) {
		// Only the fields are cleared here and nothing is returned; the SDK's logout also clears
		// the web view's cookies, asks the REST server to expire the session and returns that
		// reply.
		mAccessToken = null;
		mAccessExpires = 0;
	}

	/** Old REST call; only method=fql.query is served. Answers a JSON array of rows. */
	public String request(Bundle parameters)
			throws FileNotFoundException, MalformedURLException, IOException {
		String method = parameters.getString("method");
		if (!"fql.query".equals(method)) {
			// The SDK sends any method to the REST server and returns its reply text, errors
			// included, and throws IllegalArgumentException when no method is given; here a
			// missing or other method throws FacebookError.
			throw new FacebookError("Facebook stand-in: unsupported REST method " + method);
		}
		return fql(parameters.getString("query"));
	}

	public String request(String graphPath)
			throws FileNotFoundException, MalformedURLException, IOException {
		return request(graphPath, new Bundle(), "GET");
	}

	/**
	 * Graph call. GET "me" or an id: {"id","name"} of a user, album or photo, or "false".
	 * POST "me/albums" {name} and POST "{album object_id}/photos" {message, picture}: {"id"}.
	 */
	public String request(String graphPath, Bundle params, String httpMethod)
			throws FileNotFoundException, MalformedURLException, IOException {
		String path = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
		if (params == null) {
			params = new Bundle();
		}
		if ("GET".equals(httpMethod) && path.length() > 0 && path.indexOf('/') < 0) {
			return lookup(path);
		}
		if ("POST".equals(httpMethod)) {
			if (path.equals("me/albums")) {
				return createAlbum(params.getString("name"));
			}
			int slash = path.indexOf('/');
			if (slash > 0 && path.substring(slash).equals("/photos")) {
				return addPhoto(path.substring(0, slash), params.getString("message"),
						params.getByteArray("picture"));
			}
		}
		// The SDK sends any path and HTTP method and returns the server's text, error replies
		// included; here only the forms handled above are served and every other request throws
		// FacebookError.
		throw new FacebookError("Facebook stand-in: unsupported request " + httpMethod + " " + graphPath);
	}

	// ---- Local graph ----

	private static synchronized String fql(String query) {
		// The query runs as SQLite SQL on the seeded tables, so joins and other SQL that FQL
		// refuses are accepted here.
		if (query == null || !query.trim().regionMatches(true, 0, "SELECT", 0, 6)) {
			throw new FacebookError("Facebook stand-in: FQL must be a SELECT query: " + query);
		}
		SQLiteDatabase db = graph();
		String uid = signedInUid(db);
		// Each me() becomes a bound parameter holding the signed-in user's uid.
		Matcher m = ME.matcher(query);
		StringBuffer sql = new StringBuffer();
		List<String> args = new ArrayList<String>();
		while (m.find()) {
			m.appendReplacement(sql, "?");
			args.add(uid);
		}
		m.appendTail(sql);

		Cursor c = null;
		try {
			c = db.rawQuery(sql.toString(), args.toArray(new String[args.size()]));
			JSONArray rows = new JSONArray();
			while (c.moveToNext()) {
				JSONObject row = new JSONObject();
				for (int i = 0; i < c.getColumnCount(); i++) {
					row.put(c.getColumnName(i), value(c, i));
				}
				rows.put(row);
			}
			return rows.toString();
		} catch (SQLException e) {
			throw new FacebookError("Facebook stand-in: FQL query failed: " + e.getMessage(), e);
		} catch (JSONException e) {
			throw new FacebookError("Facebook stand-in: " + e.getMessage(), e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/** Integers stay numbers; text that parses as a JSON object or array comes back as JSON. */
	private static Object value(Cursor c, int i) {
		switch (c.getType(i)) {
		case Cursor.FIELD_TYPE_NULL:
			return JSONObject.NULL;
		case Cursor.FIELD_TYPE_INTEGER:
			return c.getLong(i);
		case Cursor.FIELD_TYPE_FLOAT:
			return c.getDouble(i);
		default:
			String s = c.getString(i);
			try {
				if (s.startsWith("{")) {
					return new JSONObject(s);
				}
				if (s.startsWith("[")) {
					return new JSONArray(s);
				}
			} catch (JSONException notJson) {
				// plain text
			}
			return s;
		}
	}

	private static synchronized String lookup(String id) {
		SQLiteDatabase db = graph();
		if (id.equals("me")) {
			id = signedInUid(db);
		}
		String[] arg = { id };
		String name = firstString(db, "SELECT name FROM user WHERE uid = ?", arg);
		if (name == null) {
			name = firstString(db, "SELECT name FROM album WHERE object_id = ?", arg);
		}
		if (name == null && firstString(db, "SELECT object_id FROM photo WHERE object_id = ?", arg) != null) {
			return object(id, firstString(db, "SELECT caption FROM photo WHERE object_id = ?", arg));
		}
		return name == null ? "false" : object(id, name);
	}

	private static synchronized String createAlbum(String name) {
		if (name == null) {
			throw new FacebookError("Facebook stand-in: POST me/albums needs a name");
		}
		SQLiteDatabase db = graph();
		String uid = signedInUid(db);
		String objectId = String.valueOf(sNextId++);
		ContentValues v = new ContentValues();
		v.put("aid", uid + "_" + objectId);
		v.put("object_id", objectId);
		v.put("owner", uid);
		v.put("name", name);
		v.put("size", 0);
		v.put("modified", System.currentTimeMillis() / 1000);
		db.insertOrThrow("album", null, v);
		return object(objectId, null);
	}

	/** Adds a photo to one of the signed-in user's albums; "false" if there is no such album. */
	private static synchronized String addPhoto(String albumObjectId, String message, byte[] picture)
			throws IOException {
		if (picture == null) {
			throw new FacebookError("Facebook stand-in: POST " + albumObjectId + "/photos needs a picture");
		}
		SQLiteDatabase db = graph();
		String uid = signedInUid(db);
		String aid = firstString(db, "SELECT aid FROM album WHERE object_id = ? AND owner = ?",
				new String[] { albumObjectId, uid });
		if (aid == null) {
			return "false";
		}
		String objectId = String.valueOf(sNextId++);
		String pid = uid + "_" + objectId;

		// Uploaded pictures are kept as local files, under system property facebook.uploads or
		// facebook-uploads in the temp folder, and src and src_big hold their file: URLs rather
		// than web addresses from Facebook.
		File dir = new File(System.getProperty("facebook.uploads",
				new File(System.getProperty("java.io.tmpdir"), "facebook-uploads").getPath()));
		dir.mkdirs();
		File file = File.createTempFile(pid + "-", ".jpg", dir);
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(picture);
		} finally {
			out.close();
		}
		String url = file.toURI().toString();
		long now = System.currentTimeMillis() / 1000;

		ContentValues v = new ContentValues();
		v.put("pid", pid);
		v.put("object_id", objectId);
		v.put("aid", aid);
		v.put("album_object_id", albumObjectId);
		v.put("owner", uid);
		v.put("src", url);
		v.put("src_big", url);
		v.put("caption", message);
		v.put("modified", now);
		db.insertOrThrow("photo", null, v);
		db.execSQL("UPDATE album SET size = size + 1, modified = ?, cover_pid = COALESCE(cover_pid, ?) WHERE aid = ?",
				new Object[] { now, pid, aid });
		return object(objectId, null);
	}

	private static String object(String id, String name) {
		try {
			JSONObject o = new JSONObject();
			o.put("id", id);
			if (name != null) {
				o.put("name", name);
			}
			return o.toString();
		} catch (JSONException e) {
			throw new FacebookError("Facebook stand-in: " + e.getMessage(), e);
		}
	}

	private static String signedInUid(SQLiteDatabase db) {
		String uid = firstString(db, "SELECT uid FROM signed_in", null);
		if (uid == null) {
			throw new FacebookError("Facebook stand-in: the graph has no signed_in user");
		}
		return uid;
	}

	private static String firstString(SQLiteDatabase db, String sql, String[] args) {
		Cursor c = db.rawQuery(sql, args);
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	/** The graph, loaded from the seed script on first use. */
	private static SQLiteDatabase graph() {
		if (sGraph == null || !sGraph.isOpen()) {
			sGraph = load(new File(System.getProperty("facebook.graph", "stubs/facebook/graph.sql")));
			servePictures();
		}
		return sGraph;
	}

	/** The pic_square URL of a user in the graph, or null. */
	private static synchronized String picture(String uid) {
		return firstString(graph(), "SELECT pic_square FROM user WHERE uid = ?", new String[] { uid });
	}

	/**
	 * Installs the https handler that answers the Graph picture URL. The JVM takes one factory per
	 * process: a later call, or a factory set by another, is refused and changes nothing.
	 */
	private static void servePictures() {
		final URL jvmHttps;
		try {
			// Made before the factory is set, so it keeps the JVM's own https handler.
			jvmHttps = new URL("https://graph.facebook.com/");
		} catch (MalformedURLException e) {
			throw new FacebookError("Facebook stand-in: " + e.getMessage(), e);
		}
		final URLStreamHandler handler = new URLStreamHandler() {
			@Override
			protected URLConnection openConnection(URL u) throws IOException {
				return openConnection(u, null);
			}

			@Override
			protected URLConnection openConnection(final URL u, Proxy proxy) throws IOException {
				Matcher m = PICTURE.matcher(u.getPath());
				if (!"graph.facebook.com".equalsIgnoreCase(u.getHost()) || !m.matches()) {
					URL jvm = new URL(jvmHttps, u.toExternalForm());
					return proxy == null ? jvm.openConnection() : jvm.openConnection(proxy);
				}
				String picture = picture(m.group(1));
				if (picture != null) {
					return new URL(picture).openConnection();
				}
				return new URLConnection(u) {
					@Override
					public void connect() throws IOException {
						throw new FileNotFoundException(u.toString());
					}

					@Override
					public InputStream getInputStream() throws IOException {
						throw new FileNotFoundException(u.toString());
					}
				};
			}
		};
		try {
			URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
				public URLStreamHandler createURLStreamHandler(String protocol) {
					return "https".equals(protocol) ? handler : null;
				}
			});
		} catch (Error alreadySet) {
			// A factory is already set in this process; it stays.
		}
	}

	private static SQLiteDatabase load(File script) {
		String text;
		try {
			InputStream in = new FileInputStream(script);
			try {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) {
					bytes.write(buffer, 0, n);
				}
				text = new String(bytes.toByteArray(), "UTF-8");
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new FacebookError("Facebook stand-in: cannot read graph script " + script.getAbsolutePath(), e);
		}

		SQLiteDatabase db = SQLiteDatabase.create(null);
		StringBuilder kept = new StringBuilder();
		for (String line : text.split("\r?\n")) {
			if (!line.trim().startsWith("--")) {
				kept.append(line).append('\n');
			}
		}
		for (String statement : kept.toString().split("(?m);\\s*$")) {
			if (statement.trim().length() > 0) {
				db.execSQL(statement);
			}
		}

		// Image URLs are written as @DIR@/...; @DIR@ becomes the script folder's file: URL.
		String dir = script.getAbsoluteFile().getParentFile().toURI().toString();
		if (dir.endsWith("/")) {
			dir = dir.substring(0, dir.length() - 1);
		}
		db.execSQL("UPDATE user SET pic_square = replace(pic_square, '@DIR@', ?)", new Object[] { dir });
		db.execSQL("UPDATE photo SET src = replace(src, '@DIR@', ?), src_big = replace(src_big, '@DIR@', ?)",
				new Object[] { dir, dir });
		db.execSQL("UPDATE stream SET attachment = replace(attachment, '@DIR@', ?)", new Object[] { dir });
		return db;
	}
}

/*
 * Serializable photo record that DatabaseHelper reads from and writes to the photo table. The
 * constructor calls init, which sets every String field to empty, both dates to the current time
 * and resImg to 0.
 */
package com.cydenex.d33p.coverart.data;

import java.io.Serializable;
import java.util.Date;

public class Photo implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public Photo() {
		init();
	}

	public String id; 				// pid
	public String src;				// src
	public String srcBig;
	public String owner;			// owner uid
	public String filename;
	public String ownerFirstName;
	public String ownerLastName;
	public String ownerName;
	public String albumname;
	public int    resImg;
	public String photoId;
	public String caption;
	public String cover_photo;
	public String profile_pic;
	public boolean editable = true;
	public Date timestamp;
	public Date create_time;
	

	public String toString() {
		return "@Photo [id=" + id + " src=" + src + " srcBig=" + srcBig +"]";
	}

	/**
	 * Public, so callers can reset an existing Photo; it leaves editable unchanged.
	 */
	public void init() {
		id = ""; 
		src = ""; 
		srcBig = ""; 
		owner = "";
		filename = "";
		ownerFirstName = "";
		ownerLastName = "";
		ownerName = "";
		albumname = "";
		photoId = "";
		caption = "";
		cover_photo = "";
		profile_pic = "";
		
		timestamp = new Date();
		create_time = new Date();
		resImg = 0;
	}
}

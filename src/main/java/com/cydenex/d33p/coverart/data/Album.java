/*
 * Plain mutable album record whose constructor sets every field to an empty string, zero or the
 * current time.
 */
package com.cydenex.d33p.coverart.data;

import java.util.Date;

public class Album {
	public String id; 
	public String name;
	public String coverPID;
	public int size;
	public Date modified;

	public Album() {
		init();
	}

	private void init() {
		
		id = ""; 
		name = ""; 
		coverPID = ""; 
		size = 0;
		modified = new Date();
	}

	public String toString() {
		return "@Album [id=" + id + " name=" + name + " coverPID=" + coverPID + "]";
	}

}

/*
 * Mutable static flags for the photo selection flow; resetState clears the option-chosen,
 * edit-finished and seamless-mode flags but leaves STATE and SELECT_WHICH_PHOTO unchanged.
 */
package com.cydenex.d33p.coverart.data;

public class State {
	
	public static int SELECT_COVER_PHOTO_WITH_PROFILE_PIC = 0;
	public static int SELECT_COVER_PHOTO_WITHOUT_PROFILE_PIC = 0;
	public static int SELECT_PROFILE_PIC_WITH_COVER_PIC = 2;
	public static int SELECT_PROFILE_PIC_WITHOUT_COVER_PHOTO = 3;
	
	public static int STATE = 0;
	
	public static boolean isSeamlessMode = false;
	
	public static boolean COVER_PHOTO = true;
	public static boolean PROFILE_PIC = false;
	
	/**
	 * Starts as COVER_PHOTO (true); switching to PROFILE_PIC makes it false.
	 */
	public static boolean SELECT_WHICH_PHOTO = COVER_PHOTO;
	
	public static boolean isChoseOptionOfPhoto = false;
	public static boolean isFinishEdit = false;
	
	public static void resetState(){
		isChoseOptionOfPhoto = false;
		isFinishEdit = false;
		isSeamlessMode = false;
	}

}

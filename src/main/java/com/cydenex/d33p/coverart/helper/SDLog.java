package com.cydenex.d33p.coverart.helper;

import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * An extension of Logcat. It logs messages and store in file system for
 * logs exported as rawtext.
 * <p>
 * The logs are written into D33p-Log on external storage.
 */
public class SDLog {
	
	private static final String LOG_DIR = "D33p-Log/";
	private static final String LOG_FIL = "D33pLog.txt";

	/**
	 * File logging runs only while this is true. The Logcat call in each level method runs either
	 * way.
	 */
	private static boolean _enableLog = false;	
    private static boolean mExternalStorageWriteable;
    private static String state;


	/**
	 * Log debug message and store it in file system.
	 */
	public static void d(
		final String LogTag, final String Msg) 
	{
        Log.d(LogTag, Msg);
        // Logcat comes first, so the message still reaches Logcat when the file write is skipped
        // or fails.
        writeLog("D", LogTag, Msg);
	}


	/**
	 * Log info message and store it in file system.
	 */
	public static void i(
		final String LogTag, final String Msg) 
	{
        Log.i(LogTag, Msg);
        writeLog("I", LogTag, Msg);
	}


	/**
	 * Log error message and store it in file system.
	 */
	public static void e(
		final String LogTag, final String Msg) 
	{
        Log.e(LogTag, Msg);
        writeLog("E", LogTag, Msg);
	}

	/**
	 * Log verbose message and store it in file system.
	 */
	public static void v(
		final String LogTag, final String Msg) 
	{
        Log.v(LogTag, Msg);
        writeLog("V", LogTag, Msg);
	}

	/**
	 * Clear all logs that store in file system.
	 */

    public static void clearLog() {      
       // This builds "<external root>/D33p-Log/", and removeLog then appends "/<name>" for each
       // entry.
       String filePath = 
         new StringBuilder()
         .append(Environment.getExternalStorageDirectory().getPath())
         .append( "/" )
         .append( LOG_DIR )
         .toString();
        removeLog(filePath);
        return;
    }


	/**
	 * Delete logs at specified path.
	 */

    private static void removeLog(String directory) {
        File file = new File(directory);
        if (file.exists()) {
            if (file.isDirectory()) {
                // Children are removed before the folder. The folder delete is tried after each
                // child and only works once the last child is gone, so an empty folder is left in
                // place.
                for (String fileName : file.list()) {
                	removeLog(directory +"/"+ fileName);
                    file.delete();
                }
            } else {
                file.delete();
            }
        }
    }
    
    
    /**
     * Write log to SD card.
     */
    
    private static void writeLog(
    	final String LogType, 
    	final String LogTag, final String Msg)
    {
        // Each entry rewrites the whole file: the old content is read, then "\n" and the new line
        // are added. On an absent file the read gives "", so the file starts with a blank line.
        if ( _enableLog && checkExternalStorage() ) {
            // A failed read gives null, and the file is then left as it is.
            String logString = obtainLogFromSD();
            if (logString != null) writeLogToSD(
            	new StringBuilder()
            	.append(logString).append("\n")
            	.append(constructLogString(LogType, LogTag, Msg))
            	.toString()
            );
        }        
    }


    /**
     * Obtain the latest flag of SD card.
     */
    
    private static boolean checkExternalStorage(){
        	// Only MEDIA_MOUNTED counts as writable. Read-only and every other state give false.
        	mExternalStorageWriteable = false;
            state = Environment.getExternalStorageState();

            if (Environment.MEDIA_MOUNTED.equals(state)) {
                mExternalStorageWriteable = true;           
            } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                mExternalStorageWriteable = false;
            } else {
                mExternalStorageWriteable = false;
            }
            return mExternalStorageWriteable;
    }


    /**
     * Read file from path, and return it as String; "" when there is no file, null when it can't
     * be read.
     */
    
    private static String obtainLogFromSD() {
        File sdCardDir = Environment .getExternalStorageDirectory();
        File dirs = new File(sdCardDir,LOG_DIR);
        if(dirs.exists()){
        	File file= new File(dirs,LOG_FIL);
            if(file.exists()){
            	try{
                    // The buffer is sized from the file length cast to int, and it is filled with
                    // a single read call.
                    byte[] retData = new byte[(int) file.length()];
                    FileInputStream inStream = new FileInputStream(file);
                    try {
                        inStream.read(retData);
                    } finally {
                        inStream.close();
                    }
                    // This decodes with the platform default charset, the same one getBytes uses
                    // in writeLogToSD.
                    return new String(retData);
                }catch (Exception e){
                    e.printStackTrace();
                    return null;
                }
            }
        }
        return "";
    }


    /**
     * Construct log string by date time, log type
     * class name, and log message.
     */
    
    private static String constructLogString(
    	String LogType, 
    	String LogTag, 
    	String Msg) 
    {
        // "kk" is the 24-hour field, so 14:05:09 is written as 14:05:09.
        CharSequence row = DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date());
        // One line is tab-separated: time, level letter, tag, message.
        return 
        	new StringBuilder()
        	.append(row.toString()).append("\t")
        	.append(LogType).append("\t")
        	.append(LogTag).append("\t")
        	.append(Msg)
        	.toString();
    }


    /**
     * Write logs to SD card.
     */

    private static void writeLogToSD(String log) {
        if(checkExternalStorage()){
            File sdCardDir = Environment.getExternalStorageDirectory();
            File dirs = new File(sdCardDir,LOG_DIR);
            // mkdir creates only the last folder, so the external storage root must already exist.
            if(!dirs.exists()){ dirs.mkdir(); }
            if(dirs.canWrite()){
                File file = new File(dirs,LOG_FIL);
                if(!file.exists()){
                    try { file.createNewFile(); } 
                    catch (IOException e) { 
                    	e.printStackTrace(); 
                    }
                }                
                try{
                    // FileOutputStream without the append flag truncates the file. That is why the
                    // caller passes the old content plus the new entry.
                    DataOutputStream outStream = new DataOutputStream(new FileOutputStream(file));
                    try {
                        outStream.write(log.getBytes());
                        outStream.flush();
                    } finally {
                        outStream.close();
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }        

}

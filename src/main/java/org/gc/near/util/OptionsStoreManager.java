/*
 * Keeps string key/value options in one private app file in java.util.Properties format. The file
 * is loaded lazily into the local cache on first read or write, and each write stores the whole
 * set back to the file. A missing or unreadable file is logged and treated as empty.
 */
package org.gc.near.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class OptionsStoreManager
{
	private static final String TAG = OptionsStoreManager.class.getName();
	
	/**
	 * Name passed to openFileInput and openFileOutput, so the file lives in the app's private
	 * storage.
	 */
	public static String OPTIONS_FILE = "data.dat";
	
	Properties local;

	Activity activity;
	
	public OptionsStoreManager(Activity activity) 
	{
		super();		
		this.activity = activity;		
	}
	
	public void writeProperty(String key, String value)
	{
		if(local==null)
			local = loadProperties(activity);
		
		local.setProperty(key, value);
		
		// Rewrites the whole file on every single change.
		writeProperties(local, activity);
	}
	
	public String getProperty(String property)
	{
		if(local==null)
			local = loadProperties(activity);
		
		// loadProperties never returns null, so this returns the stored string, or null for an
		// absent key.
		return (local!=null) ? (String)local.get(property): null;
	}
	
	public String loadCarLocationLon()
	{	
		// Reads the file again on every call and bypasses the local cache.
		Properties properties = loadProperties(activity);
		
		return (properties!=null) ? (String)properties.get("lon"): null;
	}
	
	/**
	 * Overwrites the file with an empty set and makes that empty set the cache, so later reads do
	 * not reload old values.
	 */
	public void deleteProperties()
	{
		Properties propertiesWrite = new Properties();
		
		writeProperties(propertiesWrite, activity);
		
		this.local = propertiesWrite;	
	}
	
	private Properties loadProperties(Activity activity)
	{
		Properties propertiesRead = new Properties();

		try 
		{
			FileInputStream file = activity.openFileInput(OPTIONS_FILE);
			try 
			{
				propertiesRead.load(file);
			} 
			finally 
			{
				file.close();
			}
		} 
		catch (FileNotFoundException e) 
		{
			Log.e(TAG, "loadCarLocation [" + e + "]");
		} 
		catch (IOException e) 
		{
			Log.e(TAG, "loadCarLocation [" + e + "]");
		}
		
		// Returns the empty Properties on error, so callers always get an object.
		return propertiesRead;
	}
	
	
	private void writeProperties(Properties propertiesWrite, Activity activity)
	{
		try 
		{
			// MODE_PRIVATE truncates the existing file, so the stored set replaces its old
			// contents.
			FileOutputStream file = activity.openFileOutput(OPTIONS_FILE, Context.MODE_PRIVATE);
			try 
			{
				propertiesWrite.store(file, "");  //TODO CHANGE the empty comment
			} 
			finally 
			{
				file.close();
			}
		} 
		catch (FileNotFoundException e) 
		{
			Log.e(TAG, "loadCarLocation [" + e + "]");
		} 
		catch (IOException e) 
		{
			Log.e(TAG, "loadCarLocation [" + e + "]");
		}
	}
}

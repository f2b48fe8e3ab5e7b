package org.meltatix.TeeTime;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * Keeps the login flag and user fields in the "ssprLogin" preferences file.
 */
public class SessionManagement {
	 
    // Shared Preferences
	SharedPreferences pref;
	 
    // Editor for Shared preferences
	SharedPreferences.Editor editor;
	 
    // Context
    Context _context;
 
    // Shared pref mode
    int PRIVATE_MODE = Context.MODE_PRIVATE;
 
    // Sharedpref file name
    private static final String PREF_NAME = "ssprLogin";
 
    // All Shared Preferences Keys
    private static final String IS_LOGIN = "IsLoggedIn";
 
    // User name (make variable public to access from outside)
    public static final String KEY_NAME = "name";
 
    // Value (make variable public to access from outside)
    public static final String KEY_VALUE = "value";
    
    //IndNum
    public static final String KEY_ID = "keyID";
    
    //ResID
    public static final String KEY_RES = "resID";
    
    //MemID
    public static final String KEY_MEM = "memID";
    
    // Constructor
    public SessionManagement(Context context){
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }
 
    /**
     * All five values and the login flag are written in one commit, so they are stored together.
     */
    public void createLoginSession(String name, String value, String keyID, String resID, String memID){
		
        // Storing login value as TRUE
        editor.putBoolean(IS_LOGIN, true);
 
        // Storing name in pref
        editor.putString(KEY_NAME, name);
 
        // Storing value in pref
        editor.putString(KEY_VALUE, value);
        
        editor.putString(KEY_ID, keyID);
        
        editor.putString(KEY_RES, resID);
        
        editor.putString(KEY_MEM, memID);
        // commit changes
        editor.commit();
    }  
	/**
	 * Keys never stored, e.g. before any login, come back as null values in the map.
	 */
	public HashMap<String, String> getUserDetails(){
		// get and return user data
        HashMap<String, String> user = new HashMap<String, String>();
        user.put(KEY_NAME, pref.getString(KEY_NAME, null));
        user.put(KEY_VALUE, pref.getString(KEY_VALUE, null));
        user.put(KEY_ID, pref.getString(KEY_ID, null));
        user.put(KEY_RES, pref.getString(KEY_RES, null));
        user.put(KEY_MEM, pref.getString(KEY_MEM, null));
        return user;
	}
	/**
	 * clear() removes every key, including the login flag, so isLoggedIn returns false afterwards.
	 */
	public void logoutUser(){
        // Clearing all data from Shared Preferences
        editor.clear();
        // Runs before the new activity starts, so that screen already reads the cleared
        // preferences.
        editor.commit();
 
        // After logout redirect user to TeeTime Activity
        Intent i = new Intent(_context, TeeTime.class);
        
        // Closing all the Activities
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
 
        // Add new Flag to start new Activity
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
 
        // Starting TeeTime Activity
        _context.startActivity(i);
    }
	/**
	 * False when the flag was never stored or after logoutUser.
	 */
	public boolean isLoggedIn(){
        return pref.getBoolean(IS_LOGIN, false);
    }
}

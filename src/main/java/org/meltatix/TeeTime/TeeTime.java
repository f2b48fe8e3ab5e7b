/*
 * Shows the welcome screen and sends the user to search, login, their times or logout, from action
 * bar menu items or from three tappable images on the welcome layout. The session decides the
 * path. A logged-in user is sent straight to MyTimes from onCreate, and the login menu item opens
 * MyTimes instead of Login. Each navigation runs in a small AsyncTask: onPreExecute shows a
 * cancelable spinner, doInBackground starts the target activity or logs out, and onPostExecute
 * dismisses the spinner. The session field is rebuilt in onCreate and on every menu selection, and
 * LogOutAsync reads it.
 */
package org.meltatix.TeeTime;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

public class TeeTime extends SherlockActivity implements View.OnClickListener {

	
	/**
	 * Chooses between the logged-in and logged-out paths; it is reassigned in onCreate and
	 * onOptionsItemSelected and read by LogOutAsync.
	 */
	SessionManagement session;
	
	@Override
	// inflate the menu with the correct layout and disable the unneeded app icon
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getSupportMenuInflater();
	    inflater.inflate(R.menu.main, menu);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		// Returning true lets the inflated menu be displayed.
		return true;
	}
	
	@Override
	// run the correct actions for each menu item
	public boolean onOptionsItemSelected(MenuItem item) {
	// A new instance is built on every selection, so the isLoggedIn check below uses its own
	// instance rather than the one made in onCreate.
	session = new SessionManagement(getApplicationContext());
    boolean retVal = true;

    if (item.getItemId() == R.id.menu_search) {
    	new SearchAsync().execute();
    }
    else if (item.getItemId() == R.id.menu_login) {
    	// The login item does double duty: logged-out users get LoginAsync, logged-in users get
    	// MyTimesAsync.
    	if (!session.isLoggedIn())
        new LoginAsync().execute();
    	else
    		new MyTimesAsync().execute();
    }
    else if (item.getItemId() == R.id.menu_logout) {
    	new LogOutAsync().execute();
    }
    else {
        // Unmatched items, such as the home button enabled in onCreate, go to the superclass, and
        // its result is returned.
        retVal = super.onOptionsItemSelected(item);
    	}

    return retVal;
	}	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The layout must be set before any of the findViewById calls below, or they find nothing.
        setContentView(R.layout.welcome);
    	session = new SessionManagement(getApplicationContext());
        
    	//set fonts
    	Typeface roboto = Typeface.createFromAsset(this.getAssets(), "fonts/Roboto-Regular.ttf");
    	Typeface boldRoboto = Typeface.createFromAsset(this.getAssets(), "fonts/Roboto-BoldCondensed.ttf");
    	Typeface robotoBold = Typeface.createFromAsset(this.getAssets(), "fonts/Roboto-Bold.ttf");
    	Typeface robotoBoldItalic = Typeface.createFromAsset(this.getAssets(), "fonts/Roboto-BoldItalic.ttf");
    	ActionBar actionBar = getSupportActionBar();
    // Makes the home icon raise a menu selection; that item is handled only by the superclass
    // fallback in onOptionsItemSelected.
    actionBar.setHomeButtonEnabled(true);
    
    //set the text to correct font, clean up & make pretty
    if (!session.isLoggedIn()){
    // Welcome text, fonts and click listeners are set up only when nobody is logged in; the
    // logged-in branch skips all of them and opens MyTimes instead.
    TextView msg1 = (TextView) findViewById(R.id.welcomemessage1);
    TextView msg2 = (TextView) findViewById(R.id.welcomemessage2);
    TextView lg = (TextView) findViewById(R.id.welcomemessagelogin);
    TextView sch = (TextView) findViewById(R.id.welcomemessagesearch);
    TextView lgo = (TextView) findViewById(R.id.welcomemessagelogout);
    TextView oMsg = (TextView) findViewById(R.id.oldMsg);
    msg1.setText(Html.fromHtml("Welcome!"));
    msg2.setText("By using the Action Bar above you can:");
    msg1.setTypeface(robotoBoldItalic);
    msg2.setTypeface(robotoBoldItalic);
    sch.setTypeface(roboto);
    lg.setTypeface(roboto);
    lgo.setTypeface(roboto);
 
    //make them clickable
    View SearchBtn = findViewById(R.id.imageView1);
	// The activity itself is the listener; onClick maps imageView1 to search, imageView2 to login
	// and imageView3 to logout.
	SearchBtn.setOnClickListener(this);
    View LoginBtn = findViewById(R.id.imageView2);
	LoginBtn.setOnClickListener(this);
    View LogoutBtn = findViewById(R.id.imageView3);
	LogoutBtn.setOnClickListener(this);
    }
    else
    {
    	
    	// Logged-in users go straight to MyTimes; finish is not called, so this activity stays
    	// beneath it on the back stack.
    	try{
    	Intent i = new Intent(TeeTime.this,
    			MyTimes.class);
            startActivity(i);
			} catch (Exception ex)
			{
			}
    }

	}

	/**
	 * Unlike the login menu item, imageView2 always starts LoginAsync without checking the
	 * session, since these images are wired only on the logged-out path.
	 */
	public void onClick(View view) {
	        if(view.getId() == R.id.imageView1){
	        	new SearchAsync().execute();
	        	}
	        else if(view.getId() == R.id.imageView2){
	        	new LoginAsync().execute();
	        	}
	        else if(view.getId() == R.id.imageView3){
	        	new LogOutAsync().execute();
	        	}

        }	
	
	//Asynchronously log the user out of the session
	
    private class LogOutAsync extends AsyncTask<String, String, String> {
        /**
         * Created and shown in onPreExecute on the UI thread, then dismissed in onPostExecute once
         * the background step returns.
         */
        private ProgressDialog progDialog;
        String error = "";

         protected void onPreExecute() {
        super.onPreExecute();
        progDialog = new ProgressDialog(TeeTime.this);
        progDialog.setMessage("Logging Out...");
        progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // A cancelable dialog can be closed with the back key, but that closes only the dialog; no
        // cancel listener is set, so the task keeps running.
        progDialog.setCancelable(true);
        progDialog.show();
        }
         @Override
        protected String doInBackground(String... aurl) {
                            // Logout runs off the UI thread while the spinner shows; the result is
                            // always "success" because no failure is reported here.
                            session.logoutUser();
                            error = "success";
                            return "success";
            }
        
        @Override
        protected void onPostExecute(String success) {
             if(progDialog != null)
         {progDialog.dismiss();}
        
        if (progDialog.isShowing()) {
        progDialog.dismiss();
        
            }
 
        }
    }
    
    //Asynchronously kick off my times activity
    private class MyTimesAsync extends AsyncTask<String, String, String> {
        private ProgressDialog progDialog;

         protected void onPreExecute() {
        super.onPreExecute();
        progDialog = new ProgressDialog(TeeTime.this);
        progDialog.setMessage("Loading...");
        progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDialog.setCancelable(true);
        progDialog.show();
        }
         @Override
        protected String doInBackground(String... aurl) {
             // Holds either "success" or the exception's toString, and onPostExecute shows
             // anything other than "success" as a toast.
             String error;
    		try{
            	Intent i = new Intent(TeeTime.this,
            			MyTimes.class);
                    startActivity(i);
                    error = "success";
             } catch (Exception ex2)
             {
            	 error = ex2.toString();
             }
                    return error;
            
            }
        
        @Override
        protected void onPostExecute(String success) {
         	// Any result other than the success literal returned above, such as an exception's
         	// text from startActivity, is shown as a long toast before the spinner is dismissed.
         	if (success != "success"){
        		Toast.makeText(TeeTime.this, success.toString(), Toast.LENGTH_LONG).show();	
        		}        	
             // The spinner is dismissed whether or not the activity started.
             if(progDialog != null)
         {progDialog.dismiss();}
        
        if (progDialog.isShowing()) {
        progDialog.dismiss();
        
            }
 
        }
    }
    //Asynchronously kick off login activity
    private class LoginAsync extends AsyncTask<String, String, String> {
            private ProgressDialog progDialog;

             protected void onPreExecute() {
            super.onPreExecute();
            progDialog = new ProgressDialog(TeeTime.this);
            progDialog.setMessage("Loading...");
            progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progDialog.setCancelable(true);
            progDialog.show();
            }
             @Override
            protected String doInBackground(String... aurl) {
                 String error;
        		try{
                	Intent l = new Intent(TeeTime.this,
                			Login.class);
                        // Any exception from starting Login becomes the result string, which
                        // onPostExecute turns into a toast.
                        startActivity(l);
                        error = "success";
                 } catch (Exception ex2)
                 {
                	 error = ex2.toString();
                 }
                        return error;
                
                }

            
            @Override
            protected void onPostExecute(String success) {
             	if (success != "success"){
            		Toast.makeText(TeeTime.this, success.toString(), Toast.LENGTH_LONG).show();	
            		}        	
                 if(progDialog != null)
             {progDialog.dismiss();}
            
            if (progDialog.isShowing()) {
            progDialog.dismiss();
            
                }
			
	 
			}
	    }	
    
    //Asynchronously kick off search activity
    private class SearchAsync extends AsyncTask<String, String, String> {
            private ProgressDialog progDialog;
            String error = "";

             protected void onPreExecute() {
            super.onPreExecute();
            progDialog = new ProgressDialog(TeeTime.this);
            progDialog.setMessage("Loading...");
            progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progDialog.setCancelable(true);
            progDialog.show();
            }
             @Override
            protected String doInBackground(String... aurl) {
            	// There is no catch around this launch, so unlike the login and my-times tasks a
            	// failure is never turned into a toast; the result is always "success".
            	Intent i = new Intent(TeeTime.this,
            			Search.class);
                    startActivity(i);
                    error = "success";
                    return "success";
            }
            
            @Override
            protected void onPostExecute(String success) {
                 // This task has no toast branch and only closes the spinner.
                 if(progDialog != null)
             {progDialog.dismiss();}
            
            if (progDialog.isShowing()) {
            progDialog.dismiss();
            
                }
	 
			}
	    }

}

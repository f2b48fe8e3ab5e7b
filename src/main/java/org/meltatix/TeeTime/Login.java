/*
 * Lets the user choose one of three ways to sign in, each opening its own login screen: LoginSSPR,
 * LoginLTMem or LoginAnon. onCreate styles the three buttons and registers the activity itself as
 * their click listener, and onClick picks the matching AsyncTask. Each of those tasks copies any
 * extras this screen was started with into the next intent. The options menu works like the
 * Confirmation screen's, with spinner-wrapped tasks for search, login or my times, and logout.
 */
package org.meltatix.TeeTime;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

public class Login extends SherlockActivity implements View.OnClickListener {
	
	/**
	 * Recreated on each menu selection before isLoggedIn is checked, and used by LogOutAsync to
	 * clear the session.
	 */
	SessionManagement session;
	
	public boolean onCreateOptionsMenu(Menu menu) {
	    com.actionbarsherlock.view.MenuInflater mi = getSupportMenuInflater();
	    mi.inflate(R.menu.main, menu); 
	    getSupportActionBar().setDisplayShowTitleEnabled(false);
	    getSupportActionBar().setDisplayShowHomeEnabled(false);
	    return true;
	}
	/**
	 * When no one is logged in, the login item starts another instance of this same screen;
	 * otherwise it opens MyTimes. Unhandled items defer to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
    	// Session Manager
        session = new SessionManagement(getApplicationContext());        
	    if (item.getItemId() == R.id.menu_search) {
	    	SearchAsync s = new SearchAsync();
			s.execute();	    	
	    }
	    else if (item.getItemId() == R.id.menu_login) {
	    	if (session.isLoggedIn() == false) {   
	    		LoginAsync l = new LoginAsync();
	    		l.execute();
		    }
	    	else {
	    		MyTimesAsync m = new MyTimesAsync();
	    		m.execute();
	    	}
	    }
	    else if (item.getItemId() == R.id.menu_logout) {
	    	LogOutAsync l = new LogOutAsync();
	    	l.execute();
	    }
	    else
	   		ret = super.onOptionsItemSelected(item);
	    
	    return ret;
	}
	
	/**
	 * Loads the main layout and applies Roboto Black to the three buttons and Bold Italic to the
	 * message text.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		  super.onCreate(savedInstanceState);
		  setContentView(R.layout.main);
		  

		  Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
	      Typeface.createFromAsset(getAssets(),"fonts/Roboto-Medium.ttf");
	      Typeface.createFromAsset(getAssets(),"fonts/Roboto-Bold.ttf");
	      Typeface RobotoBlack = Typeface.createFromAsset(getAssets(),"fonts/Roboto-Black.ttf");
	      Typeface RobotoBldEm = Typeface.createFromAsset(getAssets(),"fonts/Roboto-BoldItalic.ttf");
		  
		  ActionBar actionBar = getSupportActionBar();
		  actionBar.setHomeButtonEnabled(true);
	    

	    View SSIDButton = findViewById(R.id.SSIDBtn);
	    Button SSIDBtn = (Button) findViewById(R.id.SSIDBtn);
	    SSIDBtn.setTypeface(RobotoBlack);
	    // Each button shares this activity's onClick, which tells them apart by view id.
	    SSIDButton.setOnClickListener(this);
	    
	    View LTGCButton = findViewById(R.id.LTGCBtn);
	    Button LTGCBtn = (Button) findViewById(R.id.LTGCBtn);
	    LTGCBtn.setTypeface(RobotoBlack);
	    LTGCButton.setOnClickListener(this);
	    
	    View noSSIDButton = findViewById(R.id.NoSSIDBtn);
	    Button noSSIDBtn = (Button) findViewById(R.id.NoSSIDBtn);
	    noSSIDBtn.setTypeface(RobotoBlack);
	    noSSIDButton.setOnClickListener(this);
	    
	    TextView msg = (TextView) findViewById(R.id.textView1);
	    msg.setTypeface(RobotoBldEm);
	    
	}

	/**
	 * Clicks from any other view id do nothing.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.SSIDBtn) {
			LoginSSPRAsync l = new LoginSSPRAsync();
			l.execute();
		}
		else if (v.getId() == R.id.LTGCBtn) {
			LoginMemberAsync l = new LoginMemberAsync();
			l.execute();
		}
		else if (v.getId() == R.id.NoSSIDBtn) {
			LoginAnonAsync l = new LoginAnonAsync();
			l.execute();
		}
	}  
	
	/**
	 * Logs the user out in the background; nothing happens in onPostExecute besides closing the
	 * spinner.
	 */
	private class LogOutAsync extends AsyncTask<String, String, String> {
			private ProgressDialog progDialog;
		    String error = "";

		  @Override
		  protected void onPreExecute() {
		    super.onPreExecute();
		    progDialog = new ProgressDialog(Login.this);
		    progDialog.setMessage("Logging Out...");
		    progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		    progDialog.setCancelable(true);
		    progDialog.show();
		  }

		  protected String doInBackground(String... args) {
			 
			  session.logoutUser();
			  
			  error = "success";
			    
		    return "success";
		  }

		  protected void onPostExecute(String response) {
		    if( progDialog != null)
		        progDialog.dismiss();
		    if (progDialog.isShowing())
		        progDialog.dismiss();
		  }

		}
	    
	    /**
	     * Opens MyTimes for a user who is already logged in.
	     */
	    private class MyTimesAsync extends AsyncTask<String, String, String> {
			private ProgressDialog progDialog;
			String error = "";
			 
			@Override
		    protected void onPreExecute() {
		    	 
		      super.onPreExecute();
		      progDialog = new ProgressDialog(Login.this);
		      progDialog.setMessage("Loading...");
		      progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		      progDialog.setCancelable(true);
		      progDialog.show();
		    }

			protected String doInBackground(String... args) {
				Intent i = new Intent(Login.this, MyTimes.class);	    
			    startActivity(i);  
				error = "success";
		    
		    	return "success";
		     }
			
			protected void onPostExecute(String response) {
				if( progDialog != null)
					progDialog.dismiss();
				if (progDialog.isShowing())
					progDialog.dismiss();
			}
		}
	    
	    /**
	     * Starts a new Login activity on top of the current one.
	     */
	    private class LoginAsync extends AsyncTask<String, String, String> {
	    	private ProgressDialog progDialog;
	    	String error = "";

	    	@Override
	    	protected void onPreExecute() {
	    		 
	    		super.onPreExecute();
	    		progDialog = new ProgressDialog(Login.this);
	    		progDialog.setMessage("Loading...");
	    		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    		progDialog.setCancelable(true);
	    		progDialog.show();
	    	}

	    	protected String doInBackground(String... args) {
	    		Intent l = new Intent(Login.this, Login.class);	  
	    		startActivity(l); 
	    		
	    		error = "success";
	    		return "success";
	    	}

	    	protected void onPostExecute(String response) {
	    		if( progDialog != null)
	    			progDialog.dismiss();
	    		if (progDialog.isShowing())
	    			progDialog.dismiss();
	    	}
	    }
	    
	    /**
	     * Opens the Search screen with a spinner while the task runs.
	     */
	    private class SearchAsync extends AsyncTask<String, String, String> {
			private ProgressDialog progDialog;
			String error = "";
			 
			@Override
		    protected void onPreExecute() {
		    	 
		      super.onPreExecute();
		      progDialog = new ProgressDialog(Login.this);
		      progDialog.setMessage("Loading...");
		      progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		      progDialog.setCancelable(true);
		      progDialog.show();
		    }

			protected String doInBackground(String... args) {
				Intent i = new Intent(Login.this, Search.class);	    
			    startActivity(i); 
				error = "success";
		    
		    	return "success";
		     }
			
			protected void onPostExecute(String response) {
				if( progDialog != null)
					progDialog.dismiss();
				if (progDialog.isShowing())
					progDialog.dismiss();
			}
		}
	
	/**
	 * Opens LoginSSPR and passes along whatever extras arrived with this screen.
	 */
	private class LoginSSPRAsync extends AsyncTask<Integer, String, String> {
	    private ProgressDialog progDialog;
	    String error = "";
	 
	  @Override
	  protected void onPreExecute() {
	    super.onPreExecute();
	    progDialog = new ProgressDialog(Login.this);
	    progDialog.setMessage("Loading...");
	    progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    progDialog.setCancelable(true);
	    progDialog.show();
	  }
	 
	  @Override
	  protected String doInBackground(Integer... args) {
		  // getExtras returns null when the launching intent carried no extras, so those are
		  // copied only when present.
		  Bundle b = getIntent().getExtras();
		  Intent i = new Intent(Login.this, LoginSSPR.class);
		  if (b != null)
			  i.putExtras(b);
		  
		  startActivity(i);  
		  
	    return "success";
	  }  
	 
	  @Override
	  protected void onPostExecute(String result) {
	    if( progDialog != null)
	      progDialog.dismiss();
	    if (progDialog.isShowing())
	        progDialog.dismiss();
	  }   
	} 
	
	/**
	 * Opens LoginLTMem, forwarding any incoming extras so the next screen receives the same data.
	 */
	private class LoginMemberAsync extends AsyncTask<Integer, String, String> {
	    private ProgressDialog progDialog;
	    String error = "";
	 
	  @Override
	  protected void onPreExecute() {
	    super.onPreExecute();
	    progDialog = new ProgressDialog(Login.this);
	    progDialog.setMessage("Loading...");
	    progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    progDialog.setCancelable(true);
	    progDialog.show();
	  }
	 
	  @Override
	  protected String doInBackground(Integer... args) {
		  Bundle b = getIntent().getExtras();
		  Intent l = new Intent(Login.this, LoginLTMem.class);
		  if (b != null)
			  l.putExtras(b);
		  
		  startActivity(l);  
		  
	    return "success";
	  }  
	 
	  @Override
	  protected void onPostExecute(String result) {
	    if( progDialog != null)
	      progDialog.dismiss();
	    if (progDialog.isShowing())
	        progDialog.dismiss();
	  } 
	} 
	
	/**
	 * Opens LoginAnon, forwarding any incoming extras in the same way as the other two login
	 * tasks.
	 */
	private class LoginAnonAsync extends AsyncTask<Integer, String, String> {
	    private ProgressDialog progDialog;
	    String error = "";

	  @Override
	  protected void onPreExecute() {
	    super.onPreExecute();
	    progDialog = new ProgressDialog(Login.this);
	    progDialog.setMessage("Loading...");
	    progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    progDialog.setCancelable(true);
	    progDialog.show();
	  }
	 
	  @Override
	  protected String doInBackground(Integer... args) {
	    Bundle b = getIntent().getExtras();
	    Intent a = new Intent(Login.this, LoginAnon.class);
	    
	    if (b != null)
	    	a.putExtras(b);
	    
	    startActivity(a); 
	    
	    return "success";
	  }  
	 
	  /**
	   * Closes the spinner once the activity start has been requested.
	   */
	  @Override
	  protected void onPostExecute(String result) {
	    if( progDialog != null)
	      progDialog.dismiss();
	    if (progDialog.isShowing())
            progDialog.dismiss();
	  } 
	} 
	
}

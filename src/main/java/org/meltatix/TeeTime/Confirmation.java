/*
 * Shows the details of a reservation that was just made and lets the user email a confirmation of
 * it. onCreate reads the reservation from intent extras and the user's name from
 * SessionManagement, then renders them in the conf layout with Roboto fonts. The email button
 * packs the schedule ID, full stored name and typed address into a list for EmailAsync. EmailAsync
 * POSTs them as JSON to a web service and, on a "success" reply, returns to the TeeTime screen.
 * The options menu runs small AsyncTasks that open the Search, Login or MyTimes screens or log the
 * user out, each behind a spinner dialog.
 */
package org.meltatix.TeeTime;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;
import org.json.JSONStringer;

@SuppressWarnings("deprecation")
public class Confirmation extends SherlockActivity {
	/**
	 * Rebuilt from the application context in onCreate and again on every menu selection;
	 * LogOutAsync reads it when it clears the session.
	 */
	SessionManagement session;
	
	/**
	 * Uses the shared main menu for this screen and hides the action bar title and home icon;
	 * returning true lets the menu be shown.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
	    com.actionbarsherlock.view.MenuInflater mi = getSupportMenuInflater();
	    mi.inflate(R.menu.main, menu); 
	    getSupportActionBar().setDisplayShowTitleEnabled(false);
	    getSupportActionBar().setDisplayShowHomeEnabled(false);
	    return true;
	}
	/**
	 * Routes by item id. Search opens Search. The login item opens Login when no one is logged in
	 * and MyTimes otherwise. Logout clears the session. Any other item goes to the superclass, and
	 * its result is returned.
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
	 * Read only when the email button is clicked, so whatever address is typed at that moment is
	 * the one sent.
	 */
	private EditText emailAddr;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conf);
        
        Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        Typeface RobotoMed = Typeface.createFromAsset(getAssets(),"fonts/Roboto-Medium.ttf");
        Typeface.createFromAsset(getAssets(),"fonts/Roboto-Bold.ttf");
        Typeface RobotoBlack = Typeface.createFromAsset(getAssets(),"fonts/Roboto-Black.ttf");
              
    	// Session Manager
        session = new SessionManagement(getApplicationContext()); 
        // Only the "name" entry of the stored user details is used on this screen.
        HashMap<String, String> user = session.getUserDetails();
        // Final, as is teeSchedID below, so the click listener can read it.
        final String username = user.get("name"),subUser;
        // Only the text after the last comma is shown; for example, a stored name of "club,jdoe"
        // displays as "jdoe". A name with no comma is shown whole, while the email request always
        // carries the full stored name.
        if (username.contains(",")) {  
      	  int idx = username.lastIndexOf(',');
      	  subUser = username.substring(idx + 1);
    	}
        else
        	subUser = username;
        	
        
        ActionBar actionBar = getSupportActionBar();
    	actionBar.setHomeButtonEnabled(true);
	    	        
		
		// These extra keys must match the ones the launching activity put into the intent, or the
		// fields are left without values.
		String teeTime = getIntent().getStringExtra("teetime");		
		String teeLoc = getIntent().getStringExtra("teeloc");
		String teeTots = getIntent().getStringExtra("players");
		// Declared final so the anonymous click listener below can capture it alongside username.
		final String teeSchedID = getIntent().getStringExtra("schedID");
		
		TextView Fuser = (TextView) findViewById(R.id.usernameconf);
		TextView Ftime = (TextView) findViewById(R.id.userdateconf);
		TextView Floc = (TextView) findViewById(R.id.userlocconf);
		TextView Ftots = (TextView) findViewById(R.id.usertotsconf);
		TextView Finfo = (TextView) findViewById(R.id.confinfo);
		
		TextView tUser = (TextView) findViewById(R.id.confname);
		TextView tTime = (TextView) findViewById(R.id.confdate);
		TextView tLoc = (TextView) findViewById(R.id.confloc);
		TextView tTots = (TextView) findViewById(R.id.confplayers);
		
		emailAddr = (EditText) findViewById(R.id.EditEmail);
		
		View EmailButton = findViewById(R.id.EmailBtn);
		Button emailBtn = (Button) findViewById(R.id.EmailBtn);
		emailBtn.setTypeface(RobotoBlack);
		
		Fuser.setText(subUser);
		Ftime.setText(teeTime);
		Floc.setText(teeLoc);
		Ftots.setText(teeTots);
		// Html.fromHtml renders the bold heading, the line breaks and the red cancellation warning
		// in a single TextView.
		Finfo.setText(Html.fromHtml("<b>Congratulations!</b> The reservation above has been entered into our system." + "<br><br>" + "<font color='#FF0000'>If you cannot make your reservation please cancel within 24 hours of your scheduled time.  Failure to do so may result in loss of reservation priviliges.</font>"));
		
		Fuser.setTypeface(RobotoMed); 
		Ftime.setTypeface(RobotoMed);
		Floc.setTypeface(RobotoMed);
		Ftots.setTypeface(RobotoMed);
		Finfo.setTypeface(RobotoMed);
		
		tUser.setTypeface(RobotoBlack); 
		tTime.setTypeface(RobotoBlack);
		tLoc.setTypeface(RobotoBlack);
		tTots.setTypeface(RobotoBlack);
				
		// Email confirmation OnClick
		EmailButton.setOnClickListener(new View.OnClickListener()
    	{
    	    @Override
    	    public void onClick(View v)
    	    {
    	    	// The order is fixed: EmailAsync reads index 0 as the schedule ID, 1 as the user
    	    	// name and 2 as the email address.
    	    	ArrayList<String> passing = new ArrayList<String>(); 
    	    	passing.add(teeSchedID);
    	    	passing.add(username);
    	    	passing.add(emailAddr.getText().toString());
    	    	
    	    	EmailAsync e = new EmailAsync();
    	    	e.execute(passing);
    	    }

    	});	
    }
    /**
     * Sends the confirmation request off the UI thread. The result string is either "success", an
     * error message built from a caught exception, or empty when the server's reply is not
     * "success".
     */
    private class EmailAsync extends AsyncTask<ArrayList<String>, Void, String> {
    	private ProgressDialog progDialog;
    	/**
    	 * Stays empty unless the server answers "success" or an exception replaces it with a
    	 * message.
    	 */
    	String error = "";
    	
    	protected void onPreExecute() {	    	 
      	  super.onPreExecute();
      	    progDialog = new ProgressDialog(Confirmation.this);
      	    progDialog.setMessage("Sending email...");
      	    progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
      	    progDialog.setCancelable(true);
      	    progDialog.show();
      	  }
    	
    	/**
    	 * The generic varargs parameter is what requires the unchecked suppression; only the first
    	 * list passed is read.
    	 */
    	@SuppressWarnings("unchecked")
		@Override
    	protected String doInBackground(ArrayList<String>... passing) {
    		String teeSchedID = passing[0].get(0),
    				username = passing[0].get(1),
    				emailAddr = passing[0].get(2);
    		try {  		
       	         URL newurl = new URL("https://www.parks-district.example/AndroidTeeSvc/AndroidTeeSvc/Service1.svc/EmailConf");
       	         HttpsURLConnection client = (HttpsURLConnection)newurl.openConnection();
       	         client.setRequestMethod("POST");
       	         client.setDoInput(true);
       	         client.setDoOutput(true);
       	         client.setRequestProperty("Accept", "*/*");
       	         // to tell the server what format we are sending data in
       	         client.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
       	         
       	         // Builds a body shaped like
       	         // {"emailconf":{"sSchedID":...,"sEmail":...,"sName":...}}, which the service
       	         // reads.
       	         JSONStringer emailData = new JSONStringer()
	    			.object()
	    				.key("emailconf")
	    				.object()
	    					.key("sSchedID")
	    					.value(teeSchedID)
	    					.key("sEmail")
	    					.value(emailAddr)
	    					.key("sName")
	    					.value(username)
	    				.endObject()
	    			.endObject();
    			        	         
				// The whole body is written and the stream closed before the response is
				// requested, so the request is complete when the reply is read.
				OutputStream os = client.getOutputStream();
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
				writer.write(emailData.toString());
				writer.flush();
				writer.close();
				os.close();
       	         
       	         // getInputStream waits for the server's reply. An HTTP error status makes it
       	         // throw, which lands in the catch block below.
       	         BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
	    		 // Build our reponse
	       		 String inputLine;
	       		 // Lines are joined without separators, which is harmless for a JSON reply.
	       		 StringBuffer response = new StringBuffer();
	       		 while ((inputLine = in.readLine()) != null) {
	       			 response.append(inputLine);
	       		 }
	       		 // Convert into JSON Object
       	          in.close(); 
       	          JSONObject responseJson = new JSONObject(response.toString());
       	          
       	          // getString throws if the reply has no sMsg key, which also ends in the catch
       	          // block.
       	          String retRes = responseJson.getString("sMsg");
       	          			  
	    		  if (retRes.equals("success")) {
	    			  error = "success";
	    		  }
       	    }
    		catch(Exception ex) {
    			// Any failure in connecting, writing, reading or parsing is reported with the
    			// exception text appended.
    			error = "Error sending email. " + ex.toString();
    		}
	    	return error;
    	}
    	@Override
      	protected void onPostExecute(String success) {
    		if (error != "success")
        		Toast.makeText(Confirmation.this, success.toString(), Toast.LENGTH_LONG).show();
        	else {
        		Toast.makeText(Confirmation.this, "Email has been sent.", Toast.LENGTH_LONG).show();
        		Intent x = new Intent(Confirmation.this, TeeTime.class);
            	startActivity(x);
        	}
        		
      	    if( progDialog != null)
      	        progDialog.dismiss();
      	    if (progDialog.isShowing())
      	        progDialog.dismiss();
        }
    }
    
    /**
     * Clears the stored session on a background thread. The returned value is not used.
     */
    private class LogOutAsync extends AsyncTask<String, String, String> {
		private ProgressDialog progDialog;
	    String error = "";

	  @Override
	  protected void onPreExecute() {
	    super.onPreExecute();
	    progDialog = new ProgressDialog(Confirmation.this);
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
     * Opens the MyTimes screen; the spinner is shown until the task finishes.
     */
    private class MyTimesAsync extends AsyncTask<String, String, String> {
		private ProgressDialog progDialog;
		String error = "";
		 
		@Override
	    protected void onPreExecute() {
	    	 
	      super.onPreExecute();
	      progDialog = new ProgressDialog(Confirmation.this);
	      progDialog.setMessage("Loading...");
	      progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	      progDialog.setCancelable(true);
	      progDialog.show();
	    }

		protected String doInBackground(String... args) {
			Intent i = new Intent(Confirmation.this, MyTimes.class);	    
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
     * Opens the Login screen for a user who is not logged in.
     */
    private class LoginAsync extends AsyncTask<String, String, String> {
    	private ProgressDialog progDialog;
    	String error = "";

    	@Override
    	protected void onPreExecute() {
    		 
    		super.onPreExecute();
    		progDialog = new ProgressDialog(Confirmation.this);
    		progDialog.setMessage("Loading...");
    		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    		progDialog.setCancelable(true);
    		progDialog.show();
    	}

    	protected String doInBackground(String... args) {
    		Intent l = new Intent(Confirmation.this, Login.class);	  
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
     * Opens the Search screen behind a "Loading..." spinner.
     */
    private class SearchAsync extends AsyncTask<String, String, String> {
		private ProgressDialog progDialog;
		String error = "";
		 
		@Override
	    protected void onPreExecute() {
	    	 
	      super.onPreExecute();
	      progDialog = new ProgressDialog(Confirmation.this);
	      progDialog.setMessage("Loading...");
	      progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	      progDialog.setCancelable(true);
	      progDialog.show();
	    }

		protected String doInBackground(String... args) {
			Intent i = new Intent(Confirmation.this, Search.class);	    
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
}

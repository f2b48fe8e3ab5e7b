/*
 * An activity that holds a chosen tee time for a short window and lets the user finalize the
 * reservation before the hold lapses. On creation it styles the views, shows the session user's
 * name, starts a 30-second countdown and posts a hold request to the queue endpoint. The finalize
 * button stops the countdown and posts the reservation to the reserve endpoint. A success opens
 * the confirmation screen, and any other outcome returns to search with a message. The countdown
 * is shared state that every menu task and the finalize path cancel, so that its onFinish does not
 * later send the user back to search; tee details come from the launching Intent's extras and user
 * identity from SessionManagement.
 */
package org.meltatix.TeeTime;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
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
import java.util.Calendar;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;
import org.json.JSONStringer;

public class Booking extends SherlockActivity {

	/**
	 * Endpoint that QueueAsync posts the hold request to.
	 */
	private static String SSPRURL = "https://www.teeservice.example/AndroidTeeSvc/AndroidTeeSvc/Service1.svc/AddQueue";
	/**
	 * Endpoint that FinalAsync posts the reservation to.
	 */
	private static String BookURL = "https://www.teeservice.example/AndroidTeeSvc/AndroidTeeSvc/Service1.svc/ReserveTime";
	View FinalizeButton;
	SessionManagement session;
	TextView timer;
	TextView Ftime;
	TextView Floc;
	TextView Ftots;
	/**
	 * The countdown that ends the hold; the finalize click sets it to null, so every other path
	 * checks for null before cancelling it.
	 */
	CountDownTimer finalizeTimer;
	/**
	 * Whole seconds left on the countdown, rewritten on each tick.
	 */
	private long timeRemaining;

	public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.main, menu);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    	getSupportActionBar().setDisplayShowHomeEnabled(false);
        return true;
    }
	
	/**
	 * A fresh SessionManagement is built on each selection so the login check reads current
	 * session state. Search always navigates, the login item goes to MyTimes when already logged
	 * in and to Login otherwise, and each branch runs through an AsyncTask that first cancels the
	 * countdown.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        session = new SessionManagement(getApplicationContext());
	    	
	        if (item.getItemId() == R.id.menu_search) {
	        	new SearchAsync().execute();
	            handled = true;
	        }
	        else if (item.getItemId() == R.id.menu_login){
	        	if (!session.isLoggedIn()){
	        		new LoginAsync().execute();
	        	} else { new MyTimesAsync().execute();}
	        	handled = true;
	        }
	        else if (item.getItemId() == R.id.menu_logout){
	        	new LogOutAsync().execute();
	        	handled = true;
	        }
	        else{
	            handled = super.onOptionsItemSelected(item);
	        }
	 
	        return handled;
	    }
    
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.booking);
	        TextView bookMessage = (TextView) findViewById(R.id.bookmessage);
	        Typeface Roboto = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
			Typeface RobotoMed = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
			Typeface RobotoBld = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");
			Typeface RobotoBlack = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Black.ttf");
			Typeface.createFromAsset(getAssets(), "fonts/Roboto-BoldCondensed.ttf");
			
			session = new SessionManagement(getApplicationContext());
			HashMap<String, String> user = session.getUserDetails();
			String username = user.get("name");
			// The stored name may hold a comma, and only the text after the last comma is shown,
			// so "Last,First" displays as "First".
			if (username.contains(",")){
				int idx = username.lastIndexOf(',');
		        username= username.substring(idx + 1);
			}
			ActionBar actionBar = getSupportActionBar();
			actionBar.setHomeButtonEnabled(true);
			TextView title = (TextView) findViewById(R.id.reservation);
	    	TextView Ftimertxt = (TextView) findViewById(R.id.timertext);
	    	TextView Ftimer = (TextView) findViewById(R.id.timer);
	    	// Kept in a field so the countdown's onTick can write to the same view.
	    	timer = Ftimer;
	    	TextView Fuser = (TextView) findViewById(R.id.username);
	    	TextView tName = (TextView) findViewById(R.id.bookname);
	    	TextView tDate =(TextView) findViewById(R.id.bookdate);
	    	TextView tLoc =(TextView) findViewById(R.id.bookloc);
	    	TextView tTots =(TextView) findViewById(R.id.bookplayers);
	    	Button finBtn = (Button) findViewById(R.id.FinalizeBtn);
	    	finBtn.setTypeface(RobotoBlack);
	    	Fuser.setText(username);
	    	tName.setTypeface(RobotoMed);
	    	tDate.setTypeface(RobotoMed);
	    	tLoc.setTypeface(RobotoMed);
	    	tTots.setTypeface(RobotoMed);
	    	// These three are fields because QueueAsync fills them with the tee details once the
	    	// hold request returns.
	    	Ftime =(TextView) findViewById(R.id.userdate);
	    	Floc =(TextView) findViewById(R.id.userloc);
	    	Ftots =(TextView) findViewById(R.id.usertots);
	    	Fuser.setTypeface(RobotoBld);
	    	Ftime.setTypeface(RobotoBld);
	    	Floc.setTypeface(RobotoBld);
	    	Ftots.setTypeface(RobotoBld);
	    	title.setTypeface(RobotoBlack);
	    	Ftimertxt.setTypeface(Roboto);
	    	Ftimer.setTypeface(RobotoBlack);
			FinalizeButton = findViewById(R.id.FinalizeBtn);

			// The held tee time is released after 30 seconds unless finalized
			finalizeTimer = new CountDownTimer(30000, 1000){
				// Writes to timer, the countdown view found above, whether or not the hold succeeds.
				public void onTick(long millisUntilFinished){
					timeRemaining = millisUntilFinished / 1000;
					timer.setText("Time Remaining: " + String.valueOf(timeRemaining));
				}
				
				public void onFinish(){
					Toast.makeText(Booking.this, "30 seconds is up, tee time has been released.", Toast.LENGTH_LONG).show();
					Intent x = new Intent(Booking.this, Search.class);
					startActivity(x);
				}
			}.start();

			try {

				// The hold request runs in the background behind its progress dialog, and its answer
				// fills in the time, location and player views. An exception starting it is shown
				// as a toast.
				new QueueAsync().execute("foo", "bar", "bar");
			} catch (Exception ex){
				Toast.makeText(this, "Error Async" + ex.toString(), Toast.LENGTH_LONG).show();
			}

			// Finalizing stops the countdown before the reservation request starts, so the hold
			// cannot lapse and redirect to search while the booking is in flight.
			FinalizeButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) { 
					
					// After the first click the field is null, so a second click skips the cancel
					// and only starts another FinalAsync.
					if (finalizeTimer != null){
						finalizeTimer.cancel();
						finalizeTimer = null;
					}
			           
					new FinalAsync().execute();
			        
				}
			});
	    }
	    
	    /**
	     * Shows a spinner while it cancels the countdown and logs the user out of the session; it
	     * starts no other screen itself.
	     */
	    private class LogOutAsync extends AsyncTask<String, String, String> {
			private ProgressDialog progDialog;
			String error = "";

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progDialog = new ProgressDialog(Booking.this);
				progDialog.setMessage("Logging Out...");
				progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progDialog.setCancelable(true);
				progDialog.show();

			}

			@Override
			protected String doInBackground(String... params) {
				if (finalizeTimer!=null){
				finalizeTimer.cancel();}
				session.logoutUser();
				error = "success";
				return "success";
				
			}

			@Override
			protected void onPostExecute(String success) {

				if (progDialog != null) {
					progDialog.dismiss();
				}				
				if(progDialog.isShowing()){
					progDialog.dismiss();
				}
				
			}
		}

	    /**
	     * Cancels the countdown and opens the MyTimes screen behind a loading spinner.
	     */
	    private class MyTimesAsync extends AsyncTask<String, String, String> {
			private ProgressDialog progDialog;
			String error = "";

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progDialog = new ProgressDialog(Booking.this);
				progDialog.setMessage("Loading...");
				progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progDialog.setCancelable(true);
				progDialog.show();

			}

			@Override
			protected String doInBackground(String... params) {
				if (finalizeTimer!=null){
				finalizeTimer.cancel();}
				Intent i = new Intent(Booking.this, MyTimes.class);
				startActivity(i);
				error = "success";
				return "success";
				
			}

			@Override
			protected void onPostExecute(String success) {

				if (progDialog != null) {
					progDialog.dismiss();
				}				
				if(progDialog.isShowing()){
					progDialog.dismiss();
				}
				
			}
		}
	    
	    /**
	     * Cancels the countdown and opens the Login screen behind a loading spinner.
	     */
	    private class LoginAsync extends AsyncTask<String, String, String> {
			private ProgressDialog progDialog;
			String error = "";

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progDialog = new ProgressDialog(Booking.this);
				progDialog.setMessage("Loading...");
				progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progDialog.setCancelable(true);
				progDialog.show();

			}

			@Override
			protected String doInBackground(String... params) {
				if (finalizeTimer!=null){
				finalizeTimer.cancel();}
				Intent l = new Intent(Booking.this, Login.class);
				startActivity(l);
				error = "success";
				return "success";
				
			}

			@Override
			protected void onPostExecute(String success) {

				if (progDialog != null) {
					progDialog.dismiss();
				}				
				if(progDialog.isShowing()){
					progDialog.dismiss();
				}
				
			}
		}

		/**
		 * Cancels the countdown and opens the Search screen, which gives up the current hold from
		 * this screen's side.
		 */
		private class SearchAsync extends AsyncTask<String, String, String> {
			private ProgressDialog progDialog;
			String error = "";

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progDialog = new ProgressDialog(Booking.this);
				progDialog.setMessage("Loading...");
				progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progDialog.setCancelable(true);
				progDialog.show();

			}

			@Override
				protected String doInBackground(String... params) {
				if (finalizeTimer!=null){
				finalizeTimer.cancel();}
					Intent i = new Intent(Booking.this, Search.class);
					startActivity(i);
					error = "success";
					return "success";
					
				}

			@Override
				protected void onPostExecute(String success) {

					if (progDialog != null) {
						progDialog.dismiss();
					}				
					if(progDialog.isShowing()){
						progDialog.dismiss();
					}
					
				}
		}

		/**
		 * Sends the final reservation and decides where the user goes next: the confirmation
		 * screen when the service answers "good", otherwise back to search with the returned
		 * message.
		 */
		private class FinalAsync extends AsyncTask<String, String, String> {

			private ProgressDialog progDialog;
			String error = "";

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progDialog = new ProgressDialog(Booking.this);
				progDialog.setMessage("Finalizing Tee Time...");
				progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progDialog.setCancelable(true);
				progDialog.show();

			}

			@Override
			protected String doInBackground(String... params) {

				// The tee ID, time, location, player count and template ID all come from the
				// extras of the Intent that opened this screen.
				String teeID = getIntent().getStringExtra("teeID");
				String teeTime = getIntent().getStringExtra("teetime");
				String teeLoc = getIntent().getStringExtra("teeloc");
				String teeTots = getIntent().getStringExtra("players");
				String teeTempID = getIntent().getStringExtra("templateID");
				String username = null;
				session = new SessionManagement(getApplicationContext());
				HashMap<String, String> user = session.getUserDetails();
				username = user.get("name");
				String resID = user.get("resID");
				String otherID = user.get("keyID");
				String memID = user.get("memID");
				String uValue = user.get("value");
				// The device's ANDROID_ID is what goes into the sIPAddr field of the request.
				String ipAddr = Settings.Secure.getString(Booking.this.getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);  

				try {
					URL bookurl = new URL(BookURL);
					HttpsURLConnection client = (HttpsURLConnection) bookurl.openConnection();
					// The body is a single "booking" object wrapping eight keys, each value being
					// a string taken from the Intent or the session.
					JSONStringer reserveData = new JSONStringer().object().key("booking").object()
							.key("iTeeID").value(teeID)
							.key("sIPAddr").value(ipAddr)
							.key("sTempID").value(teeTempID)
							.key("dTeeDate").value(teeTime)
							.key("tots").value(teeTots)
							.key("sName").value(username)
							.key("iIndNum").value(otherID)
							.key("sEmail").value(uValue)
							.endObject().endObject();

					// setDoOutput must be set before getOutputStream, or the connection will not
					// accept a request body.
					client.setRequestMethod("POST");
					client.setDoInput(true);
					client.setDoOutput(true);
					client.setRequestProperty("Content-Type", "application/json; charset=UTF-8");

					OutputStream os = client.getOutputStream();
					BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
					writer.write(reserveData.toString());
					writer.flush();
					writer.close();
					os.close();

					// Lines are joined without separators, which still leaves a JSON document
					// parseable.
					BufferedReader in = new BufferedReader(
							new InputStreamReader(client.getInputStream()));
					String inputLine;
					StringBuffer response = new StringBuffer();

					while ((inputLine = in.readLine()) != null) {
						response.append(inputLine);
					}
					
					in.close();
					JSONObject responseJSON = new JSONObject(response.toString());
					// Both msg and sSchedID must be present even for refusals, because sSchedID is
					// read before msg is checked; a missing key throws and ends up as the "Error:"
					// message below.
					String message = responseJSON.getString("msg");
					String schedID = responseJSON.getString("sSchedID");
					
					// Only three msg values are handled. Any other value leaves error as an empty
					// string, so onPostExecute shows an empty toast and returns to search.
					if (message.equals("good")){
						error = "success";
						// The confirmation screen receives the username, time, location, players
						// and the schedule ID returned by the service.
						Intent i = new Intent(Booking.this, Confirmation.class);
						i.putExtra("username", username);
						i.putExtra("teetime", teeTime);
						i.putExtra("teeloc", teeLoc);
						i.putExtra("players", teeTots);
						i.putExtra("schedID", schedID);
						startActivity(i);
					}else if (message.equals("IPmax")){
						error = "You have reached the maximum daily reservation amount for this tee sheet. Please select another course or another day.";
					}else if (message.equals("totsMax")){
						error = "There are no longer spaces available for reservations at this time. Please select another tee time.";
					}

				} catch (Exception ex){
					// Network, HTTP and JSON failures all end up here as the text shown to the
					// user.
					error = "Error: " + ex.toString();

				}

				return error;
			}
			@Override
			protected void onPostExecute(String success) {

				// On any result other than success the returned text is toasted, the countdown is
				// stopped so it cannot fire later, and the user is sent back to search.
				if (error != "success") {
					Toast.makeText(Booking.this, success.toString(), Toast.LENGTH_LONG).show();
					if (finalizeTimer!=null){
					finalizeTimer.cancel();}
					Intent i = new Intent(Booking.this, Search.class);
					startActivity(i);
				}

				if (progDialog != null) {
					progDialog.dismiss();
				}				
				if(progDialog.isShowing()){
					progDialog.dismiss();
				}
			}
		}
	    
		/**
		 * Asks the service to hold the tee time for 30 seconds, matching the on-screen countdown,
		 * and fills in the tee details when a response arrives.
		 */
		private class QueueAsync extends AsyncTask<String, String, String> {

			private ProgressDialog progDialog;
			String error = "";

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progDialog = new ProgressDialog(Booking.this);
				// The views are looked up again here so the fields are set before the background
				// work can post its UI update.
				Ftime =(TextView) findViewById(R.id.userdate);
				Floc =(TextView) findViewById(R.id.userloc);
				Ftots =(TextView) findViewById(R.id.usertots);
				progDialog.setMessage("Requesting Tee Time...");
				progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progDialog.setCancelable(true);
				progDialog.show();
				
			}

			@Override
			protected String doInBackground(String... params) {
				
				try{					
					
					// Two timestamps are built: when the hold is entered and when it should be
					// deleted, 30 seconds later.
					Calendar curTime = Calendar.getInstance();
					Calendar delTime = Calendar.getInstance();
					
					// add carries across the minute, hour, day, month and year boundaries, so
					// 11:59:45 pm becomes 12:00:15 am on the following day.
					delTime.add(Calendar.SECOND, 30);
					
					Integer dateYear = curTime.get(Calendar.YEAR);
					// Calendar.MONTH counts from 0, so 1 is added to get the usual month number.
					Integer dateMonth = curTime.get(Calendar.MONTH) + 1;
					Integer dateDay = curTime.get(Calendar.DAY_OF_MONTH);
					// HOUR is the 12-hour field running 0 to 11, so noon reads as 0 and the am/pm
					// suffix below is what tells the halves of the day apart.
					Integer dateHour = curTime.get(Calendar.HOUR);
					Integer dateMinute = curTime.get(Calendar.MINUTE);
					Integer dateSecond = curTime.get(Calendar.SECOND);
					Integer dateAmPm = curTime.get(Calendar.AM_PM);
					String ampm = "";

					switch (dateAmPm){
					case Calendar.AM: ampm = "am"; break;
					case Calendar.PM: ampm = "pm"; break;
					}

					Integer delYear = delTime.get(Calendar.YEAR);
					Integer delMonth = delTime.get(Calendar.MONTH) + 1;
					Integer delDay = delTime.get(Calendar.DAY_OF_MONTH);
					Integer delHour = delTime.get(Calendar.HOUR);
					Integer delMinute = delTime.get(Calendar.MINUTE);
					Integer delSecond = delTime.get(Calendar.SECOND);
					Integer delAmPm = delTime.get(Calendar.AM_PM);
					String delampm = "";

					switch (delAmPm){
					case Calendar.AM: delampm = "am"; break;
					case Calendar.PM: delampm = "pm"; break;
					}

					// The result reads month-day-year hour:minute:second followed by am or pm,
					// with no zero padding, so a fifth minute is written as 5 rather than 05.
					StringBuilder sb = new StringBuilder();
			    	sb.append(dateMonth.toString()).append("-").append(dateDay.toString()).append("-")
			    	.append(dateYear.toString()).append(" ").append(dateHour.toString()).append(":")
			    	.append(dateMinute.toString()).append(":").append(dateSecond.toString()).append(" ")
			    	.append(ampm);

					String sCurTime = sb.toString();
					
			    	StringBuilder delsb = new StringBuilder();
			    	delsb.append(delMonth.toString()).append("-").append(delDay.toString()).append("-")
			    	.append(delYear.toString()).append(" ").append(delHour.toString()).append(":")
			    	.append(delMinute.toString()).append(":").append(delSecond.toString()).append(" ")
			    	.append(delampm);

					String sDelTime = delsb.toString();
			    	
					// The hold is posted as JSON in the same way the reservation is.
					URL addQueueURL = new URL(SSPRURL);
					HttpsURLConnection client = (HttpsURLConnection) addQueueURL.openConnection();
					client.setRequestMethod("POST");
					client.setDoInput(true);
					client.setDoOutput(true);
					client.setRequestProperty("Accept","*/*");
					client.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
					

					// The hold body is a single "holdTime" object holding the tee ID, player count
					// and the two timestamps built above.
					String teeID = getIntent().getStringExtra("teeID");
					String teeTots = getIntent().getStringExtra("players");
					JSONStringer teeHoldData = new JSONStringer().object().key("holdTime").object().key("teeID").value(teeID)
							.key("tots").value(teeTots)
							.key("date_entered").value(sCurTime)
							.key("delete_by").value(sDelTime)
							.endObject().endObject();

					OutputStream os = client.getOutputStream();
					BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
					writer.write(teeHoldData.toString());
					writer.flush();
					writer.close();
					os.close();

					try {
						// Reading the response code sends the request and waits for the reply;
						// getInputStream then throws on an error status, which the inner catch
						// turns into the "Failed to hold time" message.
						client.getResponseCode();
						BufferedReader in = new BufferedReader(
								new InputStreamReader(client.getInputStream()));
						String inputLine;
						StringBuffer response = new StringBuffer();

						while ((inputLine = in.readLine()) != null) {
							response.append(inputLine);
						}
						in.close();

						if (response == null){
							 error = "Failed to hold tee time please try again 1";

						} else {
							timer = (TextView) findViewById(R.id.timer);
							// doInBackground runs off the main thread, so the view updates are
							// posted to the UI thread.
							runOnUiThread(new Runnable(){
								public void run(){
					    			String teeTime = getIntent().getStringExtra("teetime");
					    			String teeLoc = getIntent().getStringExtra("teeloc");
					    			String teeTots = getIntent().getStringExtra("players");

					    			Ftime.setText(teeTime);
					    			Floc.setText(teeLoc);
					    			Ftots.setText(teeTots);
					    		}
						});
						 // Any readable response counts as a successful hold; the body's content
						 // is never parsed.
						 error = "success";
						}


					} catch (Exception ex) { 
						 // This catch covers reading the reply, while the outer catch covers
						 // building the URL, connecting and writing the body.
						 error = "Failed to hold time" + ex.toString();
					}

				}   
				catch (Exception ex) {
					 error = "Tee time could not be held please search for a new time." + ex.toString();
				}

				return error; 
			}

			@Override
			protected void onPostExecute(String success) {

				// A failed hold only shows a toast and leaves the user on this screen; the
				// countdown keeps running, so its onFinish still returns them to search after 30
				// seconds.
				if (error != "success") {
					Toast.makeText(Booking.this, success.toString(), Toast.LENGTH_LONG).show();
				}
				
				if (progDialog != null) {
					progDialog.dismiss();
				}
				
				if(progDialog.isShowing()){
					progDialog.dismiss();
				}			

			}
		}

}

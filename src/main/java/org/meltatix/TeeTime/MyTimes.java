/*
 * Shows the logged-in user's pending tee reservations and lets the user delete one. onCreate reads
 * the user's name and id from SessionManagement and starts GetUserTimes. That task posts the id as
 * JSON to the web service and parses the returned "myTime" array into two parallel lists:
 * entryList holds the ids needed to delete a row, and timesList holds the rows shown through
 * SearchAdapter. Tapping a row asks for confirmation, then DelUserTimes posts that row's tee id
 * and schedule id; a "Deleted" reply starts this activity again so the list is fetched afresh.
 * Menu items open search, login or this screen, or log out, each through a small task that shows a
 * spinner.
 */
package org.meltatix.TeeTime;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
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
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

public class MyTimes extends SherlockActivity  
{

	// create context for pop up message
	final Context context = this;
	
	// initialize variables
	JSONArray myTime = null;
	
	public static final String fname = "";
	public static final String lname = "";
	public static final int indNum = 0;
	public static final String email = "";
	SearchAdapter aAdpt;
	/**
	 * Filled by GetUserTimes in step with timesList, one map per tee time holding its id, time and
	 * schedule id; the list position the user taps indexes into it, so both lists must keep the
	 * same order and length.
	 */
	ArrayList<HashMap<String, String>> entryList = new ArrayList<HashMap<String, String>>();
	/**
	 * Display rows for SearchAdapter; element i describes the same tee time as entryList element
	 * i.
	 */
	List<Custom> timesList = new ArrayList<Custom>();
	SessionManagement session;
    public String[] timeStr;
    public String[] numPartyStr;
 
    /**
     * Endpoint that GetUserTimes posts the user id to; DelUserTimes uses its own address.
     */
    private static String URL = "https://www.parks.example/TeeSvc/Service1.svc/GetIndTimes";

    /**
     * Keys of the service's JSON reply: TEE_TOP names the array of reservations and the rest name
     * fields of each element; TEE_ID, TEE_TIME and TEE_SCHEDID are also the keys of each entryList
     * map.
     */
    private static final String TEE_TOP = "myTime";
    private static final String TEE_TIME = "teeTime";
    private static final String TEE_TOTS = "numParty";
    private static final String TEE_ID = "teeId";
    private static final String TEE_TEMPLATE = "template";
    private static final String TEE_TEMPLATEID = "templateID";
    private static final String TEE_SCHEDID = "schedId";
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
        // Inflates the shared menu and hides the action bar title and icon; returning true lets
        // the menu show.
        getSupportMenuInflater().inflate(R.menu.main, menu);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
	    getSupportActionBar().setDisplayShowHomeEnabled(false);
        return true;
    }
    
    /**
     * Each recognised item starts a task that opens another activity or logs out; any other item
     * goes to the superclass, and its result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean readyToGo = true;
        // A new session object is built here so the login check below reads the flag as currently
        // stored.
        session = new SessionManagement(getApplicationContext());

        if (item.getItemId() == (R.id.menu_search))
        {

			new SearchAsync().execute();

        }
        else if (item.getItemId() == (R.id.menu_login ))
        {
        	// The login item opens the login screen when no one is logged in; otherwise it reopens
        	// this screen, which fetches the reservations again.
        	if(session.isLoggedIn() == false)
        	{
        		new LoginAsync().execute();
        	}
        	else
        	{
        		new MyTimesAsync().execute();
        	}

        }
        else if (item.getItemId() == (R.id.menu_logout ))
        {
			new LogOutAsync().execute();
        }
        else
        {
        	readyToGo = super.onOptionsItemSelected(item);
        }
        
        return readyToGo;
    }
    
	/**
	 * Sets fonts and labels, starts the fetch, greets the user and attaches the delete-on-tap
	 * handler; the list itself is filled later, in GetUserTimes.onPostExecute.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.times);
		// Enable the home button in the action bar.
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		ListView lv1 = (ListView) findViewById(R.id.ListView01);
		session = new SessionManagement(getApplicationContext());
		
		//Create font type
		Typeface myNewFont = Typeface.createFromAsset(this.getAssets(), "fonts/Roboto-Regular.ttf");
		Typeface myNewFont2 = Typeface.createFromAsset(this.getAssets(), "fonts/Roboto-Medium.ttf");
		Typeface myNewFontBold = Typeface.createFromAsset(this.getAssets(), "fonts/Roboto-Bold.ttf");
		Typeface myNewFontBoldItalic = Typeface.createFromAsset(this.getAssets(), "fonts/Roboto-BoldItalic.ttf");
    
        // get user data from session
        HashMap<String, String> user = session.getUserDetails();
        
        // Display user text
        String lname = user.get(SessionManagement.KEY_NAME);
        String s = user.get(SessionManagement.KEY_VALUE);
        // The individual's number is stored as a string; GetUserTimes sends it as resID, and its
        // onPostExecute compares it with "99".
        String sIndNum = user.get(SessionManagement.KEY_ID);
        
        TextView t = (TextView)findViewById(R.id.msg);
        TextView userText = (TextView)findViewById(R.id.userTextView);
        
        t.setTypeface(myNewFont);
    	userText.setTypeface(myNewFont);
        
    	//Execute to retrieve user tee times from web service
        try{
    	// The task fills entryList and timesList in the background, and its onPostExecute then
    	// shows them. Only the first argument is read by the task. An exception starting it is
    	// shown as a toast.
    	new GetUserTimes().execute(sIndNum, "foo", "bar");
        }
        catch (Exception ex){
        	Toast.makeText(MyTimes.this, "Error on async task" + ex.toString(), Toast.LENGTH_LONG).show();
        }

        // Keeps only the text after the last comma, so a stored name such as "Smith,John" is
        // greeted as "John".
        if (lname.contains(",")){
        	lname = lname.substring(lname.lastIndexOf(',') + 1);
        }
        userText.setTypeface(myNewFontBold);
        userText.setText("Welcome: "+lname+"! \n\n");
        
		TextView myTimesText = (TextView)findViewById(R.id.MyTimesText);
		myTimesText.setTypeface(myNewFontBoldItalic);
		
	     // The tapped position indexes entryList, which shares the adapter's timesList order, so
	     // the row's tee id and schedule id can be found.
	     lv1.setOnItemClickListener(new AdapterView.OnItemClickListener()
	     {
	    	
	         
			//on click, confirm and delete the selected tee time
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
				
					//get the tee id/schedID for delete execution
					Map<String, String> map = entryList.get(position);
					
					final String acID = map.get(TEE_ID);
					String acTime = map.get(TEE_TIME);
					final String acSchedId = map.get(TEE_SCHEDID);

					// Both ids go in one list because DelUserTimes takes a single ArrayList
					// argument, reading index 0 as the tee id and index 1 as the schedule id.
					final ArrayList<String> parampassing = new ArrayList<String>();
					parampassing.add(acID);
					parampassing.add(acSchedId);

					    // set dialog message
					    alertDialogBuilder.setTitle("Delete Tee Time?");
					    // The dialog cannot be dismissed by back or by touching outside it, so the
					    // user must choose Yes or No.
					    alertDialogBuilder
							.setMessage("Click yes to delete "+acTime+" tee time!")
							.setCancelable(false)
							.setPositiveButton("Yes",new DialogInterface.OnClickListener() 
							{
								public void onClick(DialogInterface dialog,int id) 
								{
									new DelUserTimes().execute(parampassing);
								}
							  })
							.setNegativeButton("No",new DialogInterface.OnClickListener() 
							{
								public void onClick(DialogInterface dialog,int id) 
								{
									dialog.cancel();
								}
							});
						
							// create alert dialog
							AlertDialog alertDialog = alertDialogBuilder.create();
			 
							// show it
							alertDialog.show();
			 
					}
		 	});		
	     
	}
	/**
	 * logoutUser clears every stored preference and starts the start screen with clear-top and
	 * new-task flags.
	 */
	private class LogOutAsync extends AsyncTask<String, String, String>
	{

		private ProgressDialog progDialog;
		String error = "";
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			progDialog = new ProgressDialog(MyTimes.this);
			progDialog.setMessage("Logging Out...");
			progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progDialog.setCancelable(true);
	  		progDialog.show();
		}
		@Override
		protected String doInBackground(String... params)
		{
			session.logoutUser();
			error = "success";
			return error;
		}
		protected void onPostExecute(final String success)
		{
			if(progDialog != null)
			{
				progDialog.dismiss();
			}
			if(progDialog.isShowing())
			{
				progDialog.dismiss();
			}
		}
	}
	/**
	 * Starts a new instance of this activity, whose onCreate fetches the reservations again.
	 */
	private class MyTimesAsync extends AsyncTask<String, String, String>
	{

		private ProgressDialog progDialog;
		String error = "";
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			progDialog = new ProgressDialog(MyTimes.this);
			progDialog.setMessage("Loading...");
			progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progDialog.setCancelable(true);
	  		progDialog.show();
		}
		
		@Override
		protected String doInBackground(String... params)
		{
	        Intent i = new Intent(MyTimes.this, MyTimes.class);
	        startActivity(i);
			error = "success";
			return error;
		}
		protected void onPostExecute(final String success)
		{
			if(progDialog != null)
			{
				progDialog.dismiss();
			}
			if(progDialog.isShowing())
			{
				progDialog.dismiss();
			}
		}
	}
	/**
	 * Opens the login screen.
	 */
	private class LoginAsync extends AsyncTask<String, String, String>
	{

		private ProgressDialog progDialog;
		String error = "";
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			progDialog = new ProgressDialog(MyTimes.this);
			progDialog.setMessage("Loading...");
			progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progDialog.setCancelable(true);
	  		progDialog.show();
		}
		
		@Override
		protected String doInBackground(String... params)
		{
	        Intent l = new Intent(MyTimes.this, Login.class);
	        startActivity(l);
			error = "success";
			return error;
		}
		protected void onPostExecute(final String success)
		{
			if(progDialog != null)
			{
				progDialog.dismiss();
			}
			if(progDialog.isShowing())
			{
				progDialog.dismiss();
			}
		}
	}
	/**
	 * Opens the search screen.
	 */
	private class SearchAsync extends AsyncTask<String, String, String>
	{

		private ProgressDialog progDialog;
		String error = "";
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			progDialog = new ProgressDialog(MyTimes.this);
			progDialog.setMessage("Loading...");
			progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progDialog.setCancelable(true);
	  		progDialog.show();
		}
		
		@Override
		protected String doInBackground(String... params)
		{
	        Intent i = new Intent(MyTimes.this, Search.class);
	        startActivity(i);
			error = "success";
			return error;
		}
		protected void onPostExecute(final String success)
		{
			if(progDialog != null)
			{
				progDialog.dismiss();
			}
			if(progDialog.isShowing())
			{
				progDialog.dismiss();
			}
		}
	}
	//AsyncTask to delete user tee time
	private class DelUserTimes extends AsyncTask<ArrayList<String>,Void, String>
	{

		private ProgressDialog progDialog;
		String error = "";
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			progDialog = new ProgressDialog(MyTimes.this);
			progDialog.setMessage("Deleting Tee Time...");
			progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progDialog.setCancelable(true);
	  		progDialog.show();
		}
		
		@Override
		protected String doInBackground(ArrayList<String>... params)
		{
			// The order is set by the click handler: element 0 is the tee id and element 1 the
			// schedule id.
			String delID = params[0].get(0);
			String delSchedID = params[0].get(1);
			 try
			  {
				   URL newurl = new URL("https://www.parks.example/AndroidTeeSvc/AndroidTeeSvc/Service1.svc/DelTime");
				   
				   HttpsURLConnection client = (HttpsURLConnection) newurl.openConnection();
				   client.setRequestMethod("POST");
				   client.setDoInput(true);
				   client.setDoOutput(true);
			      client.setRequestProperty("Accept", "*/*");          
			      client.setRequestProperty("Content-Type", "application/json; charset=UTF-8"); 

			      // Request body has the shape {"deltime":{"iTeeID":...,"sSchedID":...}}, with
			      // both ids sent as JSON strings.
			      JSONStringer teeDelData = new JSONStringer()
			      .object().key("deltime")
			      .object().key("iTeeID")
			      .value(delID)
			      .key("sSchedID").value(delSchedID)
			      .endObject()
			      .endObject();
			      
			     

			      //Initialize
			      OutputStream os = client.getOutputStream();
			      // The body is fully written and the stream closed before the response is read.
			      BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
			      writer.write(teeDelData.toString());
			      writer.flush();
			      writer.close();
			      os.close();
			      
			      BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
			      String inputLine;
			      StringBuffer response = new StringBuffer();
			      
			      // Lines are joined without separators, which is enough for parsing the JSON
			      // reply.
			      while((inputLine = in.readLine()) != null){
			    	  response.append(inputLine);
			      }
			      in.close();
			      JSONObject responseJSON = new JSONObject(response.toString());
			      // getString throws if the reply has no "msg" field; the catch below turns that
			      // into the error text.
			      String msg = responseJSON.getString("msg");

			      // Only the exact text "Deleted" counts as success; any other message gives a
			      // generic retry notice.
			      if(msg.equals("Deleted")) {
			    	 error = "success";
			      } else {
			    	  error = "Error deleting Tee Time please try again.";
			      }
			    } catch(Exception ex) {
			    	// Any failure, whether network or malformed JSON, becomes "Error " plus the
			    	// exception text, shown as a toast.
			    	error = "Error " + ex.toString();		      
			 }
			return error;
		}
		/**
		 * On success a confirmation toast is shown and this activity is started again, so the list
		 * reloads without the deleted time; otherwise the returned message is shown.
		 */
		protected void onPostExecute(final String success)
		{
			if (success != "success") {
				Toast.makeText(MyTimes.this, success.toString(), Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(MyTimes.this, "Tee time has been deleted", Toast.LENGTH_LONG).show();
				Intent x = new Intent(MyTimes.this, MyTimes.class);
		        startActivity(x);
			}
			if(progDialog != null)
			{
				progDialog.dismiss();
			}
			if(progDialog.isShowing())
			{
				progDialog.dismiss();
			}
		}
	}

	//Async to gather user tee time and info passed
	private class GetUserTimes extends AsyncTask<String, String,String> {

		private ProgressDialog progDialog;
		String error = "";
		/**
		 * Kept from the first argument so onPostExecute can choose the message for the id "99".
		 */
		String indNum;

		@Override
		protected void onPreExecute(){
			super.onPreExecute();
			progDialog = new ProgressDialog(MyTimes.this);
			progDialog.setMessage("Gathering profile information...");
			progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progDialog.setCancelable(true);
	  		progDialog.show();
		}

		@Override
		protected String doInBackground(String... params){
			indNum = params[0];
			try {
				HttpsURLConnection client = (HttpsURLConnection) new URL(URL).openConnection();
				client.setRequestMethod("POST");
				client.setDoInput(true);
				client.setDoOutput(true);
				client.setRequestProperty("Accept", "*/*");			
				client.setRequestProperty("Content-Type", "application/json; charset=UTF-8"); 

				// Body has the shape {"info":{"resID":<id>}}.
				JSONStringer teeData = new JSONStringer()
				.object().key("info")
				.object().key("resID")
				.value(indNum)
				.endObject()
				.endObject();

				//Initialize
				OutputStream os = client.getOutputStream();
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
				writer.write(teeData.toString());
				writer.flush();
				writer.close();
				os.close();

				// The inner try covers reading and parsing the reply and the outer one covers
				// connecting and sending; either way the exception text becomes the result shown
				// as a toast.
				try {
					//Initialize Buffered Reader
					BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
					String inputLine;
					StringBuffer response = new StringBuffer();

					while((inputLine = in.readLine()) != null){
						response.append(inputLine);
					}
					in.close();
					JSONObject responseJSON = new JSONObject(response.toString());

					// A missing or null "myTime" means no reservations: both lists stay empty and
					// the result is still success.
					if (!responseJSON.isNull(TEE_TOP)){
						//getting JSON Array from TEE_TOP
						myTime = responseJSON.getJSONArray(TEE_TOP);

						//Loop through all Tee Times
						for(int i = 0; i < myTime.length(); i++){
							// Each element must have all six fields; getString throws on a missing
							// one, which ends the loop and keeps the rows already added to both
							// lists.
							JSONObject tee = myTime.getJSONObject(i);

							//Store arrays JSON Objects
							String teeID = tee.getString(TEE_ID);
							String teeTime = tee.getString(TEE_TIME);
							String teeTemplate = tee.getString(TEE_TEMPLATE);
							String teeTempId = tee.getString(TEE_TEMPLATEID);
							String teeTots = tee.getString(TEE_TOTS);
							String teeSchedId = tee.getString(TEE_SCHEDID);
							// The memo is always empty here, so each row's memo view shows
							// nothing.
							String teeMemo = "";
							
							//Create HashMap
							HashMap<String, String> hashMap = new HashMap<String,String>();
							hashMap.put(TEE_ID, teeID);
							hashMap.put(TEE_TIME, teeTime);
							hashMap.put(TEE_SCHEDID, teeSchedId);
							
							entryList.add(hashMap);
							
							//format list to include Players: xx
							String textTots = "Players: " + teeTots;
							// Added right after the matching entryList map so that positions line
							// up; a teeTots of "4" becomes the text "Players: 4".
							timesList.add(new Custom(teeID, teeTime, teeTemplate, textTots, teeTempId, teeTime, teeMemo));
						}
					}
					error = "success";
				}
				catch (Exception e){
					error = e.toString();
				}
			}
			catch(Exception ex){
				ex.printStackTrace();
				error = ex.toString();
			}
			return error;
		}
		/**
		 * Runs on the UI thread after the fetch; a failure result is shown as a toast, but the
		 * message and adapter are still set.
		 */
		protected void onPostExecute(final String success)
		{
			if (success != "success") {
				Toast.makeText(MyTimes.this, success.toString(), Toast.LENGTH_LONG).show();
			} 
			// The list and its message are shown once the fetch has ended.
			ListView lv1 = (ListView) findViewById(R.id.ListView01);
			TextView myTimesText = (TextView)findViewById(R.id.MyTimesText);
			// The id "99" gets a fixed notice in place of the list, and the list is hidden because
			// deleting is not offered for it.
			if (indNum.equals("99")){
				// Html.fromHtml turns the <br> tags into line breaks in the TextView.
				myTimesText.setText(Html.fromHtml("Deleting reservations for anonymous individuals is not available at this time.  If you need to cancel please contact the appropriate course.<br><br>" +
						"Maple Fairways: 555-0101<br>Riverside Links: 555-0102<br>Hilltop Greens: 555-0103<br>Cedar Meadows: 555-0104"));
				lv1.setVisibility(View.INVISIBLE);
			} 
			else{
				// An empty result hides the list and shows a no-reservations message.
				if (entryList.isEmpty()){
					myTimesText.setText("Currently, you have no pending reservations.");
					lv1.setVisibility(View.INVISIBLE);
				}
				else {
					myTimesText.setText("Your reservations are listed below. Select Time below to delete.");
				}
			}

			//Create array adapter the contents will be the contents of the Times list
			aAdpt = new SearchAdapter(timesList, MyTimes.this);
			// The adapter wraps timesList itself, so row positions match the entryList indices
			// used by the click handler.
			lv1.setAdapter(aAdpt);
			if(progDialog != null)
			{
				progDialog.dismiss();
			}
			if(progDialog.isShowing())
			{
				progDialog.dismiss();
			}
		}
	}

}

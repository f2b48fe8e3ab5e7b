package org.meltatix.TeeTime;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Member login: it posts the LTG number and last name to the SubmitLogin service and builds a
 * session from the JSON reply.
 */
public class LoginLTMem extends SherlockActivity {
	SessionManagement session;
	private EditText lastName; //EditText field for entering last name
	private EditText indText;   //EditText field for entering LTG Number
	//URL path for logging in
	private static String URL = "https://www.parks.example/AndroidTeeSvc/AndroidTeeSvc/Service1.svc/SubmitLogin";
	
	    //Sets up the action bar menu
	    @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	        getSupportMenuInflater().inflate(R.menu.main, menu);//Inflate the menu; this adds items to the action bar if it is present.
	        //Custom actionbar display settings
	      	getSupportActionBar().setDisplayShowTitleEnabled(false);
	      	getSupportActionBar().setDisplayShowHomeEnabled(false);
	        return true;
	    }
	    
	    //Click actions for menu items
	    public boolean onOptionsItemSelected(MenuItem item)
	    {	
	    	boolean flag = true;
	    	// The session helper is recreated on each tap; LogOutAsync reads this field.
	    	session = new SessionManagement(getApplicationContext());
	    	if(item.getItemId() == R.id.menu_search){
	    		new SearchAsync().execute(); //Call asynchronous search task
	    	}
	    	else if (item.getItemId() == R.id.menu_login){
	    	    // The login item opens Login when there is no session and My Tee Times when there
	    	    // is one.
	    	    if(!session.isLoggedIn()){ //If user is not logged in, direct to login activity
	    		//user is not logged in
	    		new LoginAsync().execute();
	    	    }
	    	    else{ //If user is logged in, direct to 'My Tee Times' activity
	    	    	new MyTimesAsync().execute();
	    	    }
	    	}
	    	else if (item.getItemId() == R.id.menu_logout){
	    	    //Call asynchronous logout function
	    	    new LogOutAsync().execute();
	    	}
	    	else
	    	{
	    		// Unhandled ids go to the superclass, and its result is returned. Handled ids
	    		// return true.
	    		flag = super.onOptionsItemSelected(item);
	    	}
	    	return flag;
	}

	    //On 'Create Activity' setup page elements and functionality
		@Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.loginlt);
	        getSupportActionBar().setHomeButtonEnabled(true);
	        //set Typeface
			Typeface Roboto = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
			Typeface RobotoMedium = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
			Typeface RobotoBold = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");
			Typeface RobotoBlack = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Black.ttf");
			//check for login session
			session = new SessionManagement(getApplicationContext());
			
	        //Setup click feature for button and edit text elements
	        View LoginButton = findViewById(R.id.LoginLTBtn);
	        Button loginBtn = (Button)findViewById(R.id.LoginLTBtn);
	        loginBtn.setTypeface(RobotoBlack);
	        lastName = (EditText) findViewById(R.id.EditLastNameLT);
	        indText = (EditText) findViewById(R.id.EditLTNumber);
	        lastName.setTypeface(Roboto);
	        indText.setTypeface(Roboto);
	        
	        //when 'Login' button is tapped, call LTAsync()
	        LoginButton.setOnClickListener(new View.OnClickListener() {
	        	@Override
		            public void onClick(View view){
		            	// Order matters: doInBackground sends params[0] as LTGCNumber and
		            	// params[1] as lastName.
		            	new LTAsync().execute(indText.getText().toString(), //Retrieve user's LTG Number
		            							lastName.getText().toString() //Retrieve user's last name
		            							);
		            }
		        });
	    }

	    
	    /**
	     * Performs the asynchronous login for LTG Members
	     */
	        private class LTAsync extends AsyncTask<String, String, String>{
	            String error = "";
	            private ProgressDialog progDialog;
		            //onPreExecute shows ProgressDialog
		        @Override
		        protected void onPreExecute() {
		            super.onPreExecute();
		            progDialog = new ProgressDialog(LoginLTMem.this);
		    	    progDialog.setMessage("Logging In...");
		    	    progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		    	    // The back key can dismiss the dialog, but the login request keeps running.
		    	    progDialog.setCancelable(true);
		    	    progDialog.show();
		        }
		              
		        	/*
		        	 * Performs the asynchronous login
		        	 * @param params Accepts 2 String parameters in the following order and purpose:
		        	 * indText - Takes user's LTG Number
		        	 * lastName - Takes user's last name
		        	 */
		        @Override
		        protected String doInBackground(String... params) {
					try{
						Typeface RobotoBold = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");
						{
							URL url = new URL(URL);
							HttpsURLConnection client = (HttpsURLConnection)url.openConnection();
							//set and format json object for input parameter
							JSONStringer indData = new JSONStringer()
									.object()
									.key("login")
									.object()
									.key("LTGCNumber")
									.value(params[0])
									.key("lastName")
									.value(params[1])
									.endObject()
									.endObject();
							//set connection properties
							client.setRequestMethod("POST");
							client.setDoInput(true);
							client.setDoOutput(true);
							client.setRequestProperty("Accept", "*/*");
							// The declared UTF-8 charset matches the encoding the writer uses
							// below.
							client.setRequestProperty("Content-Type", "application/json; charset=UTF-8"); 
							//Open connection and write input data to it
							OutputStream os = client.getOutputStream();
							// The body must be fully written and the stream closed before
							// getInputStream, which then reads the reply.
							BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
							writer.write(indData.toString());
							writer.flush();
							writer.close();
							os.close();
							//read response message
							try{
								// An HTTP error status makes getInputStream throw. That lands in
								// the catch that reports a server error.
								BufferedReader in = new BufferedReader(
							            new InputStreamReader(client.getInputStream()));
						        String inputLine;
						        StringBuffer response = new StringBuffer();
						        //Append all response data gathered
						        while ((inputLine = in.readLine()) != null) {
						            response.append(inputLine);
						        }
						        in.close();
						        JSONObject responseJSON = new JSONObject(response.toString()); //parse response into JSON object
						        // A missing field or wrong type throws JSONException, which is
						        // reported as a server error rather than an invalid login.
						        try{ //If JSON data is found correctly, parse the following fields from the response
								    // indNumber must be numeric in the reply; it is stored in the
								    // session as text, e.g. 42 becomes "42".
								    int rIndNumber = responseJSON.getInt("indNumber");
								    String rLastName = responseJSON.getString("lastName");
								    String rFirstName = responseJSON.getString("firstName");
								    String rEmail = responseJSON.getString("emailAddress");
								    String rResID = responseJSON.getString("resID");
								    String rMemID = responseJSON.getString("LTGCNumber");
								    String sIndNumber = String.valueOf(rIndNumber);
								    // A JSON null firstName reads back from getString as the text
								    // "null", so both null and "null" count as a failed login.
								    if(rFirstName != null && !"null".equals(rFirstName)){
									    //Open a login session with the retrieved data
								   		session.createLoginSession(rFirstName, rEmail, sIndNumber, rResID, rMemID);
							            Bundle b = getIntent().getExtras();
							            //If user was directed to login activity from another activity, ...
							            if(b != null){
							            	Intent intent = new Intent(LoginLTMem.this, Booking.class); //return to previous activity after login
							            	intent.putExtras(b);
							                    startActivity(intent);
							                }
							            else //If user tried to open the login activity straight from the Home Screen's menu...
							            {
							            Intent intent = new Intent (LoginLTMem.this, MyTimes.class); //going straight to 'My Tee Times' activity after login
							            startActivity(intent);
							            }
							            // This sentinel tells onPostExecute to skip the toast.
							            error = "success";
								    }
								    else
								    {
								    	// A well-formed reply with no first name is treated as
								    	// wrong credentials.
								    	error = "Invalid login, please try again.";
								    }
						        }
						        catch(Exception ex){
						        	error = "Server Error. Please try again later.";
						        }
							}
							catch(Exception ex){
								// Network or read failures, including an HTTP error status, end up
								// here.
								error = "Server Error. Please try again later.";
							}
						}
					}
					catch(Exception ex){
						// This covers URL, connection and request-writing failures. The raw
						// exception text becomes the message shown to the user.
						ex.printStackTrace();
						error = ex.toString();
					}
					return error;
		        }
		        //onPostExecute displays the results of the AsyncTask
		        @Override
		        protected void onPostExecute(String result) {
		        	// The field error and result hold the same text, because doInBackground
		        	// returns the field.
		        	if(error != "success"){ //If there was an error with the login process
		        	    //Display the error message
					    Toast toast = Toast.makeText(LoginLTMem.this, result.toString(), Toast.LENGTH_LONG);
					    toast.show();
		        	}
	        	    if (progDialog!= null) {
	        	        progDialog.dismiss();
	        	    }
	        	    if (progDialog.isShowing()){
	        	    	progDialog.dismiss();
	        	    }
		        }
	        }
	      
	        /**
			    * Performs the asynchronous logout
			    */
				        private class LogOutAsync extends AsyncTask<String, String, String>{
				            String error = "";
				            private ProgressDialog progDialog;
					            //onPreExecute shows ProgressDialog
					        @Override
					        protected void onPreExecute() {
					            super.onPreExecute();
					            progDialog = new ProgressDialog(LoginLTMem.this);
					    	    progDialog.setMessage("Logging Out...");
					    	    progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					    	    progDialog.setCancelable(true);
					    	    progDialog.show();
					        }
					              
					        	/**
					        	 * Performs the logout
					        	 */
					        @Override
					        protected String doInBackground(String... params) {
								// Ends the session held in the field set by onOptionsItemSelected.
								session.logoutUser();
					            error = "success";
					            return error;
					        }
					        //onPostExecute displays the results of the AsyncTask
					        @Override
					        protected void onPostExecute(String result) {
				        	    if (progDialog!= null) {
				        	        progDialog.dismiss();
				        	    }
				        	    if (progDialog.isShowing()){
				        	    	progDialog.dismiss();
				        	    }
					        }
				     }

		            /**
				    * Performs the asynchronous 'My Tee Times' 
				    */
				        private class MyTimesAsync extends AsyncTask<String, String, String>{
				            /**
				             * Only starts MyTimes; the result is always "success".
				             */
				            String error = "";
				            private ProgressDialog progDialog;
					            //onPreExecute shows ProgressDialog
					        @Override
					        protected void onPreExecute() {
					            super.onPreExecute();
					            progDialog = new ProgressDialog(LoginLTMem.this);
					    	    progDialog.setMessage("Loading...");
					    	    progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					    	    progDialog.setCancelable(true);
					    	    progDialog.show();
					        }
					              
					        	/**
					        	 * Initializes the 'My Tee Times' activity
					        	 */
					        @Override
					        protected String doInBackground(String... params) {
					        	Intent i = new Intent(LoginLTMem.this, MyTimes.class);
					        	startActivity(i);
					            error = "success";
					            return error;
					        }
					        //onPostExecute displays the results of the AsyncTask
					        @Override
					        protected void onPostExecute(String result) {
				        	    if (progDialog!= null) {
				        	        progDialog.dismiss();
				        	    }
				        	    if (progDialog.isShowing()){
				        	    	progDialog.dismiss();
				        	    }
					        }
				     }
        
		            /**
				    * Performs the asynchronous login
				    * Initializes the login activity
				    */
				        private class LoginAsync extends AsyncTask<String, String, String>{
				            /**
				             * Only starts Login; the result is always "success".
				             */
				            String error = "";
				            private ProgressDialog progDialog;
					            //onPreExecute shows ProgressDialog
					        @Override
					        protected void onPreExecute() {
					            super.onPreExecute();
					            progDialog = new ProgressDialog(LoginLTMem.this);
					    	    progDialog.setMessage("Loading...");
					    	    progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					    	    progDialog.setCancelable(true);
					    	    progDialog.show();
					        }
					              
					        	/**
					        	 * Performs the asynchronous login
					        	 * Initializes the login activity
					        	 */
					        @Override
					        protected String doInBackground(String... params) {
					        	Intent l = new Intent(LoginLTMem.this, Login.class);
					        	startActivity(l);
					            error = "success";
					            return error;
					        }
					        //onPostExecute displays the results of the AsyncTask
					        @Override
					        protected void onPostExecute(String result) {
				        	    if (progDialog!= null) {
				        	        progDialog.dismiss();
				        	    }
				        	    if (progDialog.isShowing()){
				        	    	progDialog.dismiss();
				        	    }
					        }
				     }
				            
				        /**
						    * Performs the asynchronous search
						    * Initializes the Search activity
						    */
						        private class SearchAsync extends AsyncTask<String, String, String>{
						            /**
						             * Only starts Search; the dialog closes in onPostExecute.
						             */
						            String error = "";

						            private ProgressDialog progDialog;
							            //onPreExecute shows ProgressDialog
							        @Override
							        protected void onPreExecute() {
							            super.onPreExecute();
							            //get progress dialog instance
							            progDialog = new ProgressDialog(LoginLTMem.this);
							    	    progDialog.setMessage("Loading...");
							    	    progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
							    	    progDialog.setCancelable(true);
							    	    progDialog.show();
							        }
							              
							        	/**
							        	 * Performs the asynchronous search
							        	*/
							        @Override
							        protected String doInBackground(String... params) {
							        	//create intent to initialize next activity
							        	Intent i = new Intent(LoginLTMem.this, Search.class);
							        	startActivity(i);
							            error = "success";
							            return error;
							        }
							        //onPostExecute displays the results of the AsyncTask
							        @Override
							        protected void onPostExecute(String result) {
							        	//close progress dialog
						        	    if (progDialog!= null) {
						        	        progDialog.dismiss();
						        	    }
						        	    if (progDialog.isShowing()){
						        	    	progDialog.dismiss();
						        	    }
							        }
						     }

} //end of LoginLTMem.java

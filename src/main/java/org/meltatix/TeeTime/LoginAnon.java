package org.meltatix.TeeTime;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

/**
 * Login screen for guests: it takes first name, last name and email, checks only the email format,
 * and opens a session without sending any request to a server.
 */
public class LoginAnon extends SherlockActivity {
	SessionManagement session;
	private EditText lastName; //EditText field for entering last name
	private EditText firstName; //EditText field for entering first name
	private EditText emailAddr; //EditText field for entering email address
	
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
	    	// The session helper is created again on every menu tap. LogOutAsync reads this field.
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
	    		// Ids not handled above are passed to the superclass, and its result is returned.
	    		// Handled ids return true.
	    		flag = super.onOptionsItemSelected(item);
	    	}
	    	return flag;
	}
	
	    //On 'Create Activity' setup page elements and functionality
		@Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.loginanon);
	        getSupportActionBar().setHomeButtonEnabled(true);
	        //set Typeface
			Typeface Roboto = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
			Typeface RobotoMedium = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
			Typeface RobotoBold = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");
			Typeface RobotoBlack = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Black.ttf");
			//check for login session
			session = new SessionManagement(getApplicationContext());

	        //Setup click feature for button and edit text elements
	        View LoginButton = findViewById(R.id.LoginAnonBtn);
	        Button loginBtn = (Button)findViewById(R.id.LoginAnonBtn);
	        loginBtn.setTypeface(RobotoBlack);
	        lastName = (EditText) findViewById(R.id.EditLastNameAnon);
	        firstName = (EditText) findViewById(R.id.EditFirstNameAnon);
	        emailAddr = (EditText) findViewById(R.id.EditEmailAnon);
	        lastName.setTypeface(Roboto);
	        firstName.setTypeface(Roboto);
	        emailAddr.setTypeface(Roboto);
	        
	        //when 'Login' button is tapped, call AnonLogAsync()
	        LoginButton.setOnClickListener(new View.OnClickListener() {
	        	@Override
		            public void onClick(View view){
		            	// The order must match doInBackground, which reads params[0] as first
		            	// name, params[1] as last name and params[2] as email.
		            	new AnonLogAsync().execute(firstName.getText().toString(),
		            								lastName.getText().toString(),
		            								emailAddr.getText().toString());
		            }
		        });
	    }
	    
	    //Validate format of email address
	    public final static boolean isValidEmail(CharSequence target) {
		    // Null returns false before it reaches the matcher.
		    if (target == null) {
		        return false;
		    } else {
		        return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
		    }
	    }
	    
	    /**
	     * Performs the asynchronous anonymous login
	     */
	        private class AnonLogAsync extends AsyncTask<String, String, String>{
	            /**
	             * Holds the text that doInBackground returns.
	             */
	            String error = "";
	            private ProgressDialog progDialog;
		            //onPreExecute shows ProgressDialog
		        @Override
		        protected void onPreExecute() {
		            super.onPreExecute();
		            progDialog = new ProgressDialog(LoginAnon.this);
		    	    progDialog.setMessage("Logging In...");
		    	    progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		    	    // The back key can dismiss the dialog, but that does not cancel the task.
		    	    progDialog.setCancelable(true);
		    	    progDialog.show();
		        }
		              
		        	/**
		        	 * Performs the asynchronous anonymous login
		        	 
		        	 * @param params Accepts 3 String parameters in the following order and purpose:
		        	 * firstName - Takes user's first name
		        	 * lastName - Takes user's last name
		        	 * emailAddr - Takes user's email address
		        	 */
		        @Override
		        protected String doInBackground(String... params) {
					try{
						String afirstName = params[0];
						String alastName = params[1];
						String aemailAddr = params[2];
						//check email format
						final boolean emailFormat = LoginAnon.isValidEmail(aemailAddr);
						
						// Only the email is checked; first and last name may be empty and still
						// log in.
						if(!emailFormat) //If email address is not valid..
						{
							//Display error message
							error = "Email Address is not valid, please try again.";
						}
						else //Continue with login
						{	//Set session details
							// The name is stored as "last,first", e.g. "Smith,Ann"; with both
							// fields empty it is just ",". The three fixed trailing values sit in
							// the slots that LoginLTMem fills from the service's indNumber, resID
							// and LTGCNumber.
							session.createLoginSession(alastName + "," + afirstName, aemailAddr, "99", "19", "0");
							//Get passed input from previous activity
					        Bundle b = getIntent().getExtras();
					        //If user was directed to login activity from another activity, ...
					        if(b != null){
					        	Intent intent = new Intent(LoginAnon.this, Booking.class); //return to previous activity after login
					        	intent.putExtras(b);
				                startActivity(intent);
				            }
					        else //If user tried to open the login activity straight from the Home Screen's menu...
					        {
					        Intent intent = new Intent (LoginAnon.this, MyTimes.class); //going straight to 'My Tee Times' activity after login
					        startActivity(intent);
					        }
				            // "success" is the text onPostExecute looks for to skip the toast; any
				            // other returned text is shown to the user as the message.
				            error = "success";
						}
					}
					catch(Exception ex){
						//Display error message
						error = "Server Error, please try again later.";
					}
					// Holds either an error message or "success". No view is touched here; the
					// message is only shown later in onPostExecute.
					return error;
		        }
		        //onPostExecute displays the results of the AsyncTask
		        @Override
		        protected void onPostExecute(String success) {
		        	// Any text other than the sentinel is the message to display.
		        	if(success != "success"){
			        	Toast.makeText(LoginAnon.this, success, Toast.LENGTH_LONG).show();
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
			    * Performs the asynchronous search
			    * Initializes the Search activity
			    */
			        private class SearchAsync extends AsyncTask<String, String, String>{
			            /**
			             * Only starts Search; the dialog stays up until onPostExecute runs.
			             */
			            String error = "";

			            private ProgressDialog progDialog;
				            //onPreExecute shows ProgressDialog
				        @Override
				        protected void onPreExecute() {
				            super.onPreExecute();
				            //get progress dialog instance
				            progDialog = new ProgressDialog(LoginAnon.this);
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
				        	Intent i = new Intent(LoginAnon.this, Search.class);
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
						            progDialog = new ProgressDialog(LoginAnon.this);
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
									// Ends the session held in the field set by
									// onOptionsItemSelected.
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
						            progDialog = new ProgressDialog(LoginAnon.this);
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
						        	Intent i = new Intent(LoginAnon.this, MyTimes.class);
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
						            progDialog = new ProgressDialog(LoginAnon.this);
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
						        	Intent l = new Intent(LoginAnon.this, Login.class);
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
} //end of LoginAnon.java

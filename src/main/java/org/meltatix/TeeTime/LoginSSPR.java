/*
 * Shows a login screen that takes a last name and an ID number, posts them as JSON to a remote
 * login service and, on a valid reply, stores the returned member details through
 * SessionManagement before opening the next screen. The action-bar menu opens the search, login or
 * my-times screens, or logs out. Each of these runs in a small AsyncTask that shows a spinner
 * dialog while it works. The session field is shared: onCreate sets it, onOptionsItemSelected
 * replaces it, and the login and logout tasks use it from their background methods.
 */
package org.meltatix.TeeTime;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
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

public class LoginSSPR extends SherlockActivity {

    /**
     * Login endpoint, read only by SSPRLogAsync when it opens its connection.
     */
    private static String URL = "https://teetime.example/AndroidTeeSvc/AndroidTeeSvc/Service1.svc/SubmitLogin";
    /**
     * Shared session helper, created in onCreate and rebuilt on every menu selection before any
     * task starts.
     */
    SessionManagement session;
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the shared main menu and hides the title and home icon, so the action bar shows
        // only the menu items.
        getSupportMenuInflater().inflate(R.menu.main, menu);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        // Rebuilt here so that both the logged-in check below and LogOutAsync's background call
        // use this instance.
        session = new SessionManagement(getApplicationContext());
        if (item.getItemId() == R.id.menu_search) {
            new SearchAsync().execute();
        }
        else if (item.getItemId() == R.id.menu_login) {

            // A user who is already logged in is sent to MyTimes instead of the Login screen.
            boolean userCheck = session.isLoggedIn();
            if (!userCheck) {
                new LoginAsync().execute();
            }
            else {
                new MyTimesAsync().execute();
                }

        }
        else if (item.getItemId() == R.id.menu_logout) {
            new LogOutAsync().execute();
        }
        else {
            // Items not handled above go to the superclass, and its answer becomes the return
            // value.
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    /**
     * Opens the Search screen, with the spinner shown from onPreExecute until onPostExecute
     * dismisses it.
     */
    private class SearchAsync extends AsyncTask<String, String, String>
    {
        String error = "";
        private ProgressDialog progDialog;

        protected void onPreExecute() {
            super.onPreExecute();
            progDialog = new ProgressDialog(LoginSSPR.this);
            progDialog.setMessage("Loading...");
            progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progDialog.setCancelable(true);
            progDialog.show();
        }

        protected String doInBackground(String... args) {
            Intent i = new Intent(LoginSSPR.this, Search.class);
            startActivity(i);
            error = "success";
            return "success";
        }

        protected void onPostExecute(String result) {
            if (progDialog != null) {
                progDialog.dismiss();
            }
            if (progDialog.isShowing()) {
                progDialog.dismiss();
            }
        }
    }

    /**
     * Opens the MyTimes screen behind a spinner dialog, like SearchAsync.
     */
    private class MyTimesAsync extends AsyncTask<String, String, String>
    {
        String error = "";
        private ProgressDialog progDialog;


        protected void onPreExecute() {
            super.onPreExecute();
            progDialog = new ProgressDialog(LoginSSPR.this);
            progDialog.setMessage("Loading...");
            progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progDialog.setCancelable(true);
            progDialog.show();
        }

        protected String doInBackground(String... args) {
            Intent i = new Intent(LoginSSPR.this, MyTimes.class);
            startActivity(i);
            error = "success";
            return "success";
        }

        protected void onPostExecute(String result) {
            if (progDialog != null) {
                progDialog.dismiss();
            }
            if (progDialog.isShowing()) {
                progDialog.dismiss();
            }

        }
    }

    /**
     * Opens the Login screen behind a spinner dialog, like SearchAsync.
     */
    private class LoginAsync extends AsyncTask<String, String, String>
    {
        String error = "";
        private ProgressDialog progDialog;


        protected void onPreExecute() {
            super.onPreExecute();
            progDialog = new ProgressDialog(LoginSSPR.this);
            progDialog.setMessage("Loading...");
            progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progDialog.setCancelable(true);
            progDialog.show();
        }

        protected String doInBackground(String... args) {
            Intent l = new Intent(LoginSSPR.this, Login.class);
            startActivity(l);
            error = "success";
            return "success";
        }

        protected void onPostExecute(String result) {
            if (progDialog != null) {
                progDialog.dismiss();
            }
            if (progDialog.isShowing()) {
                progDialog.dismiss();
            }
        }
    }

    /**
     * Ends the session in the background while a "Logging Out..." spinner is shown.
     */
    private class LogOutAsync extends AsyncTask<String, String, String>
    {
        String error = "";
        private ProgressDialog progDialog;

        protected void onPreExecute() {
            super.onPreExecute();
            progDialog = new ProgressDialog(LoginSSPR.this);
            progDialog.setMessage("Logging Out...");
            progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progDialog.setCancelable(true);
            progDialog.show();
        }

        protected String doInBackground(String... args) {
            // Uses the session created in onOptionsItemSelected just before this task was
            // executed.
            session.logoutUser();
            error = "success";
            return "success";
        }

        protected void onPostExecute(String result) {
            if (progDialog != null) {
                progDialog.dismiss();
            }
            if (progDialog.isShowing()) {
                progDialog.dismiss();
            }

        }
    }

    /**
     * Credential fields, read on the UI thread when the login button is clicked.
     */
    private EditText lastName, indText;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, or the findViewById calls below have no views to find.
        super.setContentView(R.layout.login);

        //TypeFace creation
        Typeface Roboto = Typeface.createFromAsset(getAssets(),
                "fonts/Roboto-Regular.ttf");
        Typeface RobotoMed = Typeface.createFromAsset(getAssets(),
                "fonts/Roboto-Medium.ttf");
        Typeface.createFromAsset(getAssets(),
                "fonts/Roboto-Bold.ttf");
        Typeface RobotoBlack = Typeface.createFromAsset(getAssets(),
                "fonts/Roboto-Black.ttf");

        session = new SessionManagement(getApplicationContext());
        // The same LoginBtn view is looked up here for the click listener and again below as a
        // Button for its typeface.
        View LoginButton = findViewById(R.id.LoginBtn);


        lastName = (EditText) findViewById(R.id.EditLastName);
        indText = (EditText) findViewById(R.id.EditIDNumber);


        //TypeFace set
        TextView tLName = (TextView) findViewById(R.id.lastname);
        TextView tIndNum = (TextView) findViewById(R.id.IDNumber);
        Button tLBtn = (Button) findViewById(R.id.LoginBtn);

        // Labels use Roboto, the input fields Roboto Medium, and the button Roboto Black.
        tLName.setTypeface(Roboto);
        tIndNum.setTypeface(Roboto);
        lastName.setTypeface(RobotoMed);
        indText.setTypeface(RobotoMed);
        tLBtn.setTypeface(RobotoBlack);

        LoginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Field text is read here on the UI thread and passed as args[0] for the last name
                // and args[1] for the ID number, the positions doInBackground reads.
                new SSPRLogAsync().execute(lastName.getText().toString() , indText.getText().toString());

            }

        });

    }

    /**
     * Posts the credentials, parses the reply, creates the session and opens the next screen,
     * returning "success" or an error text that onPostExecute shows as a toast.
     */
    private class SSPRLogAsync extends AsyncTask<String, String, String> {
        private ProgressDialog progDialog;
        protected void onPreExecute() {
            super.onPreExecute();
            progDialog = new ProgressDialog(LoginSSPR.this);
            progDialog.setMessage("Logging In...");
            progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progDialog.setCancelable(true);
            progDialog.show();
        }

        protected String doInBackground(String... args){
            try{
                URL obj = new URL(URL);
                HttpsURLConnection con = (HttpsURLConnection) obj.openConnection();

                //add request header
                con.setRequestMethod("POST");

                con.setDoInput(true);
                // Output must be enabled before getOutputStream can send the JSON body.
                con.setDoOutput(true);

                con.setRequestProperty("Accept", "*/*");
                con.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                //Object to send to server
                JSONStringer indData = new JSONStringer()
                        .object().key("login").object()
                        .key("lastName").value(args[0])
                        .key("indNumber").value(args[1])
                        .endObject()
                        .endObject();

                //send request
                OutputStream os = con.getOutputStream();
                // The body is nested as {"login":{"lastName":...,"indNumber":...}}, and the writer
                // encodes it in UTF-8 to match the Content-Type header.
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(indData.toString());
                writer.flush();
                // Closing the writer ends the request body before the response stream is opened.
                writer.close();
                os.close();

                //Receive Response
                try{
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(con.getInputStream()));
                    String inputLine;
                    // Lines are joined without separators, so the whole reply must form one JSON
                    // object.
                    StringBuffer response = new StringBuffer();

                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);
                    }
                    in.close();
                    // A missing key, or an indNumber that is not a number, makes getInt or
                    // getString throw, and the inner catch returns that exception text for the
                    // toast.
                    JSONObject responseJSON = new JSONObject(response.toString());
                    int rIndNumber = responseJSON.getInt("indNumber");
                    responseJSON.getString("lastName");
                    String rFirstName = responseJSON.getString("firstName");
                    String rEmail = responseJSON.getString("emailAddress");
                    String rResID = responseJSON.getString("resID");
                    String rMemID = responseJSON.getString("LTGCNumber");

                    // The numeric ID is stored as text, for example 1234 becomes "1234".
                    String sIndNumber = String.valueOf(rIndNumber);
                    // getString turns a JSON null into the text "null", so a reply such as
                    // {"firstName":null,...} is treated as a failed login and returns "invalid
                    // login".
                    if(rFirstName != null && !"null".equals(rFirstName)){
                        // Stores the first name, email, ID number, resID and LTGCNumber values in
                        // the session before any screen is opened.
                        session.createLoginSession(rFirstName, rEmail, sIndNumber, rResID, rMemID);

                        // If the intent that started this activity carries extras, they are passed
                        // unchanged to Booking; otherwise MyTimes opens.
                        Bundle b = getIntent().getExtras();
                        if(b != null){
                            Intent i = new Intent(LoginSSPR.this, Booking.class);
                            i.putExtras(b);
                            startActivity(i);
                        }
                        else{
                            Intent i = new Intent(LoginSSPR.this, MyTimes.class);
                            startActivity(i);
                        }
                        return "success";
                    }
                    else{
                        return "invalid login";
                        }
                }catch(Exception e){
                    // Covers reading and parsing the response; the exception text becomes the
                    // result.
                    return  e.toString();
                }
            }catch (Exception ex) {
                // Covers connection setup and sending the request, and also logs the stack trace.
                ex.printStackTrace();
                return ex.toString();
            }
        }

        protected void onPostExecute(String result) {
            // Any other result, such as "invalid login" or an exception message, is shown as a
            // long toast.
            if(result != "success" && result != null){
                Toast.makeText(LoginSSPR.this, result.toString(), Toast.LENGTH_LONG).show();
            }

            // The spinner is dismissed after any toast, whether the login succeeded or failed.
            if (progDialog != null) {
                progDialog.dismiss();
            }
            if (progDialog.isShowing()) {
                progDialog.dismiss();
            }
        }
    }
}

/*
 * Runs a tee-time search against a remote JSON service, shows the results as a list, and lets the
 * user move the search date back or forward one day, open other screens from the action bar, or
 * pick a slot to book. onCreate reads players, course, time-slot index and date from the launching
 * intent into static fields, maps them to a start/end time window and a course id, and then starts
 * ResultsAsync. ResultsAsync POSTs those criteria, fills timesList and installs a SearchAdapter
 * over it. LeftAsync and RightAsync relaunch this activity's own intent with a shifted date, so
 * each day change runs a fresh search; RightAsync first caps how far ahead the date may go, based
 * on login state, member id and time of day. The static fields are shared by the search, paging
 * and booking tasks, so onCreate must set them before any task runs.
 */
package org.meltatix.TeeTime;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

public class SearchResults extends SherlockListActivity {
	/**
	 * Assigned in onOptionsItemSelected, onListItemClick and the paging tasks. LogOutAsync and
	 * BookItAsync read it without assigning it, so they depend on one of those assignments
	 * happening first.
	 */
	SessionManagement session;
	/**
	 * JSON keys read from each element of the response array. TEE_TOP names that array itself.
	 */
	private static final String TEE_ID = "id";
	private static final String TEE_TIME = "tee_date";
	private static final String TEE_TEMPLATE = "template_name";
	private static final String TEE_TOTS = "tots";
	private static final String TEE_TEMPLATEID = "template_id";
	private static final String TEE_MEMO = "tee_memo";
	private static final String TEE_TOP = "searchTime";
	private ProgressDialog progressDialog;
	/**
	 * Holds the last array parsed by ResultsAsync.
	 */
	JSONArray teeTime = null;
	ArrayList<HashMap<String, String>> entryList = new ArrayList<HashMap<String, String>>();
	/**
	 * Rows behind the list. ResultsAsync appends to it, and onListItemClick indexes it by list
	 * position, so the adapter must be built over this same list.
	 */
	List<Custom> timesList = new ArrayList<Custom>();	
	SearchAdapter aAdpt;
	private static String URL = "https://www.teetimes.example/AndroidTeeSvc/AndroidTeeSvc/Service1.svc/GetSearchTimes";
	public static final String ITEM_TITLE = "title";
	public static final String ITEM_CAPTION = "caption";
	/**
	 * Being static, these values are shared by every instance of this activity. The most recent
	 * onCreate or RightAsync assignment wins.
	 */
	public static String splayers = "", etime = "", scourse = "", icourse = "", stime = "", sdate = "";
	public String[] timeStr, idStr;
	/**
	 * Time-slot index from the intent. The switch in onCreate gives meaning to 0 through 5.
	 */
	public static int itime = 0;
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Inflates the shared main menu and hides the action bar's title and home icon.
	    getSupportMenuInflater().inflate(R.menu.main, menu);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
	    return true;
	}
		
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		boolean retval;
		
		// Recreated on every menu tap, so LogOutAsync, which uses session without creating one,
		// always finds it set.
		session = new SessionManagement(getApplicationContext());
		
		if (item.getItemId() == R.id.menu_search) {
			new SearchAsync().execute();
			retval = true;
			
		}
		else if (item.getItemId() == R.id.menu_login) {
			// The login item opens the login screen for a signed-out user and the user's own times
			// screen for a signed-in user.
			if(!session.isLoggedIn()){
				new LoginAsync().execute();
			}
			else {
				new MyTimesAsync().execute();
			}
			
			retval = true;
			
		}
		else if (item.getItemId() == R.id.menu_logout) {
			new LogOutAsync().execute();
			
			retval = true;
			
		}
		
        else{
            // Any other item is passed to the superclass, whose result becomes the return value.
            retval = super.onOptionsItemSelected(item);
        }

        return retval;
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		
		Typeface RobotoReg = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf"); 
		Typeface RobotoMed = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
		Typeface RobotoBo = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");
		Typeface RobotoBlk = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Black.ttf");
		
		View RightButton = findViewById(R.id.rightarrow);
		
		View LeftButton = findViewById(R.id.leftarrow);

		TextView tDate = (TextView) findViewById(R.id.scrolldate);
		tDate.setTypeface(RobotoMed);
		
       getSupportActionBar().setHomeButtonEnabled(true);
		
        // scourse must not be null, because the course mapping below calls equals on it.
        splayers = getIntent().getStringExtra("players");
        scourse = getIntent().getStringExtra("course");
		
		// A missing time extra falls back to 0, which the switch treats as the full 5:00 am to
		// 11:00 pm window.
		itime = getIntent().getIntExtra("time", 0);

		sdate = getIntent().getStringExtra("date");
		
		stime = ""; 
		etime = "";
		
		// Maps the slot index to the start and end text sent to the service; for example, itime 3
		// gives 11:00 am to 1:00 pm. Any value outside 0 to 5 leaves both strings empty.
		switch (itime) {
			case 0:
				stime = "5:00 am";
				etime = "11:00 pm";
				break;
			case 1:
				stime = "5:00 am";
				etime = "9:00 am";
				break;
			case 2:
				stime = "9:00 am";
				etime = "11:00 am";
				break;
			case 3:
				stime = "11:00 am";
				etime = "1:00 pm";
				break;
			case 4:
				stime = "1:00 pm";
				etime = "4:00 pm";
				break;
			case 5:	
				stime = "4:00 pm";
				etime = "11:00 pm";
			default:
				break;
		}

		// Maps the course name to the id sent in the search. "All" maps to the literal text
		// "null", which ResultsAsync checks to leave the course key out. An unmatched name leaves
		// the static icourse with whatever value it already had.
		if(scourse.equals("All")) {
			icourse = "null";
		}
		else if(scourse.equals("Family Sports Golf")) {
			icourse = "40c89b84-5d89-4760-83a0-dcd1fcc41154";
		}
		else if(scourse.equals("Littleton Golf")) {
			icourse = "b3e190a6-f499-421f-977b-71d8842bb4d6";
        }
		else if(scourse.equals("Lone Tree Golf")) {
			icourse = "72891ebe-1e2f-4ac6-8532-36962e8e90a1";
		}
		else if(scourse.equals("South Suburban Golf")) {
			icourse = "af88e07c-6822-415c-b387-2088c59ead9f";
		}
		else if(scourse.equals("South Suburban Golf Par 3")) {
			icourse = "fc8a01f1-5b72-4dc0-9af7-5abcce2f7df6";
		}
		
		// The three string arguments are never read by doInBackground.
		try{
			// The search runs in the background, and its onPostExecute then lists timesList.
			new ResultsAsync().execute("what","idk","Weird");
		}
		catch (Exception ex) {
			Toast.makeText(SearchResults.this, "Error Async" + ex.toString(), Toast.LENGTH_LONG).show();
		}
		
		// sdate must be text that the DateTime constructor can parse, such as the yyyy-MM-dd
		// strings the paging tasks pass back. It is displayed as MM-dd-yyyy.
		TextView datesTxt = (TextView) findViewById(R.id.scrolldate);
		DateTimeFormatter sdf = DateTimeFormat.forPattern("MM-dd-yyyy");
		DateTime scrollDate = new DateTime(sdate);
		String formatDate = sdf.print(scrollDate);
		datesTxt.setText(formatDate);
		
		// The right arrow asks RightAsync for the next day, and the left arrow asks LeftAsync for
		// the previous day.
		RightButton.setOnClickListener(new View.OnClickListener() {
		@Override
				public void onClick(View v){
				new RightAsync().execute();
				}
		});
		
		LeftButton.setOnClickListener(new View.OnClickListener() {
		@Override
				public void onClick(View v){
				new LeftAsync().execute();
			}
		});
			
	}
	
		@Override
		protected void onListItemClick(ListView listView, View view, int position, long id) {
		
			// The position indexes timesList directly, which is the list the adapter was built
			// over.
			Custom map = timesList.get(position);
			
			session = new SessionManagement(getApplicationContext());
			
			String teeID = map.getId();
			String teeTime = map.getTime();
			String teeLoc = map.getCourse();
			String teeTempID = map.getTempId();
			String fullDate = map.getFullDate();
			// The order here is fixed: id, display time, course, template id, full date.
			// BookItAsync reads them back by index 0 to 4.
			ArrayList<String> passing = new ArrayList<String>();
			passing.add(teeID);
			passing.add(teeTime);
			passing.add(teeLoc);
			passing.add(teeTempID);
			passing.add(fullDate);
			new BookItAsync().execute(passing);	
		
		}
	
	/**
	 * Shows a spinner, launches the login screen and dismisses the spinner when done. MyTimesAsync
	 * and SearchAsync follow the same pattern for their own screens.
	 */
	private class LoginAsync extends AsyncTask<String, String, String>{
		
		private ProgressDialog progDialog;
		String error ;
		
		protected void onPreExecute(){
			error="";
			super.onPreExecute();
			progDialog = new ProgressDialog(SearchResults.this);
			progDialog.setMessage("Loading...");
			progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progDialog.setCancelable(true);
			progDialog.show();
		}
		
		protected String doInBackground(final String... params){
			Intent loginIntent = new Intent(SearchResults.this, Login.class);				
			startActivity(loginIntent);				
			error = "success";
			return "success";
		}
		
		@Override
		protected void onPostExecute(String success){
			if (progDialog != null) {
				progDialog.dismiss();
			}
			
			if (progDialog.isShowing()){
				progDialog.dismiss();
			}
		}
	}
	
	private class LogOutAsync extends AsyncTask<String, String, String>{
		
		private ProgressDialog progDialog;
		String error ;
		
		protected void onPreExecute(){
			error="";
			super.onPreExecute();
			progDialog = new ProgressDialog(SearchResults.this);
			progDialog.setMessage("Logging Out...");
			progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progDialog.setCancelable(true);
			progDialog.show();
		}
		
		protected String doInBackground(final String... params){
			// session is the one assigned in onOptionsItemSelected just before this task was
			// started.
			session.logoutUser();
			error = "success";

			return "success";
		}
		
		@Override
		protected void onPostExecute(String success){
			if (progDialog != null) {
				progDialog.dismiss();
			}
			
			if (progDialog.isShowing()){
				progDialog.dismiss();
			}
		}
	}

	private class MyTimesAsync extends AsyncTask<String, String, String>{
		
		private ProgressDialog progDialog;
		String error ;
		
		protected void onPreExecute(){
			error="";
			super.onPreExecute();
			progDialog = new ProgressDialog(SearchResults.this);
			progDialog.setMessage("Loading...");
			progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progDialog.setCancelable(true);
			progDialog.show();
		}
		
		protected String doInBackground(final String... params){
			Intent i = new Intent(SearchResults.this, MyTimes.class); 
			startActivity(i);
			error = "success";
			return "success";
		}
		
		@Override
		protected void onPostExecute(String success){
			if (progDialog != null) {
				progDialog.dismiss();
			}
			
			if (progDialog.isShowing()){
				progDialog.dismiss();
			}
		}
	}
	
	private class SearchAsync extends AsyncTask<String, String, String>{
		
		private ProgressDialog progDialog;
		String error ;
		
		protected void onPreExecute(){
			error="";
			super.onPreExecute();
			progDialog = new ProgressDialog(SearchResults.this);
			progDialog.setMessage("Loading...");
			progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progDialog.setCancelable(true);
			progDialog.show();
		}
		
		protected String doInBackground(final String... params){
			Intent i = new Intent(SearchResults.this, Search.class); 
			startActivity(i);
			error = "success";
			return "success";
		}
		
		@Override
		protected void onPostExecute(String success){
			if (progDialog != null) {
				progDialog.dismiss();
			}
			
			if (progDialog.isShowing()){
				progDialog.dismiss();
			}
		}
	}
	
	/**
	 * Moves the search one day earlier, but refuses any date before today.
	 */
	private class LeftAsync extends AsyncTask<String, String, String>{
		
		private ProgressDialog progDialog;
		String error ;
	
		protected void onPreExecute(){
			error="";
			super.onPreExecute();
			progDialog = new ProgressDialog(SearchResults.this);
			progDialog.setMessage("Updating...");
			progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progDialog.setCancelable(true);
			progDialog.show();
		}
		
		protected String doInBackground(final String... params){
			session = new SessionManagement(getApplicationContext());
			HashMap<String, String> user = session.getUserDetails();
		 	String resID = user.get("resID");
			String keyID = user.get("keyID");
			String memID = user.get("memID");
			
			DateTimeFormatter sdf = DateTimeFormat.forPattern("yyyy-MM-dd");
			
			DateTime selDate = new DateTime(sdate);
			DateTime curDate = new DateTime();

			// Printing now as yyyy-MM-dd and parsing it back gives midnight at the start of today.
			// The check therefore ignores the time of day, and a new date equal to today is
			// allowed because it is not before.
			String sCurDate = sdf.print(curDate);
			DateTime fCurDate = sdf.parseDateTime(sCurDate);
			
			selDate = selDate.minusDays(1);
			
			if(selDate.isBefore(fCurDate)) {
				error = "Sorry you cannot view past Tee Times.";
			}
			else {
				String returnDate = sdf.print(selDate);
				// Reusing this activity's intent with updated extras and starting it brings up an
				// instance whose onCreate reads the new date and searches again.
				Intent i = getIntent();
				i.putExtra("players", splayers);
				i.putExtra("course", scourse);
				i.putExtra("time", itime);
				i.putExtra("date", returnDate);
				startActivity(i);
				error = "success";
				
			} 
	
			return error;
		}
		
		@Override
		protected void onPostExecute(String success){
			
			// Any returned text other than success is shown as the refusal message.
			if (error != "success") {
				Toast.makeText(SearchResults.this, success.toString(), Toast.LENGTH_LONG).show();
			}
			
			if (progDialog != null) {
				progDialog.dismiss();
			}
			
			if (progDialog.isShowing()){
				progDialog.dismiss();
			}
		}
	}
	
	/**
	 * Moves the search one day later, but only up to maxDate. maxDate depends on login state,
	 * member id, resident id, course and the current Denver time. Past that limit the search stays
	 * on the current date and advMsg is shown.
	 */
	private class RightAsync extends AsyncTask<String, String, String>{
		
		private ProgressDialog progDialog;
		String error ;
		String advMsg = "";
		
		
		protected void onPreExecute(){
			error="";
			super.onPreExecute();
			progDialog = new ProgressDialog(SearchResults.this);
			progDialog.setMessage("Updating...");
			progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progDialog.setCancelable(true);
			progDialog.show();
		}
		
		protected String doInBackground(final String... params){
			session = new SessionManagement(getApplicationContext());
			HashMap<String, String> user = session.getUserDetails();
		 	String resID = user.get("resID");
			String keyID = user.get("keyID");
			String memID = user.get("memID");

			DateTimeZone timeZone = DateTimeZone.forID("America/Denver");
			
			DateTimeFormatter sdf = DateTimeFormat.forPattern("yyyy-MM-dd");
			DateTimeFormatter formatHour = DateTimeFormat.forPattern("HH:mm");
			DateTime curDate = new DateTime();
			DateTime selDate = new DateTime(sdate);
			
			// Formatting the Denver hour to HH:mm and parsing back puts every hour below on the
			// same base day, so the isAfter calls compare times of day only.
			String curHour = formatHour.withZone(timeZone).print(curDate);
					
			// Time-of-day thresholds that shift the booking window by one day. Parsed with the
			// same HH:mm formatter as curHour, so all five values share one base day.
			String noonHour = "12:00";
			String eightHour = "8:00";
			String fourHour = "16:00";
			String sevenHour = "19:00";
			
			
			DateTime setHour = formatHour.parseDateTime(noonHour);
			DateTime dHour = formatHour.parseDateTime(curHour);
			DateTime eHour = formatHour.parseDateTime(eightHour);
			DateTime fHour = formatHour.parseDateTime(fourHour);
			DateTime sHour = formatHour.parseDateTime(sevenHour);
			
			// sixDays and fourDays count from the current instant, including the time of day, not
			// from midnight.
			selDate = selDate.plusDays(1);
			DateTime sixDays = curDate.plusDays(6);
			DateTime fourDays = curDate.plusDays(4);

			DateTime maxDate;
			
			// Signed-in members with a nonzero memID get 7 days, or 8 after 8:00 at the course
			// checked in icourse. Resident id 18 without a member id gets 7 days after the
			// daylight-dependent cutoff, otherwise 6. Everyone else gets 7 days after noon,
			// otherwise 6. For example, an anonymous user at 13:00 gets now plus 7 days.
			if(session.isLoggedIn()) {
				if(!memID.equals("0")){
					if(icourse == "72891ebe-1e2f-4ac6-8532-36962e8e90a1") {
						if(dHour.isAfter( eHour )) {
							if (selDate.isAfter(sixDays)){
							
								maxDate = curDate.plusDays(8);
								// The scourse assignments in these branches change the course
								// extra sent to the relaunched search, but only when the new date
								// lies beyond sixDays or fourDays.
								scourse = "72891ebe-1e2f-4ac6-8532-36962e8e90a1";
							}
							else {
						
							maxDate = curDate.plusDays(8);
							}
						}
						else {
							if (selDate.isAfter(sixDays)){
								maxDate = curDate.plusDays(7);
								scourse = "Lone Tree Golf";
							}
							else {
							maxDate = curDate.plusDays(7);
							}
						}
					}
					else {
						if (selDate.isAfter(sixDays))	{
							maxDate = curDate.plusDays(7);
							scourse = "Lone Tree Golf";
						}
						else {
						maxDate = curDate.plusDays(7);
						}

					}
					
					// advMsg is shown only when the date is refused, because the accepted path
					// below overwrites it with success.
					advMsg = "You may not make reservations this far in advance.";
				}
				else if(resID.equals("18") && memID.equals("0")){
					
					// The cutoff is 19:00 in daylight time and 16:00 otherwise, judged for
					// America/Denver, the zone dHour is read in.
					TimeZone tz = TimeZone.getTimeZone("America/Denver");
					Date today = new Date();
					// Daylight time is decided for the current moment, not for the selected date.
					boolean isDs = tz.inDaylightTime(today);
					if(isDs) {
						
						if (dHour.isAfter( sHour ))	{
							maxDate = curDate.plusDays(7);
						}
						else {
							maxDate = curDate.plusDays(6);
						}
					}
					else {
						if (dHour.isAfter( fHour ))	{
							maxDate = curDate.plusDays(7);
						}
						else {
							maxDate = curDate.plusDays(6);
						}
					}
					
					if(icourse == "72891ebe-1e2f-4ac6-8532-36962e8e90a1"){
						advMsg = "To make a reservation on this day, please consider becoming an annual pass holder at the Lone Tree Golf Club.";
					}
					else {
						advMsg = "Reservations not allowed this far in advance.";
					}
					
				}
				else { 
					if (dHour.isAfter( setHour ))	{
						
						maxDate = curDate.plusDays(7);
						if (selDate.isAfter(fourDays))	{
							// Past fourDays, the relaunched search uses this course name in place
							// of the chosen one.
							scourse = "Family Sports Golf";
						}
					}
					else {
						if (selDate.isAfter(fourDays)){
							maxDate = curDate.plusDays(6);
							scourse = "Family Sports Golf";
						}
						else {
							maxDate = curDate.plusDays(6);
						}
						
					}
					
					if(icourse == "72891ebe-1e2f-4ac6-8532-36962e8e90a1"){
						advMsg = "To make a reservation on this day, please consider becoming an annual pass holder at the Lone Tree Golf Club.";
					}
					else {
						advMsg = "You may not make reservations this far in advance as a nonresident golfer. Please login using the link above.";
					}

				}
				
			}
			else {
				
				if (dHour.isAfter( setHour ))	{
					
					maxDate = curDate.plusDays(7);
					if (selDate.isAfter(fourDays))	{
						scourse = "Family Sports Golf";
					}
				}
				else {
					if (selDate.isAfter(fourDays)){
						maxDate = curDate.plusDays(6);
						scourse = "Family Sports Golf";
					}
					else {
						maxDate = curDate.plusDays(6);
					}
					
				}
				
				// The message depends on which course id icourse holds.
				if(icourse == "72891ebe-1e2f-4ac6-8532-36962e8e90a1"){
					advMsg = "To make a reservation on this day, please login.";
				}
				else {
					advMsg = "You may not make reservations this far in advance as an anonymous golfer. Please login using the link above.";
				}
					
			}
			
			DateTime dt;
			
			// Both sides carry a time of day. selDate is midnight plus one day, and maxDate is now
			// plus n days. At 10:00 with a 7-day limit, a date exactly 7 days out is midnight,
			// which is not after 10:00, so it is allowed.
			if (selDate.isAfter(maxDate)){
				// beyond the booking window: stay on the current date
				dt = sdf.parseDateTime(sdate);
			}
			else {
				
			advMsg = "success";
			String returnDate = sdf.print(selDate);
			dt = sdf.parseDateTime(returnDate);
			}	
			
			String hDate = sdf.print(dt);
			
			// The activity is relaunched even when the date is refused. It then searches the
			// unchanged date again, possibly with a rewritten course.
			Intent j = getIntent();
			j.putExtra("players", splayers);
			j.putExtra("course", scourse);
			j.putExtra("time", itime);
			j.putExtra("date", hDate);
			
			startActivity(j);

			return advMsg;
		}
		
		@Override
		protected void onPostExecute(String success){
			
			// advMsg stays success only on the accepted path, so the toast appears only for a
			// refused date.
			if (advMsg != "success") {
				Toast.makeText(SearchResults.this, success.toString(), Toast.LENGTH_LONG).show();
			}
			
			if (progDialog != null) {
				progDialog.dismiss();
			}
			
			if (progDialog.isShowing()){
				progDialog.dismiss();
			}
		}
	}
	
	/**
	 * Opens either the login screen with the chosen slot attached, or the booking screen directly,
	 * depending on login state.
	 */
	private class BookItAsync extends AsyncTask<ArrayList<String>, Void, String>{
		
		private ProgressDialog progDialog;
		String error ;
		
		protected void onPreExecute(){
			error="";
			super.onPreExecute();
			progDialog = new ProgressDialog(SearchResults.this);
			progDialog.setMessage("Processing...");
			progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progDialog.setCancelable(true);
			progDialog.show();
		}
		
		protected String doInBackground(final ArrayList<String>... passing){
			
			// These indexes mirror the order in which onListItemClick filled the list.
			String teeID = passing[0].get(0);
			String teeTime = passing[0].get(1);
			String teeLoc = passing[0].get(2);
			String teeTempID = passing[0].get(3);
			String fullDate = passing[0].get(4);
			
			// not logged in: go to login and hold the tee time, otherwise go straight to booking
			if(!session.isLoggedIn()) {
				Intent loginIntent = new Intent(SearchResults.this, Login.class);
			
				Bundle bundle = new Bundle();
				bundle.putString("teeID", teeID);
				bundle.putString("teetime", fullDate);
				bundle.putString("teeloc", teeLoc);
				bundle.putString("players", splayers);
				bundle.putString("templateID", teeTempID);
				// The hold extra is set only on the login path, which is the only thing that
				// separates it from a direct booking launch.
				bundle.putString("hold", "hold");
			
				loginIntent.putExtras(bundle);
				startActivity(loginIntent);	
			}
			else {
				Intent i = new Intent(SearchResults.this, Booking.class);
				i.putExtra("teeID", teeID);
				i.putExtra("teetime", fullDate);
				i.putExtra("teeloc", teeLoc);
				i.putExtra("players", splayers);
				i.putExtra("templateID", teeTempID);
				startActivity(i);	
			}
							
			error = "success";
			
			return "success";
		}
		
		@Override
		protected void onPostExecute(String success){
			if (progDialog != null) {
				progDialog.dismiss();
			}
			
			if (progDialog.isShowing()){
				progDialog.dismiss();
			}
		}
	}
	
	/**
	 * Performs the search request and parses its result into timesList. onPostExecute then
	 * installs the list adapter and shows any error message.
	 */
	private class ResultsAsync extends AsyncTask<String, String, String>{
		
		private ProgressDialog progDialog;
		String error ;
		
		protected void onPreExecute(){
			error="";
			super.onPreExecute();
			progDialog = new ProgressDialog(SearchResults.this);
			progDialog.setMessage("Searching for Tee Times...");
			progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progDialog.setCancelable(true);
			progDialog.show();
		}
		
		protected String doInBackground(final String... params){
			try {
				HttpsURLConnection client;
				client = (HttpsURLConnection) new URL(URL).openConnection();
				// Passing null managers and a new SecureRandom to init gives a TLS context that
				// uses the platform's default key and trust managers.
				SSLContext sc = SSLContext.getInstance("TLS");
				sc.init(null, null, new SecureRandom());
				client.setSSLSocketFactory(sc.getSocketFactory());
	
				JSONStringer searchData;
				// When icourse holds the text "null", the criteria object omits the course key.
				// Otherwise course is added ahead of the same time, player-count and date fields.
				if (icourse == "null") {
				searchData = new JSONStringer()
		            .object()
		 	           	.key("criteria")
		              		.object()
		              		.key("end_time")
		                		.value(etime)
		              		.key("request_tots")
		                		.value(splayers)
		              		.key("start_time")
		                		.value(stime)
		              		.key("request_date")
		                		.value(sdate)
		              		.endObject()
		              	.endObject();
				}
				else {
				searchData = new JSONStringer()
			            .object()
			 	           	.key("criteria")
			              		.object()
			              		.key("course")
			              			.value(icourse)
			              		.key("end_time")
			                		.value(etime)
			              		.key("request_tots")
			                		.value(splayers)
			              		.key("start_time")
			                		.value(stime)
			              		.key("request_date")
			                		.value(sdate)
			              		.endObject()
			              	.endObject();
					
				}
	
				// doOutput must be set before getOutputStream, which sends the JSON criteria as
				// the POST body.
				client.setRequestMethod("POST");
	
				client.setDoInput(true);
				client.setDoOutput(true);
	
				client.setRequestProperty ("Content-Type", "application/json; charset=UTF-8");
	
				OutputStream os = client.getOutputStream();
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
	
				writer.write(searchData.toString());
	
				writer.flush();
				writer.close();
				os.close();
	
				try {
					// Concatenates every response line, without line breaks, into one string
					// before parsing it as a JSON object.
					BufferedReader in = new BufferedReader(
							new InputStreamReader(client.getInputStream()));
					String inputLine;
					StringBuffer response = new StringBuffer();
	
					while ((inputLine = in.readLine()) != null) {
						response.append(inputLine);
					}
					
					in.close();
					JSONObject responseJSON = new JSONObject(response.toString());
					
					// A missing searchTime key, a missing field or a bad date throws here or in
					// the loop. The inner catch turns that into the no-match message, while rows
					// already added stay in timesList.
					teeTime = responseJSON.getJSONArray(TEE_TOP);
					error = "Sorry No Tee Times matched your search criteria. ";
	
					for (int i = 0; i < teeTime.length(); i++) {
						String id, teetime, template, sTots, teeMemo, templateID;
						int tots, totTots;
						
						JSONObject t = teeTime.getJSONObject(i);
						
						id = t.getString(TEE_ID);
						teetime = t.getString(TEE_TIME);
						templateID = t.getString(TEE_TEMPLATEID);
						template = t.getString(TEE_TEMPLATE);
						teeMemo = t.getString(TEE_MEMO);
						tots = t.getInt(TEE_TOTS);
						// Openings are four minus the booked count; for example, tots of 3 shows
						// Openings: 1.
						totTots = 4 - tots;
						sTots = "Openings: " + Integer.toString(totTots);
						
						// Parse the full tee date and keep only the time of day for display.
						DateTimeFormatter teeDateFormat = DateTimeFormat.forPattern("MM/dd/yyyy hh:mm:ss aa");
						// The service sends dates in MM/dd/yyyy hh:mm:ss with AM/PM form. Any
						// other shape throws and ends the loop.
						DateTime responseTime = teeDateFormat.parseDateTime(teetime);
						
						LocalTime timeOnly = new LocalTime(responseTime);

						String displayTime = timeOnly.toString("h:mm aa");
						
						// Known template names lose their standard-sheet suffix, and any other
						// name is shown unchanged.
						if(template.equals("South Suburban Golf Standard Sheet")) {
							template = "South Suburban Golf";
						}
						else if(template.equals("Lone Tree Golf Standard Sheet")) {
							template = "Lone Tree Golf";
						}
						else if(template.equals("South Suburban Golf Par 3")) {
							template = "South Suburban Golf Par 3";
						}
						else if(template.equals("Littleton Golf Standard Sheet")) {
							template = "Littleton Golf";
						}
						else if(template.equals("Family Sports Golf Standard Sheet")) {
							template = "Family Sports Golf"; 
						}
						
						// The raw service date string, not the display time, becomes the full date
						// that booking receives.
						timesList.add(new Custom(id, displayTime, template, sTots, templateID, teetime, teeMemo));
						// Set only inside the loop, so an empty array keeps the no-match message.
						error = "success";
					}
							
				}
	
				catch (Exception e) {
					error = "Sorry No Tee Times matched your search criteria. ";
				}
			}
			catch (Exception ex) {
				// The outer catch covers failures while connecting, setting up TLS or writing the
				// request.
				error = "JSON Parsing problem. " + ex.toString();
			}
			
			return error;
		}
		
		@Override
		protected void onPostExecute(String success){
			
			// Any result other than success is shown as a toast, and the adapter is still
			// installed, so the list shows whatever rows were added.
			if (error != "success") {
				Toast.makeText(SearchResults.this, success.toString(), Toast.LENGTH_LONG).show();
			}
			
			aAdpt = new SearchAdapter(timesList, SearchResults.this);
			setListAdapter(aAdpt);
			
			if (progDialog != null) {
				progDialog.dismiss();
			}
			
			if (progDialog.isShowing()){
				progDialog.dismiss();
			}
		}
	}

}

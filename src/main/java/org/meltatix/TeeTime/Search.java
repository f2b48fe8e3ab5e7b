/*
 * Runs the tee-time search screen, with a date picker, course, player and time spinners, and a
 * search button that hands the choices to the results screen. onCreate sets fonts and the full
 * course list, then reads the session to place the user in one of three cases: member (memID not
 * "0"), resID "18" without membership, or anyone else. From that case and the hour the screen
 * opened, it bounds how far ahead the date picker may go. The date-change listener narrows the
 * course spinner and, on newer platforms only for members, resets the picker to the furthest
 * allowed day when the chosen date is too late; on older platforms it does so for every case. Menu
 * items open login, my-times or a fresh search, or log out, each through a small AsyncTask that
 * shows a spinner dialog until its work returns.
 */
package org.meltatix.TeeTime;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class Search extends SherlockActivity implements View.OnClickListener {
	/**
	 * These four values are filled in by onClick just before they are put into the results Intent;
	 * nothing else reads them.
	 */
	private String playerSpin;
	private String courseSpin;
	private int timeSpin;
	private String datePick;
	/**
	 * Replaced in onCreate and on every menu selection; the date listeners and LogOutAsync use
	 * whichever instance was stored last.
	 */
	SessionManagement session;

	/**
	 * Captured once when the activity object is built, so every plusDays offset below keeps this
	 * instant's time of day, and the limits reflect when the screen opened rather than when a date
	 * is picked.
	 */
	DateTime curDate = new DateTime();
	DateTimeFormatter formatHour = DateTimeFormat.forPattern("HH:mm");
	// The hour is read in the courses' zone, America/Denver, as the daylight-time flags are.
	String curHour = formatHour.withZone(DateTimeZone.forID("America/Denver")).print(curDate);
	/**
	 * Overwritten by onCreate and by the newer-platform listener, but read only once, when
	 * onCreate passes it to setMaxDate after the listener is attached.
	 */
	DateTime maxDate = new DateTime();
	String noonHour = "12:00";
	String eightHour = "8:00";
	String fourHour = "16:00";
	String sevenHour = "19:00";  //DST switch
	/**
	 * Parsing a bare "HH:mm" string gives a Joda DateTime on the 1970-01-01 default date, so
	 * comparisons among dHour, nHour, eHour, fHour and sHour compare only the clock time, for
	 * example 13:05 is after 12:00.
	 */
	DateTime nHour = formatHour.parseDateTime(noonHour);
	DateTime dHour = formatHour.parseDateTime(curHour);
	DateTime eHour = formatHour.parseDateTime(eightHour);
	DateTime fHour = formatHour.parseDateTime(fourHour);
	DateTime sHour = formatHour.parseDateTime(sevenHour);
	/**
	 * Default-zone calendar used only for the picker's starting year, month and day.
	 */
	Calendar today  = Calendar.getInstance();
	DateTime rightNow = new DateTime();
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Inflate the menu items for use in the action bar
	    MenuInflater inflater = getSupportMenuInflater();
	    // Fills the action bar from the main menu; the next lines hide the title and home icon so
	    // only the menu items show.
	    inflater.inflate(R.menu.main, menu);
	    ActionBar bar = getSupportActionBar();
	    bar.setDisplayShowTitleEnabled(false);
	    bar.setDisplayShowHomeEnabled(false);
	    return true;
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle presses on the action bar items
	    session = new SessionManagement(getApplicationContext());
	    switch (item.getItemId()) {
	    case R.id.menu_search:
	    	// Relaunches this same activity, which rebuilds every time-based limit from the
	    	// current clock.
	    	new SearchAsync().execute();
	        return true;
	    case R.id.menu_login:
	    	// One menu item serves two purposes: logged-out users go to the login screen,
	    	// logged-in users go to their booked times.
	    	if(session.isLoggedIn() == false){
	    	new LoginAsync().execute();
	    	}else{
	    		new MyTimesAsync().execute();
	    	}
	        return true;
	    case R.id.menu_logout:
	    	new LogOutAsync().execute();
	        return true;
	    default:
	        return super.onOptionsItemSelected(item);
	    }
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_main);
		Typeface Roboto    = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
		Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
		Typeface RobotoBld   = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");
		Typeface RobotoBlack   = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Black.ttf");
		TextView tDate = (TextView) findViewById(R.id.datetxt);
		TextView tTime = (TextView) findViewById(R.id.timetxt);
		TextView tCourse = (TextView) findViewById(R.id.coursetxt);
		TextView tPlayer = (TextView) findViewById(R.id.playertxt);
		tPlayer.setTypeface(Roboto);
		tCourse.setTypeface(Roboto);
		tTime.setTypeface(Roboto);
		tDate.setTypeface(Roboto);

		// Full six-entry course list; the date listeners swap this for a one-entry list on
		// far-ahead dates and restore it on nearer ones.
		String[] courses = new String[]{
			    "All","Family Sports Golf", "Littleton Golf", "Lone Tree Golf", "South Suburban Golf", "South Suburban Golf Par 3"
			};
		Spinner courseSpin = (Spinner) findViewById(R.id.course_dd);
		ArrayAdapter<String> courseSpinnerArray = new ArrayAdapter<String>(
			    this, android.R.layout.simple_spinner_item, courses);
		courseSpinnerArray.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		courseSpin.setAdapter(courseSpinnerArray);
		
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        
        // Session class instance
        session = new SessionManagement(getApplicationContext());

        // get user data from session
        HashMap<String, String> user = session.getUserDetails();

        // Values come from the session map; for a logged-out user they are replaced just below
        // before being compared.
        String resID = user.get("resID");
        String keyID = user.get("keyID");
        String memID = user.get("memID");
     // Logged-out users get fixed values memID "0" and resID "19", which match neither the member
     // test nor the "18" test, so they always take the final noon-based branch.
     if(!session.isLoggedIn()){
    	 TextView t = (TextView) findViewById(R.id.loginmessage);
    	 t.setTypeface(RobotoBld);
    	 t.setText("You are not logged in.  Please login above to see additional search dates.");
    	 memID = "0";
    	 resID = "19";
     }
		
        final View SearchButton = findViewById(R.id.search_btn);
		Button searchBtn = (Button) findViewById(R.id.search_btn);
		searchBtn.setTypeface(RobotoBlack);
		SearchButton.setOnClickListener(this);
		DatePicker teeDateSet = (DatePicker) findViewById(R.id.datePicker1);
		
		// setCalendarViewShown and setMaxDate exist only from this platform level on; the older
		// branch has no hard maximum and instead resets the picker from its listener.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
		        teeDateSet.setCalendarViewShown(false);
		
			// Members get a fixed 8-day bound regardless of the time of day.
			if(!memID.equals("0")){
				
				//members: max date is 8 days from now
				maxDate = curDate.plusDays(8);
				
			}else if(resID.equals("18") && memID.equals("0")){
	            // The daylight-time flag and dHour, the hour the screen opened, are both for
	            // America/Denver. The cutoff is 19:00 while daylight time is in effect and 16:00
	            // otherwise.
	            TimeZone tz = TimeZone.getTimeZone("America/Denver");
	            boolean inDs = tz.inDaylightTime(new Date());
	            if(inDs){
	                if(dHour.isAfter(sHour)){
	                	maxDate = curDate.plusDays(7);
	                }else{
	                	maxDate = curDate.plusDays(6);
	                }
	            	
	            }else{
	                if(dHour.isAfter(fHour)){
	                    maxDate = curDate.plusDays(7);
	                }else{
	                    maxDate = curDate.plusDays(6);
	                }
	            }
				
			}else{
				// Example: opened at 13:05 gives 13:05 after 12:00, so 7 days ahead; opened at
				// 09:30 or exactly 12:00 gives 6 days, since isAfter is strict.
				if(dHour.isAfter(nHour)){
					maxDate = curDate.plusDays(7);
				}else{
					
					maxDate = curDate.plusDays(6);
				}
			}
			// The picker opens on today's date in the device's default zone.
			int minYear = today.get(Calendar.YEAR);
			int minMonth= today.get(Calendar.MONTH);
			int minDay = today.get(Calendar.DAY_OF_MONTH);
			
			teeDateSet.init(minYear, minMonth, minDay, new DatePicker.OnDateChangedListener(){
				@Override
				public void onDateChanged(DatePicker view, int year, int month, int day) {
					// checkDate stays null except in the two non-member noon branches, where it is
					// set before use.
					DateTime checkDate = null;
					DateTime testDate = new DateTime();

			        // get user data from session
			        HashMap<String, String> user = session.getUserDetails();

			        // Session details are re-read on every date change rather than taken from
			        // onCreate.
			        String sResID = user.get("resID");
			        String sMemID = user.get("memID");
			        //for users not logged in
			        if(!session.isLoggedIn()){
			        	sResID = "19";
			        	sMemID = "0";
			        }
								
					// DatePicker months start at 0, hence the +1. The chosen day is pinned to
					// 01:00, so against curDate offsets it sits before that day's boundary unless
					// the screen was opened before 01:00. Example: opened at 10:00 on day D,
					// picking D+7 gives D+7 01:00, which is before sevenDays (D+7 10:00).
					DateTime nDate = new DateTime(year, month+1, day, 1, 0, 0, 0);
					
					if (!sMemID.equals("0"))  { //members can reserve 8 days in advance
						maxDate = curDate.plusDays(8);
						
	                          // An earlier-than-today date only shows a toast; the picker is left
	                          // on that date.
	                          if(nDate.isBefore(testDate.withTimeAtStartOfDay())){
	                          	Toast.makeText(Search.this, "Cannot make a reservation before today.",
	                      				Toast.LENGTH_LONG).show();
	                          }

						//testDate = the date to be checked to see if user changes it to be before that date; updated if time is after 8am
						DateTime sevenDays = curDate.plusDays(7);
						DateTime sixDays = curDate.plusDays(6);
						// Default bound is 7 days ahead; it becomes 8 only when the chosen date is
						// past sevenDays and the screen was opened after 08:00.
						testDate = curDate.plusDays(7);
						
						// Dates past the 7-day mark offer only the single course, and the bound
						// depends on the 08:00 cutoff. Example: opened at 09:00, picking D+8 gives
						// testDate D+8 09:00, which is not before D+8 01:00, so the choice stands.
						if(nDate.isAfter(sevenDays)){
							if(dHour.isAfter(eHour)){
								testDate = curDate.plusDays(8);
								String [] courses = new String[]{
									    "Lone Tree Golf"
									};
								Spinner courseSpin = (Spinner) findViewById(R.id.course_dd);
								ArrayAdapter<String> courseSpinnerArray = new ArrayAdapter<String>(
									    Search.this, android.R.layout.simple_spinner_item, courses);
								courseSpinnerArray.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
								courseSpin.setAdapter(courseSpinnerArray);
							}else{
								testDate = curDate.plusDays(7);
								String [] courses = new String[]{
									    "Lone Tree Golf"
									};
								Spinner courseSpin = (Spinner) findViewById(R.id.course_dd);
								ArrayAdapter<String> courseSpinnerArray = new ArrayAdapter<String>(
									    Search.this, android.R.layout.simple_spinner_item, courses);
								courseSpinnerArray.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
								courseSpin.setAdapter(courseSpinnerArray);
							}
						}
						// Example at 10:00 on day D: D+6 01:00 is before sixDays (D+6 10:00), so
						// the full list returns; D+7 01:00 falls between the two marks, so only
						// one course shows.
						if(nDate.isBefore(sevenDays)){
							if(nDate.isAfter(sixDays)){  //between day 6 and day 7 only Lone Tree is offered
								
								String [] courses = new String[]{
									    "Lone Tree Golf"
									};
								Spinner courseSpin = (Spinner) findViewById(R.id.course_dd);
								ArrayAdapter<String> courseSpinnerArray = new ArrayAdapter<String>(
									    Search.this, android.R.layout.simple_spinner_item, courses);
								courseSpinnerArray.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
								courseSpin.setAdapter(courseSpinnerArray);
							}else{
								String [] courses = new String[]{
									    "All","Family Sports Golf", "Littleton Golf", "Lone Tree Golf", "South Suburban Golf", "South Suburban Golf Par 3"
									};
								Spinner courseSpin = (Spinner) findViewById(R.id.course_dd);
								ArrayAdapter<String> courseSpinnerArray = new ArrayAdapter<String>(
									    Search.this, android.R.layout.simple_spinner_item, courses);
								courseSpinnerArray.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
								courseSpin.setAdapter(courseSpinnerArray);
							}
						}
						// Too-late dates are pulled back to testDate's day; getMonthOfYear()-1
						// turns Joda's 1-based month back into the picker's 0-based month, and
						// passing this keeps the listener attached. Example: opened at 07:00,
						// picking D+8 makes testDate D+7 07:00, which is before D+8 01:00, so the
						// picker resets to D+7.
						if(testDate.isBefore(nDate)){
							Toast.makeText(Search.this, "Reservations are " +
									"not allowed this far in advance.",
									Toast.LENGTH_LONG).show();
							view.init(testDate.getYear(), testDate.getMonthOfYear()-1, testDate.getDayOfMonth(), this);
						}
					}else if(sResID.equals("18") && sMemID.equals("0")){
						TimeZone tz = TimeZone.getTimeZone("America/Denver");
						if(tz.inDaylightTime(new Date())){
							if(dHour.isAfter(sHour)){
								maxDate = curDate.plusDays(7);
							}else{
								maxDate = curDate.plusDays(6);
							}
						}else if(dHour.isAfter(fHour)){
							maxDate = curDate.plusDays(7);
						}else{
							maxDate = curDate.plusDays(6);
						}
					}else if(dHour.isAfter(nHour)){  //if current time is after noon, select times will only be available 7 days in advanced
						maxDate = curDate.plusDays(7);
						checkDate = curDate.plusDays(5);
						
						if(nDate.isAfter(checkDate)){
							String [] courses = new String[]{
									    "Family Sports Golf"
									};
								Spinner courseSpin = (Spinner) findViewById(R.id.course_dd);
								ArrayAdapter<String> courseSpinnerArray = new ArrayAdapter<String>(
									    Search.this, android.R.layout.simple_spinner_item, courses);
								courseSpin.setAdapter(courseSpinnerArray);
							maxDate = curDate.plusDays(7);
						}
						// A date equal to checkDate matches neither test and leaves the list as it
						// was; with the 01:00 pin that happens only if curDate was also at exactly
						// 01:00.
						if(nDate.isBefore(checkDate)){
							String [] courses = new String[]{
								    "All","Family Sports Golf", "Littleton Golf", "Lone Tree Golf", "South Suburban Golf", "South Suburban Golf Par 3"
								};
							Spinner courseSpin = (Spinner) findViewById(R.id.course_dd);
							ArrayAdapter<String> courseSpinnerArray = new ArrayAdapter<String>(
								    Search.this, android.R.layout.simple_spinner_item, courses);	
							courseSpinnerArray.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							courseSpin.setAdapter(courseSpinnerArray);
						}
					}else{
						//case where current time is ... before noon
							checkDate = curDate.plusDays(4);
							maxDate = curDate.plusDays(4);
							if(nDate.isAfter(checkDate)){
								maxDate = curDate.plusDays(6);
								String [] courses = new String[]{
									    "Family Sports Golf"
									};
								Spinner courseSpin = (Spinner) findViewById(R.id.course_dd);
								ArrayAdapter<String> courseSpinnerArray = new ArrayAdapter<String>(
									    Search.this, android.R.layout.simple_spinner_item, courses);	
								courseSpinnerArray.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
								courseSpin.setAdapter(courseSpinnerArray);
							}
							if(nDate.isBefore(checkDate)){
								String [] courses = new String[]{
									    "All","Family Sports Golf", "Littleton Golf", "Lone Tree Golf", "South Suburban Golf", "South Suburban Golf Par 3"
								};
								Spinner courseSpin = (Spinner) findViewById(R.id.course_dd);
								ArrayAdapter<String> courseSpinnerArray = new ArrayAdapter<String>(
									    Search.this, android.R.layout.simple_spinner_item, courses);
								courseSpinnerArray.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
								courseSpin.setAdapter(courseSpinnerArray);
							}
					}
				}
			});
			// Uses the bound chosen above at the moment onCreate runs; later listener changes to
			// maxDate are not passed back to the picker.
			long lDate = maxDate.getMillis();
			teeDateSet.setMaxDate(lDate);
		}else{
			int minYear = today.get(Calendar.YEAR);
			int minMonth= today.get(Calendar.MONTH);
			int minDay = today.get(Calendar.DAY_OF_MONTH);
			
			// no setMaxDate on older devices, so the listener resets the picker itself
			teeDateSet.init(minYear, minMonth, minDay, new DatePicker.OnDateChangedListener(){
				@Override
				public void onDateChanged(DatePicker view, int year, int month, int day) {
					DateTime checkDate = null;
					DateTime testDate = new DateTime();

			        // get user data from session
			        HashMap<String, String> user = session.getUserDetails();

			        // Unlike the newer branch, these values are used as stored; the logged-in
			        // check below separates the logged-out case instead.
			        String sResID = user.get("resID");
			        String sMemID = user.get("memID");
					DateTime nDate = new DateTime(year, month+1, day, 1, 0, 0, 0);
					
					if(session.isLoggedIn()){
						// Same member rules as the newer branch, with no toast for dates before
						// today.
						if (!sMemID.equals("0"))  {
							DateTime sevenDays = curDate.plusDays(7);
							DateTime sixDays = curDate.plusDays(6);
							testDate = curDate.plusDays(7);
							
							if(nDate.isAfter(sevenDays)){
								if(dHour.isAfter(eHour)){
									testDate = curDate.plusDays(8);
									String [] courses = new String[]{
										    "Lone Tree Golf"
										};
									Spinner courseSpin = (Spinner) findViewById(R.id.course_dd);
									ArrayAdapter<String> courseSpinnerArray = new ArrayAdapter<String>(
										    Search.this, android.R.layout.simple_spinner_item, courses);
									courseSpinnerArray.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
									courseSpin.setAdapter(courseSpinnerArray);
								}else{
									testDate = curDate.plusDays(7);
									String [] courses = new String[]{
										    "Lone Tree Golf"
										};
									Spinner courseSpin = (Spinner) findViewById(R.id.course_dd);
									ArrayAdapter<String> courseSpinnerArray = new ArrayAdapter<String>(
										    Search.this, android.R.layout.simple_spinner_item, courses);
									courseSpinnerArray.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
									courseSpin.setAdapter(courseSpinnerArray);
								}
							}
							if(nDate.isBefore(sevenDays)){
								if(nDate.isAfter(sixDays)){
									String [] courses = new String[]{
										    "Lone Tree Golf"
										};
									Spinner courseSpin = (Spinner) findViewById(R.id.course_dd);
									ArrayAdapter<String> courseSpinnerArray = new ArrayAdapter<String>(
										    Search.this, android.R.layout.simple_spinner_item, courses);
									courseSpinnerArray.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
									courseSpin.setAdapter(courseSpinnerArray);
								}else{
									String [] courses = new String[]{
										    "All","Family Sports Golf", "Littleton Golf", "Lone Tree Golf", "South Suburban Golf", "South Suburban Golf Par 3"
										};
									Spinner courseSpin = (Spinner) findViewById(R.id.course_dd);
									ArrayAdapter<String> courseSpinnerArray = new ArrayAdapter<String>(
										    Search.this, android.R.layout.simple_spinner_item, courses);
									courseSpinnerArray.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
									courseSpin.setAdapter(courseSpinnerArray);
								}
							}
							if(testDate.isBefore(nDate)){
								Toast.makeText(Search.this, "Reservations are " +
										"not allowed this far in advance.",
										Toast.LENGTH_LONG).show();
								view.init(testDate.getYear(), testDate.getMonthOfYear()-1, testDate.getDayOfMonth(), this);
							}
						}else if(sResID.equals("18") && sMemID.equals("0")){
							TimeZone tz = TimeZone.getTimeZone("America/Denver");
							if(tz.inDaylightTime(new Date())){
								if(dHour.isAfter(sHour)){
									testDate = curDate.plusDays(7);
								}else{
									testDate = curDate.plusDays(6);
								}
							}else if(dHour.isAfter(fHour)){
								testDate = curDate.plusDays(7);
							}else{
								testDate = curDate.plusDays(6);
							}
							if(testDate.isBefore(nDate)){
								Toast.makeText(Search.this, "To make a reservation on this day, please " +
										"consider becoming an annual pass holder at the Lone Tree Golf Club.",
										Toast.LENGTH_LONG).show();
								view.init(testDate.getYear(), testDate.getMonthOfYear()-1, testDate.getDayOfMonth(), this);
							}
						}else{
							// After noon the bound is 7 days, with the one-course list past 5
							// days. Example at 14:00: D+8 01:00 is after D+7 14:00, so the picker
							// resets to D+7.
							if(dHour.isAfter(nHour)){
								testDate = curDate.plusDays(7);
								checkDate = curDate.plusDays(5);
								if(nDate.isAfter(checkDate)){
									testDate = curDate.plusDays(7);
									String [] courses = new String[]{
										    "Family Sports Golf"
										};
									Spinner courseSpin = (Spinner) findViewById(R.id.course_dd);
									ArrayAdapter<String> courseSpinnerArray = new ArrayAdapter<String>(
										    Search.this, android.R.layout.simple_spinner_item, courses);
									courseSpinnerArray.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
									courseSpin.setAdapter(courseSpinnerArray);
								}
								if(nDate.isBefore(checkDate)){
									String [] courses = new String[]{
										    "All","Family Sports Golf", "Littleton Golf", "Lone Tree Golf", "South Suburban Golf", "South Suburban Golf Par 3"
										};
									Spinner courseSpin = (Spinner) findViewById(R.id.course_dd);
									ArrayAdapter<String> courseSpinnerArray = new ArrayAdapter<String>(
										    Search.this, android.R.layout.simple_spinner_item, courses);
									courseSpinnerArray.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
									courseSpin.setAdapter(courseSpinnerArray);
								}
							}else{
								// Before noon the bound starts at 4 days and widens to 6 only for
								// dates past the 4-day mark. Example at 09:00 on day D: D+5 is
								// allowed with one course, D+7 resets to D+6 because D+6 09:00 is
								// before D+7 01:00.
								checkDate = curDate.plusDays(4);
								testDate = curDate.plusDays(4);
								if(nDate.isAfter(checkDate)){
									testDate = curDate.plusDays(6);
									String [] courses = new String[]{
										    "Family Sports Golf"
										};
									Spinner courseSpin = (Spinner) findViewById(R.id.course_dd);
									ArrayAdapter<String> courseSpinnerArray = new ArrayAdapter<String>(
										    Search.this, android.R.layout.simple_spinner_item, courses);
									courseSpinnerArray.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
									courseSpin.setAdapter(courseSpinnerArray);
								}
								if(nDate.isBefore(checkDate)){
									String [] courses = new String[]{
										    "All","Family Sports Golf", "Littleton Golf", "Lone Tree Golf", "South Suburban Golf", "South Suburban Golf Par 3"
										};
									Spinner courseSpin = (Spinner) findViewById(R.id.course_dd);
									ArrayAdapter<String> courseSpinnerArray = new ArrayAdapter<String>(
										    Search.this, android.R.layout.simple_spinner_item, courses);
									courseSpinnerArray.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
									courseSpin.setAdapter(courseSpinnerArray);
								}
							}
							if(testDate.isBefore(nDate)){
								Toast.makeText(Search.this, "To make a reservation on this day, please " +
										"consider becoming an annual pass holder at the Lone Tree Golf Club.",
										Toast.LENGTH_LONG).show();
								view.init(testDate.getYear(), testDate.getMonthOfYear()-1, testDate.getDayOfMonth(), this);
							}
						}
					}else{
						//for users not logged in
						if(dHour.isAfter(nHour)){
							testDate = curDate.plusDays(7);
							checkDate = curDate.plusDays(5);
							if(nDate.isAfter(checkDate)){
								testDate = curDate.plusDays(7);
								String [] courses = new String[]{
									    "Family Sports Golf"
									};
								Spinner courseSpin = (Spinner) findViewById(R.id.course_dd);
								ArrayAdapter<String> courseSpinnerArray = new ArrayAdapter<String>(
									    Search.this, android.R.layout.simple_spinner_item, courses);
								courseSpinnerArray.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
								courseSpin.setAdapter(courseSpinnerArray);
							}
							if(nDate.isBefore(checkDate)){
								String [] courses = new String[]{
									    "All","Family Sports Golf", "Littleton Golf", "Lone Tree Golf", "South Suburban Golf", "South Suburban Golf Par 3"
									};
								Spinner courseSpin = (Spinner) findViewById(R.id.course_dd);
								ArrayAdapter<String> courseSpinnerArray = new ArrayAdapter<String>(
									    Search.this, android.R.layout.simple_spinner_item, courses);
								courseSpinnerArray.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
								courseSpin.setAdapter(courseSpinnerArray);
							}
						}else{
							checkDate = curDate.plusDays(4);
							testDate = curDate.plusDays(4);
							if(nDate.isAfter(checkDate)){
								testDate = curDate.plusDays(6);
								String [] courses = new String[]{
									    "Family Sports Golf"
									};
								Spinner courseSpin = (Spinner) findViewById(R.id.course_dd);
								ArrayAdapter<String> courseSpinnerArray = new ArrayAdapter<String>(
									    Search.this, android.R.layout.simple_spinner_item, courses);
								courseSpinnerArray.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
								courseSpin.setAdapter(courseSpinnerArray);
							}
							if(nDate.isBefore(checkDate)){
								String [] courses = new String[]{
									    "All","Family Sports Golf", "Littleton Golf", "Lone Tree Golf", "South Suburban Golf", "South Suburban Golf Par 3"
									};
								Spinner courseSpin = (Spinner) findViewById(R.id.course_dd);
								ArrayAdapter<String> courseSpinnerArray = new ArrayAdapter<String>(
									    Search.this, android.R.layout.simple_spinner_item, courses);
								courseSpinnerArray.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
								courseSpin.setAdapter(courseSpinnerArray);
							}
						}
						if(testDate.isBefore(nDate)){
							Toast.makeText(Search.this, "To make a reservation on this day, please login.",
									Toast.LENGTH_LONG).show();
							view.init(testDate.getYear(), testDate.getMonthOfYear()-1, testDate.getDayOfMonth(), this);
						}
					}
				}
			});
		}
		
	}
	
	@Override
	public void onClick(View view) {
		// Read the selected player count
		Spinner playerSpin1 = (Spinner) findViewById(R.id.player_dd);
		// Every widget is read before the button check, so a null selection in any spinner fails
		// here whichever view was clicked.
		playerSpin = playerSpin1.getSelectedItem().toString();
		// Read the selected course
		Spinner courseSpin1 = (Spinner) findViewById(R.id.course_dd);
		courseSpin = courseSpin1.getSelectedItem().toString();
		// Read the selected time slot
		Spinner timeSpin1 = (Spinner) findViewById(R.id.time_dd);
		// The time spinner is sent as its position index, not its text.
		timeSpin = timeSpin1.getSelectedItemPosition();
		// Read the selected date
		DatePicker teeDate1 = (DatePicker) findViewById(R.id.datePicker1);
		Integer dateYear = teeDate1.getYear();
		Integer dateMonth = teeDate1.getMonth()+1;
		Integer dateDay = teeDate1.getDayOfMonth();
		// Date text is year-month-day with no zero padding; the fourth month's ninth day ends in
		// "-4-9".
		datePick = dateYear.toString()+"-"+dateMonth.toString()+"-"+dateDay.toString();
		
		// Only the search button starts the results screen with the four extras.
		if (view.getId() == R.id.search_btn) {
			Intent i = new Intent(this, SearchResults.class);
			i.putExtra("players", playerSpin);
			i.putExtra("course", courseSpin);
			i.putExtra("time", timeSpin);
			i.putExtra("date", datePick);
			startActivity(i);
		}
	}
	/**
	 * Logs the user out off the UI thread while a cancelable spinner dialog shows.
	 */
	private class LogOutAsync extends AsyncTask<String, String, String> {
		String error = "";
		private ProgressDialog progDialog;
	    
	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	        progDialog = new ProgressDialog(Search.this);
	        progDialog.setMessage("Logging Out...");
	        progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	        progDialog.setCancelable(true);
	        progDialog.show();
	    }
	 
	    @Override
	    protected String doInBackground(String... params) {
	    	// The result is always "success"; no outcome of logoutUser is checked.
	    	session.logoutUser();
	    	   error="success";
	    	return "success";
	    }
	 
	    @Override
	    protected void onPostExecute(String success) {
	    	// Runs on the UI thread after the background step, closing the dialog opened in
	    	// onPreExecute.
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
	 * Opens the my-times screen behind a "Loading..." dialog; the background step only starts the
	 * activity and returns "success".
	 */
	private class MyTimesAsync extends AsyncTask<String, String, String> {
		String error = "";
		private ProgressDialog progDialog;
	    
	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	        progDialog = new ProgressDialog(Search.this);
	        progDialog.setMessage("Loading...");
	        progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	        progDialog.setCancelable(true);
	        progDialog.show();
	    }
	 
	    @Override
	    protected String doInBackground(String... params) {
	    	  // Start My Times Activity
		        Intent i = new Intent(Search.this, MyTimes.class);
		        startActivity(i);
	    	   error="success";
	    	return "success";
	    }
	 
	    @Override
	    protected void onPostExecute(String success) {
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
	 * Opens the login screen the same way; it is used only when the session reports no login.
	 */
	private class LoginAsync extends AsyncTask<String, String, String> {
		String error = "";
		private ProgressDialog progDialog;
	    
	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	        progDialog = new ProgressDialog(Search.this);
	        progDialog.setMessage("Loading...");
	        progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	        progDialog.setCancelable(true);
	        progDialog.show();
	    }
	 
	    @Override
	    protected String doInBackground(String... params) {
	    	 // Start Login Activity
 	        Intent l = new Intent(Search.this, Login.class);
 	        startActivity(l);
	    	   error="success";
	    	return "success";
	    }
	 
	    @Override
	    protected void onPostExecute(String success) {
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
	 * Starts a new instance of this same activity, so limits and the course list are rebuilt from
	 * the current time and session.
	 */
	private class SearchAsync extends AsyncTask<String, String, String> {
		String error = "";
		private ProgressDialog progDialog;
	    
	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	        progDialog = new ProgressDialog(Search.this);
	        progDialog.setMessage("Loading...");
	        progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	        progDialog.setCancelable(true);
	        progDialog.show();
	    }
	 
	    @Override
	    protected String doInBackground(String... params) {
	    	 // Start Search Activity
	        Intent i = new Intent(Search.this, Search.class);
	        startActivity(i);
	    	   error="success";
	    	return "success";
	    }
	 
	    @Override
	    protected void onPostExecute(String success) {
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

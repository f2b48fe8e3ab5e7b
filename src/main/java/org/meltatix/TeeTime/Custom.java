/*
 * Holds one tee time entry as seven strings (ID, time, course, player total, temp ID, full date
 * and memo), with getters and setters for all but the memo.
 */
package org.meltatix.TeeTime;

public class Custom {
	private String teeId;
	private String teeTime;
	private String teeCourse;
	private String teeTots;
	private String teeTempId;
	private String fullDate;
	private String teeMemo;
	
	/**
	 * Arguments must be given in field order: ID, time, course, player total, temp ID, full date,
	 * then memo.
	 */
	public Custom(String teeId,String teeTime, String teeCourse, String teeTots, String teeTempId, String fullDate, String teeMemo) { 			//Constructor	
		super();
		this.teeId = teeId;
		this.teeTime = teeTime;
		this.teeCourse = teeCourse;
		this.teeTots = teeTots;
		this.teeTempId = teeTempId;
		this.fullDate = fullDate;
		this.teeMemo = teeMemo;
	}
	
	public String getId() {
		return teeId;
	}
	public void setId(String teeId) {
		this.teeId = teeId;
	}
	
	public String getFullDate() {
		return fullDate;
	}
	public void setFullDate(String fullDate) {
		this.fullDate = fullDate;
	}
	
	public String getTempId() {
		return teeTempId;
	}
	public void setTempId(String teeTempId) {
		this.teeTempId = teeTempId;
	}
	
	public String getTime() { 			//Method	
		return teeTime;	
	}
	public void setTime(String teeTime) {
		this.teeTime = teeTime;
	}
	public String getCourse() {
		return teeCourse;
	}
	public void setCourse(String teeCourse) {
		this.teeCourse = teeCourse;
	}
	public String getTots() {
		return teeTots;
	}
	public void setTots(String teeTots) {
		this.teeTots = teeTots;
	}
	/**
	 * The memo has no setter, so it keeps the value given to the constructor.
	 */
	public String getTeeMemo() {
		return teeMemo;
	}
	
}

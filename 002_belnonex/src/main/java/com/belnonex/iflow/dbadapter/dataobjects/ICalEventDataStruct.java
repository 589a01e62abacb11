package com.belnonex.iflow.dbadapter.dataobjects;

import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * One VEVENT with a single display alarm. Times are kept in milliseconds and written out in UTC.
 */
public class ICalEventDataStruct {

	public final static String CLASS_PRIVATE  = "PRIVATE";
	public final static String ALARM_ACTION_DISPLAY  = "DISPLAY";

	// The value of Description property in VALARM for serialization purpose.
	public final static String ALARM_DESCRIPTION  = "Reminder";
	
	// In milisecond. [IBPM internal format]
	private long createdDate = System.currentTimeMillis();
	/**
	 * Start and end default to about the moment of construction, so an event never given dates has
	 * practically zero length.
	 */
	private long startDate = System.currentTimeMillis();
	private long endDate = System.currentTimeMillis();
	
	// Used for setting the value of iCalendar property in string format. Eg. "ORGANIZER:MAILTO:user@example.com" in a iCalendar object.
	private String organizer;
	private String id = "";

	// Description property.
	private String description = "";
	private String summary = "";
	private long priority = 0;
	
	// In minutes.
	// Used as the value of the VALARM component's TRIGGER property, prefixed with "-PT" and followed by "M".
	private int alarmTrigger = 30;
	private String alarmDescription = ALARM_DESCRIPTION;

	/**
	 * The result is uid, "_", the current milliseconds, then the e-mail appended directly. E.g.
	 * ("u1", "m") at 1000 ms gives "u1_1000m". A null or empty e-mail adds nothing.
	 */
	public static String generateID(String uid, String emailAddress)
	{
		String idStr = new StringBuffer().append(uid).append("_").append(System.currentTimeMillis()).toString();

		if ((emailAddress != null) && (emailAddress.length() > 0))
		{
			idStr = new StringBuffer().append(idStr).append(emailAddress).toString();
		}
		return idStr;
	}


	// id is compulsory and cannot be changed.
	public ICalEventDataStruct(String id)
	{
		this.id = id;
	}

	public String getId() {
		return id;
	}


	public long getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(long createdDate) {
		this.createdDate = createdDate;
	}

	public long getStartDate() {
		return startDate;
	}

	public void setStartDate(long startDate) {
		this.startDate = startDate;
	}

	public long getEndDate() {
		return endDate;
	}

	public void setEndDate(long endDate) {
		this.endDate = endDate;
	}

	public String getOrganizer() {
		return organizer;
	}

	public void setOrganizer(String organizer) {
		this.organizer = organizer;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public long getPriority() {
		return priority;
	}

	public void setPriority(long priority) {
		this.priority = priority;
	}

	public int getAlarmTrigger() {
		return alarmTrigger;
	}

	public void setAlarmTrigger(int alarmTrigger) {
		this.alarmTrigger = alarmTrigger;
	}

	public String getAlarmDescription() {
		return alarmDescription;
	}

	public void setAlarmDescription(String alarmDescription) {
		this.alarmDescription = alarmDescription;
	}


    /** String format sample:
    ORGANIZER:MAILTO:user@example.com
     */
	public String toString() {

        // Produces digits with only a T between date and time and a trailing Z, with no spaces or
        // separators, as the DTSTAMP, DTSTART and DTEND lines require.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
        df.setTimeZone(TimeZone.getTimeZone("UTC"));

		StringWriter out = new StringWriter();

		// Begin of Event
		out.write("BEGIN:VEVENT");
		out.write("\n");

		// The organizer of this event.
		if (getOrganizer() != null)
		{
			out.write("ORGANIZER:MAILTO:");
			out.write(getOrganizer());
			out.write("\n");
		}

		// This uniquely identifies events and corresponding reminders. IMPORTANT: If this ID is duplicated with another entity (e.g. other REQUEST from other originator), it will override the older one.
		out.write("UID:");
		out.write(getId());
		out.write("\n");

		//	TRANSP shows free/busy time
		out.write("TRANSP:OPAQUE");
		out.write("\n");

		// to show whether there are any updates and who has accepted. 0 : user has not accepted yet, 1 user has accepted it.
		// It is used when update the event, as it controls whether to overwrite the older event.
		out.write("SEQUENCE:0");
		out.write("\n");

		// The date and time that this calendar entry was created (when the event was requested).
		// Note that this time format cannot come with spaces.
		out.write("DTSTAMP;TZID=UTC:");
		out.write(df.format(new Date(getCreatedDate())));
		out.write("\n");

		//The date and time that this calendar entry was started.
		out.write("DTSTART;TZID=UTC:");
		out.write(df.format(new Date(getStartDate())));
		out.write("\n");

		//The date and time this calendar entry ends
		out.write("DTEND;TZID=UTC:");
		out.write(df.format(new Date(getEndDate())));
		out.write("\n");

		// QUOTED-PRINTABLE allows spaces and "." to be used, as any special character would be encoded with =
		out.write("SUMMARY;QUOTED-PRINTABLE:");
		out.write(getSummary());
		out.write("\n");

		//CATEGORIES component defines the categories for a calendar component. can be multiple
		out.write("CATEGORIES:Business");
		out.write("\n");

		// Ended up using QUOTED-PRINTABLE for special characters.
		out.write("DESCRIPTION;QUOTED-PRINTABLE:");
		out.write(getDescription());
		out.write("\n");

		//PRIORITY component defines the priority for the calendar component. Priority is a number between 0 and 9. A value of 0 means an undefined priority, 1 is the highest priority, zero is Undefined priority and 9 is the lowest priority.
		out.write("PRIORITY:");
		// The priority is written as it is. Nothing here keeps it within the 0 to 9 range.
		out.write(String.valueOf(getPriority()));
		out.write("\n");

		//for Microsoft only
		out.write("X-MICROSOFT-CDO-IMPORTANCE:1");
		out.write("\n");

		//Classification of calendar components. For privacy.
		//The private class implies that the information
		//is not to be revealed to anyone other than the user of the calendar.
		out.write("CLASS:");
		out.write(CLASS_PRIVATE);
		out.write("\n");

		// Begin of Alarm
		out.write("BEGIN:VALARM");
		out.write("\n");

		// The trigger is negative, so the alarm fires before DTSTART. The default of 30 gives
		// -PT30M, half an hour early.
		out.write("TRIGGER:-PT");
		out.write(String.valueOf(getAlarmTrigger()));
		out.write("M");
		out.write("\n");

		out.write("ACTION:");
		// Reminder
		out.write(ALARM_ACTION_DISPLAY);
		out.write("\n");

		out.write("DESCRIPTION:");
		out.write(getAlarmDescription());
		out.write("\n");

		// End of Alarm
		out.write("END:VALARM");
		out.write("\n");

		// End of Event
		out.write("END:VEVENT");
		out.write("\n");

		return out.toString();
	}
}

package com.belnonex.iflow.dbadapter.dataobjects;

import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.TimeZone;

/**
 * Builds an iCalendar text with one VEVENT per stored event. Events are keyed by their id.
 */
public class ICalDataStruct {

	// This is the method for publishing an iCalendar. The iCalendar
	// MUST contain one or more VEVENT, VTODO, or VJOURNAL calendar components.
	public final static String METHOD_PUBLISH = "PUBLISH";

	// This is the method for requesting an event.
	public final static String METHOD_REQUEST = "REQUEST";

	/**
	 * The default product id, also used as the first word of generateProductID's result.
	 */
	private static String PRODUCT_NAME = "InterstageBPM";
	
	// This is a required property used for identifying and providing information about the calendaring software product that created the iCalendar object.
	private String productId = PRODUCT_NAME;

	// This is a required property for specifying the iCalendar object method associated with the calendar object.
	private String method = METHOD_PUBLISH;

	// The map of ICalEventDataStruct belonging to this ICalDataStruct
	private HashMap events = new HashMap();

	public String getProductId() {
		return productId;
	}

	public void setProductId(String id) {
		productId = id;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public HashMap getEvents() {
		return events;
	}

	public void setEvents(HashMap events) {
		this.events = events;
	}

	/**
	 * A null event is ignored. If setEvents left the map null, it is recreated before the put.
	 */
	public void addEvent(ICalEventDataStruct event)
	{
		if (event == null)
		{
			return;
		}

		if (events == null)
		{
			events = new HashMap();
		}

		// overwrite if it already exist.
		events.put(event.getId(), event);
	}

	public void removeEvent(String eventId)
	{
		if (eventId == null || events == null)
		{
			return;
		}
		events.remove(eventId);
	}
	
	/**
	 * E.g. ("v", "b") gives "InterstageBPM v b EN".
	 */
	public static String generateProductID(String ibpmVersion, String ibpmBuild)
	{
		return new StringBuffer().append(PRODUCT_NAME).append(" ").append(ibpmVersion).append(" ").append(ibpmBuild).append(" EN").toString(); 
	}
	
	/**
	 * <pre>
	 * BEGIN:VCALENDAR
	 * PRODID:-// InterstageBPM
	 * CALSCALE:GREGORIAN
	 * VERSION:2.0
	 * METHOD:REQUEST
	 * 
	 * BEGIN:VEVENT
	 * ORGANIZER:MAILTO:
	 * UID:
	 * TRANSP:OPAQUE
	 * SEQUENCE:0
	 * DTSTAMP;TZID=UTC:
	 * DTSTART;TZID=UTC:
	 * DTEND;TZID=UTC:
	 * SUMMARY;QUOTED-PRINTABLE:
	 * CATEGORIES:Business
	 * DESCRIPTION;QUOTED-PRINTABLE:
	 * PRIORITY:
	 * X-MICROSOFT-CDO-IMPORTANCE:1
	 * CLASS:PRIVATE
	 * BEGIN:VALARM
	 * TRIGGER:-PT30M
	 * ACTION:DISPLAY
	 * DESCRIPTION:Reminder
	 * END:VALARM
	 * END:VEVENT
	 * 
	 * END:VCALENDAR
	 * </pre>
	 */
	public String toString() {

		// Covers a null map passed to setEvents, so the loop below always has a map to iterate.
		if (events == null)
		{
			events = new HashMap();
		}

        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
        df.setTimeZone(TimeZone.getTimeZone("UTC"));

		StringWriter out = new StringWriter();
		out.write("BEGIN:VCALENDAR\n");
		out.write("PRODID:-// ");
		out.write(getProductId());
		out.write("\n");
		out.write("CALSCALE:GREGORIAN");
		out.write("\n");
		out.write("VERSION:2.0");
		out.write("\n");
		out.write("METHOD:");
		out.write(getMethod());
		out.write("\n");

		// HashMap keeps no fixed order, so the VEVENT blocks can come out in any order.
		Set set = events.keySet();
		Iterator itr  = set.iterator();
		while (itr.hasNext())
		{
			String id = (String)itr.next();

			// "\n" is only for human reading purpose.
			out.write("\n");
			out.write("\n");

			ICalEventDataStruct event = (ICalEventDataStruct)events.get(id);
			out.write(event.toString());
			
			// "\n" is only for human reading purpose.
			out.write("\n");
			out.write("\n");
			
		}
		out.write("END:VCALENDAR");
		
		// iCalendar must end with a line break.
		out.write("\n");
		
		return out.toString();
	}

}

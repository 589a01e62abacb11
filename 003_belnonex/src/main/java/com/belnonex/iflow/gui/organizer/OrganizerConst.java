package com.belnonex.iflow.gui.organizer;

/**
 * Constants of the organizer.
 */
public class OrganizerConst {

	/**
	 * Icons of the list entries (in the folder images beside this class): 0 default, 1 work item
	 * without state, 8..11 work item states, 2, 3, 6, 7, 18, 19 processes of others and of the
	 * user, 4, 12..17 templates.
	 */
	public static final String[] imFiles = {
		"shuffler00.gif", "shuffler01.gif", "shuffler02.gif", "shuffler03.gif", "shuffler04.gif",
		"shuffler05.gif", "shuffler06.gif", "shuffler07.gif", "shuffler08.gif", "shuffler09.gif",
		"shuffler10.gif", "shuffler11.gif", "shuffler12.gif", "shuffler13.gif", "shuffler14.gif",
		"shuffler15.gif", "shuffler16.gif", "shuffler17.gif", "shuffler18.gif", "shuffler19.gif" };
}

package com.belnonex.iflow.server.dataobjects;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The count of the votes cast on a voting activity, in total and per choice.
 */
public final class VoteTallyStruct implements Serializable {
	private static final long serialVersionUID = 1L;
	public int numberOfAssignees;
	public int numVoted;
	public int numDeclined;
	public int numNotVoted;
	public int voterPoolSize;
	/** choice -> number of votes */
	private Map votes = new HashMap();

	public void incrementVoteCount(String choice) {
		votes.put(choice, new Integer(getVoteCount(choice) + 1));
	}

	public int getVoteCount(String choice) {
		Integer count = (Integer) votes.get(choice);
		return count == null ? 0 : count.intValue();
	}
}

package com.belnonex.iflow.common;

/**
 *  Utility class for handling workitem flag operations.
 *  <br>
 *  The last 8 bits in the flags counter are used for workItem status.
 */
public class WorkItemOperationsFlags {
	/** CST. Mask value for last 8 bits in counter */
	private static final long FLAG_MASK    = 0xFF;
	/** CST. Mask value for read flag */
	private static final long READ_MASK    = 0x1;
	/** CST. Mask value for declined flag */
	private static final long DECLINE_MASK = 0x2;
	
	
	/**
	 * Sets the given mask value to the given counter value,
	 * counter being the event counter for a workitem.<br>
	 * Only the flag bits (last 8 bits) are kept in the result.
	 * <br>
	 * <code>
     * private static final long FLAG_MASK    = 0xFF;
     *
     * private static final long READ_MASK        = 0x1;
     * private static final long DECLINE_MASK     = 0x2;
	 * </code> 
	 * in <code>com.belnonex.iflow.common.WorkItemOperationsFlags</code>.
	 * <br><br>
	 * 
	 * @param flagCounter is the actual flags value
	 * @param mask is the bit mask to be set or reset
	 * @param reset is true if mask is reset flag                <br>
	 *              false if mask is set flag
	 * @return the resulting counter value to be persistent
	 */
	public static final long setFlag(long flagCounter, long mask, boolean reset) 
	{
		// Both branches first keep only the low 8 bits, so the counter bits above them are dropped
		// from the result. With 0x1234, setting READ gives 0x35, and resetting it from 0x1235
		// gives 0x34. A set mask is ORed in after masking, so any mask bits above 0xFF would
		// survive.
		if(reset)
			return (flagCounter & FLAG_MASK) & ~mask;
		else
			return (flagCounter & FLAG_MASK) | mask;
	}
	
	/**
	 * Checks if the given mask value is set to the given counter value
	 * counter being the event counter for a workitem.<br>
	 * Only the flag bits (last 8 bits) are checked.
	 * <br><br>
	 * @param flagCounter is the actual flags value
	 * @param mask is the bit mask to be checked
	 * @return true if the mask is set
	 *         false if the mask is reset
	 */
	private static final boolean checkFlags(long flagCounter, long mask)
	{
		boolean result=false;
		
		// True only if every bit of mask is set within the low 8 bits. A multi-bit mask needs all
		// of its bits, a mask with bits above 0xFF never matches, and mask 0 always matches.
		if((flagCounter & FLAG_MASK & mask)==mask)
			result=true;
		
		return  result;
	}
	
	/**
	 * Resets all flags (8 bits).
	 * 
	 * @param flagCounter is the actual flags value
	 * @return the resulting counter value to be persistent
	 */
	public static final long resetAllFlags(long flagCounter) 
	{ 
		// This is the opposite split to setFlag: the upper bits are kept and the low 8 cleared, so
		// 0x1235 becomes 0x1200.
		return flagCounter & ~FLAG_MASK ; 
	}
	
	/**
	 * Sets or resets the read flag in the
	 * value given in 'flagCounter'.
	 * <br>
	 * note: flags occupy the last 8 bits in counter
	 * <code>
     * private static final long FLAG_MASK    = 0xFF;
     *
     * private static final long READ_MASK        = 0x1;
     * private static final long DECLINE_MASK     = 0x2;
	 * </code> 
	 * in <code>com.belnonex.iflow.common.WorkItemOperationsFlags</code>.
	 * <br><br>
	 * @param flagCounter is the actual flags value
	 * @param reset is true for resetting 
	 *              false for setting
	 * @return the resulting counter value to be persistent
	 */
	public static final long setRead(long flagCounter, boolean reset) 
	{
		// Read is bit 0 (0x1). Like any setFlag result, the returned value holds only the low 8
		// bits.
		return WorkItemOperationsFlags.setFlag(flagCounter, READ_MASK, reset);
	}
	
	/**
	 * Sets or resets the declined flag in the
	 * value given in 'flagCounter'.
	 * <br>
	 * note: flags occupy the last 8 bits in counter
	 * <code>
     * private static final long FLAG_MASK    = 0xFF;
     *
     * private static final long READ_MASK        = 0x1;
     * private static final long DECLINE_MASK     = 0x2;
	 * </code> 
	 * in <code>com.belnonex.iflow.common.WorkItemOperationsFlags</code>.
	 * <br><br>
	 * @param flagCounter is the actual flags value
	 * @param reset is true for resetting
	 *              false for setting
	 * @return the resulting counter value to be persistent
	 */
	public static final long setDeclined(long flagCounter, boolean reset) 
	{ 
		// Declined is bit 1 (0x2) and independent of the read bit, so setting declined on 0x1
		// gives 0x3.
		return WorkItemOperationsFlags.setFlag(flagCounter, DECLINE_MASK, reset);
	}
	
	/**
	 * Checks the 'read' flag in the counter
	 * @param flagCounter is the actual flags value
     * @return true is the 'read' flag is set
	 *         false is the 'read' flag is reset
	 */
	public static final boolean hasRead(long flagCounter) 
	{ 
		return WorkItemOperationsFlags.checkFlags(flagCounter,READ_MASK); 
	}
	
	/**
	 * Checks the 'declined' flag in the counter
	 * @param flagCounter is the actual flags value
     * @return true is the 'declined' flag is set
	 *         false is the 'declined' flag is reset
	 */
	public static final boolean hasDeclined(long flagCounter) 
	{
		return WorkItemOperationsFlags.checkFlags(flagCounter,DECLINE_MASK); 
	}
}

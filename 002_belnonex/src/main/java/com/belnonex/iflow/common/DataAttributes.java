/*
 * Packs data attribute flags into a long and reads them back with static helpers. Bits 0 and 1
 * form a pair: bit 0 marks vision data, and bit 1 then picks dimension when set or measure when
 * clear; bit 2 is the work-list flag, bit 3 the UDA tracking flag and bit 4 the read-only flag.
 * Setters return a new value and keep every other bit of the input, so callers must store the
 * result; checks test one bit or, for measure and dimension, the pair.
 */
package com.belnonex.iflow.common;

public class DataAttributes {
	/**
	 * Covers bits 0 and 1 only; checkVisionAttributes ignores every other bit through it.
	 */
	private static final long VISION_MASK = 0x3L;
	private static final long VISIONDATA_BIT = 0x1L;
	private static final long DIMENSION_BIT = 0x2L;
	private static final long WORKLIST_BIT 	= 0x4L;
	private static final long READONLY_BIT 	= 0x10L;
	/**
	 * Bit 3 sits between WORKLIST_BIT and READONLY_BIT; the constants are not declared in bit
	 * order.
	 */
	private static final long UDATRACKING_BIT 	= 0x8L;
	
	private static boolean bInitialized = false;
	
	static {
		if (!bInitialized) {
			init();
			bInitialized = true;
		}
	}
	
	static final void init() {
	}
		
	/**
	 * True only when every bit of mask is set in attribs and lies inside VISION_MASK, so a mask
	 * such as WORKLIST_BIT (0x4) always yields false here.
	 */
	private static final boolean checkVisionAttributes(long attribs,long mask) {
		boolean bResult=false;
		
		if((VISION_MASK & attribs & mask) == mask) {
			bResult = true;
		}
		
		return bResult;
	}

	/**
	 * Tests WORKLIST_BIT of attribs: 0x4 gives true, 0x10 false.
	 */
	private static final boolean checkWorkListAttributes(long attribs,long mask) {
		boolean bResult=false;
		
		if((WORKLIST_BIT & attribs) ==  WORKLIST_BIT) {
			bResult = true;
		}
		
		return bResult;
	}	
	
	private static final boolean checkReadOnlyAttributes(long attribs,long mask) {
		boolean bResult=false;
		
		if((READONLY_BIT & attribs) ==  READONLY_BIT) {
			bResult = true;
		}
		
		return bResult;
	}
	
	private static final boolean checkUdaTrackingAttributes(long attribs,long mask) {
		
		boolean bResult=false;
		
		if((UDATRACKING_BIT & attribs) ==  UDATRACKING_BIT) {
			bResult = true;
		}
		
		return bResult;
	}


	/**
	 * True whenever bit 0 is set, whether or not the dimension bit is, so both measures and
	 * dimensions count.
	 */
	public static final boolean hasVisionData( long attribs) {
		boolean bReturn = checkVisionAttributes( attribs, VISIONDATA_BIT );
	
		return bReturn;
	}
	
	/**
	 * Clears bits 0 and 1 together, so afterwards both isMeasure and isDimension return false;
	 * other flags stay.
	 */
	public static final long resetVisionAttributes(long attribs) {
		return (attribs & ~VISION_MASK);
	}
	
	public static final long setWorkListUDA(long attribs) {
		return (attribs | WORKLIST_BIT);
	}
	
	public static final long resetWorkListUDA(long attribs) {
		return (attribs & ~WORKLIST_BIT);
	}
	
	public static final long setReadOnly(long attribs) {
		long val = attribs | READONLY_BIT;
		return val;
	}
	
	public static final long resetReadOnly(long attribs) {
		return (attribs & ~READONLY_BIT);
	}
	
	public static final long setUdaTracking(long attribs) {
		long val = attribs | UDATRACKING_BIT;
		return val;
	}
	
	public static final long resetUdaTracking(long attribs) {
		return (attribs & ~UDATRACKING_BIT);
	}
	
	/**
	 * Always sets bits 0 and 1, then adds optional flags from an if-else chain: all three true
	 * adds all of them, otherwise only the first true one in the order worklist, readonly,
	 * udaTracking is added. From 0, worklist and readonly without udaTracking gives 0x7, with no
	 * read-only bit. Bits already set in attribs are never cleared.
	 */
	public static final long setDimensionAttribute(long attribs,boolean worklist,boolean readonly,boolean udaTracking) {
		if((worklist) && (readonly)&& (udaTracking))
			return((attribs | VISIONDATA_BIT | WORKLIST_BIT | READONLY_BIT | UDATRACKING_BIT| DIMENSION_BIT));
		
		else if(worklist)
			return((attribs | VISIONDATA_BIT |WORKLIST_BIT |DIMENSION_BIT));
		else if(readonly)
			return((attribs | VISIONDATA_BIT | READONLY_BIT |DIMENSION_BIT));
		else if(udaTracking)
			return((attribs | VISIONDATA_BIT | UDATRACKING_BIT |DIMENSION_BIT));
		else
			return((attribs | VISIONDATA_BIT | DIMENSION_BIT));
	}
	
	/**
	 * Sets bit 0 and clears bit 1; this chain checks readonly before worklist, unlike
	 * setDimensionAttribute. From 0, worklist and readonly without udaTracking gives 0x11,
	 * read-only with no work-list bit; with no flags it gives 0x1.
	 */
	public static final long setMeasureAttribute(long attribs,boolean worklist,boolean readonly, boolean udaTracking) {
		if((worklist) && (readonly)&& (udaTracking))
			return((attribs | VISIONDATA_BIT | WORKLIST_BIT | READONLY_BIT | UDATRACKING_BIT) & ~DIMENSION_BIT);
		else if(readonly)
			return((attribs | VISIONDATA_BIT | READONLY_BIT) & ~DIMENSION_BIT);
		else if(worklist)
			return((attribs | VISIONDATA_BIT | WORKLIST_BIT) & ~DIMENSION_BIT);
		else if(udaTracking)
			return((attribs | VISIONDATA_BIT |  UDATRACKING_BIT ) & ~DIMENSION_BIT);
		else
			return((attribs | VISIONDATA_BIT) & ~DIMENSION_BIT);
	}
	
	/**
	 * Needs bit 0 set and bit 1 clear: 0x1 gives true, 0x3 false, and 0x2 false because bit 0 is
	 * missing.
	 */
	public static final boolean isMeasure(long attribs) { 
		boolean bReturn = false;
		if( checkVisionAttributes( attribs, VISIONDATA_BIT ) ) {
			bReturn = !checkVisionAttributes( attribs, DIMENSION_BIT );
		}

		return bReturn;
	}

	/**
	 * Needs both bits 0 and 1: 0x3 and 0x7 give true, 0x2 alone gives false.
	 */
	public static final boolean isDimension( long attribs ) {
		boolean bReturn = false;
		if ( checkVisionAttributes(attribs, VISIONDATA_BIT ) ) {
			bReturn = checkVisionAttributes( attribs, DIMENSION_BIT );
		}

		return bReturn;

	}
		
	/**
	 * The nested check repeats the first one, so the result equals a single test of bit 2.
	 */
	public static final boolean isWorkListUDA( long attribs ) {
		boolean bReturn = false;
		if ( checkWorkListAttributes(attribs, WORKLIST_BIT ) ) {
			bReturn = checkWorkListAttributes( attribs, WORKLIST_BIT );
		}

		return bReturn;
	}	
	
	/**
	 * Same pattern on bit 4: 0x11 gives true, 0x1 false.
	 */
	public static final boolean isReadOnly( long attribs ) {
		boolean bReturn = false;
		if ( checkReadOnlyAttributes(attribs, READONLY_BIT ) ) {
			bReturn = checkReadOnlyAttributes( attribs, READONLY_BIT );
		}

		return bReturn;
	}
	
	/**
	 * Tests bit 3 alone: 0x8 and 0xB give true.
	 */
	public static final boolean isUdaTrackable( long attribs ) {
		boolean bReturn = checkUdaTrackingAttributes( attribs, UDATRACKING_BIT );

		return bReturn;
	}
	/**
	 * Prints sample values and checks from a zero start; each label's parenthesis holds the
	 * expected result, and the first two lines print 1 and 3.
	 */
	public static void main(String[] args) {
		long attr = 0;
		System.out.println("Measure = " + setMeasureAttribute(attr,false,false,false));
		System.out.println("Dimension = " + setDimensionAttribute(attr,false,false,false));
		System.out.println("Measure (true) = " + isMeasure( setMeasureAttribute(attr,false,false,false)));
		System.out.println("Measure (false) = " + isMeasure( setDimensionAttribute(attr,false,false,false)));
		System.out.println("Dimension (true) = " + isDimension( setDimensionAttribute(attr,false,false, false)));
		System.out.println("Dimension (false) = " + isDimension( setMeasureAttribute(attr,false,false, false)));
		// With all three flags the measure value is 0x1D (29): bits 0, 2, 3 and 4, without bit 1.
		System.out.println("Dimension (false) = " + isDimension( setMeasureAttribute(attr,true,true, true)));
		// Prints 4; setReadOnly and setUdaTracking below print 16 and 8.
		System.out.println("WorkListUDA  = " + setWorkListUDA(attr));
		System.out.println("WorkListUDA (true) = " + isWorkListUDA(setWorkListUDA(attr)));
		System.out.println("WorkListUDA (true) = " + isWorkListUDA(setDimensionAttribute(attr,true,false, false)));
		System.out.println("WorkListUDA (true) = " + isWorkListUDA(setMeasureAttribute(attr,true,false, false)));
		System.out.println("WorkListUDA (false) = " + isWorkListUDA( setMeasureAttribute(attr,false,false, false)));
		System.out.println("WorkListUDA (false) = " + isWorkListUDA( setDimensionAttribute(attr,false,false, false)));
		System.out.println("WorkListUDA (false) = " + isWorkListUDA( setMeasureAttribute(attr,false,true, false)));
		System.out.println("WorkListUDA (false) = " + isWorkListUDA( setDimensionAttribute(attr,false,true, false)));	
		System.out.println("WorkListUDA (false) = " + isWorkListUDA( setMeasureAttribute(attr,false,false, true)));
		System.out.println("WorkListUDA (false) = " + isWorkListUDA( setDimensionAttribute(attr,false,false, true)));	
		System.out.println("WorkListUDA (true) = " + isWorkListUDA( setMeasureAttribute(attr,true,true,true)));
		System.out.println("WorkListUDA (true) = " + isWorkListUDA( setDimensionAttribute(attr,true,true, true)));	
		System.out.println("ReadOnly  = " + setReadOnly(attr));
		System.out.println("ReadOnly (true) = " + isReadOnly(setReadOnly(attr)));
		System.out.println("ReadOnly (true) = " + isReadOnly(setDimensionAttribute(attr,false,true, false)));
		System.out.println("ReadOnly (true) = " + isReadOnly(setMeasureAttribute(attr,false,true, false)));
		System.out.println("ReadOnly (false) = " + isReadOnly( setMeasureAttribute(attr,false,false, false)));
		System.out.println("ReadOnly (false) = " + isReadOnly( setDimensionAttribute(attr,false,false, false)));
		System.out.println("ReadOnly (false) = " + isReadOnly( setMeasureAttribute(attr,true,false, false)));
		System.out.println("ReadOnly (false) = " + isReadOnly( setDimensionAttribute(attr,true,false, false)));	
		System.out.println("ReadOnly (false) = " + isReadOnly( setMeasureAttribute(attr,false,false, true)));
		System.out.println("ReadOnly (false) = " + isReadOnly( setDimensionAttribute(attr,false,false, true)));	
		System.out.println("ReadOnly (true) = " + isReadOnly( setMeasureAttribute(attr,true,true,true)));
		System.out.println("ReadOnly (true) = " + isReadOnly( setDimensionAttribute(attr,true,true, true)));
		System.out.println("UDATracking  = " + setUdaTracking(attr));
		System.out.println("UDATracking (true) = " + isUdaTrackable(setUdaTracking(attr)));
		System.out.println("UDATracking (true) = " + isUdaTrackable(setDimensionAttribute(attr,false,false,true)));
		System.out.println("UDATracking (true) = " + isUdaTrackable(setMeasureAttribute(attr,false,false, true)));
		System.out.println("UDATracking (false) = " + isUdaTrackable( setMeasureAttribute(attr,false,false, false)));
		System.out.println("UDATracking (false) = " + isUdaTrackable( setDimensionAttribute(attr,false,false, false)));
		System.out.println("UDATracking (false) = " + isUdaTrackable( setMeasureAttribute(attr,true,false, false)));	
		System.out.println("UDATracking (false) = " + isUdaTrackable( setDimensionAttribute(attr,true,false, false)));	
		System.out.println("UDATracking (false) = " + isUdaTrackable( setMeasureAttribute(attr,false,true, false)));
		System.out.println("UDATracking (false) = " + isUdaTrackable( setDimensionAttribute(attr,false,true, false)));	
		System.out.println("UDATracking (true) = " + isUdaTrackable( setMeasureAttribute(attr,true,true, true)));
		System.out.println("UDATracking (true) = " + isUdaTrackable( setDimensionAttribute(attr,true,true, true)));	
	}
}

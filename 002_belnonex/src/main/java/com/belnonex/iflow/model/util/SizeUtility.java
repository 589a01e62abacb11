/*
 * Gives fixed byte-size estimates. Java picks the sizeOf overload from the argument's compile-time
 * type, and every form except the String one returns a constant whatever the value. Callers can
 * add up rough sizes by summing calls.
 */
package com.belnonex.iflow.model.util;

public class SizeUtility
{

    public SizeUtility()
    {
    }

    /**
     * A boxed Integer resolves here rather than to sizeOf(int), so it counts only as one
     * reference.
     */
    public static int sizeOf(Object o)
    {
        return OBJREF_SIZE;
    }

    public static int sizeOf(long l)
    {
        return LONG_FIELD_SIZE;
    }

    public static int sizeOf(int i)
    {
        return INT_FIELD_SIZE;
    }

    public static int sizeOf(short s)
    {
        return SHORT_FIELD_SIZE;
    }

    public static int sizeOf(char c)
    {
        return CHAR_FIELD_SIZE;
    }

    public static int sizeOf(byte b)
    {
        return BYTE_FIELD_SIZE;
    }

    public static int sizeOf(boolean b)
    {
        return BOOLEAN_FIELD_SIZE;
    }

    public static int sizeOf(double d)
    {
        return DOUBLE_FIELD_SIZE;
    }

    public static int sizeOf(float f)
    {
        return FLOAT_FIELD_SIZE;
    }

    /**
     * This form alone returns long. The others return int. A string counts its reference and
     * two bytes per char; null counts the reference only.
     */
    public static long sizeOf(String s)
    {
        // For "abc" this is 4 + 2 * 3 = 10. The long cast keeps the product from overflowing int
        // for very long strings.
        return OBJREF_SIZE + (s == null ? 0 : (long) CHAR_FIELD_SIZE * s.length());
    }

    /**
     * These are fixed figures; nothing here measures the running JVM.
     */
    public static final int OBJREF_SIZE = 4;
    public static final int LONG_FIELD_SIZE = 8;
    public static final int INT_FIELD_SIZE = 4;
    public static final int SHORT_FIELD_SIZE = 2;
    public static final int CHAR_FIELD_SIZE = 2;
    public static final int BYTE_FIELD_SIZE = 1;
    public static final int BOOLEAN_FIELD_SIZE = 1;
    public static final int DOUBLE_FIELD_SIZE = 8;
    public static final int FLOAT_FIELD_SIZE = 4;
    public static final int START_POINT_SIZE = 24;
    public static final int END_POINT_SIZE = 24;
    public static final int MIDDLE_POINT_SIZE = 12;
    public static final int DATE_OBJECT_SIZE = 24;
}

package com.belnonex.iflow.common.dataobjects;

import java.io.Serializable;
import java.util.Date;
import java.util.Locale;

/**
 * The Translatable interface is implemented by objects that hold
 * translatable data: a properties key and translation-parameters that
 * can be formatted into a message for a given Locale.
 */
public interface Translatable extends Serializable {

    /**
     * Sets the translation-parameter value at the given index.
     * @param i - index
     * @param s - string
     */
    public void setParam(int i, String s);

    /**
     * Sets the translation-parameter value at the given index.
     *
     * @param i - index
     * @param date - date
     */
    public void setParam(int i, Date date);

    /**
     * Sets the translation-parameter value at the given index.
     *
     * @param i - index
     * @param obj - object
     */
    public void setParamObj(int i, Object obj);

    /**
     * Sets the translation-parameter value at the given index.
     *
     * @param i - index
     * @param l - long
     */
    public void setParam(int i, long l);

    /**
     * Sets the translation-parameter value at the given index.
     *
     * @param i - index
     * @param l - int
     */
    public void setParam(int i, int l);

    /**
     * Sets the translation-parameters for this object.
     *
     * @param s - string array
     */
    public void setParams(String s[]);

    /**
     * Sets the translation-parameters for this object.
     * 
     * @param params - object array
     */
    public void setParamObjs(Object params[]);

    /**
     * Gets the translation-parameter at given index as a String.
     *
     * @param i - index
     * @return string
     */
    public String getParam(int i);

    /**
     * Gets the translation-parameter object at given index.
     *
     * @param i - index
     * @return object
     */
    public Object getParamObj(int i);

    /**
     * Gets all the translation-parameters in an array of Strings.
     *
     * @return string array
     */
    public String[] getParams();

    /**
     * Gets all the translation-parameters in an array of Objects.
     *
     * @return object array
     */
    public Object[] getParamObjs();

    /**
     * Returns a translated, formatted message, based on the
     * current data and the given Locale.
     *
     * @param locale - locale language
     * @return text
     */
    public String toString(Locale locale);

    /**
     * Returns a properties key describing the event.
     *
     * @return text
     */
    public String getPropertyKey();
}

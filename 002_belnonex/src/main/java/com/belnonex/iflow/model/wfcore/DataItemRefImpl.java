package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.DataAttributes;
import com.belnonex.iflow.common.StringSanitizer;
import com.belnonex.iflow.common.internal.XMLConversions;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionElementStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.workflow.DataItemRef;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Enumeration;

import javax.xml.transform.TransformerException;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * A handle that stores only the plan and the item's name. Every read and write goes to the dataset
 * element of the plan's ProcessDefinitionStruct that carries this name, so two handles with the
 * same name see the same data.
 */
public class DataItemRefImpl implements DataItemRef
{
		private PlanImpl _plan;
		private String _name = null;

		DataItemRefImpl(PlanImpl plan, String name) throws ModelInternalException
		{
			Log.println(2, "DataItemRefImpl(plan, " + name + "): Inside Constructor" );
			// The length is checked before any field is set, so a name over 64 characters never
			// yields an object. A null name fails in that check with NullPointerException.
			checkForMaxSize(name);
			_plan = plan;
			_name = name;
		}

		/* The function returns the struct object associated with this object.
		 * If any operation is performed on the DataItemRefImpl object, it has to
		 * be done directly with the struct object. Any activity performed on DataItemRef
		 * struct objects will be reflected in the ProcessDefinitionStruct object of PlanImpl.
		 * The getMyStruct() function will look for an object in the data set list which has the same name
		 * as this data item.
		 */
		protected DataSetDefinitionElementStruct getMyStruct() throws ModelInternalException
		{
			// A linear search where the first element with an equal name wins; the result is null
			// when no element has this name. getIdentifier, getType and getValue catch the
			// resulting NullPointerException and return null, while the other accessors let it
			// propagate. Each call reads the plan's struct afresh.
			Log.println(2, "DataItemRefImpl.getMyStruct(): Started");
			DataSetDefinitionElementStruct myStruct = null;
			ProcessDefinitionStruct pds = _plan.getMyStruct();
			int lenth = pds.dataset.elements.length;
			for (int i=0; i < lenth; i++ )
			{
			  if ( pds.dataset.elements[i].name.equals(_name) )
			  {
				myStruct = pds.dataset.elements[i];
				break;
			  }
			}
			Log.println(2, "DataItemRefImpl.getMyStruct(): Completed");
			return myStruct;
		}

		/* method checks for the uniqueness of the name of the data item which is being set
		 * for the plan.
		 */
		protected void checkForUniqueName(String name) throws ModelException
		{
			Log.println(2, "DataItemRefImpl.checkForUniqueName(" + name + "): Started");
			ProcessDefinitionStruct pds = _plan.getMyStruct();
			for (int i=0; i < pds.dataset.elements.length; i++ )
			{
			  // The element this handle currently resolves to is skipped. Setting an item's own
			  // name or identifier again therefore does not count as a clash with itself.
			  if ( pds.dataset.elements[i].name.equals(_name) == false )
			  {
				  // A candidate is compared against both the names and the identifiers of the
				  // other items. A name may not equal another item's identifier, and an identifier
				  // may not equal another item's name.
				  if ( (pds.dataset.elements[i].name.equals(name) ) || (pds.dataset.elements[i].id.equals(name)) )
				  {
					  Log.println(0,"Set data item failed. Data item with the same name exists already " + name);
					  throw new ModelException(18081L, name);
				  }
			  }
			}
			Log.println(2, "DataItemRefImpl.checkForUniqueName(): Completed");
		}

		/* converts a given dataitem type for a data item in the model to the type of the data item
		 * understood by the database server.
		 */
		public static int convTypeModelToServer(String modelType) throws ModelInternalException
		{
			// Names are matched case-sensitively, and a null name throws NullPointerException. The
			// codes here must stay the inverse of convTypeServerToModel, and the names must match
			// the set in validType. A name with no mapping raises 18080 with the name as
			// parameter.
			Log.println(2, "DataItemRefImpl.convTypeModelToServer(" + modelType + "): Started");
			int serverType = 0;
			if (modelType.equals("BOOLEAN"))
			{
				serverType = 0;
			}
			else if (modelType.equals("FLOAT"))
			{
				serverType = 3;
			}
			else if (modelType.equals("INTEGER"))
			{
				serverType = 2;
			}
			else if (modelType.equals("LONG"))
			{
				serverType = 4;
			}
			else if (modelType.equals("STRING"))
			{
				serverType = 1;
			}
			else if (modelType.equals("BIGDECIMAL")) //BigDecimal extended type
			{
				serverType = 8;
			}
			else if (modelType.equals("DATE")) //Date extended type
			{
				serverType = 9;
			}
			else if (modelType.equals("XML")) 
			{
				serverType = 11;
			}
			else
			{
				ModelInternalException sof = new ModelInternalException(18080);
				sof.setParam(0, modelType);
				Log.println(0, "DataItemRefImpl.convTypeModelToServer: " + sof);
				throw sof;
			}
			Log.println(2, "DataItemRefImpl.convTypeModelToServer(): Completed");
			return serverType;
		}

		/* converts a given datatype for a data item returned by the database server to its corresponding
		   type which is interpreted by the model
		 */
		public static String convTypeServerToModel(int serverType) throws ModelInternalException
		{
			// This is the inverse of convTypeModelToServer. Codes with no model name, such as 5 or
			// 10, raise 18080.
			Log.println(2, "DataItemRefImpl.convTypeServerToModel(" + serverType + "): Started");
			String modelType = null;
			if (serverType == 0)
			{
				modelType = "BOOLEAN";
			}
			else if (serverType == 1)
			{
				modelType = "STRING";
			}
			else if (serverType == 2)
			{
				modelType = "INTEGER";
			}
			else if (serverType == 4)
			{
				modelType = "LONG";
			}
			else if (serverType == 3)
			{
				modelType = "FLOAT";
			}
			else if (serverType == 8) // BigDecimal extended type
			{
				modelType = "BIGDECIMAL";
			}
			else if (serverType == 9) // Date extended type
			{
				modelType = "DATE";
			}
			else if (serverType == 11)
			{
				modelType = "XML";
			}
			else
			{
				ModelInternalException sof = new ModelInternalException(18080);
				sof.setParam(0, serverType);
				Log.println(0, "DataItemRefImpl.convTypeServerToModel: " + sof);
                throw sof;
            }
            Log.println(2, "DataItemRefImpl.convTypeServerToModel(): Completed" );
            return modelType;
		}

		/* function is used to retrieve a default value for the type param which is passed in.
		   Based on the value of the type correct default type is returned as string
		 */
		static String getDefaultValueForType(int serverType) throws ModelInternalException
		{
            Log.println(2, "DataItemRefImpl.getDefaultValueForType(" + serverType + "): Started" );
            String defaultValue = null;
            // This covers the same codes as convTypeServerToModel; any other code raises 18080.
            if (serverType == 0)
			{
				defaultValue = "false";
			}
			else if (serverType == 1)
			{
				defaultValue = "";
			}
			else if (serverType == 2)
			{
				defaultValue = "0";
			}
			else if (serverType == 4)
			{
				defaultValue = "0";
			}
			else if (serverType == 3)
			{
				defaultValue = "0.0";
			}

			else if (serverType == 8) // BigDecimal extended type
			{
				// Scale 2 is kept, so the default reads "0.00", not "0".
				BigDecimal b = new BigDecimal("0.00");
				defaultValue = b.toString();
			}

			else if (serverType == 9) // Date extended type
			{
				// The DATE default is the clock at call time, so two calls can yield different
				// defaults.
				defaultValue = 	String.valueOf(System.currentTimeMillis());
			}

			else if (serverType == 11) // XML extended type
			{
				try
				{
					// The XML default is an empty document whose root element is named body,
					// serialised by DOMUtils. Any failure is reported as 30302 without the cause.
					Document tmpDoc = DOMUtils.createDocument("body");
					defaultValue = DOMUtils.convertDomToString(tmpDoc);
				}
				catch ( Exception ex )
				{
					ModelInternalException sof = new ModelInternalException(30302);
					throw sof;
				}
			}
			else
			{
				ModelInternalException sof = new ModelInternalException(18080);
				sof.setParam(0, serverType);
				Log.println(0, "DataItemRefImpl.getDefaultValueForType: " + sof);
				throw sof;
			}
            Log.println(2, "DataItemRefImpl.getDefaultValueForType(): Completed" );
            return defaultValue;
		}

		/* This function is used to check if a given type is valid datatype
		 * for any data item
		 */
		static boolean validType(String type)
		{
            Log.println(2, "DataItemRefImpl.validType(" + type + "): Started" );
            // This must list exactly the names convTypeModelToServer accepts, because setType
            // relies on this check before converting.
            if (type.equals("BOOLEAN") || type.equals("STRING") || type.equals("INTEGER") ||
					type.equals("FLOAT") || type.equals("LONG") || type.equals("DATE") ||
					type.equals("BIGDECIMAL") ||type.equals("XML"))
			{
				Log.println(2, "DataItemRefImpl.validType(): Completed" );
				return true;
			}
			else
			{
				Log.println(2, "DataItemRefImpl.validType(): Completed" );
				return false;
			}

		}
		/**
		 * This logs the exception at level 0 and returns. Callers use it to turn failures into
		 * no-ops or null results.
		 */
		protected void swallowException(Exception e)
		{
			Log.println(0, "DataItemRefImpl.swallowException: " + _name + "): " + e );
		}

		public String getName()
		{
            return _name;
        }

		/**
         * For the data item, this method returns the unique identifier set for it
         * @return A string value of @identifier assigned to the data item.
         */
        public String getIdentifier()
		{
            Log.println(2, "DataItemRefImpl.getIdentifier(): Started" );
            try
			{
				// This completion line is logged before the lookup, so it appears even when the
				// lookup fails.
				Log.println(2, "DataItemRefImpl.getIdentifier(): Completed" );
				return getMyStruct().id;
			}
			catch (Exception e)
			{
				// Any failure, including no element with this name, is logged and turned into a
				// null return.
				swallowException(e);
			}Log.println(2, "DataItemRefImpl.getIdentifier(): Completed" );
			return null;
		}

		/**
		  * Returns the type of the data item. The type of the data item is one of BOOLEAN,
		  * FLOAT, INTEGER, LONG, STRING, BIGDECIMAL, DATE and XML.
		  * @return A string value of DATATYPE associated with this data item.
		  */
		public String getType()
		{
			Log.println(2, "DataItemRefImpl.getType(): Started" );
            try
			{
                Log.println(2, "DataItemRefImpl.getType(): Completed" );
                // A stored code with no model name makes convTypeServerToModel throw, which is
                // also turned into null here.
                return convTypeServerToModel(getMyStruct().type);
			}
			catch (Exception e)
			{
				swallowException(e);
			}Log.println(2, "DataItemRefImpl.getType(): Completed" );
			return null;
		}
		/**
         * This method retrieves a default value assigned to a data item.
         * @return A string value of VALUE associated with this data item.
         */
        public String getValue()
		{
            Log.println(2, "DataItemRefImpl.getValue(): Started" );
            try
			{
                Log.println(2, "DataItemRefImpl.getValue(): Completed" );
                return getMyStruct().value;
			}
			catch (Exception e)
			{
				swallowException(e);
			}Log.println(2, "DataItemRefImpl.getValue(): Completed" );
			return null;
		}

		/**
          * This method assigns a identifier for a data item.
          * @param identifier the value of IDENTIFIER to be set for the dataitem.
          * @throws ModelException when the @identifier value is null or empty
          */
        public void setIdentifier(String identifier) throws ModelException
		{
            Log.println(2, "DataItemRefImpl.setIdentifier(" + identifier + "): Started" );
            // The empty test trims, but the identifier is stored untrimmed. Surrounding spaces are
            // kept and count toward the 32-character limit.
            if (identifier == null || identifier.trim().length() == 0)
			{
				ModelException sof = new ModelException(19508);
                Log.println(0, "DataItemRefImpl.setIdentifier: " + identifier);
				throw sof;
			}

			checkForIdMaxSize(identifier);
			// Any identifier that StringSanitizer.removeSpecialCharacters would change, other than
			// in letter case, is refused with 19515.
			if(!identifier.equalsIgnoreCase(StringSanitizer.removeSpecialCharacters(identifier))) {
				Log.println(0, "DataItemRefImpl.setIdentifier failed :  " + identifier);
				ModelException me = new ModelException(19515);
				throw me;
			}

			// The edit-mode check comes after the format checks, so a malformed identifier reports
			// its format error even outside edit mode.
			checkForEditMode("DataItemRefImpl.setIdentifier: " );
            // Uniqueness is checked last, against the untrimmed identifier.
            checkForUniqueName(identifier);
            try
			{
				getMyStruct().id = identifier;
			}
			catch (ModelException me)
			{
				Log.println(0, "DataItemRefImpl.setIdentifier: " + me);
				throw me;
			}
            Log.println(2, "DataItemRefImpl.setIdentifier(): Completed" );
        }

		/**
		 * function sets the name of the data item. the name parameter which is passed in should
		 * be a valid non NULL and non empty value. A non NULL and non empty value must be passed
		 * in if not an exception is thrown. In addition to this the name should be unique name of the data item for a plan.
		 * A name that is not unique is logged and not applied.
		 * @param name name of the data item to be set.
		 */
		public void setName(String name) throws ModelInternalException
		{
            Log.println(2, "DataItemRefImpl.setName(" + name + "): Started" );
            if (name == null || name.trim().length() == 0)
			{
				ModelInternalException sof = new ModelInternalException(19508);
                Log.println(0, "DataItemRefImpl.setName: " + sof);
				throw sof;
			}

			checkForMaxSize(name);
            checkForEditMode("DataItemRefImpl.setName: " );
            try
			{
                // A clash makes checkForUniqueName throw a ModelException, which the catch below
                // only logs. A duplicate name therefore leaves both the struct and _name
                // unchanged, and the caller sees no exception.
                checkForUniqueName(name);
                getMyStruct().name = name;
				// The struct's name is changed before _name because getMyStruct finds the element
				// by _name. With these two lines swapped the lookup would search for the new name,
				// get null, and the element would keep its old name.
				_name = name;
			}
			catch (Exception e)
			{
				swallowException(e);
			}
            Log.println(2, "DataItemRefImpl.setName(): Completed" );
        }

		/**
         * function is used to set the Type of the data item. It is a optional parameter.
         * If the type passed in is null , the function returns without doing anything.
         * Otherwise type must be a valid data type which is represented by a string:
         * BOOLEAN, STRING, INTEGER, FLOAT, LONG, DATE, BIGDECIMAL or XML.
         * @param type  datatype value of the data item
         */
        public void setType(String type)
		{
			Log.println(2, "DataItemRefImpl.setType(" + type + "): Started" );
			if (type == null )
			{
				Log.println(2, "DataItemRefImpl.setType(): Completed" );
				return;
			}

			// Like a null type, being outside edit mode makes this return silently.
			if (_plan.isInEditMode() == false)
			{
				Log.println(2, "DataItemRefImpl.setType(): Completed" );
				return;
			}
            try
			{
				// An invalid type throws here only to reach the catch below, which logs it. The
				// caller gets no exception and the stored type is kept.
				if(validType(type) == false)
				{
					ModelException sof = new ModelException(18080);
					sof.setParam(0, type);
					Log.println(0, "DataItemRefImpl.setType: " + sof);
					throw sof;
				}
				// Only the type code changes; the existing value is not converted to the new type.
				getMyStruct().type = convTypeModelToServer(type);
			}
			catch (Exception e)
			{
				swallowException(e);
			}
			Log.println(2, "DataItemRefImpl.setType(): Completed" );
        }

		/**
         * This method can be used to assign VALUE for the data item of the plan.
         * A null value is replaced by the default value for the data item's type.
         */
        public void setValue(String value)
		{
            Log.println(2, "DataItemRefImpl.setValue(" + value + "): Started" );
            // Outside edit mode the value is dropped without an exception, unlike setName and
            // setIdentifier, which throw.
            if (_plan.isInEditMode() == false)
			{
				Log.println(2, "DataItemRefImpl.setValue(): Completed" );
				return;
			}
            try
			{
				// A null value is replaced by the default for the item's current type, for example
				// "false" for BOOLEAN or the current time in milliseconds for DATE.
				if (value == null)
				{
                    value = getDefaultValueForType(getMyStruct().type);
				}
                // XML values are parsed and serialised again, so the stored text takes the form
                // DOMUtils writes. Text that does not parse is logged and stored as given.
                if (getMyStruct().type == 11)
                {
                    try
                    {
                        Document defDoc = DOMUtils.convertStringToDocument(value, true, true);
                        value = DOMUtils.convertDomToString(defDoc);
                    }
                    catch ( Exception ex )
                    {
                        //Unable to parse Document-String so lets assume invalid document and continue.
						swallowException(ex);
					}
                }
				getMyStruct().value = value;
            }
            catch (Exception e)
            {
                // Any other failure, such as an unknown type code from getDefaultValueForType, is
                // only logged, and the value stays as it was.
                swallowException(e);
            }
            Log.println(2, "DataItemRefImpl.setValue(): Completed" );
        }



	/**
	 * This method is used to retrieve the DIMENSION attribute of a data item.
	 * The value retreived by this function is applicable only when the data item
	 * under consideration is being used in a iFlow to Business Intelligence integration.
	 * The data item can be used as a Dimension or a Measure. If the data item under
	 * consideration is used as a dimension, calling this function returns a TRUE.
	 *
	 * @return boolean value `true` or `false`.
	 * @exception ModelException will be thrown if some processing error occurs
	 * @see #getMeasure
	 * @see #setMeasure
	 * @see #setDimension
	 **/
	public boolean getDimension() throws ModelException
	{
         return getMyStruct().isDimension;
    }

    /**
	 * This method is used to set the plan Dimension attribute of a data item. The data item
	 * can be set to true as a dimension or a measure.
	 * Calling this function with a `TRUE` indicates that the data item under consideration is being
	 * used as a dimension in a iFlow to Business Intelligence integration scenario.
	 *
	 * @param  value See {@link #getMeasure getMeasure} for further details.
	 * @exception ModelException will be thrown if some processing error occurs. These error such as DataItem is not in EDIT mode, server exceptions etc.
	 * @see #getMeasure
	 * @see #setMeasure
	 * @see #getDimension
	 */
    public void setDimension(boolean value) throws ModelException
	{
        Log.println(2, "DataItemRefImpl.setDimension(" + value + "): Started" );
		checkForEditMode("DataItemRefImpl.setDimension: " );
		// The flag is written first because getAttribute derives the packed attribute from the
		// struct's flags. The recomputed value is then stored back so the attribute and the flags
		// agree.
		getMyStruct().isDimension = value;

		long val = getAttribute(getMyStruct());
		getMyStruct().attribute = val;

        Log.println(2, "DataItemRefImpl.setDimension(): Completed" );
    }

    /**
	 * This method is used to retrieve the MEASURE attribute of a data item.
	 * The data item can be used as a Dimension or a Measure. If the data item
	 * with which we are working with is used as a Measure then calling this function
	 * returns a TRUE value.
	 * @return boolean value `true` or `false`.
	 * @exception ModelException will be thrown if some processing error occurs
	 * @see #setDimension
	 * @see #getDimension
	 * @see #setMeasure
	 **/
	public boolean getMeasure() throws ModelException
	{
        return getMyStruct().isMeasure;
    }

    /**
	 * This method is used to set the plan MEASURE attribute of a Data item.
	 * @param  value See {@link #getDimension getDimension} for further details.
	 * @exception ModelException will be thrown if some processing error occurs. These error such as DataItem is not in EDIT mode, server exceptions etc.
	 * @see #setDimension
	 * @see #getDimension
	 * @see #getMeasure
	 */
    public void setMeasure(boolean value) throws ModelException
	{
		Log.println(2, "DataItemRefImpl.setMeasure(" + value + "): Started" );
		checkForEditMode("DataItemRefImpl.setMeasure: " );
		// As in setDimension, the flag is written first and the attribute is then recomputed from
		// it.
		getMyStruct().isMeasure = value;

		long val = getAttribute(getMyStruct());
		getMyStruct().attribute = val;
        Log.println(2, "DataItemRefImpl.setMeasure(): Completed" );
    }

	/**
	 * This method returns a cube's names that use the data item.
	 *
	 * @return the cube names that use the data item.
	 *
	 * @exception ModelException will be thrown if some processing error occurs
	 * @see #setCubeNames
	 **/
	public String getCubeNames() throws ModelException
	{
		return getMyStruct().cubeNames;
    }

	/**
	 * This method sets the cube names for a data item.
	 *
	 * @param name the cube names that use the data item.
	 * @exception ModelException will be thrown if the cube names are too long or some processing error occurs.
	 * @see #getCubeNames
	 */
	public void setCubeNames(String name) throws ModelException
	{
		Log.println(2, "DataItemRefImpl.setCubeNames" );
		// There is no edit-mode check, so cube names can be changed in any mode.
		checkForCubeMaxSize(name);
		getMyStruct().cubeNames = name;
	}


	/**
	 * This method returns the list of aggregates for a data item.
	 *
	 * @return the aggregates names that use the data item.
	 *
	 * @exception ModelException will be thrown if some processing error occurs
	 * @see #setAggregates
	 **/
	public String getAggregates() throws ModelException
	{
		return getMyStruct().aggregates;
    }

	/**
	 * This method sets the list of aggregates for a data item.
	 *
	 * @param value the aggregate names that use the data item.
	 * @exception ModelException will be thrown if the aggregates are too long or some processing error occurs.
	 * @see #getAggregates
	 */
	public void setAggregates(String value) throws ModelException
	{
		Log.println(2, "DataItemRefImpl.setAggregates(" + value + "): Started" );

		// There is no edit-mode check, so aggregates can be changed in any mode.
		checkForAggregatesMaxSize(value);

		getMyStruct().aggregates = value;
		Log.println(2, "DataItemRefImpl.setAggregates(): Completed" );
	}


	/**
	 * This method is same as the compareTo method of the {@link java.lang.Comparable}
	 * interface. This method can be used to compare two data item objects of
	 * a plan. Two data items are said to be
	 * same if their name i.e value associated with a name field are identical.
	 *
	 * @param obj DataItemRef object which is used to compare with.
	 * @return value 0 - The two data items are same or obj is null
	 * value <0 - this object has lesser value than the parameter object
	 * value >0 - this object has bigger value than the parameter object
	 * @see java.lang.Comparable
	 */
	public int compareTo(Object obj)
	{
        Log.println(2, "DataItemRefImpl.compareTo(): Started" );
		// A null argument compares as equal (0), and an argument that is not a DataItemRef fails
		// with ClassCastException.
		if (obj == null )
        {
            Log.println(2, "DataItemRefImpl.compareTo(): Completed" );
            return 0;
        }
        DataItemRef tmp = (DataItemRef)obj;
        Log.println(2, "DataItemRefImpl.compareTo(): Completed" );
        // This is plain case-sensitive String ordering. For example, "A" sorts before "b" because
        // 'A' (65) minus 'b' (98) gives -33.
        return _name.compareTo(tmp.getName());
    }

	/* method checks for the size of the name parameter of the data item being set. This
	 * is to make sure that the size of the data item name does not exceed the max size (64)
	 */
	 static void checkForMaxSize( String dName) throws ModelInternalException
     {
        // The limit is inclusive: 64 characters pass, and 65 raise 18043 with the field key, the
        // name and the limit as parameters.
        if ( dName.length() > 64 )
        {
            ModelInternalException sof = new ModelInternalException(18043);
            sof.setParam(0, "ibpm18043.param.4");
            sof.setParam(1, dName);
            sof.setParam(2, Integer.toString(64));
            Log.println(0, "DataItemRefImpl.checkForMaxSize: " + sof);
            throw sof;
        }
     }

	/* method checks for the size of the name parameter of the data item ID being set. This
	 * is to make sure that the size of the data item identifier does not exceed the max size (32)
	 */
	 static void checkForIdMaxSize( String dIdentifier) throws ModelException
     {
        // 32 characters pass; 33 raise 18043.
        if ( dIdentifier.length() > 32 )
        {
            ModelException sof = new ModelException(18043);
            sof.setParam(0, "ibpm18043.param.36");
            sof.setParam(1, dIdentifier);
            sof.setParam(2, Integer.toString(32));
            Log.println(0, "DataItemRefImpl.checkForIdMaxSize: " + sof);
            throw sof;
        }
     }

	/* method checks for the size of the cube parameter of the data item being set. This
	 * is to make sure that the size of the cube names does not exceed the max size (256)
	 */
	 static void checkForCubeMaxSize( String cName) throws ModelInternalException
     {
        // 256 characters pass, 257 raise 18043, and a null list fails with NullPointerException.
        if ( cName.length() > 256 )
        {
            ModelInternalException sof = new ModelInternalException(18043);
            sof.setParam(0, "ibpm18043.param.5");
            sof.setParam(1, cName);
            sof.setParam(2, Integer.toString(256));
            Log.println(0, "DataItemRefImpl.checkForCubeMaxSize: " + sof);
            throw sof;
        }
     }

	/* method checks for the size of the aggregates parameter of the data item being set. This
	 * is to make sure that the size of the aggregates does not exceed the max size (256)
	 */
	 static void checkForAggregatesMaxSize( String aName) throws ModelInternalException
     {
        // 256 characters pass, 257 raise 18043, and a null list fails with NullPointerException.
        if ( aName.length() > 256 )
        {
            ModelInternalException sof = new ModelInternalException(18043);
            sof.setParam(0, "ibpm18043.param.6");
            sof.setParam(1, aName);
            sof.setParam(2, Integer.toString(256));
            Log.println(0, "DataItemRefImpl.checkForAggregatesMaxSize: " + sof);
            throw sof;
        }
     }


	/**
	 * This method is used to set the plan WorkList UDA field for this DataItem.
	 * XML data items cannot be marked as WorkList UDA.
	 *
	 * @param mark the Work List UDA - `true` or `false` .
	 * @exception ModelException will be thrown if some processing error occurs. These error such as DataItem is not in EDIT mode, server exceptions etc.
	 * @see #isWorkListUDA
	 */
	public void markAsWorkListUDA(boolean mark) throws ModelException
	{
		Log.println(2, "DataItemRefImpl.markAsWorkListUDA(" + mark + "): Started" );
		// Outside edit mode this throws 20016 as a ModelException, whereas checkForEditMode raises
		// the same code as a ModelInternalException.
		if (_plan.isInEditMode() == false)
		{
			ModelException sof = new ModelException(20016);
            Log.println(0, "DataItemRefImpl.markAsWorkListUDA: " + sof);
			throw sof;
		}
		DataSetDefinitionElementStruct dsdes = getMyStruct();
		// Only marking is refused for XML items (30320); unmarking an XML item is allowed.
		if(dsdes.type == 11 && mark)
			throw new ModelException(30320);
		// For STRING (1) and BIGDECIMAL (8) items the current value must fit the 256-character UDA
		// limit before marking. Unmarking skips this check.
		if (mark==true && (dsdes.type ==1 ||dsdes.type ==8) ){
			checkStringUDALength(dsdes.name, dsdes.value);
		}
		dsdes.isWorkItemUDA = mark;

		long value = getAttribute(dsdes);
		dsdes.attribute = value;
        Log.println(2, "DataItemRefImpl.markAsWorkListUDA(): Completed" );
    }

	/**
	 * This method checks the length of String UDA values
	 *
	 * @param udaName  - String UDA name 
	 * @param udaValue - String UDA value
	 * @exception ModelException will be thrown if the String UDA value exceeds max length (256)
	 */
	public void checkStringUDALength(String udaName , String udaValue) throws ModelException {
		Log.println(2, "DataItemRefImpl.checkStringUDALength(" + udaName + ", " + udaValue + "): Started");
		if (udaValue == null)
		{ 
			Log.println(2, "DataItemRefImpl.checkStringUDALength(): Completed");
			return ;
		}
		// The limit is inclusive: 256 characters pass, and 257 fail with 22507 naming the item. A
		// null value always passes.
		if (udaValue.length() > 256) {
			ModelException me = new ModelException(22507);
			me.setParam(0, udaName);
			Log.println(0, me.getMessage() + " - UDA Value length: " + udaValue.length());
			throw me;
		} else {
			Log.println(2, "DataItemRefImpl.checkStringUDALength(): Completed");
		}
	}
	/**
	 * This method checks if the data item has been marked as a WorkList
	 * UDA in the plan or not.
	 *
	 * @return `true` if the field has been set to a WorkList UDA. `false` otherwise.
	 * @exception ModelException will be thrown if some processing error occurs
	 * @see #markAsWorkListUDA
	 */
	public boolean isWorkListUDA() throws ModelException
	{
		return getMyStruct().isWorkItemUDA;
    }

	/**
	 * This method is used to set the plan UDA Tracking field for this DataItem.
	 *
	 * @param mark the UDA Tracking - `true` or `false` .
	 * @exception ModelException will be thrown if some processing error occurs. These error such as DataItem is not in EDIT mode, server exceptions etc.
	 * @see #isUdaTracking
	 */
	public void markUdaTracking(boolean mark) throws ModelException
	{
		Log.println(2, "DataItemRefImpl.markUdaTracking(" + mark + "): Started" );
		if (_plan.isInEditMode() == false)
		{
			ModelException sof = new ModelException(20016);
            Log.println(0, "DataItemRefImpl.markUdaTracking: " + sof);
			throw sof;
		}
		getMyStruct().isUdaTracking = mark;

		long value = getAttribute(getMyStruct());
		getMyStruct().attribute = value;
        Log.println(2, "DataItemRefImpl.markUdaTracking(): Completed" );
    }

	/**
	 * This method checks if the plan UDA Tracking field for this DataItem has been set.
	 *
	 * @return `true` or `false`
	 * @exception ModelException will be thrown if some processing error occurs.
	 * @see #markUdaTracking
	 */
	public boolean isUdaTracking() throws ModelException
	{

		return getMyStruct().isUdaTracking;
    }

	/**
	 * This method is used to set the plan 'Read Only' field for this DataItem.
	 * This field should be used with caution.
	 *
	 * @param mark the Read Only - `true` or `false` .
	 * @exception ModelException will be thrown if some processing error occurs.
	 * @see #isReadOnly
	 */
	public void markAsReadOnly(boolean mark) throws ModelException
	{
		Log.println(2, "DataItemRefImpl.markAsReadOnly(" + mark + "): Started" );

		// There is no edit-mode check here, unlike the other mark methods, so the flag and
		// attribute change in any mode.
		getMyStruct().isReadOnly = mark;

		long value = getAttribute(getMyStruct());
		getMyStruct().attribute = value;
        Log.println(2, "DataItemRefImpl.markAsReadOnly(): Completed" );
    }

	/**
	 * This method checks if the data item has been marked as Read Only
	 * in the plan or not.
	 *
	 * @return `true` if the field has been set. `false` otherwise.
	 * @exception ModelException will be thrown if some processing error occurs
	 * @see #markAsReadOnly
	 */
	public boolean isReadOnly() throws ModelException
	{
		return getMyStruct().isReadOnly;
    }

	/**
	 * This method is used to retrieve the attributes of a DataItem.
	 * The attributes include UDA Tracking, Work List UDA and Read only flags.
	 *
	 * @return The attributes of the DataItem.
	 * @exception ModelException will be thrown if some processing error occurs
	 * @see #markUdaTracking
	 * @see #markAsWorkListUDA
	 * @see #markAsReadOnly
	 * @see DataAttributes
	 */
	public long getAttribute() throws ModelException
	{
		return getMyStruct().attribute;
    }


	/**
	 * This method computes the attributes of a DataItem from the flags of the given struct.
	 * The attributes include UDA Tracking, Work List UDA and Read only flags,
	 * combined with the dimension or measure setting.
	 *
	 * @return The attributes of the DataItem.
	 * @see #markUdaTracking
	 * @see #markAsWorkListUDA
	 * @see #markAsReadOnly
	 * @see DataAttributes
	 */
	public static long getAttribute(DataSetDefinitionElementStruct dsdeStruct)
	{
		Log.println(2, "DataItemRefImpl.getAttribute(): Started" );

		// This starts from the stored attribute rather than zero, so bits the branches below do
		// not touch are carried over. In the last branch a false flag clears its bit with the
		// matching reset helper, so a flag that was unmarked no longer shows in the value.
		long value = dsdeStruct.attribute;

		// isDimension is tested first, so an item flagged as both dimension and measure gets only
		// the dimension form of the attribute.
		if (dsdeStruct.isDimension) {
			// With all three flags set, a single call carries them together. Otherwise each set
			// flag is applied in its own call, one after another, onto the same running value.
			if (dsdeStruct.isReadOnly && dsdeStruct.isWorkItemUDA && dsdeStruct.isUdaTracking)
			{
				value = DataAttributes.setDimensionAttribute(value, true, true, true);
			} else {
				if (dsdeStruct.isReadOnly) {
					value = DataAttributes.setDimensionAttribute(value, false, true, false);
				} if (dsdeStruct.isWorkItemUDA) {
					value = DataAttributes.setDimensionAttribute(value, true, false, false);
				} if (dsdeStruct.isUdaTracking) {
					value = DataAttributes.setDimensionAttribute(value, false, false, true);
				} if (dsdeStruct.isReadOnly == false && dsdeStruct.isWorkItemUDA == false && dsdeStruct.isUdaTracking == false) {
					// No flags set, therefore unset
					value = DataAttributes.setDimensionAttribute(value, false, false, false);
				}
			}
		} else if (dsdeStruct.isMeasure == true) {
			if (dsdeStruct.isReadOnly && dsdeStruct.isWorkItemUDA && dsdeStruct.isUdaTracking)
            {
                value = DataAttributes.setMeasureAttribute(value, true, true, true);
			} else {                   
				if (dsdeStruct.isReadOnly) {
					value = DataAttributes.setMeasureAttribute(value, false, true, false);
				} if (dsdeStruct.isWorkItemUDA) {
					value = DataAttributes.setMeasureAttribute(value, true, false, false);
				} if (dsdeStruct.isUdaTracking) {
					value = DataAttributes.setMeasureAttribute(value, false, false, true);
				} if (dsdeStruct.isReadOnly == false && dsdeStruct.isWorkItemUDA == false && dsdeStruct.isUdaTracking == false) {
					value = DataAttributes.setMeasureAttribute(value, false, false, false);
				}
			}
		} else {
			// The item is neither dimension nor measure, so each flag that is true is set with its
			// own helper, and each flag that is false is cleared with its reset helper.
			if (dsdeStruct.isWorkItemUDA) {
				value = DataAttributes.setWorkListUDA(value);
            } else {
                value = DataAttributes.resetWorkListUDA(value);
            }
            if (dsdeStruct.isReadOnly) {
                value = DataAttributes.setReadOnly(value);
            } else {
                value = DataAttributes.resetReadOnly(value);
            }
            if (dsdeStruct.isUdaTracking) {
                value = DataAttributes.setUdaTracking(value);
			} else {
				value = DataAttributes.resetUdaTracking(value);
			}
		}

        Log.println(2, "DataItemRefImpl.getAttribute(): Completed" );
		return value;
    }

	/**
	 * This method is used to retrieve the Extended Attributes of a DataItem.
	 *
	 * @return The Extended Attributes of the DataItem as a DOM Document, or null if none are set.
	 *      The following is an example of the format of the document:
	 *      <pre>{@code
	 *	  <ExtendedAttributes>
	 *	      <ExtendedAttribute id="ID1">NAME1</ExtendedAttribute>
	 *	  </ExtendedAttributes>
	 *      }</pre>
	 *
	 *
	 * @exception ModelException will be thrown if some processing error occurs
	 * @see #setExtendedAttributes
	 */
	public Document getExtendedAttributes() throws ModelException
	{
        Log.println(2, "DataItemRefImpl.getExtendedAttributes(): Started" );
		try
		{
			Document extendedAttrs = null;
			String strExtendedAttrs = getMyStruct().extendedAttributes;
			// Null and empty both mean no extended attributes and give null. Stored text that
			// fails to parse becomes 22201.
			if ((strExtendedAttrs) != null && (strExtendedAttrs.length() > 0))
            {
				extendedAttrs = DOMUtils.convertStringToDocument(strExtendedAttrs, false, false);
			}

            Log.println(2, "DataItemRefImpl.getExtendedAttributes(): Completed" );
            return extendedAttrs;
        }
		catch(Exception e)
		{
			throw new ModelException(22201, e);
		}
	}


	/**
	 * This method sets the Extended Attributes of a DataItem.
	 *
	 * @param attrs DOM Document representing the Extended Attributes of the DataItem
	 * @exception ModelException will be thrown if some processing error occurs
	 * @see #getExtendedAttributes
	 */
	public void setExtendedAttributes(Document attrs) throws ModelException
	{
        Log.println(2, "DataItemRefImpl.setExtendedAttributes(): Started" );
        try {
            Element attrRoot = attrs.getDocumentElement();

			// The root must be named ExtendedAttributes and every child element ExtendedAttribute.
			// The 22202 thrown here is caught below and rethrown as 22202 with itself as cause.
			if (!attrRoot.getTagName().equals("ExtendedAttributes")) {
				throw new ModelException(22202);
			}

			Enumeration children = DOMUtils.getChildElements(attrRoot);
			while (children.hasMoreElements()) {
				Element element = (Element)children.nextElement();
				if (element.getTagName() != null) {
					if (!element.getTagName().equals("ExtendedAttribute")) {
						throw new ModelException(22202);
					}
				}
			}
			// This is reached only when the whole document passed, so a rejected document leaves
			// the stored text unchanged. There is no edit-mode check.
			getMyStruct().extendedAttributes = DOMUtils.convertDomToString(attrs);

		}
		catch (Exception e) {
			// Every failure, including a null document, surfaces as 22202.
			throw new ModelException(22202, e);
        }
        Log.println(2, "DataItemRefImpl.setExtendedAttributes(): Completed" );
    }

	/* method checks for the edit mode for this data set item object and throws appropriate exception
	 * if this object is not in edit mode
	 */
	 protected void checkForEditMode(String message) throws ModelInternalException
	 {
		Log.println(2, "DataItemRefImpl.checkForEditMode(" + message + "): Started" );
		// Throws 20016 as a ModelInternalException when the plan is not in edit mode.
		if (_plan.isInEditMode() == false) {
			ModelInternalException sof = new ModelInternalException(20016);
			Log.println(0, message + sof);
			throw sof;
		}
		Log.println(2, "DataItemRefImpl.checkForEditMode(): Completed" );
	 }


	/**
	 * This method is used to set the corresponding schema (string) for this
	 * data item. This is only applicable for data items of type _XML_
	 *
	 * @param schema the XSD document to be set
	 * @exception ModelException will be thrown if some processing error occurs. These error such as DataItem is not in EDIT mode, server exceptions etc.
	 * @see #getXSDSchemaAsDocument
	 */
    public void setXSDSchema(Document schema) throws ModelException
    {
        Log.println(2, "DataItemRefImpl:setXSDSchema(): Started");
		// handleModelException always throws, so this braceless if acts as a guard. The type is
		// checked before edit mode, so a non-XML item reports 30305 even when the plan is not
		// being edited.
		if ( getMyStruct().type != 11)
			handleModelException(null,30305,"DataItemRefImpl:setXSDSchema(Document)");

		checkForEditMode("DataItemRefImpl.setXSDSchema: " );
		try
		{
			getMyStruct().setXMLSchema(DOMUtils.convertDomToString(schema));
		}
		catch ( Exception e)
		{
			handleModelException(e,30310, "DataItemRef.setXSDSchema: ");
		}

        Log.println(2, "DataItemRefImpl:setXSDSchema(): Completed");
    }

	/**
	 * This method is used to retrieve the corresponding schema for this
	 * data item. This is only applicable for data items of type _XML_
	 *
	 * @return Document representation of the XML schema
	 * @exception ModelException will be thrown if some processing error occurs. These error such as DataItem is not of type XML, server exceptions etc.
	 * @see #setXSDSchema
	 */
	public Document getXSDSchemaAsDocument() throws ModelException
	{
        Log.println(2, "DataItemRefImpl:getXSDSchemaAsDocument(): Started");

		if ( getMyStruct().type != 11)
			handleModelException(null,30305,"DataItemRefImpl:getXSDSchemaAsDocument()");

		String schema = getMyStruct().getXMLSchema();
		Document doc = null;
		try
		{
			// No stored schema gives null, which validateContent takes to mean there is nothing to
			// validate.
			if (schema != null)
				doc = DOMUtils.convertStringToDocument(schema, false, true);
		}
		catch (Exception e)
		{
			handleModelException(e,30313,"DataItemRefImpl:getXSDSchemaAsDocument()");

		}


        Log.println(2, "DataItemRefImpl:getXSDSchemaAsDocument(): Completed");
		return doc;
	}

	/**
	 * This method is used to set the XML XPML document. This value will be
	 * available as the value of this data item when this method is used.
	 * This setter is only applicable to XML DataItem.
	 *
	 * @param value the XML document to be set
	 * @exception ModelException will be thrown if some processing error occurs. These error such as DataItem is not of type XML, server exceptions etc.
	 * @see #setValue(String)
	 * @see #getValueAsDocument
	 */
	public void setValue(Document value) throws ModelException
	{
        Log.println(2, "DataItemRefImpl:setValue(): Started");

		// setValue(String) stores nothing and raises nothing outside edit mode, so this method has
		// no effect then.
		if ( getMyStruct().type != 11)
            handleModelException(null,30305,"DataItemRefImpl:setValue(Document)");

		try
		{
			setValue(DOMUtils.convertDomToString(value));
		}
		catch (ModelException me)
		{
			handleModelException(me,30310,"DataItemRefImpl:setValue(Document)");
		}
		catch (Exception e)
		{
			handleModelException(e,30310,"DataItemRefImpl:setValue(Document)");
		}

        Log.println(2, "DataItemRefImpl:setValue(): Completed");
    }

	/**
	 * This method is used to get the XML XPML document stored as the value of
	 * this data item. This getter is only applicable to XML DataItem
	 *
	 * @return XML document
	 * @exception ModelException will be thrown if some processing error occurs. These error such as DataItem is not of type XML, Invalid XML value, server exceptions etc.
	 * @see #setValue(Document value)
	 */
	public Document getValueAsDocument() throws ModelException
	{
        Log.println(2, "DataItemRefImpl.getValueAsDocument(): Started" );

		if ( getMyStruct().type != 11)
			handleModelException(null,30305,"DataItemRefImpl:getValueAsDocument()");

        try
		{
			String xmlValue = getValue();
			// An empty or blank value yields a new empty document instead of a parse error. The
			// null that getValue returns after a failed lookup lands here too.
			if ( ( xmlValue != null) && ( xmlValue.trim().length() != 0 ) )
			{
                Log.println(2, "DataItemRefImpl.getValueAsDocument(): Completed" );
                // convertStringToDom returns the root element, so its owner document is the full
                // parsed value.
                return DOMUtils.convertStringToDom(xmlValue).getOwnerDocument();
			}
			else
			{
                Log.println(2, "DataItemRefImpl.getValueAsDocument(): Completed" );
                return DOMUtils.createDocument();
			}
		}
		catch ( Exception e)
		{
			handleModelException(e,30310,"DataItemRefImpl:getValueAsDocument()");
		}
        Log.println(2, "DataItemRefImpl.getValueAsDocument(): Completed" );
		return null;
    }

	/**
	 * This method is used to set a data subtree in the XML XPML document for
	 * this data item. This is a sub-tree rooted at the element defined by the
	 * xPath parameter. This setter is only applicable to XML DataItem.
	 *
	 * @param xPath an xPath associated with the sub-tree to be set
	 * @param value Node of the subtree that is to be set.
	 * @exception ModelException will be thrown if some processing error occurs. These error such as DataItem is not of type XML, Invalid XML value, server exceptions etc.
	 * @see #setSubTreeValue(String,String)
	 */
	public void setSubTreeValue(String xPath, Node value) throws ModelException
	{
        Log.println(2, "DataItemRefImpl.setSubTreeValue(" + xPath + "): Started" );

		if ( getMyStruct().type != 11)
			handleModelException(null,30305,"DataItemRefImpl:setSubTreeValue(String, Node)");

		// This is a read-modify-write of the whole value: parse it, change the subtree, then
		// serialise it back through setValue. A TransformerException throws 30302 before setValue,
		// leaving the stored value untouched.
		Document docAll = getValueAsDocument();
		try
		{
			docAll = XMLConversions.setSubstructureInDocument(docAll, xPath, value );
		}
		catch ( TransformerException tex)
		{
			handleModelException(tex,30302,"DataItemRefImpl:setSubTreeValue(String, Node)");
		}
		setValue(docAll);
        Log.println(2, "DataItemRefImpl.setSubTreeValue(): Completed" );
    }



    /**
	 * This method is used to set a data sub-tree in the XML XPML document for
	 * this data item. This is a sub-tree rooted at the element defined by the
	 * xPath parameter. The String that is being set must be a String that can
	 * be represented as a well formed XML document, if not an exception will be thrown. This
	 * setter is only applicable for data items of type _XML_
	 *
	 * @param xPath - an xPath associated with the sub-tree to be set
	 * @param value - XML string of the subtree that is to be set.
	 * @exception ModelException will be thrown if some processing error occurs. These error such as DataItem is not of type XML, Invalid XML value, server exceptions etc.
	 * @see #setSubTreeValue(String,Node)
	 */
	public void setSubTreeValue(String xPath, String value) throws ModelException
	{
        Log.println(2, "DataItemRefImpl.setSubTreeValue(" + xPath + ", " + value + "): Started" );

		if ( getMyStruct().type != 11)
			handleModelException(null,30305,"DataItemRefImpl:setSubTreeValue(String, String)");

		Element newChild = null;
		try
		{
			// A value that does not parse throws 30310 here, so the Node overload never receives
			// null.
			newChild = DOMUtils.convertStringToDom(value);
		}
		catch (Exception e)
		{
			handleModelException(e,30310,"DataItemRefImpl:setSubTreeValue(String, String)");
		}
		setSubTreeValue(xPath,newChild);
        Log.println(2, "DataItemRefImpl.setSubTreeValue(): Completed" );
    }

	/**
	 * This method is used to add a data subtree in the XML XPML document for
     * this data item without overwriting an existing data sub-tree at the same
     * point . This is a sub-tree rooted at the element defined by the
	 * xPath parameter. This setter is only applicable to XML DataItem.
     * The data item should really be a collection type.
	 *
	 * @param XPath an xPath associated with the sub-tree to be set
	 * @param value Node of the subtree that is to be set.
	 * @exception ModelException will be thrown if some processing error occurs. These error such as DataItem is not of type XML, Invalid XML value, server exceptions etc.
	 * @see #addSubTreeValue(String,String)
	 */
    public void addSubTreeValue(String XPath, Node value) throws ModelException
    {
        Log.println(2, "DataItemRefImpl.addSubTreeValue(" + XPath + "): Started" );

		if ( getMyStruct().type != 11 )
			handleModelException(null,30305,"DataItemRefImpl:addSubTreeValue(String, Node)");
        // This is the same read-modify-write as setSubTreeValue, but the new node is added beside
        // any existing one instead of replacing it.
        Document docAll = getValueAsDocument();
		try
		{
            docAll = XMLConversions.addSubstructureToDocument(docAll, XPath, value );
		}
		catch ( TransformerException tex)
		{
            handleModelException(tex,30302,"DataItemImpl.addSubTreeValue(String,Node)");
		}
        setValue(docAll);
        Log.println(2, "DataItemRefImpl.addSubTreeValue(): Completed" );
    }

	/**
	 * This method is used to add a data sub-tree in the XML XPML document for
	 * this data item without overwriting an existing data sub-tree at the same point
	 * . This is a subtree rooted at the element defined by the
     * xPath parameter. The String that is being added as a subtree must be a String
	 * that can be represented as a well formed XML document, if not an exception will be thrown. This
	 * setter is only applicable for data items of type _XML_. The
     * data item should really be a collection type.
	 *
	 * @param XPath - an xPath associated with the sub-tree to be set
	 * @param value - XML string of the subtree that is to be set.
	 * @exception ModelException will be thrown if some processing error occurs. These error such as DataItem is not of type XML, Invalid XML value, server exceptions etc.
     * @see #addSubTreeValue(String,Node)
	 */
	public void addSubTreeValue(String XPath, String value) throws ModelException
	{
        Log.println(2, "DataItemRefImpl.addSubTreeValue(" + XPath + ", " + value + "): Started" );

		if ( getMyStruct().type != 11)
			handleModelException(null,30305,"DataItemRefImpl:addSubTreeValue(String, String)");
		Element newChild = null;
		try
		{
			// A value that does not parse throws 30310 here, so the Node overload never receives
			// null.
			newChild = DOMUtils.convertStringToDom(value);
		}
		catch (Exception e)
		{
			handleModelException(e,30310,"DataItemRefImpl:addSubTreeValue(String, String)");
		}
		addSubTreeValue(XPath,newChild);
        Log.println(2, "DataItemRefImpl.addSubTreeValue(): Completed" );
    }

	/**
	 * This method is used to get the sub-tree from the DOM represented
	 * by the XML for this data item based on the xPath passed in. This is only
	 * applicable for data items of type _XML_
	 *
	 * @param xPath the xpath location of the subtree that needs to be retrieved
     * @throws ModelException if xPath is invalid or some processing error occurs
	 */
	public Node getSubTreeValue(String xPath) throws ModelException
	{
        Log.println(2, "DataItemRefImpl.getSubTreeValue(" + xPath + "): Started" );

		if ( getMyStruct().type != 11)
			handleModelException(null,30305,"DataItemRefImpl:getSubTreeValue(String)");
		Node subtree = null;
		try
		{
			String xmlValue = getValue();
			if ( ( xmlValue == null) || ( xmlValue.trim().length() == 0 ) )
			{
				subtree = DOMUtils.createDocument();
			}
			else
			{
				// Each call parses a fresh copy of the value, so the node returned is detached
				// from the stored text. Changing that node does not change the data item.
				Document docAll = DOMUtils.convertStringToDocument(xmlValue,true, true);
				subtree = XPathAPI.selectSingleNode(docAll, xPath);
			}

		}
		catch ( TransformerException tex)
		{
			handleModelException(tex,30302,"DataItemRefImpl:getSubTreeValue(String)");

		}
		catch (Exception e)
		{
			handleModelException(e,30303,"DataItemRefImpl:getSubTreeValue(String)");
		}
		// When nothing matches the xPath, selectSingleNode gives null, which is reported as 30306.
		// handleModelException always throws, so the dereference below is reached only with a
		// node.
		if ( subtree == null )
			handleModelException(null,30306,"DataItemRefImpl:getSubTreeValue(String)");
		// A match that is not an element, such as an attribute or text node, is rejected with
		// 30319. An empty value also ends here: the fresh Document from createDocument has node
		// type DOCUMENT_NODE (9), not ELEMENT_NODE (1).
		if ( subtree.getNodeType() != Node.ELEMENT_NODE)
			handleModelException(null,30319,"DataItemRefImpl:getSubTreeValue(String)");
        Log.println(2, "DataItemRefImpl.getSubTreeValue(): Completed" );
		return subtree;
    }



    /**
	 * This method is used to delete a data subtree located by the xPath from the XML
	 * XPML document for this data item. This is a subtree rooted at the element
	 * defined by the xPath parameter. The XML document is parsed and the element
	 * is deleted from the document. If that element does not exist an
	 * exception is thrown. This method is only valid for items of type _XML_
	 *
	 * @param xPath of the subtree that needs to be deleted
	 * @exception ModelException will be thrown if some processing error occurs. These error such as DataItem is not of type XML, Invalid XML value, server exceptions etc.
	 */
	public void deleteSubTreeValue(String xPath) throws ModelException
	{
        Log.println(2, "DataItemRefImpl.deleteSubTreeValue(" + xPath + "): Started" );

		if ( getMyStruct().type != 11)
			handleModelException(null,30305,"DataItemRefImpl:deleteSubTreeValue(String)");

		// A path with no match fails inside getSubTreeValue with 30306.
		Node subtree = getSubTreeValue(xPath);
		if ( subtree == null )
			handleModelException(null,30308,"DataItemRefImpl:deleteSubTreeValue(String)");
		Document newDoc = null;
		try
		{
			// The subtree belongs to the copy parsed by getSubTreeValue. Removing it changes that
			// copy, whose owner document is then stored back.
			Node parent = subtree.getParentNode();
			if ( parent == null)
				handleModelException(null,30312,"DataItemRefImpl:deleteSubTreeValue(String)");
			Node newNode = parent.removeChild(subtree);
			newDoc = newNode.getOwnerDocument();
            Log.println(2, "new document: " + DOMUtils.convertDomToString(newDoc));
		}
		catch (Exception e)
		{
			handleModelException(e,30315,"DataItemRefImpl:deleteSubTreeValue(String)");
		}

		setValue(newDoc);

		Log.println(2,"DataItemRefImpl.deleteSubTreeValue(): Completed");
		return;
    }

	/**
	 * This method is used to set the value of a Text Node associated to the XML
	 * element represented by the xPath parameter. This setter is only applicable
	 * for data items of type _XML_ . This method is only applicable as a
	 * convenience method.
	 * <p>
	 *  This method can be used in basic script as in the following example:-
	 *     <pre>{@code
	 *     DataItem messages = plan.getDataItem("MESSAGES");
	 *     messages.setElementValue("/SHIP_MESSAGES/MESSAGE[1]/TO","Recipient");
     *     }</pre>
     * or could be used in Java as follows:-
     *     <pre>{@code
	 *     DataItemRef messages = plan.getDataItemRef("MESSAGES");
	 *     messages.setElementValue("/SHIP_MESSAGES/MESSAGE[1]/TO","Recipient");
     *     }</pre>
	 * </p>
	 * @param xPath the xPath of the element to which the text node is attached
	 * as the TEXT should be added/modified
	 * @param value the new TEXT value for the element
	 *
	 * @exception ModelException will be thrown if some processing error occurs. These error such as data item not of type XML, Invalid XML value, server exceptions etc.
	 */
	public void setElementValue(String xPath, String value) throws ModelException
	{
		Log.println(2,"DataItemRefImpl.setElementValue("+xPath+", "+value+"): Started");
		if (getMyStruct().type != 11)
		{
			handleModelException(null,30305,"DataItemRefImpl:setElementValue(String,String)");
		}

		Document docAll = getValueAsDocument();
		try
		{
			docAll = XMLConversions.setElementValue(docAll,xPath,value);
			// A null result from XMLConversions is treated as a failed update (30309), and nothing
			// is stored.
			if (docAll == null)
			{
				handleModelException(null,30309,"DataItemRefImpl:setElementValue(String,String)");
			}
		}
		catch (TransformerException tex)
		{
			handleModelException(tex,30309,"DataItemRefImpl:setElementValue(String,String)");
		}

		setValue(docAll);
		Log.println(2,"DataItemRefImpl.setElementValue(): Completed");
	}


	/**
	 * This method is used to get a Text Node associated to the XML
	 * element represented by xPath parameter. This method is only useful for data
	 * items of type _XML_. This method treats data items which are not XML
	 * by throwing exceptions. This method is only applicable as a
	 * convenience method.
	 * <p>The following example shows how this function to be used in script:
	 *              <pre>{@code
	 *               DataItem messages = plan.getDataItem("MESSAGES");
	 *               String to = messages.getElementValue("/SHIP_MESSAGES/MESSAGE[1]/TO");
	 *               }</pre>
	 *    or could be used in Java as follows:-
     *     <pre>{@code
	 *     DataItemRef messages = plan.getDataItemRef("MESSAGES");
	 *     String to = messages.getElementValue("/SHIP_MESSAGES/MESSAGE[1]/TO");
     *     }</pre>
	 *    The value of SHIP_MESSAGES for example:-
	 *                   <pre>{@code
	 *                   <SHIP_MESSAGES>
	 *                      <MESSAGE>
	 *
	 *                           <DEPT>shipping</DEPT>
	 *                           <FROM>Sender</FROM>
	 *                           <TO>Recipient</TO>
	 *                           <BCC>Copy</BCC>
	 *                           <SUBJECT>Next Planning Meeting</SUBJECT>
	 *                           <TITLE>Shipping</TITLE>
	 *                       </MESSAGE>
	 *                    </SHIP_MESSAGES>
	 *                  }</pre>
	 *          The method getElementValue("/SHIP_MESSAGES/MESSAGE[1]/TO") will return
	 *			 value		"Recipient"
	 * </p>
	 * @param xPath the xPath of the element to which the text node is attached
	 *
	 * @return the text of the element selected by the xPath
	 */
		public String getElementValue(String xPath) throws ModelException
	{
		Log.println(2,"DataItemRefImpl.getElementValue("+xPath+"): Started");

		if (getMyStruct().type != 11)
		{
			handleModelException(null,30305,"DataItemRefImpl:getElementValue()");
		}

		String eleValue = null;
		try
		{
			// This works on the stored string directly; the value is not parsed and serialised
			// again first.
			eleValue = XMLConversions.getElementValue(getValue(),xPath);
		}
		catch (TransformerException tex)
		{
			handleModelException(tex,30303,"DataItemImpl.setElementValue(String,String): ");
		}
		Log.println(2,"DataItemRefImpl.getElementValue(): Completed");
		return eleValue;
    }

	/**
	 * This method is used to validate the data item's XML content associated with
	 * with this data item against the XSD schema document for this data Item.
	 *
	 * @exception ModelException will be thrown if some processing error occurs. These error such as DataItem is not of type XML, Invalid XML value, XML parsing etc.
	 * @see #setXSDSchema
	 */
	public void validateContent() throws ModelException
	{
        Log.println(2, "DataItemRefImpl.validateContent(): Started" );
		if ( getMyStruct().type != 11)
			handleModelException(null,30305,"DataItemRefImpl.validateContent()");

		try
		{
			Document schemaDoc = getXSDSchemaAsDocument();
			// Without a stored schema, validation is skipped and no exception is raised.
			if (schemaDoc != null)
				XMLConversions.validateDocument(getValueAsDocument(), schemaDoc);
		}
		catch (SAXException e)
		{
			handleModelException(e, 30311,"DataItemRefImpl.validateContent(): ");
		}
		catch (IOException e)
		{
			handleModelException(e, 30311,"DataItemRefImpl.validateContent(): ");
		}
        Log.println(2, "DataItemRefImpl.validateContent(): Completed" );
    }

	/**
	 * This always throws. It attaches the cause when one is given and logs the calling context
	 * first, and callers rely on it to stop at a failed guard.
	 */
	private void handleModelException(Exception causingException, int errorCode , String callingMethodIndicator) throws ModelException
	{
		ModelException me = null;
		if (causingException != null)
			me = new ModelException(errorCode, causingException);
		else
			me = new ModelException(errorCode);
		Log.println(0,callingMethodIndicator+me);
		throw me;
	}



}

package com.belnonex.iflow.common;

import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;

import java.awt.Point;

/**
 * Converts between the point of a node in the process model and the upper left
 * point used when drawing it. The offset applied depends on the node type of the
 * activity definition.
 */
public class UpperLeftPointConverter
{
	private static DebugLog dLog = new DebugLog("UpperLeftPointConverter");
	/**
	 * Converts a point of the process model into the upper left drawing point
	 * of the node described by the activity definition struct.
	 */
	public synchronized static Point getUpperLeftPoint(Point point, ActivityDefinitionStruct ads) throws Exception
	{
		return convert(point, ads, true);
	}
	/**
	 * Converts an upper left drawing point back into the point of the process model.
	 * 
	 * @see UpperLeftPointConverter#getUpperLeftPoint
	 */
	public synchronized static Point getOffsetPoint(Point point, ActivityDefinitionStruct ads) throws Exception
	{
		return convert(point, ads, false);
	}
	
	/**
	 * Do the conversion between upper left point and offset point.
	 * 
	 * @param point the point to convert
	 * @param ads the activity definition struct describing its node
	 * @param toUpperLeft convert to upper left point or offset point?
	 * @return the converted point 
	 */
	private static Point convert(Point point, ActivityDefinitionStruct ads, boolean 
	toUpperLeft) throws Exception 
	{
		
		// create return point
		int x = point.x;
		int y = point.y;
		
		
		
		// lookup offsets depending on type of node
		int nodeType = (int)ads.activityTypeId;
		// flag is 1 toward the upper-left point and -1 back, so the same offsets are subtracted
		// one way and added the other; for type 2, (100,100) becomes (47,66) and returns to
		// (100,100).
		int flag = 1;
		
		/* 
		 * Reverse offset operation if converting to offset point.
		 * 
		 * If there is a custom node type, its offsets are used; otherwise the
		 * offsets depend on the activity type.
		 */
		
		if (toUpperLeft)
			flag = 1;
		else
			flag = -1;
			
		// A custom node type takes precedence over activityTypeId.
		if(isCustomNodeType(ads))
		{
			String customNodeType = ads.customNodeType;
			if(customNodeType.equals("com.belnonex.iflow.gui.planview.UIComplexCondition"))
			{
				x = point.x-flag*9;
				y = point.y-flag*0;				
			}
			else
			{
				x = point.x-flag*2;
				y = point.y-flag*1;	
			}
		}
		else if(nodeType == 0 || nodeType == 1)
		{
			x = point.x-flag*31;
			y = point.y-flag*30;	
		}		
		
		else if(nodeType == 2)
		
		{
			x = point.x-flag*53;
			y = point.y-flag*34;
		}
		
		else if (nodeType == 10)
		{
			x = point.x-flag*52;
			y = point.y-flag*43;		
		}

		else if (nodeType == 5)
		{
			x = point.x-flag*9;
			y = point.y-flag*0;
		}
		else if(nodeType == 4)
		{
			x = point.x-flag*2;
			y = point.y-flag*0;
		}
		else if(nodeType == 6)
		{
			x = point.x-flag*2;
			y = point.y-flag*1;
		}
		
		else if(nodeType == 8)


		{
			x = point.x-flag*1;
			// The negative offset moves the upper-left point down: y 100 becomes 105.
			y = point.y-flag*-5;
		}		
		else if(nodeType == 7 ||
             nodeType == 9 ||
             nodeType == 11 )
		{
			x = point.x-flag*4;
			y = point.y-flag*0;		
		}
		
		// Unlisted node types keep their coordinates; a new Point is always returned and the input
		// is not modified.
		return new Point(x, y);
	}
	
	/**
	 * Returns true if the activity definition struct supports a custom node type.
	 * 
	 * @param ads the ADS
	 * @return if the type is set
	 */
	private static boolean isCustomNodeType(ActivityDefinitionStruct ads)
	{
		String customNodeType = ads.customNodeType;
		// Null or whitespace-only counts as no custom type.
		if (customNodeType != null && customNodeType.trim().length() > 0)
		{
			return true;
		}
		
		return false;
	}
}

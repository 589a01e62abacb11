/*
 * Represents one arrow of a workflow plan as a view over an ArrowDefinitionStruct, which
 * getMyStruct finds by arrow id in the plan's ProcessDefinitionStruct on each access rather than
 * caching it. Public setters first require the plan to be in edit mode and validate their input,
 * then write the struct's fields. Source and target changes are also pushed through the plan's
 * ProcessDefinitionProxy and reported to the plan through nodeChanged and arrowChanged.
 * Struct-reading getters log failures and return null, except getExtendedAttributes, which throws.
 * Methods that lock use the session's synchronizer when the plan has a session, otherwise the
 * arrow itself.
 */
package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.workflow.Arrow;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;

import java.awt.Point;
import java.util.Enumeration;
import java.util.StringTokenizer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ArrowImpl implements Arrow
{
    /**
     * Owning plan, set by the two-argument constructor; struct lookup, edit-mode checks and change
     * notification all go through it.
     */
    private PlanImpl		_plan				= null;
    /**
     * Matched against arrowDefinitionId in the plan's struct; the value -1 makes getMyStruct
     * return a fresh placeholder struct instead of searching.
     */
    private long			_arrowId;

    /**
     * Rebuilt on every getMyStruct call for id -1, so each such call hands out a new struct built
     * from the plan id.
     */
    private ArrowDefinitionStruct	_dummyArrowDef;

    /**
     * Leaves _plan null and _arrowId at its default of 0.
     */
    ArrowImpl								()																{Log.println (2, "ArrowImpl(): Inside Constructor");}
    /**
     * Only records plan and id; the definition is looked up lazily, so an id missing from the plan
     * surfaces only when a method calls getMyStruct.
     */
    ArrowImpl								(PlanImpl plan, long aId)	throws ModelException	{Log.println (2, "ArrowImpl(plan, "+aId+"): Inside Constructor");_plan = plan; _arrowId = aId;}

	/**
	 * When the plan has a session, the session supplies the monitor; with no session each arrow
	 * locks only itself.
	 */
	private Object getSynchronizer()
	{
		if (_plan.getSession() != null)
		{
			WFSessionImpl sess = (WFSessionImpl) _plan.getSession();
			return sess.getSynchronizer();
		}
		else return this;
	}

    /**
     * Null or empty names throw 19508. Names longer than 64 characters throw 18043 with the limit
     * as third parameter, so a 64-character name passes and a 65-character one fails.
     */
    static void validateArrowName			(String aName)	throws ModelException
    {
        Log.println (2, "ArrowImpl.validateArrowName("+aName+"): Started");
        if (aName == null || aName.length () == 0)
        {
            ModelException me = new ModelException (19508);
            Log.println (0, "ArrowImpl.validateArrowName: " + me);
            throw me;
        }
        else if( aName.length() > 64 )
        {
            ModelException me;  
            me= new ModelException(18043);
            me.setParam(0, "ibpm18043.param.2");
            me.setParam(1, aName);
            me.setParam(2, Integer.toString(64));
			Log.println (0, "ArrowImpl.validateArrowName: " + me);
            throw me;
        }
        Log.println (2, "ArrowImpl.validateArrowName(): Completed");
    }

    /**
     * Only type 0 passes; any other value, for example 2, throws 18076 with the value as text.
     */
    static void validateArrowType			(int aType)		throws ModelException
    {
        Log.println (2, "ArrowImpl.validateArrowType("+aType+"): Started");
        if (aType != 0)
        {
            String argument = Integer.toString (aType);
            ModelException me = new ModelException (18076L, argument);
            Log.println (0, "ArrowImpl.validateArrowType: " + me);
            throw me;
        }
        Log.println (2, "ArrowImpl.validateArrowType(): Completed");
    }

    /**
     * Searches the plan's arrowDefinitions linearly on every call and returns the array element
     * itself, so setters that assign its fields change the entry in the struct the plan returned.
     * An id that is not found throws ModelInternalException 18306.
     */
    ArrowDefinitionStruct getMyStruct    ()           throws ModelInternalException   
    { 
        Log.println(2, "ArrowImpl.getMyStruct(): Started");
      	ProcessDefinitionStruct struct	= _plan.getMyStruct();
        if(_arrowId == -1)
        {
            _dummyArrowDef= new ArrowDefinitionStruct(_plan.getId());
            return _dummyArrowDef;
        }
        for (int x=0; x<struct.arrowDefinitions.length; x++)
        {
            if (struct.arrowDefinitions[x].arrowDefinitionId == _arrowId)
            {
                Log.println (2, "ArrowImpl.getMyStruct(): Completed");
                return struct.arrowDefinitions[x];
            }
        }
	    ModelInternalException mie = new ModelInternalException (18306, String.valueOf(_arrowId));
	    Log.println (0, "ArrowImpl.getMyStruct: " + mie);
        throw mie;
    }

    /**
     * Logs the exception with the arrow id and the caller's name at level 0, then returns. This
     * lets the getters and setters that use it keep signatures that do not throw.
     */
    private void swallowException(Exception e, String msg){
        Log.println (0, "ArrowImpl.swallowException: "+this._arrowId+") in "+msg+" : "+e);
    }

	/*
	** Get the Plan that the Arrow belongs to. 
	*/
    public Plan getPlan()
    {
        Log.println (2, "ArrowImpl.getPlan");
        return _plan;
    }

	/*
	** Get the 'Source' Node of the Arrow. 
	*/
    public Node		getSourceNode			() 
    {
        Log.println (2, "ArrowImpl.getSourceNode(): Started");
        try
        {
            Log.println (2, "ArrowImpl.getSourceNode(): Completed");
            // Type 2 arrows have no node here, so null is returned without a lookup. The struct is
            // resolved twice, once for the type and once for the node id.
            if (getMyStruct().arrowTypeId == 2){//Source : No node
                return (null);
            }else{
                return _plan.getNode(getMyStruct().srcActivityDefinitionId);
            }
        }
        catch(Exception e)
        {
            // Any failure, including an unknown arrow id, becomes null, so callers see the same
            // result as for a type 2 arrow.
            swallowException (e, "getSourceNode");
		    Log.println (2, "ArrowImpl.getSourceNode(): Completed");
		    return null;
        }
    }

	/*
	** Set the Source Node of the Arrow. 
	*/
    public void setSourceNode			(Node aNode) 
    {
		// Wraps setSourceNodeE and swallows what it throws, so a rejected node or a plan not in
		// edit mode shows up only in the log.
		synchronized(getSynchronizer())
		{
	        Log.println (2, "ArrowImpl.setSourceNode(): Started");
	        try
	        {
	            setSourceNodeE(aNode);
	        }
	        catch( Exception e)
	        {
	            swallowException (e, "setSourceNode");
	        }
			Log.println (2, "ArrowImpl.setSourceNode(): Completed");
		}
    }

	/*
	** Set the Source Node of the Arrow. Throws exception 
	*/
    private void	setSourceNodeE			(Node aNode) throws ModelException
    {
		// Taking the same monitor again after setSourceNode is allowed because Java monitors are
		// reentrant. The checks run in order: null, same plan, edit mode, node type.
		synchronized(getSynchronizer())
		{
			if( aNode == null )
			{
				ModelException me = new ModelException(19508);
				me.setParam(0, "ibpm19508.param.4");
				Log.println (0, "ArrowImpl.setSourceNodeE: " + me);
				throw me;
			}
			
			// Plans are compared by id; both ids go into the exception parameters.
			if( aNode.getPlan().getId() != _plan.getId() )
			{
				ModelException me = new ModelException(18319);
				me.setParam(0, _plan.getId());
				me.setParam(1, aNode.getPlan().getId());
				throw me;
			}
			
			if (_plan.isInEditMode() == false)
			{
				ModelException me = new ModelException (18024);
				Log.println (0, "ArrowImpl.setSourceNodeE: " + me);
				throw me;
			}
			// Exit nodes cannot be the source of an arrow.
			if(aNode.getType() == Node.TYPE_EXIT)
			{
				ModelException me = new ModelException(18079);
				Log.println (0, "ArrowImpl.setSourceNodeE: " + me);
				throw me;
			}
			ProcessDefinitionProxy pdProxy = _plan.getProxy();
			ArrowDefinitionStruct ads = getMyStruct();
			// The struct field is written before the proxy call, so if modifyArrowDefinition fails
			// the new source id is already in the struct when the exception propagates.
			ads.srcActivityDefinitionId = aNode.getNodeId();
			try
			{
				pdProxy.modifyArrowDefinition(ads, null);
			}
			catch( Exception e )
			{
				// Wrapping other exceptions keeps ModelException as the only checked type callers
				// see.
				if(e instanceof ModelException)
					throw (ModelException)e;								
				else
					throw new ModelException( e );
			}
						
			// Notifications run only after the proxy update succeeds; the plan is told about both
			// the node and this arrow.
			_plan.nodeChanged( aNode);
			_plan.arrowChanged( this );
		}
	}

	/*
	** Set the Target Node of the Arrow. Throws exception 
	*/
    private void	setTargetNodeE		(Node aNode) throws ModelException
    {
		synchronized(getSynchronizer())
		{
			if( aNode == null )   
			{
				ModelException me = new ModelException(19508);
				me.setParam(0, "ibpm19508.param.5");
				Log.println (0, "ArrowImpl.setTargetNodeE: " + me);
				throw me;
			}
			
			if( aNode.getPlan().getId() != _plan.getId() )
			{
				ModelException me = new ModelException(18319);
				me.setParam(0, _plan.getId());
				me.setParam(1, aNode.getPlan().getId());
				throw me;
			}
			if (_plan.isInEditMode() == false)
			{
				ModelException me = new ModelException (18024);
				Log.println (0, "ArrowImpl.setTargetNodeE: " + me);
				throw me;
			}
			// Start nodes cannot be the target of an arrow, the counterpart of the exit-node rule
			// for sources.
			if(aNode.getType() == Node.TYPE_START)
			{
				ModelException me = new ModelException(18078);
				Log.println (0, "ArrowImpl.setTargetNodeE: " + me);
				throw me;
			}
			ProcessDefinitionProxy pdProxy = _plan.getProxy();
			ArrowDefinitionStruct ads = getMyStruct();
			// As with the source, the struct is written before the proxy call.
			ads.targetActivityDefinitionId = aNode.getNodeId();
			try
			{
				pdProxy.modifyArrowDefinition(ads, " ");
			}
			catch( Exception e )
			{
				if(e instanceof ModelException)
					throw (ModelException)e;								
				else
					throw new ModelException( e );
			}
			_plan.nodeChanged( aNode);
			_plan.arrowChanged( this );
		}
    }

	/*
	** Get the 'Target' Node of the Arrow. 
	*/
    public Node		getTargetNode			() 
    {
        Log.println (2, "ArrowImpl.getTargetNode(): Started");
        try
        {
            Log.println (2, "ArrowImpl.getTargetNode(): Completed");
            if (getMyStruct().arrowTypeId == 2){//Trigger arrow : No node
                return (null);
            }else{
                return _plan.getNode(getMyStruct().targetActivityDefinitionId);
            }
        }
        catch(Exception e)
        {
            swallowException (e, "getTargetNode");
            Log.println (2, "ArrowImpl.getTargetNode(): Completed");
            return null;
        }
    }

	/*
	** Set the Target Node of the Arrow. 
	*/
    public void		setTargetNode		(Node aNode) 
    {
		// Wraps setTargetNodeE and swallows its failures, logging them only.
		synchronized(getSynchronizer())
		{
			Log.println (2, "ArrowImpl.setTargetNode(): Started");
			try
			{
				setTargetNodeE(aNode);
			}
			catch(Exception e)
			{
				swallowException (e, "setTargetNode");
			}
			Log.println (2, "ArrowImpl.setTargetNode(): Completed");
		}
    }

	/*
	** Get the arrow id.
	*/
    public long getArrowId()
    {
        Log.println (2, "ArrowImpl.getArrowId");
        return(_arrowId);
    }
	/*
	** Get the arrow name.
	*/
    public String getName()
    {
        Log.println (2, "ArrowImpl.getName(): Started");
        try
        {
            Log.println (2, "ArrowImpl.getName(): Completed");
            return getMyStruct().label;
        }
        catch(Exception e)
        {
            swallowException (e, "getName");
            Log.println (2, "ArrowImpl.getName(): Completed");
            return null;
        }
    }

	/*
	** Get the arrow description.
	*/
    public String getDesc()
    {
        Log.println (2, "ArrowImpl.getDesc(): Started");
        try
        {
            Log.println (2, "ArrowImpl.getDesc(): Completed");
            return getMyStruct().description;
        }
        catch(Exception e)
        {
            swallowException (e, "getDesc");
            Log.println (2, "ArrowImpl.getDesc(): Completed");
            return null;
        }
    }

	/*
	** Set the arrow name.
	*/
    public void setName(String arrowName) throws ModelInternalException
    {
		synchronized(getSynchronizer())
		{
			Log.println (2, "ArrowImpl.setName("+arrowName+"): Started");
			// Edit mode is checked before the name, so even a valid name fails with 20016 on a
			// plan that is not in edit mode.
			if (_plan.isInEditMode() == false)
			{
				ModelInternalException mie = new ModelInternalException (20016);
				Log.println (0, "ArrowImpl.setName: " + mie);
				throw mie;
			}
			try
			{
				// Validation throws ModelException, which is rewrapped so the method only throws
				// its declared ModelInternalException.
				ArrowImpl.validateArrowName(arrowName);
			}
			catch (Exception e)
			{
				throw new ModelInternalException (e);
			}
			/*
			** Have to modify the rules that use labels of arrows as branching 
			** conditions.
			*/
			String oldName	= getMyStruct().label;
			String newName	= arrowName;
			// The old label is captured first because the source node's rules must be rewritten
			// from the old label to the new one.
			getMyStruct().label	= arrowName;
	
			// The source node is looked up after the label is stored; a type 2 arrow or a failed
			// lookup gives null and skips the rule updates.
			NodeImpl n = (NodeImpl)getSourceNode();
	
			if(n != null && !oldName.equals(newName))
			{
				// Only the branch-spec rewrite depends on supportConditionSpec; the voting-rule
				// rewrite on the next line runs whenever the label actually changed.
				if (n.supportConditionSpec())
				n.modifyBranchSpecLabel(oldName, newName);
				n.modifyVotingRule(oldName, newName);
			}
			_plan.arrowChanged( this );
			Log.println (2, "ArrowImpl.setName(): Completed");
		}
    }

	/*
	** Set the arrow description.
	*/
    public void setDesc(String description) throws ModelInternalException 
    {
        Log.println (2, "ArrowImpl.setDesc("+description+"): Started");
        // Checks run in order: edit mode, null, then length. A 256-character description is stored
        // and a 257-character one throws 18043.
        if (_plan.isInEditMode() == false)
	    {
		    ModelInternalException mie = new ModelInternalException (20016);
		    Log.println (0, "ArrowImpl.setDesc: " + mie);
		    throw mie;
	    }
        if (description == null)
        {
            ModelInternalException mie = new ModelInternalException(19508);
            mie.setParam(0, "ibpm19508.param.3");
		    Log.println (0, "ArrowImpl.setDesc: " + mie);
            throw mie;
        }
        if (description.length() > 256)
        {
            ModelInternalException mie;
		    mie = new ModelInternalException (18043);
		    mie.setParam(0, "ibpm18043.param.3");
		    mie.setParam(1, description);
		    mie.setParam(2, Integer.toString (256));
		    Log.println (0, "ArrowImpl.setDesc: " + mie);
		    throw mie;
        }
        else
        {
            getMyStruct().description = description;
            Log.println (2, "ArrowImpl.setDesc(): Completed");
        }
    }

	/*
	** Get the arrow start point on the view.
	*/
    public Point        getStartPoint()
    {
	    int x, y;
        Log.println (2, "ArrowImpl.getStartPoint(): Started");
        try
        {
            // The struct keeps coordinates as shorts; they widen to int for the Point.
            x = getMyStruct().posX1;
		    y = getMyStruct().posY1;
            Log.println (2, "ArrowImpl.getStartPoint(): Completed");
		    Point pt = new Point (x, y);
            return pt;
        }
        catch(Exception e)
        {
            swallowException (e, "getStartPoint");
            Log.println (2, "ArrowImpl.getStartPoint(): Completed");
            return null;
        }
    }

	/*
	** Set the arrow start point on the view.
	*/
    public void setStartPoint(Point pos)
    {
		synchronized(getSynchronizer())
		{
			Log.println(2, "ArrowImpl.setStartPoint(): Started");
			try
			{
				// This throw is inside the try, so like every failure here, including a null point
				// at the range checks, it is swallowed and only logged.
				if (_plan.isInEditMode() == false)
				{
					ModelException me = new ModelException (20016);
					Log.println (0, "ArrowImpl.setStartPoint: " + me);
					throw me;
				}
	        
		        /*
		        ** The positions are 'short's in the database.
		        */
		        if (pos.x < Short.MIN_VALUE || pos.x > Short.MAX_VALUE)
		        {
		            throw new com.belnonex.iflow.model.util.ModelException (19508);
		        }
		        if (pos.y < Short.MIN_VALUE || pos.y > Short.MAX_VALUE)
		        {
		            throw new com.belnonex.iflow.model.util.ModelException (19508);
		        }
		        // The casts cannot lose value after the range checks; for example x = 40000 is
		        // rejected above instead of wrapping to -25536.
		        getMyStruct().posX1 = (short)pos.x;
		        getMyStruct().posY1 = (short)pos.y;
			}
			catch(Exception e)
			{
				swallowException (e, "setStartPoint");
			}
			Log.println(2, "ArrowImpl.setStartPoint(): Completed");
		}
    }

	/*
	** Get the arrow end point on the view.
	*/
    public Point        getEndPoint()
    {
	    int x, y;
        Log.println (2, "ArrowImpl.getEndPoint(): Started");
        try
        {
            x = getMyStruct().posX2;
		    y = getMyStruct().posY2;
            Log.println (2, "ArrowImpl.getEndPoint(): Completed");
		    Point pt = new Point (x, y);
            return pt;
        }
        catch(Exception e)
        {
            swallowException (e, "getEndPoint");
            Log.println (2, "ArrowImpl.getEndPoint(): Completed");
            return null;
        }
    }

	/*
	** Set the arrow end point on the view.
	*/
    public void setEndPoint(Point pos)
    {
		synchronized(getSynchronizer())
		{
			Log.println (2, "ArrowImpl.setEndPoint(): Started");
			try
			{
				if (_plan.isInEditMode() == false)
				{
					ModelException me = new ModelException (20016);
					Log.println (0, "ArrowImpl.setEndPoint: " + me);
					throw me;
				}
				/*
				** The positions are 'short's in the database.
				*/
				if (pos.x < Short.MIN_VALUE || pos.x > Short.MAX_VALUE)
				{
					throw new com.belnonex.iflow.model.util.ModelException (19508);
				}
				if (pos.y < Short.MIN_VALUE || pos.y > Short.MAX_VALUE)
				{
					throw new com.belnonex.iflow.model.util.ModelException (19508);
				}
				// Same short-range rule as setStartPoint, applied to posX2 and posY2.
				getMyStruct().posX2 = (short)pos.x;
				getMyStruct().posY2 = (short)pos.y;
			}
			catch(Exception e){
				swallowException (e, "setEndPoint");
			}
			Log.println (2, "ArrowImpl.setEndPoint(): Completed");
		}
    }

	/*
	** Set the arrow type.
	*/
    void setType(int type)
    {
		synchronized(getSynchronizer())
		{
			Log.println (2, "ArrowImpl.setType("+type+"): Started");		
			// Stores the type as given; a value of 2 makes getSourceNode and getTargetNode return
			// null.
			try		{getMyStruct().arrowTypeId = type;}
			catch(Exception e)
			{
				swallowException (e, "setType");}
			Log.println (2, "ArrowImpl.setType(): Completed");
		}
    }

	/*
	** Get the additional position points of the arrow on the view.
	*/
    public Point[] getPoints()
    {
        Log.println(2, "ArrowImpl.getPoints(): Started");
        try {
            Log.println (2, "ArrowImpl.getPoints(): Completed");
	        // A null or empty viewerScript gives null, not an empty array.
	        return getPointsArray(getMyStruct().viewerScript);
        }
        catch(Exception e) {
            swallowException (e, "getPoints");
            Log.println (2, "ArrowImpl.getPoints(): Completed");
            return null;
        }
    }

	/*
	** Set the additional position points of the arrow on the view.
	*/
    public void setPoints(Point[] cp) throws ModelInternalException
    {
        Log.println (2, "ArrowImpl.setPoints(): Started");
	    // Unlike setStartPoint and setEndPoint, this method throws its failures to the caller
	    // instead of swallowing them.
	    if (_plan.isInEditMode() == false)
	    {
		    ModelInternalException mie = new ModelInternalException (20016);
		    Log.println (0, "ArrowImpl.setPoints: " + mie);
		    throw mie;
	    }
        /*
        ** Check boundary conditions
        */
        if (cp == null)
        {
            ModelInternalException mie = new ModelInternalException (19508);
            Log.println (0, "ArrowImpl.setPoints: " + mie);
            throw mie;
        }
        // Every point is checked before anything is written, so one bad point leaves the stored
        // script unchanged.
        for (int i=0; i<cp.length; i++)
        {
            if (cp[i] == null)
            {
                ModelInternalException mie = new ModelInternalException (19508);
                Log.println (0, "ArrowImpl.setPoints: " + mie);
                throw mie;
            }
            if (cp[i].x < Short.MIN_VALUE || cp[i].x > Short.MAX_VALUE)
            {
                throw new com.belnonex.iflow.model.util.ModelInternalException (19508);
            }
            if (cp[i].y < Short.MIN_VALUE || cp[i].y > Short.MAX_VALUE)
            {
                throw new com.belnonex.iflow.model.util.ModelInternalException (19508);
            }
        }
	    // At most 24 points are stored, and 25 throws 18247 with the count. An empty array passes
	    // and stores an empty string, which getPoints reads back as null.
	    if (cp.length <= 24)
	    {
	        String _corners = getStringifiedPoints(cp);
		    getMyStruct().viewerScript = _corners;
		    Log.println(2, "ArrowImpl.setPoints(): Completed");
	    }
	    else
	    {
		    ModelInternalException mie = new ModelInternalException (18247);
		    mie.setParam (0, cp.length);
		    Log.println (0, "ArrowImpl.setPoints: " + mie);
		    throw mie;
	    }
    }
/*
** Convert corners between the comma separated viewer script string and Point arrays
*/
	private String getStringifiedPoints(Point[] cp)
	{
		// Flattens the points into one comma-separated list of x,y pairs; for example (10,20) and
		// (30,40) become "10,20,30,40". The short casts lose nothing because setPoints has already
		// range-checked.
		StringBuffer sBuf = new StringBuffer("");
		if(cp != null && cp.length > 0)
		{
			Point point = new Point();
			point = cp[0];
			sBuf.append((short)point.getX());
			sBuf.append(",");
			sBuf.append((short)point.getY());

			for(int i=1; i<cp.length; i++)
			{
				point = cp[i];
				sBuf.append(",");
				sBuf.append((short)point.getX());
				sBuf.append(",");
				sBuf.append((short)point.getY());
			}
		}
		return sBuf.toString();
	}

	private Point[] getPointsArray(String sPts)
	{
		Point[] cp = null;
		if(sPts != null && sPts.length() > 0)
		{
			StringTokenizer stok = new StringTokenizer(sPts,",");
			// Two tokens make one point, so "10,20,30,40" has 4 tokens and 2 points; the +1 rounds
			// an odd count up.
			int numPts = (stok.countTokens() + 1) / 2;
			String coord = "";
			int ipoint = 0;
			cp = new Point[numPts];
			while(stok.hasMoreTokens())
			{
				coord = stok.nextToken();
				// Each token is parsed as a decimal int; a token that is not a number throws
				// NumberFormatException, which getPoints swallows.
				int x = new Integer(coord).intValue();
				coord = stok.nextToken();
				int y = new Integer(coord).intValue();

				cp[ipoint] = new Point(x,y);

				ipoint++;
			}

		}
		return cp;
	}

	public int getPointCount()
	{
		// Returns 0 both when no points are stored and when getPoints failed, since both give
		// null.
		int iCount = 0;
        Log.println (2, "ArrowImpl.getPointCount(): Started");
		Point cp[] = getPoints();
		if (cp != null)
		{
			iCount = cp.length;
		}
        Log.println (2, "ArrowImpl.getPointCount(): Completed");
		return iCount;
	}

	/*
	** Get the extended attributes
	*/
    public Document getExtendedAttributes() throws ModelException
    {
		Log.println (2, "ArrowImpl.getExtendedAttributes(): Started");
		try
        {
			Document doc = null;
			// A null or empty string returns a null document.
			String xml = getMyStruct ().extendedAttributes;
			if (xml!=null && xml.length() > 0)
			{
				try
            	{
			    	// If the retry also fails, the outer catch wraps that failure as 22201, as it
			    	// does a failed struct lookup.
			    	doc =  DOMUtils.convertStringToDocument (xml, false, true);
				}
            	catch (Exception se1)
            	{
	        		/*
            		** Retry the conversion with the other flag setting.
            		*/
            		doc = DOMUtils.convertStringToDocument (xml, false, false);
        		}
			}
	        Log.println (2, "ArrowImpl.getExtendedAttributes(): Completed");
			return doc;
		}
        catch(Exception ex)
        {
            /*
            ** No need to swallow
            */
            throw new ModelException (22201, ex);
        }
	}

	/*
	** Set the extended attributes
	*/
    public void setExtendedAttributes(Document doc) throws ModelException
    {
	    Log.println (2, "ArrowImpl.setExtendedAttributes(): Started");
	    try
        {
			// This throw is inside the try, so it reaches the caller wrapped as 22202 with the
			// 20016 exception as cause; a null document fails at getDocumentElement and is wrapped
			// the same way.
			if (_plan.isInEditMode() == false)
			{
				throw new ModelException (20016);
			}
            /*
            ** The document is taken as DOM so that we can check whether the
            ** elements are extended attribute(s) elements or not.
            */
            Element root = doc.getDocumentElement();
            // The root must be named ExtendedAttributes and each child element ExtendedAttribute;
            // a root with a single child named Other fails.
            if(!root.getTagName().equals("ExtendedAttributes")){
                throw new ModelException(22202);
            }
            Enumeration enumeration = DOMUtils.getChildElements(root);
            while(enumeration.hasMoreElements())
            {
                Element element = (Element)enumeration.nextElement();
                if(element.getTagName() != null && !element.getTagName().equals("ExtendedAttribute")){
                    throw new ModelException(22202);
                }
            }
			// The whole document is serialised into the struct only after every child passes, so a
			// rejected document changes nothing stored.
			getMyStruct ().extendedAttributes = DOMUtils.convertDomToString(doc);
		}
		catch (Exception ex)
		{
			throw new ModelException (22202, ex);
		}
        Log.println (2, "ArrowImpl.setExtendedAttributes(): Completed");
	}

    /** The same arrow of the same plan (the plan makes a new ArrowImpl on every lookup). */
    public boolean equals(Object o) {
        // Plans are compared by reference rather than by id, so arrows with the same id from two
        // different plan objects are unequal.
        return o == this || o instanceof ArrowImpl && _plan != null && ((ArrowImpl) o)._plan == _plan && ((ArrowImpl) o)._arrowId == _arrowId;
    }

    public int hashCode() {
        // Truncates the id to int; equal arrows share an id and therefore a hash code, which is
        // all that equals requires.
        return (int) _arrowId;
    }
}

/*
 * Keeps a scaled-down picture of a workflow plan or a running process instance in step with its
 * model, as a list of UI objects (node shapes and arrows) held in the inherited uiObjects vector.
 * setView rebuilds everything from scratch: setThisView makes one UI object per model node, then
 * buildUINode places each one and buildUIArrow adds an arrow for every outgoing model arrow. After
 * that, updateView(AWTEvent) applies single changes: it stores the event source in sourceObj and
 * dispatches on the event's action to the add, move, change or delete handlers, which all read
 * that field and then trigger a repaint. Node areas and arrow intermediate points are scaled by
 * zoomRatio, while node and arrow positions stay in model coordinates.
 */
package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.apps.devclient.AppGui;
import com.belnonex.iflow.gui.util.AppletList;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.event.PlanEvent;
import com.belnonex.iflow.model.event.ProcessInstanceEvent;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.Arrow;
import com.belnonex.iflow.model.workflow.ArrowInstance;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.NodeInstance;

import java.awt.AWTEvent;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

class TNPane extends GraphicalPane{


    /**
     * Largest unscaled node x seen while building the view; it is reset to zero at the start of
     * each placement pass and then passed to checkToEnlarge together with maxY.
     */
    private int maxX = 0;
    private int maxY = 0;
    /**
     * Source of the event being handled, set by updateView before it dispatches; every add, move,
     * change and delete handler reads this field and takes no parameter of its own.
     */
    private Object  sourceObj;
    /**
     * Nodes of the current model, or the member node instances of the process instance, as loaded
     * by setView.
     */
    private Node planNodes[];
    /**
     * Node type used by addNode to pick the UI class; because this is a field, a sourceObj that is
     * neither a Node nor a NodeInstance is classified by the value left over from the previous
     * call.
     */
    int nodeType = -1;
    /**
     * Construct graphical pane
     *
     * @param twfagp the owning view
     */
    public TNPane(TWFAGP twfagp){
        super(twfagp);
        // About one sixth scale, applied to node areas and to arrow intermediate points but not to
        // positions.
        zoomRatio = 0.1666F;
        this.addMouseListener(new MouseAdapter() { public void mousePressed(MouseEvent me) {
            // forward the press to the toolbar applet
            ((AppGui)AppletList.getApplet("Toolbar")).fromOtherApplet(me);
        }});
    }



    /**
     * Construct the Ui objects
     *
     */
    private void setThisView() throws ModelException{
        // A null or empty node array leaves uiObjects as setView cleared it, so nothing is drawn
        // and the pane size is unchanged.
        if(planNodes == null) return;
        if(planNodes.length == 0)return;
        UIObject uiobject = null;;
        for(int i=0; i<planNodes.length; i++){
            // Start and exit become terminals, the two activity kinds become activities, and all
            // routing and sub-process kinds share TNConnection.
            switch (planNodes[i].getType()) {
              case Node.TYPE_START:
              case Node.TYPE_EXIT:
                  uiobject = new BaseTerminal(new Point(100, 100), this);
                  break;
              case Node.TYPE_ACTIVITY:
              case Node.TYPE_VOTING_ACTIVITY:
                  uiobject = new BaseActivity(new Point(100, 100), this);
                  break;
              case Node.TYPE_AND:
              case Node.TYPE_CONDITION:
              case Node.TYPE_OR:
              case Node.TYPE_SUB_PROCESS:
              case Node.TYPE_DELAY:
              case Node.TYPE_CHAINED_PROCESS:
              case Node.TYPE_REMOTE_SUB_PROCESS:
                  uiobject = new TNConnection(this);
                  break;
              default:
            	  // An unknown node type shows error dialog 18065 with the numeric type and
            	  // returns at once, so the objects built so far stay in the list, nothing is
            	  // placed and there is no repaint.
            	  Log.println(0, "TNPane.setThisView: ");
                  WindowUtil.errDlg(18065, Integer.toString(planNodes[i].getType()));
                  return;
            }//switch

            uiobject.setModelObject(planNodes[i]);

            uiObjects.addElement(uiobject);
        }//for

        //Place the Ui objects, synchronize modelObj and uiobj,
        //connect source and target objects
        //and enlarge the pane so that all ui objects are placed
        uiobject = null;
        // Placement runs as a second pass so that every node UI is already in uiObjects when
        // buildUIArrow looks up arrow targets; with a single pass, an arrow pointing to a node
        // later in the array would find no target.
        maxX = 0;
        maxY = 0;
        // buildUIArrow appends arrows to uiObjects during this loop, so the size is read again on
        // each iteration; the instanceof Node check keeps the pass on node objects.
        for(int i=0; i<uiObjects.size(); i++){
            uiobject = (UIObject)uiObjects.elementAt(i);
            if(uiobject.getModelObject() instanceof Node){
                buildUINode(uiobject);
            }
        }//for

        // Asks the pane to cover the farthest node position, given in unscaled model coordinates.
        checkToEnlarge(new Point(maxX,  maxY));
        repaint();
    }


    /**
     * Construct the UI objects based on model objects
     *
     * @throws ModelException
     */
    void setView() throws ModelException {
        Log.println(2, "TNPane.setView()");
        // The list is always cleared first, so a call with neither a model nor a process instance
        // leaves the pane empty.
        uiObjects.removeAllElements();
        if(this.model !=  null){
            planNodes = model.getNodes();
            setThisView();
        }
        else if(this.modelPI !=  null){
            // In process-instance mode the node instances are treated as the node array, so
            // setThisView and buildUINode handle both modes with the same code.
            planNodes = (Node[])(modelPI.getMemberNodeInstances());
            setThisView();
        }
        
    }


    /**
     * Places one node UI: sets its run state when showing a process instance, copies its position,
     * updates maxX/maxY, sets its area, and then creates UI arrows for each outgoing model arrow.
     */
    private void buildUINode(UIObject uiobject)throws ModelException{
        Node modelNode = (Node)uiobject.getModelObject();
        Arrow modelArrow[] = null;
        if(modelPI != null){
            // map the node instance state to the ui object state
            switch(((NodeInstance)modelNode).getState()){
                // Codes: initial 0, running 1, completed 2, waiting on sub-process 3, error 4; any
                // other state falls back to 0.
                case NodeInstance.STATE_INITIAL:	uiobject.setState(0); break;
                case NodeInstance.STATE_RUNNING:	uiobject.setState(1); break;
                case NodeInstance.STATE_WAITING_ON_SUB_PROCESS:	uiobject.setState(3); break;
                case NodeInstance.STATE_COMPLETED:	uiobject.setState(2); break;
                case NodeInstance.STATE_ERROR:	uiobject.setState(4); break;
                default: uiobject.setState(0); break;
            }
        }
        // Colour follows the state; in plan mode the state is whatever the object started with.
        uiobject.setObjColor(uiobject.getState());
        uiobject.setPosition(new Point(modelNode.getPosition()));
        if( uiobject.getPosition().x > maxX)
            maxX =  uiobject.getPosition().x;
        if( uiobject.getPosition().y > maxY)
            maxY =  uiobject.getPosition().y;
        // Activity and terminal areas are centred on the position and scaled. For example, a
        // terminal at (600, 300) gives (560, 260, 80, 80) before scaling, which becomes (93, 43,
        // 13, 13) at 0.1666.
        if((uiobject instanceof BaseActivity) || (uiobject instanceof BaseTerminal))
            {
                int x = 0; int y = 0; int w = 0; int h = 0;

                if (uiobject instanceof BaseTerminal)
                {
                    x = uiobject.getPosition().x-40;
                            y = uiobject.getPosition().y-40;
                            w = 80;h = 80;
                }
                else
                {
                    x = uiobject.getPosition().x - UIActivity.getStdWidth()/2;
                    y = uiobject.getPosition().y - UIActivity.getStdHeight()/2;

                    w = UIActivity.getStdWidth();h = UIActivity.getStdHeight();
                }

                x = (int)((float)x*zoomRatio);
                y = (int)((float)y*zoomRatio);
                h = (int)((float)h*zoomRatio);
                w = (int)((float)w*zoomRatio);

                uiobject.setArea(new Rectangle(x, y, w, h));
            }
        else if(uiobject instanceof BaseConnection)
            uiobject.setArea(new Rectangle(uiobject.getPosition().x-20, uiobject.getPosition().y-20, 40, 40));
        modelArrow = modelNode.getOutgoingArrows();
        for(int i=0; i<modelArrow.length; i++){
            buildUIArrow(uiobject, modelArrow[i]);
        }
        modelArrow = null;
    }

    /**
     * Scales each point by zoomRatio and truncates it to int, for example (300, 120) becomes (49,
     * 19); the result has the same length as the input, and callers check for null before calling.
     */
    private Point [] dataToCoord(Point[] modelPoints) {
        Vector tempPoints = new Vector();
        Point p = null;
        for (int i = 0; i < modelPoints.length; i++) {
            int x = (int)(zoomRatio*modelPoints[i].getX());
            int y = (int) (zoomRatio*modelPoints[i].getY());
            tempPoints.addElement(new Point(x, y));
        }
        Point []  points = new Point[tempPoints.size()];
        tempPoints.copyInto(points);
        return points;
    }

    /**
     * Builds one UI arrow for a model arrow leaving sourceUINode and appends it to uiObjects; the
     * model object is set last.
     */
    private void buildUIArrow(UIObject sourceUINode, Arrow modelArrow){
      Log.println(2, "TNPane.buildUIArrow(): model_arrow = " + modelArrow);
      UIObject uiarrow = new BaseArrow(this);
      uiObjects.addElement(uiarrow);

      uiarrow.setObjectName(modelArrow.getName());
      uiarrow.setObjColor(uiarrow.getState());
      // Tail and head positions stay in model coordinates; the 30 by 30 hit area is centred on the
      // tail before moveArrowRect runs.
      uiarrow.setPosition(new Point(modelArrow.getStartPoint()));
      ((BaseArrow)uiarrow).setHeadPosition(new Point(modelArrow.getEndPoint()));
      uiarrow.setArea(new Rectangle(uiarrow.getPosition().x-15, uiarrow.getPosition().y-15, 30, 30));
      ((BaseArrow)uiarrow).moveArrowRect();

    ((BaseArrow)uiarrow).setSourceNode(sourceUINode);
    UIObject wobjecttemp = null;

    // Links the arrow to the first node UI whose model node equals the arrow's target; if no node
    // matches, the arrow is left without a target.
    for(int i=0; i<uiObjects.size(); i++){
        wobjecttemp = (UIObject)uiObjects.elementAt(i);
        if(wobjecttemp.getModelObject() instanceof Node)
            if (wobjecttemp.getModelObject() != null)
            if(modelArrow.getTargetNode().equals((Node)(wobjecttemp.getModelObject()))){
                ((BaseArrow)uiarrow).setTargetNode(wobjecttemp);
                break;
            }
    }

    // Unscaled bend points are kept as the original, and the scaled copy is used for drawing.
    if(modelArrow.getPoints() != null)
      {
        ((BaseArrow)uiarrow).setOriginalIPoints(modelArrow.getPoints());
        ((BaseArrow)uiarrow).setIntermediatePoints(dataToCoord(modelArrow.getPoints()));
      }

      uiarrow.setModelObject(modelArrow);
  }

    /**
     * Add the node
     *
     * @throws ModelException
     */
    private void addNode() throws ModelException {
        UIObject addeduiObject = null;
        Log.println(2, "TNPane.addNode(): sourceObj = " + sourceObj);
        // A node instance is checked second, so its own getType decides whenever sourceObj is a
        // NodeInstance.
        if(sourceObj  instanceof  Node){
            nodeType = ((Node)sourceObj).getType();
        }
        if(sourceObj  instanceof  NodeInstance){
            nodeType = ((NodeInstance)sourceObj).getType();
        }
        if((nodeType == Node.TYPE_ACTIVITY) || (nodeType == Node.TYPE_VOTING_ACTIVITY))
          addeduiObject = new BaseActivity(new Point(100, 100), this);
        else if((nodeType == Node.TYPE_AND) || (nodeType == Node.TYPE_OR) ||
                (nodeType == Node.TYPE_CONDITION)|| (nodeType == Node.TYPE_SUB_PROCESS) || (nodeType == Node.TYPE_CHAINED_PROCESS)
                || (nodeType == Node.TYPE_DELAY)
                || (nodeType == Node.TYPE_REMOTE_SUB_PROCESS))
          addeduiObject = new TNConnection(this);
        else if((nodeType == Node.TYPE_START)|| (nodeType == Node.TYPE_EXIT))
          addeduiObject = new BaseTerminal(new Point(100, 100), this);
        else {
            // Unrecognised type: error dialog 18065 with the source text, and nothing is added.
            Log.println(0, "TNPane.addNode: ");
            WindowUtil.errDlg(18065, sourceObj.toString());
            return;
        }
      uiObjects.addElement(addeduiObject);
      addeduiObject.setObjColor(addeduiObject.getState());
      // With a process instance loaded, sourceObj must be a NodeInstance for this cast, and
      // otherwise a Node.
      if(modelPI != null)
        addeduiObject.setPosition(new Point(((NodeInstance)sourceObj).getPosition()));
      else
        addeduiObject.setPosition(new Point(((Node)sourceObj).getPosition()));
      // Enlarging uses the unscaled position, the same as in setThisView.
      checkToEnlarge(addeduiObject.getPosition());
      //If there are Activity node or Terminal node
      //setting the area of ui object to match the zoomRatio
    if((addeduiObject instanceof BaseActivity) || (addeduiObject instanceof BaseTerminal))
    {

        int x = 0; int y = 0; int w = 0; int h = 0;
        if (addeduiObject instanceof BaseTerminal)
        {
            x = addeduiObject.getPosition().x-40;
                    y = addeduiObject.getPosition().y-40;
                    w = 80;h = 80;
        }
        else
        {
            x = addeduiObject.getPosition().x - UIActivity.getStdWidth()/2;
            y = addeduiObject.getPosition().y - UIActivity.getStdHeight()/2;

            w = UIActivity.getStdWidth();h = UIActivity.getStdHeight();
        }

        x = (int)((float)x*zoomRatio);
        y = (int)((float)y*zoomRatio);
        h = (int)((float)h*zoomRatio);
        w = (int)((float)w*zoomRatio);

        addeduiObject.setArea(new Rectangle(x, y, w, h));
      
    }
      else if(addeduiObject instanceof BaseConnection)
        addeduiObject.setArea(new Rectangle(addeduiObject.getPosition().x-20, addeduiObject.getPosition().y-20, 40, 40));
      // No arrows are built here; outgoing arrows arrive through their own add events.
      if(model !=  null)
        addeduiObject.setModelObject((Node)sourceObj);
      else if(modelPI !=  null)
        addeduiObject.setModelObject((NodeInstance)sourceObj);
  }

  /**
   * Scans from the end of the list, skips arrows, and moves only the first UI whose model object
   * equals sourceObj; attached arrows are not moved here.
   */
  private void moveNode(){
        UIObject tempo;
        int i = uiObjects.size();
        while(i > 0){
            tempo = (UIObject)uiObjects.elementAt(--i);
            if(tempo instanceof BaseArrow) continue;
            // The NodeInstance test comes before the Node test so that instances are compared with
            // NodeInstance equality; both branches then read the new position through a Node cast.
            if(tempo.getModelObject() instanceof NodeInstance){
                if(((NodeInstance)tempo.getModelObject()).equals((NodeInstance)sourceObj)){
                    tempo.setPosition(new Point(((Node)sourceObj).getPosition()));
                    checkToEnlarge(tempo.getPosition());
                    break;
                }
            }
            else if(tempo.getModelObject() instanceof Node){
                if(((Node)tempo.getModelObject()).equals((Node)sourceObj)){
                    tempo.setPosition(new Point(((Node)sourceObj).getPosition()));
                    checkToEnlarge(tempo.getPosition());
                    break;
                }
            }
        }//while
        tempo = null;
    }

    /**
     * Re-links the outgoing arrows of a changed node to their current target UIs; position, state
     * and colour of the node itself are not touched here.
     */
    private void changeNode(){
        UIObject tempNode = null;
        Arrow []  tempArrow = null;
        int i = uiObjects.size();
        while(i > 0){
            tempNode = (UIObject)uiObjects.elementAt(--i);
            // Matches by identity, not equals, looking from the newest object back.
            if(tempNode.getModelObject() == sourceObj) break;
        }
        // nothing to do when the node has no ui object
        if(tempNode == null || tempNode.getModelObject() != sourceObj) return;

        tempArrow = ((Node)sourceObj).getOutgoingArrows();
        Arrow tempArrow1 = null;
        for(int j=0; j<tempArrow.length; j++){
            tempArrow1 = tempArrow[j];
            UIObject tempUINode = null;
            UIObject tempUIArrow = null;
            int k = uiObjects.size();
            while(k > 0){
                tempNode = (UIObject)uiObjects.elementAt(--k);
                // Finds the UI arrow for this outgoing arrow by identity; arrows with no UI are
                // skipped by the continue below.
                if(tempNode.getModelObject() == tempArrow1){
                    tempUIArrow = tempNode;
                    break;
                }
            }//while
            if(tempUIArrow == null) continue;

            for(k=0; k<uiObjects.size(); k++)
            {
                tempUINode = (UIObject)uiObjects.elementAt(k);
                // Takes the first object, from the front, whose model object is the target node
                // itself.
                if(tempArrow1.getTargetNode() == tempUINode.getModelObject())
                {
                   ((BaseArrow)tempUIArrow).setTargetNode(tempUINode);
                   break;
                }

            }


        }//for

        tempArrow = null;
        tempArrow1 = null;
        tempNode = null;
        tempNode = null;
    }

    /**
     * Removes only the first node UI, searching from the end, whose model equals sourceObj; arrow
     * UIs attached to it stay in the list.
     */
    private void deleteNode(){
        UIObject tempo;
        int i = uiObjects.size();
        while(i > 0){
            tempo = (UIObject)uiObjects.elementAt(--i);
            if(tempo instanceof BaseArrow) continue;
            if(tempo.getModelObject() instanceof NodeInstance){
                if(((NodeInstance)tempo.getModelObject()).equals((NodeInstance)sourceObj))
                    uiObjects.removeElement(tempo);
                else continue;
            }
            else if(tempo.getModelObject() instanceof Node){
                if(((Node)tempo.getModelObject()).equals((Node)sourceObj))
                    uiObjects.removeElement(tempo);
                else continue;
            }
            else continue;
            // Reached only after a removal, so at most one object is removed per event.
            break;
        }//while
        tempo = null;
    }

    /**
     * Appends a UI arrow for the added model arrow, then links it to its source and target node
     * UIs.
     */
    private void addArrow(){
      UIObject tempu = null;
      BaseArrow arrow = new BaseArrow(this);
      uiObjects.addElement(arrow);
      arrow.setPosition(new Point(((Arrow)sourceObj).getStartPoint()));
        // Bend points come from getLastArrow(), not from sourceObj, and are stored both raw and
        // scaled by dataToCoord.
        if(getLastArrow().getIntermediatePoints() != null)
        {
            arrow.setOriginalIPoints(getLastArrow().getIntermediatePoints());
            arrow.setIntermediatePoints(dataToCoord(getLastArrow().getIntermediatePoints()));
        }

      arrow.setHeadPosition(new Point(((Arrow)sourceObj).getEndPoint()));
      arrow.setArea(new Rectangle(arrow.getPosition().x-15, arrow.getPosition().y-15, 30, 30));
      arrow.moveArrowRect();
      int i = uiObjects.size();
      Node face = null, rear = null;
      NodeInstance instanceFace = null, instanceRear = null;
      // Plan mode uses the Arrow's nodes; otherwise sourceObj must be an ArrowInstance, and its
      // node instances are used.
      if(model  !=  null){
            face = ((Arrow)sourceObj).getSourceNode();
            rear = ((Arrow)sourceObj).getTargetNode();
      }
      else{
            instanceFace = ((ArrowInstance)sourceObj).getSourceNodeInstance();
            instanceRear = ((ArrowInstance)sourceObj).getTargetNodeInstance();
      }
      boolean findFromNode = false;
      boolean findToNode = false;
      // One backward pass over the non-arrow objects fills both ends and stops once source and
      // target are both found; an end with no match stays unset.
      while(i > 0){
            tempu = (UIObject)uiObjects.elementAt(--i);
            if(tempu instanceof BaseArrow) continue;
            if(findFromNode == false){
                if(tempu.getModelObject() instanceof NodeInstance){
                  if(((NodeInstance)tempu.getModelObject()).equals(instanceFace)){
                     arrow.setSourceNode(tempu);
                     findFromNode = true;
                  }
                }
                else if(tempu.getModelObject() instanceof Node){
                  if(((Node)tempu.getModelObject()).equals(face)){
                     arrow.setSourceNode(tempu);
                     findFromNode = true;
                  }
                }
            }
            if(findToNode == false){
                if(tempu.getModelObject() instanceof NodeInstance){
                  if(((NodeInstance)tempu.getModelObject()).equals(instanceRear)){
                     arrow.setTargetNode(tempu);
                     findToNode = true;
                  }
                }
                else if(tempu.getModelObject() instanceof Node){
                  if(((Node)tempu.getModelObject()).equals(rear)){
                     arrow.setTargetNode(tempu);
                     findToNode = true;
                  }
                }
            }
            if(findFromNode && findToNode) break;
        }
        // If neither a model nor a process instance is loaded, the arrow keeps no model object.
        if(model !=  null)
            arrow.setModelObject((Arrow)sourceObj);
        else
        if(modelPI !=  null)
            arrow.setModelObject((ArrowInstance)sourceObj);
        tempu = null;
        face = null;
    }

    /**
     * Updates the first matching arrow UI, searching from the end: tail, scaled bend points when
     * present, and head; the stored original bend points are not changed here.
     */
    private void changeArrow(){
        UIObject tempo;
        int i = uiObjects.size();
        while(i > 0){
            tempo = (UIObject)uiObjects.elementAt(--i);
            if(!(tempo instanceof BaseArrow)) continue;
            // Instances are tested before plain arrows so that ArrowInstance equality is used for
            // them.
            if(tempo.getModelObject() instanceof ArrowInstance){
              if(((ArrowInstance)tempo.getModelObject()).equals((ArrowInstance)sourceObj)){
                  tempo.setPosition(new Point(((Arrow)sourceObj).getStartPoint()));
                  if(((Arrow)sourceObj).getPoints() != null)
                    ((BaseArrow)tempo).setIntermediatePoints(dataToCoord(((Arrow)sourceObj).getPoints()));
                  ((BaseArrow)tempo).setHeadPosition(new Point(((Arrow)sourceObj).getEndPoint()));
              }
              else continue;
            }
            else if(tempo.getModelObject() instanceof Arrow){
              if(((Arrow)tempo.getModelObject()).equals((Arrow)sourceObj)){
                  tempo.setPosition(new Point(((Arrow)sourceObj).getStartPoint()));
                  if(((Arrow)sourceObj).getPoints() != null)
                      ((BaseArrow)tempo).setIntermediatePoints(dataToCoord(((Arrow)sourceObj).getPoints()));
                  ((BaseArrow)tempo).setHeadPosition(new Point(((Arrow)sourceObj).getEndPoint()));
              }
              else continue;
            }
            else continue;
            // Reached only after a match was updated, so later duplicates are left alone.
            break;
        }
    }

    /**
     * Removes at most one arrow UI, the last one in the list whose model equals sourceObj.
     */
    private void deleteArrow(){
        UIObject tempo;
        int i = uiObjects.size();
        while(i > 0){
            tempo = (UIObject)uiObjects.elementAt(--i);
            if(!(tempo instanceof BaseArrow)) continue;
            if(tempo.getModelObject() instanceof ArrowInstance){
              if(((ArrowInstance)tempo.getModelObject()).equals((ArrowInstance)sourceObj))
                uiObjects.removeElement(tempo);
              else continue;
            }
            else if(tempo.getModelObject() instanceof Arrow){
              if(((Arrow)tempo.getModelObject()).equals((Arrow)sourceObj))
                uiObjects.removeElement(tempo);
              else continue;
            }
            else continue;
            break;
        }
    }

    /**
     * The body is empty, so a call that resolves to this overload leaves the pane unchanged; the
     * dispatch lives in updateView(AWTEvent).
     */
    public void updateView(PlanEvent e)throws ModelException{
    }

    public void updateView(AWTEvent e)throws ModelException{
        // Stored before dispatch because every handler reads sourceObj rather than taking a
        // parameter.
        sourceObj = e.getSource();
        int actionID = -1;
        if(e instanceof PlanEvent){
            actionID = ((PlanEvent)e).getAction();
            // Sources that are neither Node nor Arrow, and unlisted action codes, fall through to
            // the repaint without any change.
            if(sourceObj  instanceof  Node){
              sourceObj = (Node)e.getSource();
              if(actionID == PlanEvent.NODE_ADDED)
                addNode();
              else if(actionID == PlanEvent.NODE_MOVED)
                moveNode();
              else if(actionID == PlanEvent.NODE_CHANGED)
                changeNode();
              else if(actionID == PlanEvent.NODE_DELETED)
                deleteNode();
            }
            else if(sourceObj  instanceof  Arrow){
              sourceObj = (Arrow)e.getSource();
              if(actionID == PlanEvent.ARROW_ADDED)
                addArrow();
              else if(actionID == PlanEvent.ARROW_CHANGED)
                changeArrow();
              else if(actionID == PlanEvent.ARROW_DELETED)
                deleteArrow();
            }
        }
        else if(((Object)e) instanceof ProcessInstanceEvent){
            // The cast through Object lets this test and cast compile whatever
            // ProcessInstanceEvent's relation to AWTEvent is.
            actionID = ((ProcessInstanceEvent)(Object)e).getAction();
            if(sourceObj  instanceof  Node){
              sourceObj = (Node)e.getSource();
              // A state change is routed to changeNode, which re-links outgoing arrows; the node's
              // state code and colour are set only by buildUINode during a full setView.
              if(actionID == ProcessInstanceEvent.NODE_INSTANCE_MOVED)
                moveNode();
              else if(actionID == ProcessInstanceEvent.NODE_INSTANCE_CHANGED ||
                      actionID == ProcessInstanceEvent.NODE_INSTANCE_STATE_CHANGED)
                changeNode();
              else if(actionID == ProcessInstanceEvent.NODE_INSTANCE_DELETED)
                deleteNode();
              else if(actionID == ProcessInstanceEvent.NODE_INSTANCE_ADDED)
                addNode();
            }
            else if(sourceObj  instanceof  Arrow){
              sourceObj = (Arrow)e.getSource();
              if(actionID == ProcessInstanceEvent.ARROW_INSTANCE_ADDED)
                addArrow();
              else if(actionID == ProcessInstanceEvent.ARROW_INSTANCE_CHANGED)
                changeArrow();
              else if(actionID == ProcessInstanceEvent.ARROW_INSTANCE_DELETED)
                deleteArrow();
            }
        }
        // Repaints after every event, including ones that matched no handler.
        repaint();
    }


}

package com.belnonex.iflow.gui.workitemview;

import com.belnonex.iflow.gui.util.AvailabilityListener;
import com.belnonex.iflow.gui.util.AvailabilityNotifier;
import com.belnonex.iflow.gui.util.AvailabilityNotifierForBean;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.AttachmentRef;
import com.belnonex.iflow.model.workflow.FormRef;
import com.belnonex.iflow.model.workflow.WorkItem;

import java.text.DateFormat;
import java.util.Date;

import javax.swing.JApplet;

/**
 * Applet view of one work item. Every getter reads _wi, so setWorkItem must be called before any
 * getter or it throws NullPointerException.
 */
public class WorkItemApplet extends JApplet
{
    private WorkItem _wi;

    /**
     * Both notifiers are static, so every WorkItemApplet instance in the class loader shares the
     * same listener lists. A start or stop of any instance reaches all registered listeners.
     */
    private static AvailabilityNotifier _notifier = new AvailabilityNotifier();
    private static AvailabilityNotifierForBean _theOtherNotifier = new AvailabilityNotifierForBean();

    /**
     * Constructor.
     */
    public WorkItemApplet()
    {
        Log.println(2, "WorkItemApplet.WorkItemApplet()");
        setName("WorkItemApplet");
    }

    /**
     * This metod is called when the applet goes out of window.<br>
     * According to this information,<br>
     * the user of this class can stop the applet in a appropriate manner.
     */
    public void stop()
    {
        Log.println(2, "WorkItemApplet: stop()");
        // Listeners from addListener get the plain notification and listeners from
        // addListenerForBean get the ForBean one. Each list only hears its own call.
        _notifier.notifyUnavailability(this);
        _theOtherNotifier.notifyUnavailabilityForBean(this);
    }

    /**
     * This metod is called when the applet goes in a window.<br>
     * According to this information,<br>
     * the user of this class can start the applet in a appropriate manner.
     */
    public void start()
    {
        Log.println(2, "WorkItemApplet: start()");
        // Mirrors stop(): both listener lists are told, in the same order, that this applet is
        // available.
        _notifier.notifyAvailability(this);
        _theOtherNotifier.notifyAvailabilityForBean(this);
    }

    /**
     * add listener for bean.
     * 
     * @param listener listener
     */
    public static void addListenerForBean(AvailabilityListener listener)
    {
        // Listeners added here are kept in the bean notifier only. removeListener does not remove
        // them.
        _theOtherNotifier.addAvailabilityListener(listener);
    }

    /**
     * Returns the name of the process instance.
     * 
     * @return Name of the process.
     * @throws ModelException
     */
    public String getProcessName() throws ModelException
    {
        Log.println(2, "WorkItemApplet: getProcessName()");
        return _wi.getProcessInstanceName();
    }

    /**
     * Returns the name of the working item.
     * 
     * @return Name of the working item.
     */
    public String getName()
    {
        Log.println(2, "WorkItemApplet: getName()");
        return _wi.getName();
    }

    /**
     * Returns the assignee of this working item.
     * 
     * @return Assignee's userid.
     * @throws ModelException
     */
    public String getAssignee() throws ModelException
    {
        Log.println(2, "WorkItemApplet: getAssignee()");
        return _wi.getAssignee();
    }

    /**
     * Returns the initiator of the process.
     * 
     * NOTE: This method always returns null.
     * 
     * @return null Always returns null
     * @throws ModelException
     */
    public String getInitiator() throws ModelException
    {
        Log.println(2, "WorkItemApplet: getInitiator()");
        String ret = null;
        return ret;
    }

    /**
     * Sets the working item object that should be displayed by this Applet.
     * 
     * @param wi A working item object to be set.
     */
    public synchronized void setWorkItem(WorkItem wi)
    {
        Log.println(2, "WorkItemApplet: setWorkItem(WorkItem)");
        // Replaces the item that all getters read. Passing null makes later getters throw.
        _wi = wi;
    }

    /**
     * 
     * @return 作業項目の説明文
     * @throws ModelException 
     */
    public String getDescription() throws ModelException
    {
        Log.println(2, "WorkItemApplet: getDescription()");

        // Return the description of the node instance of this working item
        String s = "";
        int index = -1;
        String content = _wi.getNodeInstance().getDesc();
        return content;
    }

    /**
     * 作業項目の開始時刻をロケールに応じた MEDIUM 形式で返します。
     * @return 作業項目の開始時刻
     */
    public String getCreationDate()
    {
        Log.println(2, "WorkItemApplet: getCreationDate()");
        // Date(long) treats getCreationTime() as milliseconds since the epoch.
        Date d = new Date(_wi.getCreationTime());
        // The output depends on getLocale(); the same instant formats differently per locale.
        return DateFormat.
            getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, getLocale()).format(d);
    }

    /**
     * Returns the state of the node.
     * 
     * @return 状態値
     * @throws ModelException
     */
    public int getState() throws ModelException
    {
        Log.println(2, "WorkItemApplet: getState()");
        // This is the node instance's state, which is separate from the work item's own state in
        // getWIState().
        return _wi.getNodeInstance().getState();
    }

    /**
     * Returns the state of the working item.
     * 
     * @return 作業項目の状態値
     * @throws ModelException
     */
    public int getWIState() throws ModelException
    {
        Log.println(2, "WorkItemApplet: getWIState()");
        return _wi.getState();
    }

    /**
     * Returns the choices that this working item provides.
     * 
     * @return チョイスを ","区切りで返します
     * @throws ModelException
     */
    public String getChoices() throws ModelException
    {
        Log.println(2, "WorkItemApplet: getChoices()");

        // Joined without a trailing comma: {"Accept","Reject"} becomes "Accept,Reject", and an
        // empty array gives "".
        String s = "";
        String[] choice = null;
        choice = _wi.getChoices();

        // Build a comma-delimited list of the choices available to the user
        for (int i = 0; i < choice.length; i++)
        {
            Log.println(3, "choice: " + choice[ i ]);
            s += choice[ i ];
            if (i != choice.length - 1)
            {
                s += ",";
            }
        }
        return s;
    }

    /**
     * The user makes the chosen action.
     * 
     * @param choice 選択肢
     * @throws ModelException
     */
    public void makeChoice(String choice) throws ModelException
    {
        Log.println(2, "WorkItemApplet: makeChoice(" + choice + ")");
        // The choice string is passed unchanged to the work item.
        _wi.makeChoice(choice);
    }

    /**
     * 
     * @return 帳票名をカンマ区切りで返します
     * @throws ModelException 
     */
    public String getFormNames() throws ModelException
    {
        Log.println(2, "WorkItemApplet: getFormNames()");

        String s = "";
        FormRef[] formNames = _wi.getForms();

        // Build a comma-delimited list of the names of forms.
        for (int i = 0; i < formNames.length; i++)
        {
            Log.println(3, "forms: " + formNames[ i ].getName());
            s += formNames[ i ].getName();
            if (i != formNames.length - 1)
            {
                s += ",";
            }
        }

        return s;
    }

    /**
     * Returns the names and extensions of all the attachments that are tied to this working item.
     * 
     * @return Names and extensions in a comma-separated string.
     * @throws ModelException
     */
    public String getAttachmentNamesAndExtensions() throws ModelException
    {
        Log.println(2, "WorkItemApplet.getAttachmentNamesAndExtensions()");
        StringBuffer sb = new StringBuffer();
        Object[] attachments = _wi.getProcessInstance().getProcessAttachments();

        int l = attachments.length;
        if (l > 0)
        {
            for (int i = 0; i < l; i++)
            {
                AttachmentRef attRef = (AttachmentRef)attachments[ i ];
                String name = attRef.getName();
                String path = attRef.getPath();
                String ext = path.substring(path.lastIndexOf('.') + 1, path.length());
                sb.append(name).append(" (").append(ext).append(")");
                if (i != l - 1)
                {
                    sb.append(",");
                }
            }
        }
        return sb.toString();
    }

    /**
     * Add a listener to the static list of listeners.<br>
     * 
     * These listeners will be notified through callback methods
     * when the applet is started or stopped.<br>
     * You can use this on or more of the listeners.
     * 
     * @param l AvailabilityListener
     */
    public static void addListener(AvailabilityListener l)
    {
        Log.println(2, "WorkItemApplet: addListener(AvailabilityListener)");
        _notifier.addAvailabilityListener(l);
    }

    /**
     * This method removes an AvailabilityListener from the static list of listeners.<br>
     * 
     * @param l 削除するリスナー
     */
    public static void removeListener(AvailabilityListener l)
    {
        _notifier.removeAvailabilityListener(l);
    }
}

package com.belnonex.iflow.gui.form;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.util.AvailabilityListener;
import com.belnonex.iflow.gui.util.AvailabilityNotifier;
import com.belnonex.iflow.gui.util.AvailabilityNotifierForBean;
import com.belnonex.iflow.gui.util.QueryString;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.DataAccessor;
import com.belnonex.iflow.model.workflow.DataItemRef;

import java.awt.Frame;
import java.math.BigDecimal;
import java.security.AllPermission;
import java.security.CodeSource;
import java.security.PermissionCollection;
import java.security.Permissions;
import java.security.Policy;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;

import javax.swing.JApplet;
import javax.swing.SwingUtilities;

///////////////////////////////////////////////////////////////////////////////
//Description : This Applet passes the data entered on the associated form
//				from the gui back to the server.
///////////////////////////////////////////////////////////////////////////////
public class FormApplet extends JApplet
{
	private boolean _valid = true;
    private String dataName;
    private String dataType;
	private QueryString QueryString = new QueryString();
	private MessageCatalog msgCat;
	private Properties _nvlist = new Properties();
	private Properties _originalList = new Properties();
	private DataAccessor _process;
	private static AvailabilityNotifier _notifier = new AvailabilityNotifier();
       	private static AvailabilityNotifierForBean _theOtherNotifier = new AvailabilityNotifierForBean();

	/**
	 * Installs a security policy granting all permissions to the applet's own code (other code
	 * keeps the permissions of the policy in place before) and loads the message catalog.
	 */
	public synchronized void init()
	{
		Log.println(2,"FormApplet.init():");
		final Policy previous = Policy.getPolicy();
		final CodeSource own = FormApplet.class.getProtectionDomain().getCodeSource();
		Policy.setPolicy( new Policy()
		{
			public PermissionCollection getPermissions( CodeSource codesource )
			{
				if ( codesource == null || !own.implies(codesource) )
					return previous.getPermissions( codesource );
				Permissions permissions = new Permissions();
				permissions.add( new AllPermission() );
				return (PermissionCollection)permissions;
			}
			public void refresh() {}
		});
		msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
	}

	public void stop()
	{
		Log.println(2,"FormApplet.stop():");
     		_notifier.notifyUnavailability(this);

	}

        public void initialize()
        {
	    Log.println(2,"FormApplet.initialize():");
	    // If you have any data required for init(), put that stuff here.
	    _notifier.notifyAvailability(this);
	    _theOtherNotifier.notifyAvailabilityForBean(this);
        }

	public static void addListenerForBean(AvailabilityListener listener)
	{
	    Log.println(2,"FormApplet.addListenerForBean():");
            _theOtherNotifier.addAvailabilityListener(listener);
        }
	private boolean isValidData() {
		Object valueObj = null;
		Enumeration entries = _nvlist.keys();

		while (entries.hasMoreElements()) {
				dataName = (String)entries.nextElement();
				DataItemRef dref = _process.getDataItem(dataName);
				if (dref == null)
					return false;
				dataType = dref.getType();
				String entry = (String)_nvlist.get(dataName);

				if(dataType.equals("BOOLEAN")){
					if(entry == null)
						return false;
					if(!entry.toLowerCase().equals("true") && !entry.toLowerCase().equals("false")){
						Log.println(0,"FormApplet.isValidData(): invalid boolean entry");
						return false;
					}
				}
				else if(dataType.equals("INTEGER")){
					try{
						Integer data = new Integer(entry);
						data.intValue();
					}
					catch(NumberFormatException ne){
						Log.println(0, "FormApplet.isValidData(): invalid int entry");
						return false;
					}
				}
				else if(dataType.equals("LONG")){
					try{
						Long data = new Long(entry);
						data.longValue();
					}
					catch(NumberFormatException ne){
						Log.println(0, "FormApplet.isValidData(): invalid long entry");
						return false;
					}
				}
				else if(dataType.equals("FLOAT")){
					try{
						Float data = new Float(entry);
						data.floatValue();
					}
					catch(NumberFormatException ne){
						Log.println(0, "FormApplet.isValidData(): invalid float entry");
						return false;
					}
				}
				else if(dataType.equals("DATE")){
					try
					{
						//the Date data may be displayed as a formatted string, or a long
						DateFormat dateFormat =
							DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, getLocale());
						dateFormat.parse(entry);
					}
					catch (ParseException e)
					{
						try
						{
							long valueL = Long.parseLong(entry);
							Date valueD = new Date(valueL);
						}
						catch(NumberFormatException ne){
							Log.println(0, "FormApplet.isValidData(): invalid DATE entry");
							return false;

						}
					}
				}
				else if(dataType.equals("BIGDECIMAL")){
					try
					{
						BigDecimal data = new BigDecimal(entry);
					}
					catch(NumberFormatException ne)
					{
						Log.println(0, "FormApplet.isValidData(): invalid BIGDECIMAL entry");
						return false;

					}

				}
			}
			return true;
	}


    /**
	 * @return False if the entered data is invalid, true otherwise.
	 */
	public boolean commit()
	{
        Log.println(2, "FormApplet.commit");
		if( !isValidData() )
		{
                        Log.println(0, "FormApplet.commit:after checking validity: dataType=" + dataType);


			ModelException me = new ModelException( 23217 );
			me.setParam( 0, dataName );
			me.setParam( 1, dataType );
			showMsgDlg( WindowUtil.getFrame(), me,
                                msgCat.getMsg("dialog.invalidData.title"), 3 );
			return false;
		}
		if ( !_valid )
		{
			Log.println(0, "FormApplet.commit(): this process instance is locked by another user");
			ModelException me = new ModelException( 10019 );
			showMsgDlg( WindowUtil.getFrame(),
				me,
                                msgCat.getMsg("dialog.processLockError.title"),
				3);
			return( true );
		}

		// Attempt to modify customer data with new information
		// Lock process instance
		if ( !lock() )
		{
			Log.println(0, "FormApplet.commit(): Failed to lock process instance in order to submit new data");
			ModelException me = new ModelException( 10199 );
			showMsgDlg( WindowUtil.getFrame(),
				me,
                                msgCat.getMsg("dialog.processLockError.title"),
				3);
			return( true );
		}

		// Changes in the document since retrieval?
		for ( Enumeration entries = _originalList.keys(); entries.hasMoreElements(); )
		{
			String key = (String) entries.nextElement();
                        String originalValue = (String) _originalList.get(key);
			String questionVal = null;
			DataItemRef dataItem = _process.getDataItem(key);
                        if (dataItem == null)
                        {
                                ModelException me = new ModelException( 18317 );
                                me.setParam( 0, key );
                                showMsgDlg( WindowUtil.getFrame(), me,
                                  msgCat.getMsg("dialog.getDataItemFailed.title"), 3 );
                                try
                                {
                                        _process.cancelEdit();
                                }
                                catch (Exception e)
                                {
                                        Log.println(0, "FormApplet.commit: process instance cancelEdit internal exception");
                                }
                                return( true );
                        }
                        String value = dataItem.getValue();
                        String dataType = dataItem.getType();
			if ((dataType).equals("DATE") && value != null){
				Date dateObj = new Date(Long.parseLong(value));
                                DateFormat dateFormat =
                                        DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
                                                                                        DateFormat.MEDIUM,
                                                                                        getLocale());
                                value = dateFormat.format(dateObj);
			}
                        if (value == null)
                                value = "";
                        if(!value.equals(originalValue)){
                                  Log.println(0, "FormApplet.commit(): Form data has been changed by another user ");
                                ModelException me = new ModelException( 18097 );
                                me.setParam( 0, value );
                                showMsgDlg( WindowUtil.getFrame(), me,
                                  msgCat.getMsg("dialog.invalidData.title"), 3 );
                                _valid = false;
                                break;
                        }
		}

		if ( _valid ) // no changes (questionable args.) from last retrieval
			try
			{
				// register the new customer data and commit change to iflow
				_process.setDataItemValues(_nvlist);
				_process.commitEdit();
			}
			catch (Exception e)
			{
				Log.println(0, "FormApplet.commit(): exception caught while submiting new data");
				ModelException me = new ModelException( 18239, e );
				showMsgDlg( WindowUtil.getFrame(),
				  me,
                                  msgCat.getMsg("dialog.setDataItemFailed.title"),
				  3);

				// attempt to reset the process instance
				try
				{
					_process.cancelEdit();
				}
				catch (Exception e1)
				{
                                        Log.println(0, "FormApplet.commit(): Failed to lock process instance @ cancelEdit server");
					ModelException me1 = new ModelException( 18093, e1 );
					showMsgDlg( WindowUtil.getFrame(),
						me1,
                                                msgCat.getMsg("dialog.cancelEditFailed.title"),
						3);
				}
				return( true );
			}
		else // inform user that the customer data is no longer valid
		{
                        Log.println(0, "FormApplet.commit(): new form data already submited by another user");
			ModelException me = new ModelException( 18425 );
			showMsgDlg( WindowUtil.getFrame(),
				me,
                                msgCat.getMsg("dialog.resetForm.title"),
				3);

			// release the edit without submitting the new data
			try
			{
				_process.cancelEdit();
			}
			catch (Exception e)
			{
				Log.println(0, "FormApplet.commit: process instance cancelEdit internal exception");
				ModelException me1 = new ModelException( 18093 );
				showMsgDlg( WindowUtil.getFrame(),
					me1,
                                        msgCat.getMsg("dialog.cancelEditFailed.title"),
					3);
			}
		}
		return( true );
	}

	/**
	 * Tries to check if the process instance is currently locked and if not lock it it.
	 * @return true if lock was successful, false otherwise
	 */
	private boolean lock()
	{
		// is process instance currently locked?
		if (isProcessLocked())
		{
			Log.println(0, "FormApplet.lock(): process instance currently locked by another user");
			ModelException me = new ModelException( 10019 );
			showMsgDlg( WindowUtil.getFrame(),
				me,
                                msgCat.getMsg("dialog.processLockError.title"),
				3);

			return( false );
		}

		// lock process instance
		try
		{
			if ( Thread.currentThread().getContextClassLoader() == null )
			{
				ClassLoader loader = _process.getClass().getClassLoader();
				Thread.currentThread().setContextClassLoader(loader);
			}
			_process.startEdit();
		}
		catch (Exception e)
		{
			Log.println(0, "FormApplet.lock(): Failed to lock process instance @ startEdit internal ");
			ModelException me = new ModelException( 18070 );
			showMsgDlg( WindowUtil.getFrame(),
				me,
                                msgCat.getMsg("dialog.processEditFailed.title"),
				3);
			return( false );
		}

		return( true );
	}
	/**
	* @return true if process instance data is valid
	*/
	public boolean getValid()
	{
		return( _valid );
	}
	/*
	 * Checks that the process instance has the named data item of the given type
	 */
	public boolean dataItemExists(String itemName, String dataType)
	{
		// does a process instance exist?
		if ( _process == null )
		{
			Log.println(0, "FormApplet.dataItemExists(): process instance is null");
			ModelException me = new ModelException( 18099 );
			showMsgDlg( WindowUtil.getFrame(), me,
                          msgCat.getMsg("dialog.invalidProcess.title"), 3 );
			return( false );
		}

		// process instance has data item name
		if ( !_process.hasDataItem(itemName) )
		{
                        Log.println(0, "FormApplet.dataItemExists(): process instance has no data item: " + itemName);
			ModelException me = new ModelException( 18307 );
			me.setParam( 0, itemName );
			showMsgDlg( WindowUtil.getFrame(), me,
                          msgCat.getMsg("dialog.dataItemNotFound.title"), 3 );
			return( false );
		}
		// verify data item is of the correct type
		if (!_process.getDataItem(itemName).getType().equals(dataType))
		{
                Log.println(0, "FormApplet.dataItemExists(): process instance data item: "
		  + itemName + " is not type: " + dataType);
			ModelException me = new ModelException( 18205 );
			me.setParam( 0, dataType );
			showMsgDlg( WindowUtil.getFrame(), me,
                          msgCat.getMsg("dialog.getDataTypeFailed.title"), 3 );
			return( false );
		}



	      return( true );
	}
	public String getValue(String key)
	{
		Log.println(2, "FormApplet.getValue():");
		if (_process == null)
		{
			Log.println(0, "FormApplet.getValue(): process instance not initialized");
			ModelException me = new ModelException( 18099 );
			showMsgDlg( WindowUtil.getFrame(), me,
                          msgCat.getMsg("dialog.invalidProcess.title"), 3 );
		}
		String value = null;

		try
		{
			value = _process.getDataItem(key).getValue();
			// try and convert known datelong into date format
			if ((_process.getDataItem(key).getType()).equals("DATE")){
				Date dateObj = new Date(Long.parseLong(value));
                                DateFormat dateFormat =
                                        DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
                                                                                        DateFormat.MEDIUM,
                                                                                        getLocale());
                                value = dateFormat.format(dateObj);
			}
		}
		catch (Exception e)
		{
			Log.println(0, "FormApplet.getValue(): " + e);

			ModelException me = new ModelException( 18223, e );
			me.setParam( 0, key );
			showMsgDlg( WindowUtil.getFrame(), me,
                          msgCat.getMsg("dialog.getDataItemFailed.title"), 3 );
		}
		if (value == null)
			value = "";

		_originalList.put(key, value);
		return( value );
	}
	/*
	 * Sets the name-value list to be submited back to the server
	 */
	public void setValue(String key, String value)
	{
		Log.println(2, "FormApplet.setValue():");
		if (value == null)
			value = "";
		_nvlist.put(key, value);
	}
	/*
	 * An instance of listener gets notified when this applet has been started or stopped
	 */
	public static synchronized void addListener(AvailabilityListener listener)
	{
		//Remove any listeners for Frame.
                _notifier.removeAllAvailabilityListeners();

                Log.println(2, "FormApplet.addListener(): listener = " + listener);
		_notifier.addAvailabilityListener(listener);
	}
	/*
	 * Removes the target listener that gets notified when this applet has been started or stopped
	 */
	public static void removeListener(AvailabilityListener listener)
	{
		Log.println(2, "FormApplet.removeListener():");
		_notifier.removeAvailabilityListener(listener);
	}
	/*
	*  Sets the query string which contains info needed to connect to an iFlow activity instance
	*/
	public void setQueryString(String queryString)
	{
		Log.println(2, "FormApplet.setQueryString() = " + queryString);
		if (queryString != null)
		{
			QueryString.setQueryString(queryString);
		}
	}
	/**
	* @return the naming context info from the query string (ex. localhost:1099)
	*/
	public String getNamingContext()
	{
		Log.println(2, "FormApplet.getNamingContext() = " + QueryString.getNamingContext());
		return( QueryString.getNamingContext() );
	}
	/**
	* @return the server info from the query string (ex. WorkflowProcessManagerLocal)
	*/
	public String getServer()
	{
		Log.println(2, "FormApplet.getServer() = " + QueryString.getServer());
		return( QueryString.getServer() );
	}
	/**
	* @return the client id info from the query string
	*/
	public String getClientId()
	{
		Log.println(2, "FormApplet.getClientId() = " + QueryString.getClientId());
		return( QueryString.getClientId() );
	}
	/**
	* @return the process id info from the query string
	*/
	public String getProcessId()
	{
		Log.println(2, "FormApplet.getProcessId() = " + QueryString.getProcessId());
		return( QueryString.getProcessId() );
	}
	/**
	* @return the activity id info from the query string
	*/
	public String getActivityId()
	{
		Log.println(2, "FormApplet.getActivityId() = " + QueryString.getActivityId());
		return( QueryString.getActivityId() );
	}
	/**
	* @return the work item id info from the query string
	*/
	public String getWorkItemId()
	{
		Log.println(2, "FormApplet.getWorkItemId() = " + QueryString.getWorkItemId());
		return( QueryString.getWorkItemId() );
	}
	/**
	* @return the assignee info from the query string
	*/
	public String getAssignee()
	{
		Log.println(2, "FormApplet.getAssignee() = " + QueryString.getAssignee());
		return( QueryString.getAssignee() );
	}
	/**
	* Sets the data accessor of the process instance which is to have the data
	* values editted.
	*/
	public synchronized void setDataAccessor(DataAccessor process)
	{
		Log.println(2, "FormApplet.setDataAccessor(): process = " + process);
		_process = process;
		// is process instance currently locked for editting?
		if ( isProcessLocked() )
		{
			_valid = false;
			Log.println(0, "FormApplet.setDataAccessor: document is locked");
			ModelException me = new ModelException( 10019 );
			showMsgDlg( WindowUtil.getFrame(), me,
                          msgCat.getMsg("dialog.processLockError.title"), 3);
		}
	}
	/**
	 * @return true if the process instance is currently locked for editting
	 */
	private synchronized boolean isProcessLocked()
	{
		if ( Thread.currentThread().getContextClassLoader() == null )
		{
			ClassLoader loader = _process.getClass().getClassLoader();
			Thread.currentThread().setContextClassLoader(loader);
		}
		try	// can connect to Process Instance Bean Local
		{
			return( _process.isLockedForEdit() );
		}
		catch(Exception e)	// internal exception, assume document is not locked
		{
			Log.println(0, "FormApplet.isProcessLocked(): process instance cancelEdit internal exception.  Assume not locked");
			ModelException me = new ModelException( 10032, e );
			showMsgDlg( WindowUtil.getFrame(),
			  me,
                          msgCat.getMsg("dialog.processLockCheckError.title"),
			  3);

			return( false );
		}
	}


    // Shows the message dialog later on the event dispatch thread
    private void showMsgDlg(Frame parent, ModelException mge, String title, int type)
    {
        SwingUtilities.invokeLater(new DelayedMsgDlg(parent, mge.getMessage(), title, type));
    }

    public class DelayedMsgDlg implements Runnable
    {
        private Frame fParent;
        private String strTitle;
        private String strMsg;
        private int nType;

        public DelayedMsgDlg(Frame parent, String msg, String title, int type)
        {
            strMsg = msg;
            strTitle = title;
            fParent = parent;
            nType = type;
        }

        public void run()
        {
            WindowUtil.showMsgDlg(fParent, strMsg, strTitle, nType);
        }
    }
}

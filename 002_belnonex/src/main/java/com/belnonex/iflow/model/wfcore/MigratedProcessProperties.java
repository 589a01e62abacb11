package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.dbadapter.dataobjects.ProcessInstanceStruct;

import java.io.Serializable;

/**
* support class used to hold the current values of a process that is in the process of being migrated
* during a Collections based Migration.   
* It is expected that one of these will hold the values for a given process during a 
* Migration Process.
*/
class MigratedProcessProperties implements Serializable{

	/**
	* boolean value. if true Migration was successfull and nothing more need to be done
	*/
	public boolean _isSuccess=false;
	
	/**
	* the name used to identify the process to the users. This is used mainly to notify
	* users of problems when it was not possible to migrate a process
	*/
	public String _name="";
	
	/**
	* The unique processId of the instance under discussion
	*/
	public long _procId=-1;

	/**
	* The unique planId of the instance under discussion
	*/
	public long _planId=-1;
	
	/**
	* the exception raised relative to the particular process.
	*/
	public Exception _exp=null;

	/**
	* the unique typeId of the instance under discussion
	*/
	public long _procType=0;

	/**
	* the state of the instance under discussion
	*/
	public int _state=-1;


  /**
  * constructor for the class. 
  * 
  * @param pis process instance struct of the process
  * @param isSuccess flag to inidcate if this migration was successful or not.
  * @param exp the exception if the migration is not successful
  */
	public MigratedProcessProperties(ProcessInstanceStruct pis,boolean isSuccess,Exception exp){
		// pis must not be null; each value is copied from it when the object is built.
		_isSuccess=isSuccess;
		_name=pis.label;
		_state=pis.state;
		_exp=exp;
		_planId=pis.processDefinitionId;
		_procId=pis.processInstanceId;
		_procType=pis.typeId;
	}

  /**
  * constructor for the class. This is the cancellation constructor
  * 
  * @param procId the process id of the process that was canceled
  * @param isSuccess flag to inidcate if this cancellation is successful or not.
  * @param exp the exception if the cancellation is not successful
  */
	public MigratedProcessProperties(long procId,boolean isSuccess,Exception exp){
		// Name, plan id, state and type keep their defaults ("", -1, -1, 0), because only the
		// process id is known for a cancellation.
		_isSuccess=isSuccess;
		_exp=exp;
		_procId=procId;		
	}
}

package com.zallador.xbridge.infrastructure;

public class MessageStatus {

	private byte _status = STATUS_OK;
	public static final byte STATUS_OK         = 0;
	public static final byte STATUS_TIMED_OUT  = 1;
	public static final byte STATUS_OUT_OF_MEMORY = 2;
	public static final byte STATUS_DROPPED    = 3;
	public static final byte STATUS_REPLIED    = 4;
	public static final byte STATUS_ERROR_LOOKUP = 5;
	public static final byte STATUS_MAX = STATUS_ERROR_LOOKUP;

	private Message owner = null;
	private int waiting = 0;
    	
	public MessageStatus() { 
	}

	public MessageStatus(byte status) {
		this._status = status;
	}
	
    byte getStatus() {
    	synchronized (this) {
           return _status;
    	}
    }
    
    boolean setStatus(byte status) {
		if (status < STATUS_OK || status > STATUS_MAX) {
			return false;
		}
		synchronized (this) {
			/*
			 * The status can only be set once, while it is still STATUS_OK
			 */
			if (_status == STATUS_OK) {
				_status = status;
				return true;
			} else {
				return false;
			}
		}
	}

	/* 
	 * The status owner is the message currently handling this status.
	 * A status can only be owned by one message at a time; other
	 * messages wait until the owner is reset.
	 */
	public Message getStatusOwner() {
		synchronized(this) {
		   return owner;
		}
	}

	public synchronized void resetStatusOwner() {
		owner = null;
		if (waiting > 0) {
			notify();
		}
	}

    public boolean setStatusOwner(Message msg, boolean force) {
	   synchronized(this) {
		if (owner == null) {
			owner = msg;
			return true;
		}
		while (owner != null) {
			waiting++;
			try {
				wait();
			} catch (InterruptedException e) {}
			waiting--;
		}
		owner = msg;
		return true;
	  }
	}
}

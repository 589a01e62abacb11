package com.belnonex.iflow.common;

import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;

/**
 * A blocking queue over the package LinkedList; readers wait in remove() until an item arrives or
 * shutdown() wakes them.
 */
public class Queue implements Serializable {

  private static final long serialVersionUID = 5518004747059491121L;
	private LinkedList data;
  private long memorySummaryNest = 0;
  private boolean abortReading = false;
  
  public synchronized void shutdown() {
    abortReading = true;
    notifyAll();
  }
  
  public int size() {
    return data.size();
  }

  public synchronized void append(Object o) {
    data.append(o);
    // notify() wakes one waiting reader, which is enough for one new item.
    notify();
  }

  public synchronized void prepend(Object o) {
    data.prepend(o);
    notify();
  }

  public synchronized Object remove() {
    while( data.size()<=0 ) {
      // An interrupt ends the wait and returns null with the interrupt status kept. abortReading
      // is tested only after a wait returns.
      try {wait();} catch (InterruptedException e) {Thread.currentThread().interrupt(); return null;}
      if (abortReading) return null;
    }
    return data.remove();
  }

  public Enumeration elements() {
    return data.elements();
  }

  public Queue() {
    data = new LinkedList();
  }
  
  public long getQueueSize() {
    long result = 0L;
    
    // This guards against re-entry while this queue is being serialized, so a nested call returns
    // 0.
    if(memorySummaryNest == 0) {
      
      synchronized (this) {
        memorySummaryNest++;
        
        // Serialize this queue into a byte counter.
        // The number of bytes written is the memory size. 
        try{
          ByteSizeCounter counter = new ByteSizeCounter();
          ObjectOutputStream oOutputStream = new ObjectOutputStream(counter);
          oOutputStream.writeObject(this);
          oOutputStream.close();
          result = counter.getByteSize();
        } catch (StackOverflowError e){
          // The counter is reset before the error is rethrown, so later calls can measure again.
          result = 0;
          memorySummaryNest = 0;
          throw e;
        } catch (Exception e) {
          // Do nothing. 
          // There may be errors as the objects in the queue are not necessarily all serializable.
          result = 0;
          memorySummaryNest = 0;
        }
        
        memorySummaryNest = 0;
      }
      
    }
    return result;
  }
  
  public int getNumeberOfEvents(){
    return data.size();
  }

}

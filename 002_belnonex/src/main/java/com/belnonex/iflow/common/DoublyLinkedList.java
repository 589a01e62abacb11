/*
 * Keeps a doubly linked list framed by two sentinel nodes, head and tail, so the list is empty
 * when they point directly at each other.
 */
package com.belnonex.iflow.common;

import java.io.Serializable;

public class DoublyLinkedList implements Serializable {

	//----------------------------------------serialVersionUID----------------------------------
	private static final long serialVersionUID = -5511406559617047565L;
	//------------------------------------------------------------------------------------------
	
    ListNode head;
    ListNode tail;

    public DoublyLinkedList()
    {
        tail = new ListNode(null);
        head = new ListNode(null);
        head.next = tail;
        tail.prev = head;
    }

    public boolean isEmpty()
    {
        return (head.next == tail) || (tail.prev == head);
    }

    /**
     * Drops every element at once by relinking the two sentinels; the old nodes are no longer
     * reachable from head.
     */
    public void makeEmpty()
    {
        head.next = tail;
        tail.prev = head;
    }

}

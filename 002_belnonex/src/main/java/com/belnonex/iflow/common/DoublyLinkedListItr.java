package com.belnonex.iflow.common;

import com.belnonex.iflow.common.exceptions.IflowException;

import java.io.Serializable;

/**
 * This class is intended to implement a LIST iterator similar
 * to the one found in the java.util.Iterator.
 * Unfortunately, this works differently to java.util.Iterator.
 * Accepts ANY object as input (s), implicitly cast to java.lang.Object.
 *
 */
public class DoublyLinkedListItr implements Serializable {

    private static final long serialVersionUID = 2069010507143359549L;

	/**
	 * The elements of the list.
	 */
	 DoublyLinkedList theList;

	/**
	 * The iterator.
	 */
	 ListNode current;

/**
 * Constructor. Takes a reference to an existing list and creates
 * an iterator for <code>anyList</code>.
 * If the list is initially empty, then the iterator is positioned at
 * the head of the list.
 * If the list is not empty the iterator is positioned at the beginning of the list
 * (i.e. the first element).
 *
 * @param	anyList		the DoublyLinkedList for which we want to create an iterator.
 */

    public DoublyLinkedListItr (DoublyLinkedList anyList) {

        theList = anyList;
        current = anyList.isEmpty() ? anyList.head : anyList.head.next;

    }

/**
 * Insert <code>toBeInserted</code> after <code>insertAfterThis</code>.
 *
 * @param	toBeInserted	the item to be inserted.
 * @param	insertAfterThis	the position after which the insert is made.
 */

    public void insertAfter (Object toBeInserted, Object insertAfterThis) throws IflowException {

        // find() matches insertAfterThis by reference. When it finds nothing, current stays where
        // it was and the new node goes after that position instead.
        ListNode newNode = new ListNode(toBeInserted);

        // On an empty list insertAfterThis is ignored and the node is linked straight between head
        // and tail.
        if (theList.isEmpty()) { // put in at the head and tail
            theList.head.next = newNode;
            theList.tail.prev = newNode;
            current = newNode;
            current.next = theList.tail;
            current.prev = theList.head;
            return;
        }

        // Move the iterator to the position
        find(insertAfterThis);
        if (current == theList.tail) {
            current = current.prev;
        }

        // Fix pointers of new node
        newNode.prev = current;
        newNode.next = current.next;

        // Adjust links from adjacent nodes
        newNode.prev.next = newNode;
        // This covers a current node with no successor; the new node then ends the chain.
        if (newNode.next != null) {
            newNode.next.prev = newNode;
        }
        // The iterator is left on the inserted node.
        current = newNode;
    }

/**
 * Insert <code>toBeInserted</code> before <code>insertBeforeThis</code>.
 *
 * @param	toBeInserted		the item to be inserted.
 * @param	insertBeforeThis	the position before which the insert is made.
 */

    public void insertBefore (Object toBeInserted, Object insertBeforeThis) throws IflowException {
            // This works like insertAfter: find() matches by reference, and when nothing matches
            // the node goes before the current position.
            ListNode newNode = new ListNode(toBeInserted);

            if (theList.isEmpty()) { // put in at the head and tail
                theList.head.next = newNode;
                theList.tail.prev = newNode;
                current = newNode;
                current.next = theList.tail;
                current.prev = theList.head;
                return;
            }

            // Move the iterator to the position
            find(insertBeforeThis);
            if (current == theList.head) {
                current = current.next;
            }

            // Fix pointers of new node
            newNode.next = current;
            newNode.prev = current.prev;

            // Adjust links from adjacent nodes
            newNode.prev.next = newNode;
            // Both neighbours now point at the new node, which becomes current.
            newNode.next.prev = newNode;
            current = newNode;
    }

/**
 * Remove the item <code>s</code> from the list.
 *
 */
    public void remove (Object s) throws IflowException {

        // An empty list is left untouched and no error is raised.
        if (theList.isEmpty()){
            return;
        }

        ListNode itr;
        boolean found = true;
        // Matching here uses equals(), unlike find(), which compares references. Only the first
        // equal value is unlinked.
        for (itr = theList.head.next; !(itr.value == null ? s == null : itr.value.equals(s)); itr = itr.next) {
            // Reaching the last node before tail without a match ends the search; tail itself is
            // never compared.
            if ((itr.next == null) || (itr.next == theList.tail)) {
                // Failed to find it, return
                found = false;
                break;
            }
        }

        if (found) {
            itr.prev.next = itr.next;
            itr.next.prev = itr.prev;
            // If the iterator stood on the removed node, it moves to that node's successor, which
            // may be tail.
            if (itr.equals(current)) {
                current = itr.next;
            }
        }

    }

/**
 * Find the item <code>s</code> in the list.
 *
 */
    public boolean find (Object s) throws IflowException {

        // The search starts at the first node after head and compares references, not equals().
        ListNode itr = theList.head.next;

        if (itr!=null) {
            while ((itr.next != null) && (itr != theList.tail)) {
                if (itr.value == s) {
                    // Found it
                    break;
                }
                itr = itr.next ;
            }
        }

        // When nothing matches, current is unchanged and the caller only sees false.
        if ((itr == null) || (itr == theList.tail)) {
            // Not found; return false rather than throwing an exception.
            return false;
        } else {
            current = itr;
            return true;
        }
    }

/**
    Move iterator to head.
 */
    public void zeroth () {
        // The iterator now rests on head, so isInList() is false until advance() is called.
        current = theList.head;
    }

/**
 * Advance this iterator.
 */
    public void advance () {
        // Advancing stops at tail; further calls leave current there.
        if (current != theList.tail) {
            current = current.next;
        }
    }

/**
 * Moves this iterator back.
 */
    public void retreat () {
        if (current != theList.head) {
            current = current.prev;
        }
    }

/**
 * @return true if the iterator is within the list, false otherwise.
 */
    public boolean isInList () {
        return current != null
                && current != theList.head
                && current != theList.tail;
    }

/**
 * Move the iterator to the last item of its associated list and retrieve
 * the last item.
 */
    public Object last () {
        current = theList.tail.prev;
        return current.value;
    }

/**
 * Move the iterator to the first item of its associated list and retrieve
 * the first item.
 */
    public Object first () {

        current = theList.head.next;
        return current.value;
    }

/**
 * If object is last return true;
 */
    public boolean isLast (Object obj) {

        ListNode ln = new ListNode(obj);
        // This is a reference comparison with the last node's value, so an equal but distinct
        // object gives false.
        if (theList.tail.prev.value == ln.value){
            return true;
        }
        return false;
    }

/**
 * If object is first return true;
 */
    public boolean isFirst (Object obj) {

        ListNode ln = new ListNode(obj);
        if (theList.head.next.value == ln.value){
            return true;
        }
        return false;
    }

/**
 * Return the item held in the current node of the iterator.
 */
    public Object retrieve () {
        if (current != null){
            return current.value;
        }
        else {
            return null;
        }
    }

/**
 * Returns true if this is an empty list.
 */
    public boolean isEmpty() {
        return theList.isEmpty();
    }

}

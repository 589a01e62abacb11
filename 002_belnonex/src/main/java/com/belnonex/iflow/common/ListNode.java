package com.belnonex.iflow.common;

import java.io.Serializable;

// A single item in a linked list

class ListNode implements Serializable {
    Object value;
    ListNode prev;
    ListNode next;

    /**
     * Both links start null, so a new node is not linked to any other.
     */
    public ListNode() {
        value = null;
        prev = next = null;
    }

    public ListNode(Object s) {
        value = s;
        prev = next = null;
    }
}

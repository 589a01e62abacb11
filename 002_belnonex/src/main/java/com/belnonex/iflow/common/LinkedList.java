package com.belnonex.iflow.common;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * A singly linked chain of Links with a first and a last link, used by Queue: items are
 * appended at the end or prepended at the front and removed from the front.
 */
class LinkedList implements Serializable {

	private static final long serialVersionUID = 1L;

	private Link first;
	private Link last;
	private int size;

	int size() {
		return size;
	}

	void append(Object o) {
		Link link = new Link(o, null);
		if (last == null) {
			first = link;
		} else {
			last.next = link;
		}
		last = link;
		size++;
	}

	void prepend(Object o) {
		first = new Link(o, first);
		if (last == null) {
			last = first;
		}
		size++;
	}

	/**
	 * Removes and returns the first item, null if the list is empty.
	 */
	Object remove() {
		if (first == null) {
			return null;
		}
		Object o = first.data;
		first = first.next;
		if (first == null) {
			last = null;
		}
		size--;
		return o;
	}

	/**
	 * The items from first to last.
	 */
	Enumeration elements() {
		return new Enumeration() {
			private Link next = first;

			public boolean hasMoreElements() {
				return next != null;
			}

			public Object nextElement() {
				if (next == null) {
					throw new NoSuchElementException();
				}
				Object o = next.data;
				next = next.next;
				return o;
			}
		};
	}
}

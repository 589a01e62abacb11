package com.zallador.xbridge.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/** 
 * Implements the Vector operations on the internal Collection object. This
 * allows for a much quicker processing since sychronization is elminated and
 * and additional checks required by the Stack class are not performed.
 *
 * @see java.util.Stack
 */

public class FastStack extends ArrayList implements Serializable, Cloneable {
	/**
	 * Kept equal to size() - 1 by push, pop and the constructors only. Changing the list through
	 * other ArrayList methods leaves it out of step.
	 */
	private int topIndex = -1;

	/**
	 * Create an empty stack.
	 */
	public FastStack() {
		super();
		topIndex = -1;
	}

	/**
	 * Create a stack containing all the elements of the specified
	 * collection. If the collection is null, the stack holds a single
	 * null element.
	 *
	 * @param c the collection to add to the stack.
	 */
	public FastStack(Collection c) {
		super();
		if (c == null) {
			// Adds the null itself as the one element, so topIndex is 0, not -1.
			add(c);
			topIndex = 0;
		} else {
			// An empty collection gives -1, the same as the no-argument constructor.
			topIndex = c.size() - 1;
			Iterator iterator = c.iterator();
			while (iterator.hasNext()) {
				add(iterator.next());
			}
		}
	}

	/**
	 * Create an empty stack with the specified initial capacity.
	 * @param   initialCapacity   the initial capacity of the stack.
	 *
	 * @throws IllegalArgumentException - if the specified initial capacity
	 *            is negative
	 */
	public FastStack(int initialCapacity) {
		super(initialCapacity);
		topIndex = -1;
	}

	/** 
	 * Look at the object at the specified index of this stack without 
	 * removing it.
	 * 
	 * @return     the object at the specified index of this stack, or
	 *             null if this stack is empty.
	 */
	public Object peek(int index) {
		Object peekObject = null;
		if (size() > 0) {
			// The index counts from the bottom of the stack: 0 is the first element pushed. An
			// index out of range on a non-empty stack throws IndexOutOfBoundsException from get.
			peekObject = get(index);
		}
		return peekObject;
	}

	/** 
	 * Looks at the object at the top of this stack without removing it 
	 * from the stack.
	 * 
	 * @return     the object at the top of this stack, or null if this
	 *             stack is empty.
	 */
	public Object peek() {
		Object peekObject = null;
		if (!isEmpty()) {
			peekObject = get(topIndex);
		}
		return peekObject;
	}

	/** 
	 * Removes the object at the top of this stack and returns that 
	 * object as the value of this function.
	 * 
	 * @return     the object at the top of this stack, or null if this
	 *             stack is empty.
	 */
	public Object pop() {
		Object obj = null;
		if (size() > 0) {
			// Post-decrement removes the current top, which is the last list slot, so no elements
			// shift.
			obj = remove(topIndex--);
		}
		return obj;
	}

	/** 
	 * Pushes an object onto the top of this stack and
	 * returns that item as the value of this function.
	 * 
	 * @param     item   the item to be pushed onto this stack.
	 * @return    the <code>item</code> argument.
	 */
	public Object push(Object item) {
		add(item);
		topIndex++;
		return item;
	}

	/** 
	 * Returns the int position of the top objectin this stack.
	 * 
	 * @return     the int position of the top object this stack, or -1
	 *             if this stack is empty.
	 */
	public int getTopPosition() {
		return topIndex;
	}

	/**
	 * Return a shallow copy of this 
	 * @return    a clone of this stack.
	 */
	public Object clone() {
		// Object.clone copies topIndex along with the list, so the copy's top matches the
		// original. The elements themselves are shared.
		return (FastStack) super.clone();
	}

}

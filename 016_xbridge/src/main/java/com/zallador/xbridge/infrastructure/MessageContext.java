package com.zallador.xbridge.infrastructure;

/**
 * Keeps track of the current message and the component for this specific
 * thread.
 */
public class MessageContext {
	/** Thread local storage for the current message */
	private static ThreadLocal currentMessage = new ThreadLocal();

	/** Thread local storage for the current component */
	private static ThreadLocal currentComponent = new ThreadLocal();
	
	/**
	 * Set the current message for this thread.
	 * @param msg to store. <code>null</code> to reset the message.
	 */
	public static void setCurrentMessage(Message msg) {
		// The value stays on this thread until replaced. A reused thread keeps the previous
		// message unless null is set afterwards.
		currentMessage.set(msg);
	}

	/**
	 * Provide access to the message currently processed.
	 * @return message
	 */
	public static Message getCurrentMessage() {
		// Returns null on a thread that has never set a message.
		return (Message)currentMessage.get();
	}

	/**
	 * Store the current component for this thread.
	 * @param component
	 */
	public static void setCurrentComponent(ComponentImpl component) {
		currentComponent.set(component);
	}
	
	/**
	 * Give access to the component used in this thread.
	 * @return component
	 */
	public static ComponentImpl getCurrentComponent() {
		return (ComponentImpl)currentComponent.get();
	}
}

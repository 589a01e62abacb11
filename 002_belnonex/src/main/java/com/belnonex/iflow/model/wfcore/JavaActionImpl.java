package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.common.server.privatedata.javaaction.JavaAction;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.JavaActionSet;

/**
 * Implements <code>com.belnonex.iflow.model.workflow.JavaAction</code>. Models
 * a JavaAction within a workflow plan.
 * 
 */
public class JavaActionImpl extends JavaAction implements
        com.belnonex.iflow.model.workflow.JavaAction {

	/**
	 * The JavaActionSet containing this JavaAction.
	 */
	private JavaActionSetImpl container;

	/**
	 * Constructs a JavaActionImpl from a common JavaAction.
	 *  
	 */
	public JavaActionImpl(JavaAction commonJa) {
		// The container stays null here. JavaActionSetImpl.getJavaActions() builds its wrappers
		// with this constructor.
		super(commonJa);
		Log.println(2, "JavaActionImpl(): Inside Constructor");
	}

	public JavaActionImpl(JavaActionSet newJavaActionSet) {
		Log.println(2, "JavaActionImpl(): Inside Constructor");
		// Only the container is set here; the base class is built by its no-argument constructor.
		// Any set that is not a JavaActionSetImpl throws ClassCastException.
		// JavaActionSetImpl.createJavaActions() uses this constructor so each new action refers
		// back to its set.
		container = (JavaActionSetImpl) newJavaActionSet;
	}

	/**
	 * Constructs a JavaAction with the properties passed.
	 * 
	 * @param name
	 *            The name of the JavaAction.
	 * @param description
	 *            The description of the JavaAction.
	 * @param techDescription
	 *            The technical description of the JavaAction.
	 * @param factoryClassName
	 *            The java factory class name.
	 * @param className
	 *            name of the java class.
	 * @param classPath
	 *            The java class path.
	 * @param methodName
	 *            The java method name to be called.
	 * @param inputUDAList
	 *            Comma seperated list of input parameters.
	 * @param returnUDA
	 *            The return uda.
	 */
	public JavaActionImpl(String name, String description,
			String techDescription, String factoryClassName,
			String className, String classPath, String methodName,
			String inputUDAList, String returnUDA,
			boolean abortSequenceOnError, String editorClassName) {
		super(name, description, techDescription, factoryClassName, className,
				classPath, methodName, inputUDAList, returnUDA,
				abortSequenceOnError, editorClassName);
		Log.println(2, "JavaActionImpl(): Inside Constructor");
	}

	/**
	 * @param name
	 * @param description
	 * @param techDescription
	 * @param beanName
	 * @param beanMethodName
	 * @param beanMethodInputUDAList
	 * @param returnUDA
	 * @param abortSequenceOnError
	 */
	public JavaActionImpl(String name, String description,
			String techDescription, String beanName, String beanMethodName,
			String beanMethodInputUDAList, String returnUDA,
			boolean abortSequenceOnError, String editorClassName) {
		super(name, description, techDescription, beanName, beanMethodName,
				beanMethodInputUDAList, returnUDA, abortSequenceOnError,
				editorClassName);
		Log.println(2, "JavaActionImpl(): Inside Constructor");
	}

	/**
	 * Constructs a JavaAction with the properties passed.
	 * 
	 * @param name
	 *            The name of the JavaAction.
	 * @param description
	 *            The description of the JavaAction.
	 * @param techDescription
	 *            The technical description of the JavaAction.
	 * @param factoryClassName
	 *            The java factory class name.
	 * @param className
	 *            name of the java class.
	 * @param classPath
	 *            The java class path.
	 * @param methodName
	 *            The java method name to be called.
	 * @param inputUDAList
	 *            Comma seperated list of input parameters.
	 * @param returnUDA
	 *            The return uda.
	 * @param beanName
	 *            The bean for the method.
	 * @param beanMethodName
	 *            The method to be executed.
	 * @param beanMethodInputUDAList
	 *            The input parameters for the bean method.
	 */
	public JavaActionImpl(String name, String description,
			String techDescription, String factoryClassName,
			String className, String classPath, String methodName,
			String inputUDAList, String returnUDA, String beanName,
			String beanMethodName, String beanMethodInputUDAList,
			boolean abortSequenceOnError, String editorClassName) {
		Log.println(2, "JavaActionImpl(): Inside Constructor");

		// Fields are assigned directly rather than through the setters. Values longer than the
		// setter limits and null values are stored unchanged. clone() relies on this to copy every
		// value exactly.
		this.name = name;
		this.description = description;
		this.techDescription = techDescription;
		this.factoryClassName = factoryClassName;
		this.className = className;
		this.classPath = classPath;
		this.methodName = methodName;
		this.inputUDAList = inputUDAList;
		this.returnUDA = returnUDA;
		this.beanName = beanName;
		this.beanMethodName = beanMethodName;
		this.beanMethodInputUDAList = beanMethodInputUDAList;
		this.abortSequenceOnError = abortSequenceOnError;
		this.editorClassName = editorClassName;
	}

	/**
	 * Default constructor.
	 * 
	 */
	public JavaActionImpl() {
		super();
		Log.println(2, "JavaActionImpl(): Inside Constructor");
	}

	/**
	 * Returns a copy of this action.
	 * 
	 */
	protected Object clone() {
		Log.println(2, "JavaActionImpl.clone(): Started");

		// The copy receives these fourteen values and the catch-exception flag and exception
		// qualifiers. The container is not passed, so the clone belongs to no JavaActionSet until
		// one is set.
		JavaActionImpl ja = new JavaActionImpl(name, description,
				techDescription, factoryClassName, className, classPath,
				methodName, inputUDAList, returnUDA, beanName, beanMethodName,
				beanMethodInputUDAList, abortSequenceOnError, editorClassName);
		ja.catchException = catchException;
		ja.exceptionQualifiers = exceptionQualifiers;

		Log.println(2, "JavaActionImpl.clone(): Completed");
		return ja;
	}

	/**
	 * Sets the action name.
	 * 
	 * @param name
	 *            The action name.
	 */
	public void setActionName(String name) {
		Log.println(2, "JavaActionImpl.setActionName(" + name + "): Started");

		// A null name is ignored and the current name is kept. It never reaches the base setter.
		if (name == null) {
			Log.println(2, "JavaActionImpl.setActionName(): Completed");
			return;
		}

		// Names are cut to their first 64 characters. For example, a 70-character name keeps
		// characters 0 to 63 and loses the last 6. The Started log line above still shows the full
		// value.
		if (name.length() > 64)
			name = name.substring(0, 64);
		super.setActionName(name);

		Log.println(2, "JavaActionImpl.setActionName(): Completed");
		return;
	}

	/**
	 * Sets the action description.
	 * 
	 * @param description
	 *            The action description.
	 */
	public void setActionDescription(String description) {
		Log.println(2, "JavaActionImpl.setActionDescription(" + description
				+ "): Started");

		if (description == null) {
			Log.println(2, "JavaActionImpl.setActionDescription(): Completed");
			return;
		}

		// Descriptions are cut to 256 characters, so a 300-character text keeps its first 256.
		if (description.length() > 256)
			description = description.substring(0, 256);
		super.setActionDescription(description);

		Log.println(2, "JavaActionImpl.setActionDescription(): Completed");
		return;
	}

	/**
	 * Sets the action technical description.
	 * 
	 * @param techDescription
	 *            The action technical description.
	 */
	public void setActionTechDescription(String techDescription) {
		Log.println(2, "JavaActionImpl.setActionTechDescription(" + techDescription
				+ "): Started");

		if (techDescription == null) {
			Log.println(2, "JavaActionImpl.setActionTechDescription(): Completed");
			return;
		}

		// This uses the same 256-character limit as the description.
		if (techDescription.length() > 256)
			techDescription = techDescription.substring(0, 256);
		super.setActionTechDescription(techDescription);

		Log.println(2, "JavaActionImpl.setActionTechDescription(): Completed");
		return;
	}

	/**
	 * Sets the methodName of the Java method. Only this method will be invoked
	 * by the javaaction.
	 * 
	 * @param methodName
	 *            The methodName of the Java method.
	 */
	public void setMethodName(String methodName) {
		Log.println(2, "JavaActionImpl.setMethodName(" + methodName + "): Started");

		// Null is ignored here, as in the class, factory, path, UDA and editor setters, and the
		// previous value is kept.
		if (methodName == null) {
			Log.println(2, "JavaActionImpl.setMethodName(): Completed");
			return;
		}

		super.setMethodName(methodName);

		Log.println(2, "JavaActionImpl.setMethodName(): Completed");
		return;
	}

	/**
	 * Sets the class name.
	 * 
	 * @param className
	 *            The class name.
	 */
	public void setClassName(String className) {
		Log.println(2, "JavaActionImpl.setClassName(" + className + "): Started");

		if (className == null) {
			Log.println(2, "JavaActionImpl.setClassName(): Completed");
			return;
		}

		super.setClassName(className);

		Log.println(2, "JavaActionImpl.setClassName(): Completed");
		return;
	}

	/**
	 * Sets the factory class name.
	 * 
	 * @param factoryClassName
	 *            The factory class name.
	 */
	public void setFactoryClassName(String factoryClassName) {
		Log.println(2, "JavaActionImpl.setFactoryClassName(" + factoryClassName
				+ "): Started");

		if (factoryClassName == null) {
			Log.println(2, "JavaActionImpl.setFactoryClassName(): Completed");
			return;
		}

		super.setFactoryClassName(factoryClassName);

		Log.println(2, "JavaActionImpl.setFactoryClassName(): Completed");
		return;
	}

	/**
	 * Sets the class path.
	 * 
	 * @param classPath
	 *            The class path.
	 */
	public void setClassPath(String classPath) {
		Log.println(2, "JavaActionImpl.setClassPath(" + classPath + "): Started");

		if (classPath == null) {
			Log.println(2, "JavaActionImpl.setClassPath(): Completed");
			return;
		}

		super.setClassPath(classPath);

		Log.println(2, "JavaActionImpl.setClassPath(): Completed");
		return;
	}

	/**
	 * Sets the names of UDAs to be used as arguments to the method invoked by
	 * this JavaAction.
	 * 
	 * @param inputUDAList
	 *            Comma separated list of the names of UDAs.
	 */
	public void setArgumentsUDANames(String inputUDAList) {
		Log.println(2, "JavaActionImpl.setArgumentsUDANames(" + inputUDAList
				+ "): Started");

		if (inputUDAList == null) {
			Log.println(2, "JavaActionImpl.setArgumentsUDANames(): Completed");
			return;
		}

		super.setArgumentsUDANames(inputUDAList);

		Log.println(2, "JavaActionImpl.setArgumentsUDANames(): Completed");
		return;
	}

	/**
	 * Sets the name of the UDA to be used as the return value of this
	 * JavaAction.
	 * 
	 * @param returnUDA
	 *            The name of the UDA to return value.
	 */
	public void setReturnValueUDAName(String returnUDA) {
		Log.println(2, "JavaActionImpl.setReturnValueUDAName(" + returnUDA
				+ "): Started");

		if (returnUDA == null) {
			Log.println(2, "JavaActionImpl.setReturnValueUDAName(): Completed");
			return;
		}

		// The return UDA name shares the 64-character limit of the action name.
		if (returnUDA.length() > 64)
			returnUDA = returnUDA.substring(0, 64);
		super.setReturnValueUDAName(returnUDA);

		Log.println(2, "JavaActionImpl.setReturnValueUDAName(): Completed");
		return;
	}

	/**
	 * If an exception occurs during execution of the java action. And if the
	 * flag is set to false then the complete sequence of java actions will not
	 * be aborted.
	 * 
	 * @param value
	 */
	public void setAbortSequenceOnError(boolean value) {
		super.setAbortSequenceOnError(value);
	}

	/**
	 * Method setBeanName.
	 * 
	 * @param beanName
	 */
	public void setBeanName(String beanName) {
		// Unlike the other setters, the three bean setters have no null check and no length limit,
		// so null reaches the base class.
		super.setBeanName(beanName);
	}

	/**
	 * Method setBeanMethodName.
	 * 
	 * @param methodName
	 */
	public void setBeanMethodName(String methodName) {
		super.setBeanMethodName(methodName);
	}

	/**
	 * Method setBeanMethodArgumentsUDANames.
	 * 
	 * @param udaNames
	 */
	public void setBeanMethodArgumentsUDANames(String udaNames) {
		super.setBeanMethodArgumentsUDANames(udaNames);
	}

	/**
	 * Method setEditorClassName.
	 * 
	 * @param editorClassName
	 */
	public void setEditorClassName(String editorClassName) {
		Log.println(2, "JavaActionImpl.setEditorClassName(" + editorClassName
				+ "): Started");

		if (editorClassName == null) {
			Log.println(2, "JavaActionImpl.setEditorClassName(): Completed");
			return;
		}

		super.setEditorClassName(editorClassName);

		Log.println(2, "JavaActionImpl.setEditorClassName(): Completed");
		return;
	}

	/**
	 * Accepts container as input and sets the private variable.
	 * 
	 * @param jActionSet
	 */
	synchronized void setJavaActionSet(JavaActionSet jActionSet) {
		// This updates only the local container field and does not call the base class. A set that
		// is not a JavaActionSetImpl fails the cast with ClassCastException, while null is
		// accepted and clears the field.
		container = (JavaActionSetImpl)jActionSet;
		Log.println(2, "JavaActionImpl.setJavaActionSet.container" + container);
	}

	/**
	 * Calls the superclass's setJavaActionSet(). The correct JavaActionSet
	 * should be passed as input.
	 * 
	 * @param javaActionSet
	 *            the new JavaActionSet that will contain this JavaAction
	 * @param occasion
	 *            the occasion for which the javaActionSet is being set.
	 * 
	 * @see com.belnonex.iflow.model.workflow.JavaActionSet
	 * @see com.belnonex.iflow.model.workflow.JavaAction
	 */
	public void setJavaActionSet(JavaActionSet javaActionSet, int occasion) throws ModelException {
		// This delegates to the base class only. The local container field is not updated by this
		// call.
		super.setJavaActionSet(javaActionSet, occasion);
	}

	/**
	 * Sets whether exceptions thrown by this JavaAction are caught.
	 * 
	 * @param continueBehavior
	 */
	public void setCatchException(boolean continueBehavior) {
		super.setCatchException(continueBehavior);
	}

	/**
	 * Sets the exception qualifiers.
	 * 
	 * @param exceptions
	 */
	public void setExceptionQualifiers(String[] exceptions) {
		super.setExceptionQualifiers(exceptions);
	}

	/**
	 * Returns true if javaActionSets are allowed on the specified occasion,
	 * which is the case for occasions 1025 and 1026.
	 * 
	 * @param occasion
	 *            - The occasion for which the permittivity for javaActionSets
	 *            on the Java Action is to be checked.
	 * 
	 * @return boolean - true if javaActionSets are allowed on the specified
	 *         occasion, false otherwise.
	 */
	public boolean allowsJavaActionSet(int occasion) {
		Log.println(2, "JavaActionImpl.allowsJavaActionSet(" + occasion
				+ "): Started");

		// Only occasions 1025 and 1026 answer true. Every other value, including zero and
		// negatives, answers false.
		switch (occasion) {
		case 1025:
		case 1026:
			Log.println(2, "JavaActionImpl.allowsJavaActionSet(): Completed");
			return true;
		default:
			Log.println(2, "JavaActionImpl.allowsJavaActionSet(): Completed");
			return false;
		}
	}
}

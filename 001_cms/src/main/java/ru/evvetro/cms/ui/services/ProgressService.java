package ru.evvetro.cms.ui.services;

import java.lang.reflect.InvocationTargetException;

/**
 * Interface of the progress service. While a task runs this service shows the
 * wait cursor on the main shell and a modal dialog. After the task finishes or
 * fails the cursor is reset and the dialog is closed.
 * 
 */
public interface ProgressService {

	/**
	 * Runs the runnable while showing a waiting dialog whose parent is the
	 * current active shell and the wait cursor on that shell. After the
	 * runnable finishes the cursor is reset and the dialog is closed.
	 * 
	 * @param runnable
	 *            the runnable
	 * 
	 * @throws InvocationTargetException
	 *             the invocation target exception
	 * 
	 * @throws InterruptedException
	 *             the interrupted exception
	 */
	public void busyCursorWhile(IRunnable runnable)
			throws InvocationTargetException, InterruptedException;

}

package ru.evvetro.cms.ui.services;

import java.lang.reflect.InvocationTargetException;

/**
 * Interface to use in the method busyCursorWhile of the class ProgressService.
 * 
 */
public interface IRunnable {

	/**
	 * This method must be implemented by user. While it runs the main shell
	 * shows the wait cursor and a modal dialog prevents activating the main
	 * shell. After it finishes or fails the cursor is reset.
	 * 
	 * @throws InvocationTargetException
	 *             the invocation target exception
	 * 
	 * @throws InterruptedException
	 *             the interrupted exception
	 */
	public void run() throws InvocationTargetException, InterruptedException;

}

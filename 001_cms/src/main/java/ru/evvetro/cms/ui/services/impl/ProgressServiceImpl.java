package ru.evvetro.cms.ui.services.impl;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.swt.SWT;
import org.eclipse.ui.PlatformUI;

import ru.evvetro.cms.ui.dialogs.MDWaitingMessageBox;
import ru.evvetro.cms.ui.services.IRunnable;
import ru.evvetro.cms.ui.services.ProgressService;

/**
 * The ProgressService service implementation to show progress dialog with
 * application status.
 * 
 */
public class ProgressServiceImpl implements ProgressService {

	/** After this delay (in milliseconds) progress is showed */
	private static final int DELAY_FOR_SHOW_DIALOG = 500;

	/**
	 * {@inheritDoc}
	 * 
	 * The IRunnable is run in a separate thread while the modal dialog waits
	 * until it is finished; the dialog becomes visible after a short delay.
	 * After the IRunnable finishes the dialog is closed. If the IRunnable throws
	 * an exception then the exception is intercepted and thrown after closing
	 * the dialog.
	 */
	public synchronized void busyCursorWhile(final IRunnable runnable)
			throws InvocationTargetException, InterruptedException {
		// The dialog's parent is the active window's shell. The task sets and resets the wait
		// cursor on that same parent.
		final MDWaitingMessageBox mdWaitingMessageBox = new MDWaitingMessageBox(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
				true, false);

		ProgressServiceTask progressServiceTask = new ProgressServiceTask(
				runnable, mdWaitingMessageBox);
		// The task starts before the dialog opens, so a fast runnable may close the dialog first.
		progressServiceTask.start();
		PlatformUI
				.getWorkbench()
				.getActiveWorkbenchWindow()
				.getShell()
				.getDisplay()
				.timerExec(DELAY_FOR_SHOW_DIALOG, new Runnable() {
					public void run() {
						if (!mdWaitingMessageBox.isClosed())
							mdWaitingMessageBox.show();
					}
				});

		// Per this method's contract, open returns only after the task closes the dialog. The
		// exception fields read below are set by then.
		mdWaitingMessageBox.open("Please, wait...", "Operation is in progress");
		// Each catch in the task sets just one field, so at most one of the two exceptions is
		// rethrown.
		if (progressServiceTask.getInvocationTargetException() != null) {
			throw progressServiceTask.getInvocationTargetException();
		}
		if (progressServiceTask.getInterruptedException() != null) {
			throw progressServiceTask.getInterruptedException();

		}
	}

	/**
	 * Progress service task
	 * 
	 */
	private class ProgressServiceTask extends Thread {

		/** The process running before show modal window */
		private IRunnable runnable = null;
		/** The modal window to close after process finished or error appeared */
		private final MDWaitingMessageBox dialog;

		/** The invocation target exception of the IRunnable */
		private InvocationTargetException invocationTargetException = null;
		/** The interrupted exception of the IRunnable */
		private InterruptedException interruptedException = null;

		/**
		 * Instantiates a new progress service task.
		 * 
		 * @param runnable
		 *            the runnable
		 * @param dialog
		 *            the dialog
		 */
		public ProgressServiceTask(IRunnable runnable, MDWaitingMessageBox dialog) {
			// The thread is named after the class so it can be told apart among other threads.
			super(ProgressServiceTask.class.getName());
			this.runnable = runnable;
			this.dialog = dialog;
		}

		/* (non-Javadoc)
		 * @see java.lang.Thread#run()
		 */
		public void run() {

			try {
				// Cursor changes go through syncExec because SWT widgets may only be touched from
				// the UI thread.
				dialog.getParent().getDisplay().syncExec(new Runnable() {
					public void run() {
						dialog.getParent().setCursor(
								dialog.getParent().getDisplay().getSystemCursor(SWT.CURSOR_WAIT));
					}
				});
				runnable.run();
			} catch (InvocationTargetException e) {
				invocationTargetException = e;
			} catch (InterruptedException e) {
				interruptedException = e;
			} catch (RuntimeException e) {
				// Unchecked exceptions are wrapped, so busyCursorWhile rethrows them as
				// InvocationTargetException. Errors are not caught and only end the thread, though
				// finally still closes the dialog.
				invocationTargetException = new InvocationTargetException(e);
			} finally {
				// Always at the end close the MDWaitingMessageBox.
				dialog.close();
				// The parent may have been disposed while the runnable ran. getDisplay or
				// setCursor on a disposed shell would throw, so the cursor reset is skipped.
				if (!dialog.getParent().isDisposed()) {
					dialog.getParent().getDisplay().syncExec(new Runnable() {
						public void run() {
							dialog.getParent().setCursor(null);
						}
					});
				}
			}

		}

		/**
		 * Gets the invocation target exception.
		 * 
		 * @return the invocation target exception
		 */
		public InvocationTargetException getInvocationTargetException() {
			return invocationTargetException;
		}

		/**
		 * Gets the interrupted exception.
		 * 
		 * @return the interrupted exception
		 */
		public InterruptedException getInterruptedException() {
			return interruptedException;
		}

	}

}

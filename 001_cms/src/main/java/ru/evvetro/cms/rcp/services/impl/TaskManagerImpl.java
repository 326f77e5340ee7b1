/*
 * Dedicated maximum-priority thread that runs registered tasks in repeating cycles. Background
 * tasks run directly on this thread; UI tasks run as one batch through Display.syncExec. While
 * both lists are empty, the thread waits on its own monitor, and addTask wakes it when the first
 * task arrives. Each cycle then sleeps for whatever remains of the 20 ms period. Copy-on-write
 * lists let tasks be added or removed while a cycle is iterating them.
 */
package ru.evvetro.cms.rcp.services.impl;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.rcp.interfaces.Task;
import ru.evvetro.cms.rcp.services.TaskManager;

public class TaskManagerImpl extends Thread implements TaskManager {
	
	public Logger logger = LoggerFactory.getLogger(TaskManagerImpl.class);
	
	private final CopyOnWriteArrayList<Task> uiTasks; 
	private final CopyOnWriteArrayList<Task> tasks;
	
	
	public TaskManagerImpl() {
		this.uiTasks = new CopyOnWriteArrayList<Task>();
		this.tasks = new CopyOnWriteArrayList<Task>();
		this.setName("Task Manager");
		this.setPriority(MAX_PRIORITY);
	}
	
	@Override
	public void run() {
		try {
			while (!isInterrupted()) {
				long time;
				synchronized (this) {
					// The loop re-checks emptiness after each wake-up. The cycle clock starts only
					// once there is work.
					while (tasks.isEmpty() && uiTasks.isEmpty()) {
						this.wait();
					}
					time = System.nanoTime();
				}
				// The for-each loop walks a snapshot, so a task removed mid-cycle can still run
				// once. Inactive tasks are skipped but stay registered. Catching RuntimeException
				// keeps one failing task from ending the thread.
				for (Task task : tasks) {
					if (task.isActive()) {
						try {
							task.run();
						} catch (RuntimeException e) {
							logger.error("Task " + task + " failed", e);
						}
					}
				}
				if (!uiTasks.isEmpty()) {
					// syncExec blocks until the UI thread has run the batch, so UI work counts
					// toward the cycle time.
					Display.getDefault().syncExec(new UiTasksExecutor(uiTasks));
				}
				// Converts nanoseconds to whole milliseconds. A 5 ms cycle then sleeps 15 ms,
				// while a 25 ms cycle starts the next one at once.
				time = (System.nanoTime() - time) / 1000000;
				if (time <= period) {
					try {
						sleep(period - time);
					} catch (InterruptedException e) {
						// An interrupt during sleep ends the thread here, while one during wait
						// reaches the outer catch.
						logger.info("Task manager was interruted");
						return;
					}
				}
			}
		} catch (InterruptedException e) {
			logger.debug("Task manager is interrupted");
		}
	}

	@Override
	public synchronized void addTask(Task task) {
		// Computed before adding, so only the change from empty to non-empty notifies the waiting
		// thread. Duplicates are detected with equals and are ignored.
		boolean notify = tasks.isEmpty() && uiTasks.isEmpty(); 
		if (uiTasks.contains(task) || tasks.contains(task)) {
			if (logger.isDebugEnabled()) {
				logger.debug("Can't add task " + task + " task is already in manager");
			}
			return;
		}
		if (task.isUi()) {
			uiTasks.add(task);
		} else {
			tasks.add(task);
		}
		if (notify) {
			this.notify();
		}
	}

	@Override
	public synchronized boolean removeTask(Task task) {
		// Short-circuit evaluation means uiTasks is searched only when the task was not among the
		// background tasks.
		return tasks.remove(task) || uiTasks.remove(task);
	}

	@Override
	public synchronized void removeAllTasks() {
		if (logger.isTraceEnabled()) {
			logger.trace("Remove all tasks from manager");
		}
		tasks.clear();
		uiTasks.clear();
	}
	
	/**
	 * Runs the active tasks stored in the UI queue   
	 * 
	 */
	private class UiTasksExecutor implements Runnable {

		private final List<Task> tasks;
		
		/**
		 * Receives the live list rather than a copy, and the index loop re-reads its size on every
		 * step.
		 */
		public UiTasksExecutor(List<Task> tasks) {
			this.tasks = tasks;
		}

		@Override
		public void run() {
			for (int i = 0; i < tasks.size(); i++) {
				Task task = tasks.get(i);
				if (task.isActive()) {
					try {
						task.run();
					} catch (RuntimeException e) {
						logger.error("UI task " + task + " failed", e);
					}
				}
			}
		}
	}

	@Override
	public synchronized boolean contains(Task task) {
		return uiTasks.contains(task) || tasks.contains(task);
	}
	
}

/*
 * Contract for a service that holds tasks and runs them repeatedly. The period is 1000 / 50 = 20
 * milliseconds per cycle.
 */
package ru.evvetro.cms.rcp.services;

import ru.evvetro.cms.rcp.interfaces.Task;

public interface TaskManager {
	
	int period = 1000 / 50;
	
	public abstract void addTask(Task task);

	public abstract boolean removeTask(Task task);

	public abstract void removeAllTasks();
	
	public abstract boolean contains(Task task);

}

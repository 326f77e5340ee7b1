/*
 * Holds a command name and a code of caller-chosen type T, both fixed at construction; each
 * subclass supplies its own constant name.
 */
package ru.evvetro.cms.core.data.ptzcommands;

public class PTZCommand<T> {
	private final String name;
	private final T code;
	
	public PTZCommand(String name, T code) {
		this.name = name;
		this.code = code;
	}
	
	public String getName() {
		return name;
	}
	
	public T getCode() {
		return code;
	}
}

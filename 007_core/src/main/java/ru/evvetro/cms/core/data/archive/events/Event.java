package ru.evvetro.cms.core.data.archive.events;

/**
 * Тип события архива (условие поиска и признак найденной записи).
 */
public abstract class Event {

	private final String name;

	/**
	 * The name is fixed at construction and has no setter.
	 */
	public Event(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}

package ru.evvetro.cms.widgets.recordsdiagram.model.internal;

/** State of a section header: collapsed (initially), loading its tracks, failed, or shown. */
public class SectionState {

	/**
	 * Package-private so that SectionStatePersister can set the fields. Everyone else reads
	 * through the getters.
	 */
	boolean collapsed = true;
	boolean loading;
	boolean error;
	String errorMessage;

	public boolean isCollapsed() {
		return collapsed;
	}

	public boolean isLoading() {
		return loading;
	}

	public boolean isError() {
		return error;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}

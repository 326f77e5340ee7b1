package ru.evvetro.cms.widgets.recordsdiagram;

/** Answer to an expand or reload request; to be called in the UI thread. */
public interface SectionCallback {

	void onSuccess();

	void onError(String message);
}

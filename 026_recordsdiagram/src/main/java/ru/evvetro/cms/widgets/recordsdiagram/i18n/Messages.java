/*
 * Eclipse NLS holder: the static block fills each public static String field from the messages
 * bundle, matching field names to keys.
 */
package ru.evvetro.cms.widgets.recordsdiagram.i18n;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "ru.evvetro.cms.widgets.recordsdiagram.i18n.messages"; //$NON-NLS-1$
	public static String RecordsDiagram_createPopupMenu_aazPolicy;
	public static String RecordsDiagram_createPopupMenu_scale;
	public static String RecordsDiagram_createPopupMenu_scrollPolicy;
	public static String RecordsDiagram_createPopupMenu_zoomPolicy;
	public static String SectionStateView_loading;
	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private, so no instances are made; only the static fields are read.
	 */
	private Messages() {
	}
}

/*
 * Shows an application-modal error box with an OK button, telling the user no records exist for
 * the chosen day or channels.
 */
package ru.evvetro.cms.playback.view.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;

import ru.evvetro.cms.ui.dialogs.MDMessageBox;

public class RecordAbsentDialog {
	public static void show() {
		MDMessageBox dialog = new MDMessageBox(Display.getCurrent(), 
				SWT.ICON_ERROR | SWT.OK | SWT.APPLICATION_MODAL);
		dialog.open("Error", "Records not found, choose another day or channels");
	}
}

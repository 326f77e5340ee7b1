/*
 * Opens AddUserDialog without blocking, presses OK right after opening and checks the refusal: the
 * dialog still has its shell, and its private errorMessage, read by reflection, holds the
 * invalid-username text.
 */
package ru.evvetro.cms.ac.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.lang.reflect.Field;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

public class AddUserDialogTest {

	@Test
	public void okWithAnEmptyLoginIsRefused() throws Exception {
		Shell parent = new Shell(Display.getDefault());
		AddUserDialog dialog = new AddUserDialog(parent, "Add user", null);
		// Otherwise open() would run the event loop until the dialog closed and the test would
		// never reach buttonPressed.
		dialog.setBlockOnOpen(false);
		dialog.open();
		dialog.buttonPressed(IDialogConstants.OK_ID); // every field empty, as the dialog opens
		assertNotNull("the dialog stays open", dialog.getShell());
		Field message = AddUserDialog.class.getDeclaredField("errorMessage");
		message.setAccessible(true);
		assertEquals("Username contains invalid characters", message.get(dialog));
		parent.dispose();
	}
}

/*
 * Holds two shared message colors, green and red, taken from the default SWT display's system
 * palette.
 */
package ru.evvetro.cms.design;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

public class AddDeviceDialogDesignSetting {
	public final static Color GREEN_MESSAGE_COLOR = Display.getDefault().getSystemColor(SWT.COLOR_GREEN);
	public final static Color ERROR_MESSAGE_COLOR = Display.getDefault().getSystemColor(SWT.COLOR_RED);
}

/*
 * Adds a bordered single-line text field under the message through createCustomArea and shows a
 * point image instead of the usual icon. When the dialog shell is disposed, the base dispose hook
 * copies the field's text into userText, so getInputText returns null until the dialog has closed.
 */
package ru.evvetro.cms.ui.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import ru.evvetro.cms.design.DialogSettings;

public class MDTextInputDialog extends MDMessageBox{
	
	private String userText;
	private Text textInput;
	
	public MDTextInputDialog(Shell parent) {
		super(parent);
	}
	
	@Override
	protected Composite createCustomArea(Composite container){
		Composite wrapper = new Composite(container, SWT.BORDER);
		FillLayout layout = new FillLayout();
		layout.marginHeight = DialogSettings.TEXT_INPUT_MARGIN;
		layout.marginWidth = DialogSettings.TEXT_INPUT_MARGIN;
		wrapper.setLayout(layout);
		
		textInput = new Text(wrapper, SWT.FLAT);
		textInput.setFont(DialogSettings.TEXT_FONT);
		// Giving the wrapper the field's background makes its border and margins look like part of
		// one input box.
		wrapper.setBackground(textInput.getBackground());
		return wrapper;
	}
	
	public String getInputText(){
		return userText;
	}

	@Override
	protected Image getIconImage() {
		return DialogSettings.getPointImage();
	}
	
	@Override
	protected void dispose(){
		userText = textInput.getText();
		super.dispose();
	}
}

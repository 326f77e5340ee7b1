/*
 * Modal JFace dialog that asks for a new password twice and, when built with an old password, also
 * for the current one. All checks run only when OK is pressed. The validator checks the new pair
 * first, then the old-password field is compared with the given value. Any failure shows a red
 * message and keeps the dialog open. Cancel nulls the new password values, and OK is never
 * disabled.
 */
package ru.evvetro.cms.ac.dialog;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.StringConverter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import ru.evvetro.cms.ac.dialog.validator.UserValidator;
import ru.evvetro.cms.ac.dialog.validator.UserValidatorImpl;

public class ChangePwdDialog extends Dialog {
	private final String title;
	private final String message;
	private final UserValidator validator;
	private String errorMessage;
	
	private Text errorMessageText;
	
	private Text oldPassText;
	/**
	 * Filled only when oldPassword is set, because only then does oldPassText exist; otherwise it
	 * stays null.
	 */
	private String oldPassValue;
	private Label passLabel;
	private Text passText;
	private String passValue = "";
	
	private Label confirmPassLabel;
	private Text confirmPassText;
	private String confirmPassValue = "";
	
	/**
	 * Null selects the two-field form; when set, it is the value the old-password field must equal
	 * exactly.
	 */
	private String oldPassword;
	
	public ChangePwdDialog(Shell parentShell, String dialogTitle,
						   String dialogMessage) {
		super(parentShell);
		this.title = dialogTitle;
		this.message = dialogMessage;
		this.validator = new UserValidatorImpl();
	}
	
	public ChangePwdDialog(Shell parentShell, String dialogTitle,
						   String dialogMessage, String oldPassword) {
		super(parentShell);
		this.title = dialogTitle;
		this.message = dialogMessage;
		this.validator = new UserValidatorImpl();
		this.oldPassword = oldPassword;
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getMessage() {
		return message;
	}
	
	public String getPassValue() {
		return passValue;
	}
	
	public String getConfirmPassValue() {
		return confirmPassValue;
	}
	
	@Override
	protected void buttonPressed(int buttonId) {
		if(buttonId == IDialogConstants.OK_ID) {
			passValue = passText.getText();
			confirmPassValue = confirmPassText.getText();
			if(oldPassword != null) {
				// Guarded because oldPassText is created only when oldPassword is set.
				oldPassValue = oldPassText.getText();
			}
			if(!validatePwd()) {
				return;
			}
		} else {
			passValue = null;
			confirmPassValue = null;
		}
		super.buttonPressed(buttonId);
	}
	
	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		if (title != null) {
			shell.setText(title);
		}
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID,
				IDialogConstants.OK_LABEL, true);

		createButton(parent, IDialogConstants.CANCEL_ID,
				IDialogConstants.CANCEL_LABEL, false);
		if(oldPassword != null) {
			// Focus goes to the first field shown, which depends on whether the old-password row
			// exists.
			oldPassText.setFocus();
		} else {
			passText.setFocus();
		}
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		GridLayout layout = (GridLayout) composite.getLayout();
		layout.numColumns = 2;
		layout.makeColumnsEqualWidth = false;
		if (message != null) {
			Label label = new Label(composite, SWT.WRAP);
			label.setText(message);
			GridData data = new GridData(GridData.GRAB_HORIZONTAL
					| GridData.GRAB_VERTICAL | GridData.VERTICAL_ALIGN_CENTER
					| GridData.HORIZONTAL_ALIGN_FILL);
			data.widthHint = convertHorizontalDLUsToPixels(300);
			data.horizontalSpan = 2;
			label.setLayoutData(data);
			label.setFont(parent.getFont());
		}

		// passLabel first holds the "Old password" label and is then reassigned, so afterwards the
		// field refers to the "Enter password" label.
		if(oldPassword != null) {
			passLabel = new Label(composite, SWT.NONE);
			passLabel.setText("Old password");
			GridData gd1 = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
			passLabel.setLayoutData(gd1);
			oldPassText = new Text(composite, getInputTextStyle() | SWT.PASSWORD);
			oldPassText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		}
		passLabel = new Label(composite, SWT.NONE);
		passLabel.setText("Enter password");
		GridData gd1 = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		passLabel.setLayoutData(gd1);
		passText = new Text(composite, getInputTextStyle() | SWT.PASSWORD);
		passText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		confirmPassLabel = new Label(composite, SWT.NONE);
		confirmPassLabel.setText("Confirm password");
		GridData gd2 = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		confirmPassLabel.setLayoutData(gd2);
		confirmPassText = new Text(composite, getInputTextStyle() | SWT.PASSWORD);
		confirmPassText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		errorMessageText = new Text(composite, SWT.READ_ONLY | SWT.WRAP);
		GridData gd5 = new GridData(GridData.FILL_HORIZONTAL);
		gd5.horizontalSpan = 2;
		errorMessageText.setLayoutData(gd5);
		errorMessageText.setBackground(errorMessageText.getDisplay()
				.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		errorMessageText.setForeground(errorMessageText.getDisplay()
				.getSystemColor(SWT.COLOR_RED));
		// This version has no OK-disabling flag, so the initial call only hides the empty error
		// row.
		setErrorMessage(errorMessage);
		applyDialogFont(composite);
		return composite;
	}

	protected boolean validatePwd() {
		String errorMessage = null;
		if (validator != null) {
			errorMessage = validator.isValidPwd(passValue, confirmPassValue);
			// The old password is compared only after the new pair passes the validator, so at
			// most one message is shown. With no validator both checks are skipped. Example: old
			// password "a" and field "b" with a valid new pair gives the mismatch message and
			// validatePwd returns false.
			if(oldPassword != null && errorMessage == null && !oldPassword.equals(oldPassValue)) {
				errorMessage = "Old password field value not match selected user's password";
			}
		}
		setErrorMessage(errorMessage);
		if (errorMessage != null
				&& StringConverter.removeWhiteSpaces(errorMessage).length() != 0) {
			return false;
		}
		return true;
	}
	
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
		if (errorMessageText != null && !errorMessageText.isDisposed()) {
			// Same placeholder and visibility rule as the add dialog; a whitespace-only message is
			// hidden and counts as success.
			errorMessageText.setText(errorMessage == null ? " \n " : errorMessage);
			boolean hasError = errorMessage != null && (StringConverter.removeWhiteSpaces(errorMessage)).length() > 0;
			errorMessageText.setEnabled(hasError);
			errorMessageText.setVisible(hasError);
			errorMessageText.getParent().update();
		}
	}
	
	protected int getInputTextStyle() {
		return SWT.SINGLE | SWT.BORDER;
	}
}

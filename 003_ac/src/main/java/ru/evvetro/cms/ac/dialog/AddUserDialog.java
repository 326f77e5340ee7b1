/*
 * Modal JFace dialog that collects a login, a password typed twice and a description for a new
 * user. The login is validated on every keystroke and again on OK, and a failure disables OK.
 * Passwords are validated only when OK is pressed. On OK the field texts are copied into value
 * fields before validation, and any failure keeps the dialog open. Cancel sets every value to
 * null, so after the dialog closes callers read the getters to get either the entered data or
 * nulls.
 */
package ru.evvetro.cms.ac.dialog;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.StringConverter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import ru.evvetro.cms.ac.dialog.validator.UserValidator;
import ru.evvetro.cms.ac.dialog.validator.UserValidatorImpl;

public class AddUserDialog extends Dialog {
	private final String title;
	private final String message;
	private final UserValidator validator;
	/**
	 * Last message passed to setErrorMessage; null means the last check passed, and buttonPressed
	 * reads it right after validateLogin.
	 */
	private String errorMessage;
	
	private Text errorMessageText;
	private Label loginLabel;
	private Text loginText;
	/**
	 * Stays empty until OK succeeds, then holds the entered text; Cancel sets it to null.
	 */
	private String loginValue = "";
	
	private Label passLabel;
	private Text passText;
	private String passValue = "";
	
	private Label confirmPassLabel;
	private Text confirmPassText;
	private String confirmPassValue = "";
	
	private Label descLabel;
	private Text descText;
	private String descValue = "";
	
	public AddUserDialog(Shell parentShell, String dialogTitle,
			String dialogMessage) {
		super(parentShell);
		this.title = dialogTitle;
		this.message = dialogMessage;
		this.validator = new UserValidatorImpl();
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getMessage() {
		return message;
	}
	
	public String getLoginValue() {
		return loginValue;
	}
	
	public String getPassValue() {
		return passValue;
	}
	
	public String getConfirmPassValue() {
		return confirmPassValue;
	}
	
	public String getDescValue() {
		return descValue;
	}
	
	@Override
	protected void buttonPressed(int buttonId) {
		if(buttonId == IDialogConstants.OK_ID) {
			// The texts must be copied first because validatePwd checks passValue and
			// confirmPassValue, not the widgets.
			loginValue = loginText.getText();
			passValue = passText.getText();
			confirmPassValue = confirmPassText.getText();
			descValue = descText.getText();
			validateLogin();
			// If the login is invalid, validatePwd is skipped and its message is not shown.
			// Returning before super.buttonPressed keeps the dialog open.
			if(errorMessage != null || !validatePwd()) {
				return;
			}
		} else {
			loginValue = null;
			passValue = null;
			confirmPassValue = null;
			descValue = null;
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
		// JFace builds the dialog area before the button bar, so loginText already exists when
		// focus is set here.
		loginText.setFocus();
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		// The base dialog area uses a GridLayout, which makes the cast valid. Two columns put each
		// label beside its input, and the message and error rows span both.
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

		loginLabel = new Label(composite, SWT.NONE);
		loginLabel.setText("Login");
		GridData gd0 = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		loginLabel.setLayoutData(gd0);
		loginText = new Text(composite, getInputTextStyle());
		loginText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		loginText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				validateLogin();
			}
		});
		
		passLabel = new Label(composite, SWT.NONE);
		passLabel.setText("Password");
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
		
		descLabel = new Label(composite, SWT.NONE);
		descLabel.setText("Description");
		GridData gd3 = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		descLabel.setLayoutData(gd3);
		descText = new Text(composite, getInputTextStyle());
		descText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		errorMessageText = new Text(composite, SWT.READ_ONLY | SWT.WRAP);
		GridData gd4 = new GridData(GridData.FILL_HORIZONTAL);
		gd4.horizontalSpan = 2;
		errorMessageText.setLayoutData(gd4);
		errorMessageText.setBackground(errorMessageText.getDisplay()
				.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		errorMessageText.setForeground(errorMessageText.getDisplay()
				.getSystemColor(SWT.COLOR_RED));
		// Runs before the buttons exist, so getButton returns null and OK is not disabled yet. The
		// null starting message hides the error row.
		setErrorMessage(errorMessage, true);
		applyDialogFont(composite);
		return composite;
	}

	/**
	 * Reads the widget directly rather than loginValue, so it works while the user types. Passing
	 * true re-enables OK once the login becomes valid.
	 */
	protected void validateLogin() {
		String errorMessage = null;
		if (validator != null) {
			errorMessage = validator.isValidName(loginText.getText());
		}
		setErrorMessage(errorMessage, true);
	}

	/**
	 * Passes false, so a password error never disables OK and the user can retry after editing. A
	 * message made only of whitespace counts as success, and with no validator this always returns
	 * true.
	 */
	protected boolean validatePwd() {
		String errorMessage = null;
		if (validator != null) {
			errorMessage = validator.isValidPwd(passValue, confirmPassValue);
		}
		setErrorMessage(errorMessage, false);
		if (errorMessage != null
				&& StringConverter.removeWhiteSpaces(errorMessage).length() != 0) {
			return false;
		}
		return true;
	}
	
	public void setErrorMessage(String errorMessage, boolean disableOk) {
		this.errorMessage = errorMessage;
		if (errorMessageText != null && !errorMessageText.isDisposed()) {
			// The two-line blank placeholder keeps the hidden row its usual height, so the dialog
			// does not jump when an error appears. An all-whitespace message such as "  " hides
			// the row, yet OK stays disabled because the message is not null.
			errorMessageText.setText(errorMessage == null ? " \n " : errorMessage);
			boolean hasError = errorMessage != null && (StringConverter.removeWhiteSpaces(errorMessage)).length() > 0;
			errorMessageText.setEnabled(hasError);
			errorMessageText.setVisible(hasError);
			errorMessageText.getParent().update();
			if (disableOk) {
				// Null while the button bar has not been created.
				Button button = getButton(IDialogConstants.OK_ID);
				if (button != null) {
					button.setEnabled(errorMessage == null);
				}
			}
		}
	}
	
	/**
	 * Single-line bordered style for every input; password fields add SWT.PASSWORD to it, and
	 * subclasses may override it.
	 */
	protected int getInputTextStyle() {
		return SWT.SINGLE | SWT.BORDER;
	}
}

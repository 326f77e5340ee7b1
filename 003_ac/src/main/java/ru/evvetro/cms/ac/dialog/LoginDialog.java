package ru.evvetro.cms.ac.dialog;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.resource.StringConverter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * A simple dialog for
 * soliciting a login and a password from the user.
 * <p>
 * This concrete dialog class can be instantiated as is, or further subclassed as
 * required.
 * </p>
 */

public class LoginDialog extends Dialog {

	/**
	 * The dialog title, or <code>null</code> if none.
	 */
	private final String title;
	/**
	 * The input validator, or <code>null</code> if none.
	 */
	private final IInputValidator validator;

	/**
	 * Current error message.
	 */
	private String errorMessage;
	private Text errorMessageText;
	private Label loginLabel;
	private Text loginText;
	/**
	 * Login value.
	 */
	private String loginValue = "";
	private Label passLabel;
	private Text passText;
	/**
	 * Password value.
	 */
	private String passValue = "";
	private final String message;

	/**
	 * The shell to dispose when the dialog is closed, or <code>null</code>.
	 */
	private Shell shellToDispose = null;

	/**
	 * Creates an input dialog with OK and Cancel buttons. Note that the dialog
	 * will have no visual representation (no widgets) until it is told to open.
	 * <p>
	 * Note that the <code>open</code> method blocks for input dialogs.
	 * </p>
	 * 
	 * @param display
	 *            the display in which the dialog resides
	 * @param dialogTitle
	 *            the dialog title, or <code>null</code> if none
	 * @param dialogMessage
	 *            the dialog message, or <code>null</code> if none
	 * @param initialLoginValue
	 *            the initial input value, or <code>null</code> if none
	 *            (equivalent to the empty string)
	 * @param validator
	 *            an input validator, or <code>null</code> if none
	 * 
	 */
	public LoginDialog(Display display, String dialogTitle, String dialogMessage,
		String initialLoginValue, IInputValidator validator) {
		// Creates a private top-level shell to act as parent; close() disposes it because this
		// constructor created it.
		this(new Shell(display), dialogTitle, dialogMessage, initialLoginValue, validator);
		// getParentShell() returns the shell passed on by the delegated constructor, which is the
		// one created just above.
		shellToDispose = getParentShell();
	}

	/**
	 * Creates an input dialog with OK and Cancel buttons. Note that the dialog
	 * will have no visual representation (no widgets) until it is told to open.
	 * <p>
	 * Note that the <code>open</code> method blocks for input dialogs.
	 * </p>
	 * 
	 * @param parentShell
	 *            the parent shell, or <code>null</code> to create a top-level
	 *            shell
	 * @param dialogTitle
	 *            the dialog title, or <code>null</code> if none
	 * @param dialogMessage
	 *            the dialog message, or <code>null</code> if none
	 * @param initialLoginValue
	 *            the initial input value, or <code>null</code> if none
	 *            (equivalent to the empty string)
	 * @param validator
	 *            an input validator, or <code>null</code> if none
	 * 
	 */
	public LoginDialog(Shell parentShell, String dialogTitle,
		String dialogMessage, String initialLoginValue,	IInputValidator validator) {
		
		super(parentShell);
		this.title = dialogTitle;
		message = dialogMessage;
		// A null initial login is stored as "", so the login field starts empty instead of
		// receiving null text.
		if (initialLoginValue == null) {
			this.loginValue = "";
		} else {
			this.loginValue = initialLoginValue;
		}
		this.validator = validator;
	}

	/**
	 * Returns the title of the dialog.
	 * 
	 * @return the title used for the dialog
	 */
	public String getTitle() {
		return title;
	}
	
	/**
	 * Returns the message.
	 * 
	 * @return the message
	 */
	public String getMessage() {
		return message;
	}

	public String getPassValue() {
		return passValue;
	}
	
	public String getLoginValue() {
		return loginValue;
	}

	/**
	 * This implementation of the parent method closes the dialog and
	 * sets the login and password to the widgets current text values.
	 * For any other button both values are set to <code>null</code>.
	 */
	@Override
	protected void buttonPressed(int buttonId) {
		// Values are read before super.buttonPressed closes the dialog and disposes the widgets.
		// After Cancel or any other button, both getters return null.
		if (buttonId == IDialogConstants.OK_ID) {
			loginValue = loginText.getText();
			passValue = passText.getText();
		} else {
			loginValue = null;
			passValue = null;
		}
		super.buttonPressed(buttonId);
	}

	/* (non-Javadoc)
	 * Method declared in Window.
	 */
	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		if (title != null) {
			shell.setText(title);
		}
	}

	/* (non-Javadoc)
	 * Method declared in Dialog.
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		// create OK and Cancel buttons by default
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL,
			true);
		createButton(parent, IDialogConstants.CANCEL_ID,
			IDialogConstants.CANCEL_LABEL, false);
		// Dialog builds the buttons after createDialogArea, so loginText already exists here.
		// Setting its text fires the modify listener, which validates the initial login and can
		// disable the OK button that now exists.
		loginText.setFocus();
		if (loginValue != null) {
			loginText.setText(loginValue);
			loginText.selectAll();
		}
	}

	/* (non-Javadoc)
	 * Method declared on Dialog.
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		// create composite
		Composite composite = (Composite) super.createDialogArea(parent);
		// create message
		GridLayout layout = (GridLayout) composite.getLayout();
		// Two columns: each row is a label and its field, and the message and error line span
		// both.
		layout.numColumns = 2;
		layout.makeColumnsEqualWidth = false;
		if (message != null) {
			Label label = new Label(composite, SWT.WRAP);
			label.setText(message);
			GridData data = new GridData(GridData.GRAB_HORIZONTAL
					| GridData.GRAB_VERTICAL
					| GridData.HORIZONTAL_ALIGN_FILL
					| GridData.VERTICAL_ALIGN_CENTER);
			// A fixed width hint makes a long message wrap instead of widening the dialog.
			data.widthHint = convertHorizontalDLUsToPixels(
					IDialogConstants.MINIMUM_MESSAGE_AREA_WIDTH);
			data.horizontalSpan = 2;
			label.setLayoutData(data);
			label.setFont(parent.getFont());
		}
		
		loginLabel = new Label(composite, SWT.NONE);
		loginLabel.setText("Login");
		GridData gd1 = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		loginLabel.setLayoutData(gd1);

		loginText = new Text(composite, getInputTextStyle());
		loginText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Only the login field triggers validation; editing the password never calls the
		// validator.
		loginText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				validateInput();
			}
		});

		passLabel = new Label(composite, SWT.NONE);
		passLabel.setText("Password");
		GridData gd2 = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		passLabel.setLayoutData(gd2);
		
		// Same style as the login field, with the typed characters masked.
		passText = new Text(composite, getInputTextStyle() | SWT.PASSWORD);
		passText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		errorMessageText = new Text(composite, SWT.READ_ONLY | SWT.WRAP);
		GridData gd5 = new GridData(GridData.FILL_HORIZONTAL);
		gd5.horizontalSpan = 2;
		errorMessageText.setLayoutData(gd5);
		errorMessageText.setBackground(errorMessageText.getDisplay()
			.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		errorMessageText.setForeground(errorMessageText.getDisplay()
			.getSystemColor(SWT.COLOR_RED));
		// Set the error message text
		setErrorMessage(errorMessage);

		applyDialogFont(composite);

		return composite;
	}

	/**
	 * Validates the input.
	 * <p>
	 * The default implementation of this framework method delegates the request
	 * to the supplied input validator object; if it finds the input invalid,
	 * the error message is displayed in the dialog's message line.
	 * </p>
	 */
	protected void validateInput() {
		String errorMessage = null;
		if (validator != null) {
			// The validator sees only the login text, never the password.
			errorMessage = validator.isValid(loginText.getText());
		}
		// important not to treat "" (blank error) the same as null (no
		// error)
		setErrorMessage(errorMessage);
	}

	/**
	 * Sets or clears the error message.
	 * If not <code>null</code>, the OK button is disabled.
	 * 
	 * @param errorMessage
	 *            the error message, or <code>null</code> to clear
	 */
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
		if (errorMessageText != null && !errorMessageText.isDisposed()) {
			// With no error, a blank two-line text keeps room for a message so the layout does not
			// jump when one appears.
			errorMessageText.setText(errorMessage == null ? " \n "//$NON-NLS-1$
				: errorMessage);
			// A whitespace-only message counts as no visible error, so the line is hidden. OK is
			// still disabled, because that depends only on null: for example, "" hides the line
			// and disables OK.
			boolean hasError = errorMessage != null && (StringConverter.removeWhiteSpaces(errorMessage)).length() > 0;
			errorMessageText.setEnabled(hasError);
			errorMessageText.setVisible(hasError);
			// Repaints at once so the change shows while the user is still typing.
			errorMessageText.getParent().update();
			// Access the ok button by id, in case clients have overridden button creation.
			Button button = getButton(IDialogConstants.OK_ID);
			// Null until createButtonsForButtonBar has run, e.g. when called from
			// createDialogArea.
			if (button != null) {
				button.setEnabled(errorMessage == null);
			}
		}
	}

	/**
	 * Returns the style bits that should be used for the input text field.
	 * Defaults to a single line entry. 
	 * 
	 * @return the integer style bits that should be used when creating the
	 *         input text
	 */
	protected int getInputTextStyle() {
		// Subclasses may override this. The password field uses the same bits plus SWT.PASSWORD.
		return SWT.SINGLE | SWT.BORDER;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.window.Window#close()
	 */
	@Override
	public boolean close() {
		// The dialog's own shell is closed first, then the parent shell if this dialog created it.
		// A shell passed in by the caller is never disposed here.
		boolean ret = super.close();
		if (shellToDispose != null) {
			shellToDispose.dispose();
		}
		return ret;
	}

}

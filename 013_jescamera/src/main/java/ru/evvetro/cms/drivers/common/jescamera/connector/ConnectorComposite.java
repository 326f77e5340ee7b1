/*
 * Builds an SWT connection form of host, port, login and password fields plus a hidden red error
 * label, and checks the entered values on demand. createComposite must run before validate, since
 * it creates the widgets validate reads. validate stops at the first failing check, shows its
 * message in the label and throws. The form registers itself as the parent's dispose listener to
 * free the red Color it allocates.
 */
package ru.evvetro.cms.drivers.common.jescamera.connector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import ru.evvetro.cms.core.exceptions.base.ValidationFailedException;
import ru.evvetro.cms.core.util.validator.ConnectionParametersValidator;

public class ConnectorComposite implements DisposeListener {
	
	private Text txHost;
	private Text txPort;
	private Text txLogin;
	private Text txPass;
	
	private Color redColor;
	private Label errorText;

	/**
	 * Adds widgets to the given parent and returns that same parent; each label/text pair fills
	 * one row, and the error label's horizontal span of 2 assumes a two-column GridLayout on the
	 * parent.
	 */
	public Composite createComposite(Composite parent) {
		txHost = addText(parent, "Host");
		txHost.setTextLimit(255);

		txPort = addText(parent, "Port");
		txPort.addVerifyListener(new PortVerifyListener());

		txLogin = addText(parent, "Login");
		txLogin.setTextLimit(255);

		txPass = addText(parent, "Password");
		txPass.setTextLimit(255);

		// The color must exist before addErrorText runs, because that method sets it as the
		// label's foreground.
		redColor = new Color(parent.getDisplay(), 255, 0, 0);
		parent.addDisposeListener(this);
		addErrorText(parent);
		
		return parent;
	}
	
	private Text addText(Composite parent, String label) {
		Label lbl = new Label(parent, SWT.NONE);
		lbl.setText(label);
		GridData gdLeft = new GridData(SWT.FILL,SWT.FILL,true,false);
		Text txt = new Text (parent, SWT.BORDER);
		txt.setLayoutData (gdLeft);
		return txt;
	}
	
	private void addErrorText(Composite parent) {
		errorText = new Label(parent, SWT.WRAP | SWT.CENTER);
		errorText.setForeground(redColor);
		GridData gData = new GridData(SWT.FILL,SWT.FILL,true,false);
		gData.horizontalSpan = 2;
		errorText.setLayoutData(gData);
		errorText.setVisible(false);
	}

	
	/**
	 * Port is only tested for emptiness because PortVerifyListener already rejects any edit that
	 * would make it an invalid port; login and password may be blank and are checked for
	 * whitespace only when filled.
	 */
	public void validate() throws ValidationFailedException {
		if(txHost.getText().isEmpty()) {
			errorText.setText("Hostname cannot be empty");
			errorText.setVisible(true);
			throw new ValidationFailedException("Empty hostname was specified");
		}
		if(!ConnectionParametersValidator.isValidHostname(txHost.getText())) {
			errorText.setText("Invalid hostname");
			errorText.setVisible(true);
			throw new ValidationFailedException("Invalid hostname was specified");
		}
		if(txPort.getText().isEmpty()) {
			errorText.setText("Port number cannot be empty");
			errorText.setVisible(true);
			throw new ValidationFailedException("Empty port number was specified");
		}
		if(!txLogin.getText().isEmpty() && !ConnectionParametersValidator.isValidStringWithoutWhiteSpaceChars(txLogin.getText())) {
			errorText.setText("Login has whitespace characters");
			errorText.setVisible(true);
			throw new ValidationFailedException("Login has whitespace characters");
		}
		
		if(!txPass.getText().isEmpty() && !ConnectionParametersValidator.isValidStringWithoutWhiteSpaceChars(txPass.getText())) {
			errorText.setText("Pass has whitespace characters");
			errorText.setVisible(true);
			throw new ValidationFailedException("Pass has whitespace characters");
		}
	}

	/**
	 * SWT colors are operating-system resources that must be disposed explicitly; this runs when
	 * the parent given to createComposite is disposed.
	 */
	@Override
	public void widgetDisposed(DisposeEvent e) {
		if(redColor!=null) {
			redColor.dispose();
		}		
	}
	
	/**
	 * Rejects the edit by default and allows it only when the resulting text is empty or a valid
	 * port: with "80" in the field and "8" typed at start=end=2, the candidate checked is "808".
	 */
	private static class PortVerifyListener implements VerifyListener {
		public void verifyText(VerifyEvent e) {
			e.doit = false;
			if (e.widget instanceof Text) {
				Text t = (Text)e.widget;
				String old = t.getText();
				String port = old.substring(0, e.start) + e.text + old.substring(e.end);
				if(port.isEmpty() || ConnectionParametersValidator.isValidPort(port)) {
					e.doit = true;
				}
			}
		}
	}
}

/*
 * Builds the SWT form for a camera's host, port, login and password, checks the entries, and turns
 * them into a JESConnector. It can also refill the form from an existing JESConnector or a JES
 * search result. createComposite must run first, because every other method reads or writes the
 * text fields it creates. The port is filtered while it is typed, and the other checks run in
 * validate.
 */
package ru.evvetro.cms.drivers.common.jescamera;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import ru.evvetro.cms.core.connector.Connector;
import ru.evvetro.cms.core.data.DeviceSearchResult;
import ru.evvetro.cms.core.exceptions.base.ValidationFailedException;
import ru.evvetro.cms.core.interfaces.device.ConnectorGUI;
import ru.evvetro.cms.core.util.validator.ConnectionParametersValidator;
import ru.evvetro.cms.search.jes.module.JesSearchResult;

public class JESDeviceConnectorGUI implements ConnectorGUI {

	private static final String ERROR_MESSAGE_HOSTNAME_CANNOT_BE_EMPTY = "HOSTNAME_CANNOT_BE_EMPTY";
	private static final String ERROR_MESSAGE_INVALID_HOSTNAME = "INVALID_HOSTNAME";
	private static final String ERROR_MESSAGE_PORT_NUMBER_CANNOT_BE_EMPTY = "PORT_NUMBER_CANNOT_BE_EMPTY";
	private static final String ERROR_MESSAGE_LOGIN_HAS_WHITESPACE_CHARACTERS = "LOGIN_HAS_WHITESPACE_CHARACTERS";
	private static final String ERROR_MESSAGE_PASS_HAS_WHITESPACE_CHARACTERS = "PASS_HAS_WHITESPACE_CHARACTERS";

	private static final String HOST = "Host";
	private static final String PORT = "Port";
	private static final String LOGIN = "Login";
	private static final String PASSWORD = "Password";

	protected Text txHost;
	protected Text txPort;
	protected Text txLogin;
	protected Text txPass;

	@Override
	public Composite createComposite(Composite parent) {
		this.txHost = addText(parent, HOST);
		this.txHost.setTextLimit(255);

		this.txPort = addText(parent, PORT);
		this.txPort.addVerifyListener(new PortVerifyListener());

		this.txLogin = addText(parent, LOGIN);
		this.txLogin.setTextLimit(255);
		this.txPass = addPassword(parent, PASSWORD);
		this.txPass.setTextLimit(255);

		return parent;
	}

	private Text addText(Composite parent, String label) {
		Label lbl = new Label(parent, SWT.NONE);
		lbl.setText(label);
		// GridData only takes effect if the parent uses a GridLayout. It lets the field grab extra
		// horizontal space.
		GridData gdLeft = new GridData(SWT.FILL, SWT.FILL, true, false);
		Text txt = new Text(parent, SWT.BORDER);
		txt.setLayoutData(gdLeft);
		return txt;
	}

	private Text addPassword(Composite parent, String label) {
		Label lbl = new Label(parent, SWT.NONE);
		lbl.setText(label);
		GridData gdLeft = new GridData(SWT.FILL, SWT.FILL, true, false);
		Text txt = new Text(parent, SWT.PASSWORD | SWT.BORDER);
		txt.setLayoutData(gdLeft);
		return txt;
	}

	@Override
	public void validate() throws ValidationFailedException {
		if (this.txHost.getText().isEmpty()) {
			throw new ValidationFailedException(ERROR_MESSAGE_HOSTNAME_CANNOT_BE_EMPTY);
		}
		if (!ConnectionParametersValidator.isValidHostname(this.txHost.getText())) {
			throw new ValidationFailedException(ERROR_MESSAGE_INVALID_HOSTNAME);
		}
		if (this.txPort.getText().isEmpty()) {
			throw new ValidationFailedException(ERROR_MESSAGE_PORT_NUMBER_CANNOT_BE_EMPTY);
		}
		if (!this.txLogin.getText().isEmpty()
				&& !ConnectionParametersValidator.isValidStringWithoutWhiteSpaceChars(this.txLogin.getText())) {
			throw new ValidationFailedException(ERROR_MESSAGE_LOGIN_HAS_WHITESPACE_CHARACTERS);
		}
		if(!this.txPass.getText().isEmpty()
        		&& !ConnectionParametersValidator.isValidStringWithoutWhiteSpaceChars(this.txPass.getText())) {
        	throw new ValidationFailedException(ERROR_MESSAGE_PASS_HAS_WHITESPACE_CHARACTERS);
        }
	}

	private static class PortVerifyListener implements VerifyListener {

		@Override
		public void verifyText(VerifyEvent e) {
			// Rejects the edit by default and re-allows it only when the resulting text passes the
			// check below.
			e.doit = false;
			if (e.widget instanceof Text) {
				Text t = (Text) e.widget;
				String old = t.getText();
				// Builds the text as it would look after the edit. For example, with "80" and "8"
				// typed at the end, start and end are both 2, giving "808". Replacing the whole
				// selection "80" uses start 0 and end 2.
				String port = old.substring(0, e.start) + e.text + old.substring(e.end);
				// An empty result is accepted so the user can delete every digit. validate then
				// rejects the empty port.
				if (port.isEmpty() || ConnectionParametersValidator.isValidPort(port)) {
					e.doit = true;
				}
			}
		}
	}

	@Override
	public Connector getConnector(String model) {
		// Integer.valueOf throws on an empty port, so validate has to pass before this is called.
		return new JESConnector(
				this.txHost.getText(), 
				Integer.valueOf(this.txPort.getText()), 
				this.txLogin.getText(), 
				this.txPass.getText());
	}

	@Override
	public void setConnector(Connector connector) {
		// Any other connector type is ignored, and the fields keep their current text.
		if (connector != null && connector instanceof JESConnector) {
			JESConnector jesConnector = (JESConnector) connector;
			this.txHost.setText(jesConnector.getHost());
			this.txPort.setText(String.valueOf(jesConnector.getPort()));
			this.txLogin.setText(jesConnector.getLogin());
			this.txPass.setText(jesConnector.getPassword());
		}
	}

	@Override
	public void setModel(String model) {
		
	}

	@Override
	public void setSearchResult(DeviceSearchResult deviceSearchResult) {
		// A search result fills only host and port, so login and password keep whatever the user
		// typed.
		if (deviceSearchResult != null && deviceSearchResult instanceof JesSearchResult) {
			JesSearchResult jesSearchResult = (JesSearchResult) deviceSearchResult;
			this.txHost.setText(jesSearchResult.getHost());
			this.txPort.setText(String.valueOf(jesSearchResult.getPort()));
		}
	}

}

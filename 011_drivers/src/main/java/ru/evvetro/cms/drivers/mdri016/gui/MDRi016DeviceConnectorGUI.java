/*
 * SWT form for an MDR-i016 connection. createComposite adds a label and text pair for each field
 * straight onto the given parent and returns that parent. validate checks the fields in order,
 * getConnector builds an MDRi016Connector from them, and setConnector fills them from one. The
 * text fields exist only after createComposite, so every other method must follow it. Model and
 * search result are ignored.
 */
package ru.evvetro.cms.drivers.mdri016.gui;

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
import ru.evvetro.cms.drivers.mdri016.connector.MDRi016Connector;

public class MDRi016DeviceConnectorGUI implements ConnectorGUI {

	private Text txHost;
	private Text txPort;
	private Text txLogin;
	private Text txPass;

	@Override
	public Composite createComposite(Composite parent) {
		txHost = addText(parent, "Host", SWT.BORDER);
		txPort = addText(parent, "Port", SWT.BORDER);
		txPort.addVerifyListener(new VerifyListener() {
			@Override
			public void verifyText(VerifyEvent e) {
				String old = ((Text) e.widget).getText();
				// Rebuilds the text as it would look after the edit: e.g. typing 0 after 6553
				// gives 65530, which is above 65535, so the keystroke is refused; an empty result
				// is allowed so the field can be cleared.
				String port = old.substring(0, e.start) + e.text + old.substring(e.end);
				e.doit = port.isEmpty() || ConnectionParametersValidator.isValidPort(port);
			}
		});
		txLogin = addText(parent, "Login", SWT.BORDER);
		txPass = addText(parent, "Password", SWT.BORDER | SWT.PASSWORD);
		// No wrapping composite is made, so the GridData set on each text only takes effect if the
		// parent uses a GridLayout.
		return parent;
	}

	private Text addText(Composite parent, String label, int style) {
		new Label(parent, SWT.NONE).setText(label);
		Text txt = new Text(parent, style);
		txt.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		txt.setTextLimit(255);
		return txt;
	}

	@Override
	public void validate() throws ValidationFailedException {
		// The first failing check throws, and its message is the key that names the problem.
		if (txHost.getText().isEmpty())
			throw new ValidationFailedException("HOSTNAME_CANNOT_BE_EMPTY");
		if (!ConnectionParametersValidator.isValidHostname(txHost.getText()))
			throw new ValidationFailedException("INVALID_HOSTNAME");
		// The verify listener has already restricted the port text, so only emptiness is checked
		// here.
		if (txPort.getText().isEmpty())
			throw new ValidationFailedException("PORT_NUMBER_CANNOT_BE_EMPTY");
		// Login and password may be left empty, but when given they must contain no whitespace.
		if (!txLogin.getText().isEmpty() && !ConnectionParametersValidator.isValidStringWithoutWhiteSpaceChars(txLogin.getText()))
			throw new ValidationFailedException("LOGIN_HAS_WHITESPACE_CHARACTERS");
		if (!txPass.getText().isEmpty() && !ConnectionParametersValidator.isValidStringWithoutWhiteSpaceChars(txPass.getText()))
			throw new ValidationFailedException("PASS_HAS_WHITESPACE_CHARACTERS");
	}

	@Override
	public Connector getConnector(String model) {
		// Assumes validate has passed, since Integer.valueOf throws NumberFormatException on an
		// empty port.
		return new MDRi016Connector(txHost.getText(), Integer.valueOf(txPort.getText()), txLogin.getText(), txPass.getText());
	}

	@Override
	public void setConnector(Connector connector) {
		// A connector of any other type is ignored, and the fields keep their current text.
		if (connector instanceof MDRi016Connector) {
			MDRi016Connector mdrConnector = (MDRi016Connector) connector;
			txHost.setText(mdrConnector.getHost());
			txPort.setText(String.valueOf(mdrConnector.getPort()));
			txLogin.setText(mdrConnector.getLogin());
			txPass.setText(mdrConnector.getPassword());
		}
	}

	@Override
	public void setModel(String model) {
	}

	@Override
	public void setSearchResult(DeviceSearchResult searchResult) {
	}
}

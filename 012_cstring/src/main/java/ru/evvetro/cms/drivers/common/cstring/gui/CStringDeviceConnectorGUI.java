/*
 * Builds the SWT form for editing a C-String device connection and converts between its fields and
 * a CStringConnector. createComposite must run first, because it sets the parent and creates every
 * widget the other methods read or write. The model string decides the channel combo. Two known
 * model groups fix it at 4 or 16, "Unknown" and generic "MDR-x" models leave it editable, and any
 * other model fixes it at 8. validate checks the fields in order before getConnector parses them,
 * and a verify listener refuses port edits that would not form a valid port.
 */
package ru.evvetro.cms.drivers.common.cstring.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import ru.evvetro.cms.core.connector.Connector;
import ru.evvetro.cms.core.data.DeviceSearchResult;
import ru.evvetro.cms.core.exceptions.base.ValidationFailedException;
import ru.evvetro.cms.core.interfaces.device.ConnectorGUI;
import ru.evvetro.cms.core.util.validator.ConnectionParametersValidator;
import ru.evvetro.cms.drivers.common.cstring.factory.CStringConnector;
import ru.evvetro.cms.search.cstring.module.CStringSearchResult;

public class CStringDeviceConnectorGUI implements ConnectorGUI {
    private static final String HOST                                       = "Host";
    private static final String CONTROL_PORT                               = "Control port";
    private static final String STREAM_PORT                                = "Stream port";
    private static final String LOGIN                                      = "Login";
    private static final String PASSWORD                                   = "Password";
    private static final String CHANNEL                                    = "Channel";
    private static final String UNKNOWN                                    = "Unknown";
    private static final String CHANNEL_NUMBER_16                      	   = "16";
    private static final String CHANNEL_NUMBER_8                      	   = "8";
    private static final String CHANNEL_NUMBER_4                      	   = "4";

    /**
     * Passed unchanged as the exception message by validate.
     */
    private static final String ERROR_MESSAGE_HOSTNAME_CANNOT_BE_EMPTY    = "HOSTNAME_CANNOT_BE_EMPTY";
    private static final String ERROR_MESSAGE_INVALID_HOSTNAME             = "INVALID_HOSTNAME";
    private static final String ERROR_MESSAGE_COMMAND_PORT_CANNOT_BE_EMPTY = "COMMAND_PORT_CANNOT_BE_EMPTY";
    private static final String ERROR_MESSAGE_STREAM_PORT_CANNOT_BE_EMPTY  = "STREAM_PORT_CANNOT_BE_EMPTY";
    private static final String ERROR_MESSAGE_LOGIN_HAS_WHITESPACE_CHARACTERS = "LOGIN_HAS_WHITESPACE_CHARACTERS";
    private static final String ERROR_MESSAGE_PASS_HAS_WHITESPACE_CHARACTERS  = "PASS_HAS_WHITESPACE_CHARACTERS";
    private static final String ERROR_MESSAGE_NOT_SET_NUMBER_OF_CHANNELS = "NUMBER_OF_CHANNELS_IS_NOT_SELECTED";
        
    /**
     * Model strings matched whole by getChannels; "MDR-4500" alone does not match and falls
     * through to 8 channels.
     */
    private static final String DEVICE_MDR_4               = "MDR-4500, MDR-4600, MDR-4700";
    private static final String DEVICE_MDR_16               = "MDR-16500, MDR-16600, MDR-16700";
    
    /**
     * Set by createComposite; addText and addPassword create their widgets under it, so they need
     * it set first.
     */
    private Composite           parent;
    private Text                txHost;
    private Text                txCmdPort;
    private Text                txStmPort;
    private Text                txLogin;
    private Text                txPass;
    private Label               lblChannels;
    private Combo               cmbChennels;
    
    /**
     * Shared layout data used only by the channel combo; each text field gets its own instance.
     */
    private final GridData      gdLeft                            = new GridData(SWT.FILL, SWT.FILL, true, false);
    /**
     * Model from the constructor, applied to the combo once createComposite has built it.
     */
    private String              model                             = null;

    /**
     * The connector argument is not used here; the fields are filled later through setConnector.
     */
    public CStringDeviceConnectorGUI(Connector connector, String model) {
        this.model = model;
    }

    /**
     * Adds a label and a bordered text field as the next two children of parent; each field gets a
     * fresh GridData that grabs horizontal space.
     */
    private Text addText(final String label) {
        Label lbl = new Label(parent, SWT.NONE);
        lbl.setText(label);
        GridData gdLeft = new GridData(SWT.FILL, SWT.FILL, true, false);
        Text txt = new Text(parent, SWT.BORDER);
        txt.setLayoutData(gdLeft);
        return txt;
    }

    /**
     * Same as addText, but the field masks input with SWT.PASSWORD.
     */
    private Text addPassword(final String label) {
        Label lbl = new Label(parent, SWT.NONE);
        lbl.setText(label);
        GridData gdLeft = new GridData(SWT.FILL, SWT.FILL, true, false);
        Text txt = new Text(parent, SWT.BORDER | SWT.PASSWORD);
        txt.setLayoutData(gdLeft);
        return txt;
    }
    
    private String getChannels(String model)
    {
    	// Matches only the exact model-group strings; any other model, null excepted, gets "8".
    	if(model.equals(DEVICE_MDR_4))
    	{
    		return CHANNEL_NUMBER_4;
    	}
    	else if(model.equals(DEVICE_MDR_16))
    	{
    		return CHANNEL_NUMBER_16;
    	}
    	return CHANNEL_NUMBER_8;
    }

    @Override
    public Composite createComposite(final Composite parent) {
        // parent must be stored before the add helpers run, since they create widgets under it;
        // the creation order sets the order of widgets on the form.
        this.parent = parent;
        txHost = addText(HOST);
        txHost.setTextLimit(255);
        txCmdPort = addText(CONTROL_PORT);
        txStmPort = addText(STREAM_PORT);
        txLogin = addText(LOGIN);
        txLogin.setTextLimit(255);
        txPass = addPassword(PASSWORD);
        txPass.setTextLimit(255);
        
        lblChannels = new Label(parent, SWT.NULL);
        lblChannels.setText(CHANNEL);
        cmbChennels = new Combo(parent, SWT.BORDER | SWT.DROP_DOWN | SWT.READ_ONLY);
        cmbChennels.setLayoutData(gdLeft);
        // The combo items must exist before setModel sets its text, so setModel is called only
        // after they are added.
        cmbChennels.add(CHANNEL_NUMBER_16);
        cmbChennels.add(CHANNEL_NUMBER_8);
        cmbChennels.add(CHANNEL_NUMBER_4);
        if(model != null)
        	setModel(model);
		// Both port fields share one listener type, which refuses any edit that would leave an
		// invalid port.
		txCmdPort.addVerifyListener(new PortVerifyListener());
		txStmPort.addVerifyListener(new PortVerifyListener());
        return parent;
    }

    @Override
    public void validate() throws ValidationFailedException {
        // Checks run in order and the first failure throws, so one message is reported at a time;
        // login and password may be empty but must otherwise pass the whitespace check.
        if (txHost.getText().isEmpty())           throw new ValidationFailedException(ERROR_MESSAGE_HOSTNAME_CANNOT_BE_EMPTY);
        if (!ConnectionParametersValidator.isValidHostname(txHost.getText()))
        	 throw new ValidationFailedException(ERROR_MESSAGE_INVALID_HOSTNAME);
        if (txCmdPort.getText().isEmpty())        throw new ValidationFailedException(ERROR_MESSAGE_COMMAND_PORT_CANNOT_BE_EMPTY);
        if (txStmPort.getText().isEmpty())        throw new ValidationFailedException(ERROR_MESSAGE_STREAM_PORT_CANNOT_BE_EMPTY);
        if (!txLogin.getText().isEmpty() && !ConnectionParametersValidator.isValidStringWithoutWhiteSpaceChars(txLogin.getText()))
            throw new ValidationFailedException(ERROR_MESSAGE_LOGIN_HAS_WHITESPACE_CHARACTERS);
        if (!txPass.getText().isEmpty() && !ConnectionParametersValidator.isValidStringWithoutWhiteSpaceChars(txPass.getText()))
            throw new ValidationFailedException(ERROR_MESSAGE_PASS_HAS_WHITESPACE_CHARACTERS);
        // Empty combo text means no channel count was picked, whether by the user, setModel or
        // setConnector.
        if(cmbChennels.getText().isEmpty()) throw new ValidationFailedException(ERROR_MESSAGE_NOT_SET_NUMBER_OF_CHANNELS);
    }

    private static class PortVerifyListener implements VerifyListener {
        @Override
        public void verifyText(final VerifyEvent e) {
            // Rejects by default, so edits to any widget that is not a Text are refused.
            e.doit = false;
            if (e.widget instanceof Text) {
                Text t = (Text) e.widget;
                String old = t.getText();
                // Builds the text as it would read after the edit, replacing the range start to
                // end with the typed text; with old text "80", the caret at 2 and "8" typed, port
                // becomes "808".
                String port = old.substring(0, e.start) + e.text + old.substring(e.end);

                // Empty text is allowed so the field can be cleared; validate reports it later.
                if (port.isEmpty() || ConnectionParametersValidator.isValidPort(port)) {
                    e.doit = true;
                }
            }
        }
    }

    @Override
    public Connector getConnector(final String model) {
        // Run after validate, since Integer.valueOf throws NumberFormatException on the empty port
        // or channel text that validate rejects.
        return new CStringConnector(txHost.getText(), Integer.valueOf(txCmdPort.getText()), Integer.valueOf(txStmPort.getText()),
                txLogin.getText(), txPass.getText(), Integer.valueOf(cmbChennels.getText()));
    }

    @Override
    public void setConnector(final Connector connector) {
        // Other connector types are ignored and leave the fields unchanged.
        if (connector != null && connector instanceof CStringConnector) {
            CStringConnector cStringConnector = (CStringConnector) connector;
            txHost.setText(cStringConnector.getHost());
            txCmdPort.setText(String.valueOf(cStringConnector.getCommandPort()));
            txStmPort.setText(String.valueOf(cStringConnector.getStreamPort()));
            txLogin.setText(cStringConnector.getLogin());
            txPass.setText(cStringConnector.getPassword());
            // A stored channel count is shown and locked; without one the combo keeps its current
            // state.
            if(cStringConnector.getChannels() != null)
            {
            	cmbChennels.setText(cStringConnector.getChannels().toString());
            	cmbChennels.setEnabled(false);
            }
        }

    }

    @Override
    public void setModel(final String model) {
    	// Unknown and generic MDR-x models let the user pick the count. Every other model locks
    	// it, so "MDR-16500, MDR-16600, MDR-16700" gives 16 and an unlisted model gives 8.
    	if(model.equals(UNKNOWN) || model.startsWith("MDR-x"))
    	{
    		cmbChennels.setEnabled(true);
    	}
    	else
    	{
	    	cmbChennels.setEnabled(false);
	        cmbChennels.setText(getChannels(model));
    	}
    }

    @Override
	public void setSearchResult(DeviceSearchResult deviceSearchResult) {
		// Only the host and ports come from a search result; login, password and channels are left
		// to the user.
		if(deviceSearchResult == null)
			return;
		if(deviceSearchResult instanceof CStringSearchResult)
		{
			CStringSearchResult cStringSearchResult = (CStringSearchResult)deviceSearchResult;
			txHost.setText(cStringSearchResult.getHost());
			txCmdPort.setText(String.valueOf(cStringSearchResult.getCommandPort()));
            txStmPort.setText(String.valueOf(cStringSearchResult.getStreamPort()));
		}
	}

}

/*
 * Builds an SWT preference form for a camera's PTZ serial settings and moves values between those
 * widgets and a PtzConfiguration. createContents lays out the widgets. updateContent then fetches
 * the PtzConfiguration from the device configuration, caches it, and calls fillContents to map
 * stored codes onto widget selections. performOk reverses each mapping, writes the values into the
 * cached object and hands it back through setPtzConfiguration. The widgets must exist before
 * updateContent runs, and performOk relies on updateContent having set the cached configuration
 * first.
 */
package ru.evvetro.cms.drivers.common.jescamera.configuration.devices.common.pages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import ru.evvetro.cms.core.configuration.DeviceConfiguration;
import ru.evvetro.cms.design.DesignSettings;
import ru.evvetro.cms.drivers.common.jescamera.configuration.config.ptz.PtzConfiguration;
import ru.evvetro.cms.drivers.common.jescamera.configuration.config.ptz.PtzConfiguration.PtzParameter;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.common.CommonConfiguration;

public class PTZModePage extends CommonPreferencePage {
    public static final String DEFAULT = "Default";
    public static final String NOT_INSTALLED = "Not Installed";
    /**
     * Index 0 stands for the stored code 0xFF, so a stored line mode p is shown at index p + 1.
     */
    private static final String[] PROTOCOL = {DEFAULT, "RS232", "RS485", "RS422"}; 
    /**
     * Index 0 stands for the stored code 0xFF, but other stored indices are shown at the same
     * position without an offset.
     */
    private static final String[] BAUDRATE = {DEFAULT, "110", "300", "1200", "2400", "4800", "9600", "19200", "38400", "57600", "115200", "230400", "460800", "921600"};
    
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");
    /**
     * The platform line separator is used so the wrapped, read-only notice breaks lines natively
     * on each OS.
     */
    private static final String NOTICE = String.format("Notice: 1Channel IP camera or video server%s" +
    		"* Base Address = 0 -> PTZ id = 1 for camera1 or 2%s" +
    		"* Base Address = 99 -> PTZ id = 100 for camera1 or 2%s" +
    		"%s4Channel Network video server%s" +
    		"* Base Address = 0 ->%sPTZ Id = 1 for camera1, PTZ id = 2 for camera2%s" +
    		"PTZ Id = 3 for camera3, PTZ id = 4 for camera4%s" +
    		"* Base Address = 50 ->%sPTZ Id = 51 for camera1, PTZ id =52 for camera2%s" +
    		"PTZ Id = 53 for camera3, PTZ id =54 for cmaera4",
    		LINE_SEPARATOR, LINE_SEPARATOR, LINE_SEPARATOR,
    		LINE_SEPARATOR, LINE_SEPARATOR, LINE_SEPARATOR,
    		LINE_SEPARATOR, LINE_SEPARATOR, LINE_SEPARATOR,
    		LINE_SEPARATOR, LINE_SEPARATOR);
    		
    
    /**
     * These strings are shown as label and button text exactly as written.
     */
    private static String CURRENT_PORT = "CURRENT_PORT";
    private static String AUX = "AUX";
    private static String DUMMY_DATA = "DUMMY_DATA";
    private static String ON = "ON";
    private static String OFF = "OFF";
    private static String CURRENT_PROTOCOL = "CURRENT_PROTOCOL";
    private static String CURRENT_BAUDRATE = "CURRENT_BAUDRATE";
    private static String TZ_MODEL = "PTZ_MODEL";
    private static String BASE_ADDRESS = "BASE_ADDRESS";
    private static String PTZ_INSTALL_FLAG = "PTZ_INSTALL_FLAG";
    private static String CH_1 = "CH_1";
    private static String CH_2 = "CH_2";
    
    /**
     * Set only by updateContent. It stays null until then, so fillContents and performOk need that
     * call first.
     */
    private PtzConfiguration ptzConfiguration;
    
    protected Button btDummyDataOn;
    protected Button btDummyDataOff;

    protected Combo cmbCurrentProtocol;
    protected Combo cmbCurrentBaudrate;
    protected Combo cmbPTZModel;
    protected Text txtBaseAddress;
    protected Button btCh1;
    protected Button btCh2;

    public PTZModePage(Composite parent, int style, CommonConfiguration configuration) {
        super(parent, style, configuration);        
    }

    protected void createContents(Composite parent) {
    	Composite root = new Composite(parent, SWT.NONE);
        root.setLayout(new GridLayout(2, false));
        
        Label lbCurrentPort = new Label(root, SWT.NONE);
        lbCurrentPort.setText(CURRENT_PORT);
        
        Text txtCurrentPort = new Text(root, SWT.MULTI);
        txtCurrentPort.setText(AUX);
        txtCurrentPort.setEnabled(false);
        
        Label lbDummyData = new Label(root, SWT.NONE);
        lbDummyData.setText(DUMMY_DATA);
        
        Composite cmpDummyData = new Composite(root, SWT.NONE);
        cmpDummyData.setLayout(new GridLayout(2, false));
        btDummyDataOn = new Button(cmpDummyData, SWT.RADIO);
        btDummyDataOn.setText(ON);
        btDummyDataOff = new Button(cmpDummyData, SWT.RADIO);
        btDummyDataOff.setText(OFF);
        
        Label lbCurrentProtocol = new Label(root, SWT.NONE);
        lbCurrentProtocol.setText(CURRENT_PROTOCOL);
        
        cmbCurrentProtocol = new Combo(root, SWT.BORDER | SWT.DROP_DOWN | SWT.READ_ONLY);
        for (int i = 0; i < PROTOCOL.length; i++) {
            cmbCurrentProtocol.add(PROTOCOL[i]);
        }
        
        Label lbCurrentBaudrate = new Label(root, SWT.NONE);
        lbCurrentBaudrate.setText(CURRENT_BAUDRATE);
        
        cmbCurrentBaudrate = new Combo(root, SWT.BORDER | SWT.DROP_DOWN | SWT.READ_ONLY);
        for (int i = 0; i < BAUDRATE.length; i++) {
            cmbCurrentBaudrate.add(BAUDRATE[i]);
        }
        
        Label lbPTZModel = new Label(root, SWT.NONE);
        lbPTZModel.setText(TZ_MODEL);
        
        cmbPTZModel = new Combo(root, SWT.BORDER | SWT.DROP_DOWN | SWT.READ_ONLY);
        
        String[] ptzModels = getPTZModels();
        for (int i = 0; i < ptzModels.length; i++) {
        	cmbPTZModel.add(ptzModels[i]);
        }
        
        Label lbBaseAddress = new Label(root, SWT.NONE);
        lbBaseAddress.setText(BASE_ADDRESS);
        
        Composite cmpBaseAddress = new Composite(root, SWT.NONE);
        cmpBaseAddress.setLayout(new GridLayout(2, false));
        
        // The custom subclass only changes the preferred width; the verify listener below limits
        // what can be typed.
        txtBaseAddress = new BaseAddressText(cmpBaseAddress, SWT.BORDER);
        txtBaseAddress.addVerifyListener(new VerifyListener() {
			@Override
			public void verifyText(VerifyEvent e) {
	        	// Each edit is rejected unless proven valid. The listener rebuilds the text as it
	        	// would look after the edit and accepts it only if it is empty or parses into
	        	// 0..255. For example, typing 6 after "25" gives "256" and is refused, while
	        	// deleting everything is allowed.
	        	e.doit = false;
	        	// Text as it would look after the edit: 0..255 or empty
	        	String current = txtBaseAddress.getText();
	        	String str = current.substring(0, e.start) + e.text + current.substring(e.end);
	        	if (str.isEmpty()) {
	        		e.doit = true;
	        		return;
	        	}
	        	try
	        	{
	        		int baseAddress = Integer.valueOf(str);
	        		
	        		if(baseAddress <=255 && baseAddress >= 0)
	        			e.doit = true;
	        	}
	        	catch (NumberFormatException ex) { }        	
        	}
		});
        
        Label lbBaseAddressDescription = new Label(cmpBaseAddress, SWT.NONE);        
        lbBaseAddressDescription.setText("(0~255)");
        
        Label lbPTZInstallFlag = new Label(root, SWT.NONE);
        lbPTZInstallFlag.setText(PTZ_INSTALL_FLAG);
        
        Composite cmpPTZInstallFlag = new Composite(root, SWT.NONE);
        cmpPTZInstallFlag.setLayout(new GridLayout(2, false));
        
        btCh1 = new Button(cmpPTZInstallFlag, SWT.CHECK);
        btCh1.setText(CH_1);
        
        btCh2 = new Button(cmpPTZInstallFlag, SWT.CHECK);
        btCh2.setText(CH_2);
        
        Text txtNotice = new Text(root, SWT.WRAP | SWT.READ_ONLY);
        GridData gdNotice = new GridData();
        gdNotice.horizontalSpan = 2;
        gdNotice.verticalIndent = 20;
        txtNotice.setLayoutData(gdNotice);
        txtNotice.setText(NOTICE);
    }
    
    /**
     * This is an overridable hook. Index 0 must remain NOT_INSTALLED, because performOk maps index
     * 0 to device id -1 and any index i to device id i - 1.
     */
    protected String[] getPTZModels() {
    	return new String[] { NOT_INSTALLED };
    }
    
    private void fillContents() {
    	
    	// Integer.valueOf throws NumberFormatException if a stored property is not a decimal
    	// string. Nothing in this method catches it.
    	boolean isDummyDataOn = Integer.valueOf(ptzConfiguration.getPropertyConfiguration(PtzParameter.PtzCtlMode)) == 1;
		btDummyDataOn.setSelection(isDummyDataOn);
		btDummyDataOff.setSelection(!isDummyDataOn);
    	
		int currentProtocol = Integer.valueOf(ptzConfiguration.getPropertyConfiguration(PtzParameter.PtzLineMode));
		if(currentProtocol == 0xFF)
			cmbCurrentProtocol.select(0);
		else
			cmbCurrentProtocol.select(currentProtocol + 1);
		
		int currentBaudrate = Integer.valueOf(ptzConfiguration.getPropertyConfiguration(PtzParameter.PtzBaudRateIdx));
		if(currentBaudrate == 0xFF)
			cmbCurrentBaudrate.select(0);
		else
			cmbCurrentBaudrate.select(currentBaudrate);
		
		// Device id -1 selects index 0 (NOT_INSTALLED), and id d selects d + 1.
		cmbPTZModel.select(Integer.valueOf(ptzConfiguration.getPropertyConfiguration(PtzParameter.PtzDeviceId))+1);
		
		txtBaseAddress.setText(String.valueOf(ptzConfiguration.getDynamicPropertyConfiguration(PtzParameter.PtzBaseAddr, 0)));
		
		// CH1 = 0x01, CH2 = 0x02, Both = 0x03
		String instFlag = ptzConfiguration.getDynamicPropertyConfiguration(PtzParameter.PtzInstFlag, 0);
		// The install flag is compared as a hex string. Any value other than the three listed
		// leaves both channel boxes unchecked.
		if(instFlag.equals("0x01"))
		{
			btCh1.setSelection(true);
			btCh2.setSelection(false);
		}
		else if(instFlag.equals("0x02"))
		{
			btCh1.setSelection(false);
			btCh2.setSelection(true);
		}
		else if(instFlag.equals("0x03"))
		{
			btCh1.setSelection(true);
			btCh2.setSelection(true);
		}
		else
		{
			btCh1.setSelection(false);
			btCh2.setSelection(false);
		}
    }
    
    /**
     * Returns false on an IllegalArgumentException, which includes a NumberFormatException from
     * Integer.valueOf. Fields written before the failure stay changed in the cached object, but it
     * is not passed back to the configuration.
     */
    public boolean performOk() {
    	try {
			ptzConfiguration.setPtzCtlMode((btDummyDataOn.getSelection()) ? 1 : 0);
			
			if(cmbCurrentProtocol.getSelectionIndex() == 0) // Default
				ptzConfiguration.setPtzLineMode(0xFF);
			else
				ptzConfiguration.setPtzLineMode( cmbCurrentProtocol.getSelectionIndex() - 1);
			
			if(cmbCurrentBaudrate.getSelectionIndex() == 0)	// Default
				ptzConfiguration.setPtzBaudRateIdx(0xFF);
			else
				ptzConfiguration.setPtzBaudRateIdx(cmbCurrentBaudrate.getSelectionIndex());
			
			if(cmbPTZModel.getSelectionIndex() == 0) // Not installed
				ptzConfiguration.setPtzDeviceId(-1);
			else
				ptzConfiguration.setPtzDeviceId(cmbPTZModel.getSelectionIndex() - 1);			
			
			// An empty base address leaves the stored value unchanged instead of writing 0.
			if(!txtBaseAddress.getText().trim().isEmpty())
				ptzConfiguration.setPtzBaseAddr(0, Integer.valueOf(txtBaseAddress.getText()));
			int _ch1 = btCh1.getSelection() ? 1 : 0;
			int _ch2 = btCh2.getSelection() ? 1 : 0;
			// Channel 1 sets bit 0 and channel 2 sets bit 1. Both checked gives 1 | 2 = 3, which
			// matches the "0x03" case read in fillContents.
			int instFlag = _ch1<<0 | _ch2<<1;
			ptzConfiguration.setPtzInstFlag(0, instFlag);
			
			getConfiguration().setPtzConfiguration(ptzConfiguration);
			
			return true;
		} catch (IllegalArgumentException e) {
			return false;
		}
    	
    }

    @Override
    public void updateContent() {
    	// A fresh object is fetched on each refresh, so any unsaved edits to the previous cached
    	// object are dropped.
    	ptzConfiguration = getConfiguration().getPtzConfiguration();
    	fillContents();
        super.updateContent();
    }
    
    /**
     * Before the first updateContent, this falls back to asking the configuration directly instead
     * of returning null.
     */
    public PtzConfiguration getPtzConfiguration() {
    	if(ptzConfiguration != null)
    		return ptzConfiguration;
    	else
    		return getConfiguration().getPtzConfiguration();
    }

    private static class BaseAddressText extends Text {

        /**
         * Caches the measured width so a GC is created and disposed only on the first
         * default-width layout.
         */
        private Integer wHintLocal = null;

        public BaseAddressText(Composite parent, int style) {
            super(parent, style);
        }

        @Override
        public Point computeSize(int wHint, int hHint, boolean changed) {
            // Only an unconstrained width is replaced. An explicit width hint from the layout is
            // passed through unchanged.
            if (wHint == SWT.DEFAULT) {
                if (wHintLocal == null) {
                    GC gc = new GC(this);
                    gc.setFont(DesignSettings.BOLD_FONT);
                    // The width of three characters in the bold font fits the longest allowed
                    // value, "255".
                    wHintLocal = gc.textExtent("222").x;
                    gc.dispose();
                }

                wHint = wHintLocal;
            }

            return super.computeSize(wHint, hHint, changed);
        }

        /**
         * SWT throws an exception when a Text subclass is created unless checkSubclass is
         * overridden. This empty override permits the subclass.
         */
        @Override
        protected void checkSubclass() {
        }

    }
    
    @Override
    public void setConfiguration(DeviceConfiguration configuration) {
        // The page is refreshed immediately, so replacing the configuration also reloads every
        // widget from it.
        super.setConfiguration(configuration);
        updateContent();
    }
}

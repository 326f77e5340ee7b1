/*
 * Builds and drives a settings page for one camera stream, whose controls depend on the stream's
 * codec type (0 for MJPEG, 2 for H.264). createContents builds both codec panels once in an outer
 * StackLayout, and updateContent then loads streamConfiguration and calls fillContents to copy its
 * values into the widgets and pick the visible panel. performOk writes the visible panel's values
 * back and hands the configuration to setStreamConfig, while performDefaults resets a few
 * selections. Two verify listeners limit the camera name to 21 UTF-8 bytes and the GOP field to
 * whole numbers from 1 to 64.
 */
package ru.evvetro.cms.drivers.common.jescamera.configuration.devices.common.pages;

import java.io.UnsupportedEncodingException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import ru.evvetro.cms.design.DesignSettings;
import ru.evvetro.cms.drivers.common.jescamera.configuration.config.cam.CamConfiguration;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.common.CommonConfiguration;

public class StreamPage extends AbstractStreamPage {

	/**
	 * Position i stands for device bit-rate value i + 1, so "1.0 Mbps" at index 5 is stored as 6.
	 */
	private static final String[] BIT_RATE_CONTROL_ATTAY = {
		"32 Kbps", //1
		"64 Kbps", //2
		"128Kbps", //3
		"256Kbps", //4
		"512Kbps", //5
		"1.0 Mbps", //6
		"1.5 Mbps", //7
		"2.0 Mbps", //8
		"3.0 Mbps", //9
		"4.0 Mbps", //10
		"5.0 Mbps", //11
		"6.0 Mbps", //12
		"8.0 Mbps", //13
		"10 Mbps", //14
		"12 Mbps", //15
	};	
	
	/**
	 * The selected index is stored directly as the Quality value; index 2 ("High") is the default.
	 */
	private static final String[] IMAGE_QUALITY_ARRAY = {
		"Low Compression",
		"Highest",
		"High",
		"Normal",
		"Low",
		"Lowest",
	};
	
	/**
	 * These keys are set verbatim as label and combo item text; this class looks nothing up.
	 */
	private static final String CAMERA_NAME = "CAMERA_NAME";
	private static final String RATE_CONTROL_MODE = "RATE_CONTROL_MODE";
	private static final String CBR_MODE = "CBR_MODE";
	private static final String VBR_MODE = "VBR_MODE";
	private static final String BIT_RATE_CONTROL = "BIT_RATE_CONTROL";
	private static final String IMAGE_QUALITY = "IMAGE_QUALITY";
	private static final String GOP_STRUCTURE = "GOP_STRUCTURE";
	
	/**
	 * The name check counts UTF-8 bytes against 21, so an ASCII name fits 21 characters and a name
	 * of two-byte characters fits 10.
	 */
	private static final String NOTICE = "Notice :  The camera name can be 21 alphanumeric or 10 unicode.";
	
	/**
	 * One name field per codec panel, both filled from CamName; performOk reads only the field for
	 * the current codec.
	 */
	private Text txtCameraNameH264;
	private Text txtCameraNameMJPEG;
		
	private Combo cmbRateControlMode;
	
	/**
	 * The title stack and the value stack are switched together so the label always matches the
	 * combo beside it.
	 */
	private Composite cmpRateControlModeTitle;
	private StackLayout layoutRateControlModeTitle;
	private Label lbBitRateControl;
	private Label lbImageQuality;
	private Label lbImageQualityMJPEG;
	
	private Composite cmpRateControlModeValue;
	private StackLayout layoutRateControlModeValue;
	private Combo cmbBitRateControl;
	private Combo cmbImageQuality;
	private Combo cmbImageQualityMJPEG;
	
	private Text txtGOPStructure;
	
	/**
	 * Its top control is cmpH264 or cmpMJPEG, chosen in fillContents from the codec type.
	 */
	private Composite cmpDependsCodecType;
	private StackLayout layoutDependsCodecType;

	private Composite cmpH264;
	
	private Composite cmpMJPEG;
	
	public StreamPage(Composite parent, int style, CommonConfiguration configuration, int portId) {
		super(parent, style, configuration, portId);
	}
		
	@Override
	protected void createContents(Composite parent) {
		Composite root = new Composite(parent, SWT.NONE);
		root.setLayout(new GridLayout(2, false));
		
		cmpDependsCodecType = new Composite(root, SWT.NONE);
		layoutDependsCodecType = new StackLayout();
		cmpDependsCodecType.setLayout(layoutDependsCodecType);
		// Spans both root columns so the codec panel sits above the notice at full width.
		GridData gdDependsCodecType = new GridData(SWT.FILL,SWT.FILL, true, false);
		gdDependsCodecType.horizontalSpan = 2;
		cmpDependsCodecType.setLayoutData(gdDependsCodecType);		
		
		//0 - Mjpeg
		//2 - H.264
				cmpH264 = new Composite(cmpDependsCodecType, SWT.NONE);
				cmpH264.setLayout(new GridLayout(2, false));
				
				Label lbCameraName = new Label(cmpH264, SWT.NONE);
				lbCameraName.setText(CAMERA_NAME);
				
				txtCameraNameH264 = new Text(cmpH264, SWT.BORDER);
				txtCameraNameH264.setLayoutData(new GridData(SWT.FILL,SWT.FILL, true, false));
				// Each field gets its own listener because the listener rebuilds the prospective
				// text from the field it holds.
				txtCameraNameH264.addVerifyListener(new NameVerifyListener(txtCameraNameH264));
				
				cmpMJPEG = new Composite(cmpDependsCodecType, SWT.NONE);
				cmpMJPEG.setLayout(new GridLayout(2, false));
				
				Label lbCameraNameMJPEG = new Label(cmpMJPEG, SWT.NONE);
				lbCameraNameMJPEG.setText(CAMERA_NAME);
				
				txtCameraNameMJPEG = new Text(cmpMJPEG, SWT.BORDER);
				txtCameraNameMJPEG.setLayoutData(new GridData(SWT.FILL,SWT.FILL, true, false));
				txtCameraNameMJPEG.addVerifyListener(new NameVerifyListener(txtCameraNameMJPEG));
				
				lbImageQualityMJPEG = new Label(cmpMJPEG, SWT.NONE);
				lbImageQualityMJPEG.setText(IMAGE_QUALITY);
				
				cmbImageQualityMJPEG = new Combo(cmpMJPEG, SWT.DROP_DOWN | SWT.SINGLE | SWT.READ_ONLY | SWT.BORDER);
				for (int i = 0; i < IMAGE_QUALITY_ARRAY.length; i++) {
					cmbImageQualityMJPEG.add(IMAGE_QUALITY_ARRAY[i]);
				}
		
		// cmpH264 uses a two-column grid, so widgets must be added as label then control to line
		// up in rows.
		Label lbRateControlMode = new Label(cmpH264, SWT.NONE);
		lbRateControlMode.setText(RATE_CONTROL_MODE);
		
		cmbRateControlMode = new Combo(cmpH264, SWT.DROP_DOWN | SWT.SINGLE | SWT.READ_ONLY | SWT.BORDER);
		cmbRateControlMode.add(CBR_MODE);
		cmbRateControlMode.add(VBR_MODE);
				
		// The two stack composites fill the label and control cells of one grid row, showing
		// either bit rate or image quality.
		cmpRateControlModeTitle = new Composite(cmpH264, SWT.NONE);
		layoutRateControlModeTitle = new StackLayout();
		cmpRateControlModeTitle.setLayout(layoutRateControlModeTitle);
		lbBitRateControl = new Label(cmpRateControlModeTitle, SWT.NONE);
		lbBitRateControl.setText(BIT_RATE_CONTROL);
		lbImageQuality = new Label(cmpRateControlModeTitle, SWT.NONE);
		lbImageQuality.setText(IMAGE_QUALITY);
	
		cmpRateControlModeValue = new Composite(cmpH264, SWT.NONE);		
		layoutRateControlModeValue = new StackLayout();
		cmpRateControlModeValue.setLayout(layoutRateControlModeValue);
		cmbBitRateControl = new Combo(cmpRateControlModeValue, SWT.DROP_DOWN | SWT.SINGLE | SWT.READ_ONLY | SWT.BORDER);
		for (int i = 0; i < BIT_RATE_CONTROL_ATTAY.length; i++) {
			cmbBitRateControl.add(BIT_RATE_CONTROL_ATTAY[i]);
		}

		cmbImageQuality = new Combo(cmpRateControlModeValue, SWT.DROP_DOWN | SWT.SINGLE | SWT.READ_ONLY | SWT.BORDER);
		for (int i = 0; i < IMAGE_QUALITY_ARRAY.length; i++) {
			cmbImageQuality.add(IMAGE_QUALITY_ARRAY[i]);
		}
		
		// Changing topControl does not repaint by itself, so both composites are laid out again
		// after each switch.
		cmbRateControlMode.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				//0 - CBR (bit rate), otherwise VBR (image quality)
				if (cmbRateControlMode.getSelectionIndex() == 0) {
					layoutRateControlModeTitle.topControl = lbBitRateControl;
					layoutRateControlModeValue.topControl = cmbBitRateControl;
				} else {
					layoutRateControlModeTitle.topControl = lbImageQuality;
					layoutRateControlModeValue.topControl = cmbImageQuality;
				}				
				cmpRateControlModeTitle.layout();
				cmpRateControlModeValue.layout();
			}
		});
				
		Label lbGOPStructure = new Label(cmpH264, SWT.NONE);
		lbGOPStructure.setText(GOP_STRUCTURE);
		
		Composite cmpGOPStructure = new Composite(cmpH264, SWT.NONE);
		cmpGOPStructure.setLayout(new GridLayout(2, false));
		// GOPText keeps the field about two digits wide instead of stretching.
		txtGOPStructure = new GOPText(cmpGOPStructure, SWT.BORDER);
		txtGOPStructure.addVerifyListener(new VerifyListener() {
			public void verifyText(VerifyEvent e) {
				e.doit = false;
				String oldText = txtGOPStructure.getText();
				// Builds the text as it would be after the edit; with "6" in the field, typing "5"
				// gives "65", which is over 64 and refused.
				String newText = oldText.substring(0, e.start) + e.text + oldText.substring(e.end);
				// An empty field is allowed so the user can clear it; performOk then leaves the
				// GOP value unchanged.
				if (newText.isEmpty()) {
					e.doit = true;
					return;
				}
				try {
					int gopValue = Integer.valueOf(newText);
					if (gopValue > 64 || gopValue < 1) {
						return;
					} else {
						e.doit = true;
					}
				} catch (NumberFormatException ex) {
					return;
				}				
			}
		});
		
		Label lbGOPStructureDescription = new Label(cmpGOPStructure, SWT.NONE);
		lbGOPStructureDescription.setText("[1~64]");

		setShowDefaultsButton(true);
		
		// The notice spans both root columns, 20 pixels below the codec panel.
		Text txtNotice = new Text(root, SWT.WRAP | SWT.READ_ONLY);
		GridData gdNotice = new GridData();
		gdNotice.horizontalSpan = 2;
		gdNotice.verticalIndent = 20;
		txtNotice.setLayoutData(gdNotice);
		
		txtNotice.setText(NOTICE);
	}
	
	/**
	 * Reads streamConfiguration without a null check, so updateContent must set it first; a codec
	 * other than 0 or 2 leaves the panels as they were.
	 */
	private void fillContents() {
		switch (streamConfiguration.getCodecType()) {
		case 2: //H264
			layoutDependsCodecType.topControl = cmpH264;
			
			txtCameraNameH264.setText(streamConfiguration.getPropertyConfiguration(CamConfiguration.CamParameter.CamName));
			
			// Integer.valueOf throws NumberFormatException if the stored value is not a number.
			int cbrValue = Integer.valueOf(streamConfiguration.getPropertyConfiguration(CamConfiguration.CamParameter.CbrValue));
			
			//1 - Fixed Bite rate
			//0 - Variable Bite rate (“High”, “Normal”, “Low”)
			if (cbrValue == 0) {
				// A CBR value of 0 means variable rate: VBR mode is selected and the bit-rate
				// combo falls back to index 0; otherwise, for example, CBR 6 selects CBR mode and
				// index 5, "1.0 Mbps".
				cmbRateControlMode.select(1);
				cmbBitRateControl.select(0);
			} else {
				cmbRateControlMode.select(0);	
				cmbBitRateControl.select(cbrValue - 1);				
			}
			
			// Quality is selected even in CBR mode, so switching to VBR shows the stored value.
			cmbImageQuality.select(Integer.valueOf(streamConfiguration.getPropertyConfiguration(CamConfiguration.CamParameter.Quality)));
			
			// Combo.select does not fire the selection listener, so the stacks are set here to
			// match the mode just chosen.
			if (cbrValue != 0) {
				layoutRateControlModeTitle.topControl = lbBitRateControl;
				layoutRateControlModeValue.topControl = cmbBitRateControl;
			} else {
				layoutRateControlModeTitle.topControl = lbImageQuality;
				layoutRateControlModeValue.topControl = cmbImageQuality;
			}
			cmpRateControlModeTitle.layout();
			cmpRateControlModeValue.layout();
			
			txtGOPStructure.setText(streamConfiguration.getPropertyConfiguration(CamConfiguration.CamParameter.GopValue));
		break;
		case 0: //MJPEG
			layoutDependsCodecType.topControl = cmpMJPEG;
			
			txtCameraNameMJPEG.setText(streamConfiguration.getPropertyConfiguration(CamConfiguration.CamParameter.CamName));
			cmbImageQualityMJPEG.select(Integer.valueOf(streamConfiguration.getPropertyConfiguration(CamConfiguration.CamParameter.Quality)));
		break;
		default:
		break;
		}
		
		// Lays out the outer stack so the chosen codec panel shows, and cmpH264 so its rows take
		// the filled values.
		cmpDependsCodecType.layout();
		cmpH264.layout();
	}
	
	@Override
	public boolean performOk() {
		if (streamConfiguration == null) {
			return true;
		}
		
		switch (streamConfiguration.getCodecType()) {
			case 2: //H264
				try {
					// A blank name leaves CamName unchanged; a non-blank name is saved as typed,
					// without trimming.
					if (!txtCameraNameH264.getText().trim().isEmpty()) {
						streamConfiguration.setCamName(txtCameraNameH264.getText());
					} 
					
					//1 - Fixed; 0 - VBR;
					int cbrValue = cmbRateControlMode.getSelectionIndex();
					if (cbrValue == 0) {
						streamConfiguration.setRateSelect(1);
						streamConfiguration.setCbrValue(cmbBitRateControl.getSelectionIndex() + 1);
					} else {
						streamConfiguration.setRateSelect(0);
						streamConfiguration.setQuality(cmbImageQuality.getSelectionIndex());
					}
					
					if (!txtGOPStructure.getText().trim().isEmpty()) {
						// The verify listener keeps the text within 1 to 64 or empty, so only a
						// non-empty value is parsed.
						streamConfiguration.setGopValue(Integer.valueOf(txtGOPStructure.getText()));
					}		
					
					setStreamConfig(streamConfiguration);
					return true;
				} catch (IllegalArgumentException iae) {
					return false;
				}
			case 0: //MJPEG
				try {
					if (!txtCameraNameMJPEG.getText().trim().isEmpty()) {
						streamConfiguration.setCamName(txtCameraNameMJPEG.getText());
					} 
					
					// MJPEG always saves rate select 0 with the quality index.
					streamConfiguration.setRateSelect(0);
					streamConfiguration.setQuality(cmbImageQualityMJPEG.getSelectionIndex());
	
					setStreamConfig(streamConfiguration);
					return true;
				} catch (IllegalArgumentException iae) {
					return false;
				}
			default:
				return false;
		}
	}
		
	@Override
	protected void performDefaults() {
		switch (streamConfiguration.getCodecType()) {
			case 0: //MJPEG
				cmbImageQualityMJPEG.select(2);
			break;
			case 2:
				if (cmbRateControlMode.getSelectionIndex() == 0) {
					cmbBitRateControl.select(5);
				} else {
					cmbImageQuality.select(2);
				}
				txtGOPStructure.setText("16");
			break;
		}

		super.performDefaults();
	}
	
	@Override
	public void updateContent() {
		// Loads the configuration before fillContents reads it, and calls the superclass last.
		streamConfiguration = getStreamConfig();
		
		fillContents();
		
		super.updateContent();
	}
	
	private class NameVerifyListener implements VerifyListener {
		private final Text text;
		
		public NameVerifyListener(Text text) {
			this.text = text;
		}
		
		@Override
		public void verifyText(VerifyEvent e) {
			e.doit = false;
			byte[] bytes = null;
			String current = text.getText();
			String value = current.substring(0, e.start) + e.text + current.substring(e.end);
			
            try {
                bytes = value.getBytes("UTF-8");
            } catch (UnsupportedEncodingException ex) {
                // Falls back to the platform default charset if UTF-8 is not supported.
                bytes = value.getBytes();
            }
                        
            if (bytes.length <= 21) {
            	e.doit = true;
            } else {
            	return;
            }
		}		
	}
		
	/**
	 * SWT refuses widget subclasses unless checkSubclass is overridden, as the empty override at
	 * the end does.
	 */
	private static class GOPText extends Text {
	    private Integer wHintLocal = null;
	    
		public GOPText(Composite parent, int style) {
			super(parent, style);
		}
		
	    @Override
		public Point computeSize(int wHint, int hHint, boolean changed) {
	        // With no width hint, the width of "22" in the bold design font is measured once,
	        // cached in wHintLocal and reused on later calls.
	        if (wHint == SWT.DEFAULT) {
	        	if (wHintLocal == null) {
		            GC gc = new GC(this);
		            gc.setFont(DesignSettings.BOLD_FONT);
		            wHintLocal = gc.textExtent("22").x;		            
		            gc.dispose();
	        	}
	        	wHint = wHintLocal;
	        }
	 
	        return super.computeSize(wHint, hHint, changed);
	    }

		@Override
		protected void checkSubclass() {}
	}
}

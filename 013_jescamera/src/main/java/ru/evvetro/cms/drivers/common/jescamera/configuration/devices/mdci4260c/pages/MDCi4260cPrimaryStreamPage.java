/*
 * Builds an SWT settings page for a camera's primary stream, where a stacked panel shows either
 * MJPEG or H.264 controls depending on the stream's codec type, with motion detection on/off, mask
 * and sensitivity controls below that apply to both. setConfiguration calls updateContent, which
 * fetches the stream configuration from the base page and has fillContents load every widget from
 * its string properties. performOk reads the widgets back into that configuration through
 * codec-specific setters and hands it to setStreamConfig. performDefaults only resets widgets and
 * writes nothing. The widget fields are assigned in createContents and used by all the other
 * methods.
 */
package ru.evvetro.cms.drivers.common.jescamera.configuration.devices.mdci4260c.pages;

import java.io.UnsupportedEncodingException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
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
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Text;

import ru.evvetro.cms.core.configuration.DeviceConfiguration;
import ru.evvetro.cms.design.DesignSettings;
import ru.evvetro.cms.drivers.common.jescamera.configuration.config.cam.CamConfiguration.CamParameter;
import ru.evvetro.cms.drivers.common.jescamera.configuration.config.cam.MDCi4260cStreamConfiguration;
import ru.evvetro.cms.drivers.common.jescamera.configuration.config.cam.StreamConfiguration;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.common.CommonConfiguration;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.common.pages.AbstractStreamPage;
import ru.evvetro.cms.drivers.common.jescamera.configuration.ui.widgets.MotionDetectionMask;

public class MDCi4260cPrimaryStreamPage extends AbstractStreamPage {

	/**
	 * The stored CbrValue is this index plus one: fillContents selects cbrValue - 1 and performOk
	 * writes index + 1. So CbrValue 1 is "32 Kbps", 15 is "12 Mbps", and 0 is reserved for VBR
	 * mode.
	 */
	private static final String[] BIT_RATE_CONTROL_ATTAY = new String[] { "32 Kbps", "64 Kbps", "128Kbps", "256Kbps",
			"512Kbps", "1.0 Mbps", "1.5 Mbps", "2.0 Mbps", "3.0 Mbps", "4.0 Mbps", "5.0 Mbps", "6.0 Mbps", "8.0 Mbps",
			"10 Mbps", "12 Mbps" };

	/**
	 * The combo index is the Quality property itself, with no offset. fillContents selects Quality
	 * as the index and performOk passes the index back, so Quality 2 shows "High", the value
	 * performDefaults picks.
	 */
	private static final String[] IMAGE_QUALITY_ARRAY = new String[] { "Low Compression",
			"Highest",
			"High",
			"Normal",
			"Low",
			"Lowest"

	};

	/**
	 * These key strings are set directly as widget and label text.
	 */
	private static final String CAMERA_NAME = "CAMERA_NAME";
	private static final String RATE_CONTROL_MODE = "RATE_CONTROL_MODE";
	private static final String CBR_MODE = "CBR_MODE";
	private static final String VBR_MODE = "VBR_MODE";
	private static final String BIT_RATE_CONTROL = "BIT_RATE_CONTROL";
	private static final String IMAGE_QUALITY = "IMAGE_QUALITY";
	private static final String GOP_STRUCTURE = "GOP_STRUCTURE";

	private static final String AUDIO = "AUDIO";
	private static final String ENABLE = "ENABLE";
	private static final String DISABLE = "DISABLE";

	private static final String LINE_SEPARATOR = System.getProperty("line.separator");

	/**
	 * Built with the platform line separator so the read-only notice text at the bottom breaks
	 * into lines. NameVerifyListener enforces the name limit as 21 UTF-8 bytes.
	 */
	private static final String NOTICE = String.format(
			"The camera name can be 21 alphanumeric or 10 unicode."
					+ "%sWhen you change the view angle, image resolution or quality,%s"
					+ "it is highly recommended to readjust the motion sensitivity.", LINE_SEPARATOR, LINE_SEPARATOR);
	
	private static final String MOTION_DETECTION = "MOTION_DETECTION";
	private static final String MOTION_DETECTION_AREA = "MOTION_DETECTION_AREA";
	private static final String MOTION_SENSITIVITY = "MOTION_SENSITIVITY";

	private static final String CHECK_ALL = "CHECK_ALL";
	private static final String UNCHECK_ALL = "UNCHECK_ALL";
	

	/**
	 * Each codec panel has its own name field and audio radio pair. Only the pair on the panel
	 * matching the codec type is filled and read back.
	 */
	private Text txtCameraNameH264;
	private Text txtCameraNameMJPEG;
	private Button btAudioEnable;
	private Button btAudioDisable;
	private Button btAudioEnableMJPEG;
	private Button btAudioDisableMJPEG;
	private Combo cmbRateControlMode;
	/**
	 * The title stack (left column) and the value stack (right column) are always switched
	 * together, so a label never sits beside the wrong combo.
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
	 * Top-level stack whose topControl is either cmpH264 or cmpMJPEG, chosen in fillContents from
	 * the codec type.
	 */
	private Composite cmpDependsCodecType;
	private StackLayout layoutDependsCodecType;

	private Composite cmpH264;
	private Composite cmpMJPEG;

	private Button btMotionDetectionEnable;
	private Button btMotionDetectionDisable;
	
	private MotionDetectionMask motionDetectionMask;
	private Button btCheckAll;
	private Button btUnCheckAll;
	
	/**
	 * The scale covers 0..200 and the read-only text beside it shows the selection minus 100.
	 */
	private Scale scMotionSensitivity;
	private Text txtMotionSensitivity;
	
	public MDCi4260cPrimaryStreamPage(Composite parent, int style, CommonConfiguration commonConfiguration, int portNumber) {
		super(parent, style, commonConfiguration, portNumber);
	}

	@Override
	protected void createContents(Composite parent) {
		// Two-column grid: each label goes in the left column and its control in the right, so
		// creation order decides the pairing.
		Composite root = new Composite(parent, SWT.NONE);
		root.setLayout(new GridLayout(2, false));

		// Spans both columns so the stacked codec panels take the full page width.
		cmpDependsCodecType = new Composite(root, SWT.NONE);
		layoutDependsCodecType = new StackLayout();
		cmpDependsCodecType.setLayout(layoutDependsCodecType);
		GridData gdDependsCodecType = new GridData(GridData.FILL, GridData.FILL, true, false);
		gdDependsCodecType.horizontalSpan = 2;
		cmpDependsCodecType.setLayoutData(gdDependsCodecType);

		cmpH264 = new Composite(cmpDependsCodecType, SWT.NONE);
		cmpH264.setLayout(new GridLayout(2, false));

		cmpMJPEG = new Composite(cmpDependsCodecType, SWT.NONE);
		cmpMJPEG.setLayout(new GridLayout(2, false));

		// Labels and controls are added to each panel alternately so that each label lands beside
		// its control in that panel's two-column grid.
		Label lbCameraName = new Label(cmpH264, SWT.NONE);
		lbCameraName.setText(CAMERA_NAME);

		txtCameraNameH264 = new Text(cmpH264, SWT.BORDER);
		txtCameraNameH264.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
		txtCameraNameH264.addVerifyListener(new NameVerifyListener(txtCameraNameH264));
		
		Label lbCameraNameMJPEG = new Label(cmpMJPEG, SWT.NONE);
		lbCameraNameMJPEG.setText(CAMERA_NAME);

		txtCameraNameMJPEG = new Text(cmpMJPEG, SWT.BORDER);
		txtCameraNameMJPEG.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
		txtCameraNameMJPEG.addVerifyListener(new NameVerifyListener(txtCameraNameMJPEG));
		
		Label lbAudio = new Label(cmpH264, SWT.NONE);
		lbAudio.setText(AUDIO);

		Composite cmpAudio = new Composite(cmpH264, SWT.NONE);
		cmpAudio.setLayout(new GridLayout(2, false));

		btAudioEnable = new Button(cmpAudio, SWT.RADIO);
		btAudioEnable.setText(ENABLE);
		
		btAudioDisable = new Button(cmpAudio, SWT.RADIO);
		btAudioDisable.setText(DISABLE);

		Label lbAudioMJPEG = new Label(cmpMJPEG, SWT.NONE);
		lbAudioMJPEG.setText(AUDIO);

		Composite cmpAudioMJPEG = new Composite(cmpMJPEG, SWT.NONE);
		cmpAudioMJPEG.setLayout(new GridLayout(2, false));

		btAudioEnableMJPEG = new Button(cmpAudioMJPEG, SWT.RADIO);
		btAudioEnableMJPEG.setText(ENABLE);
		
		btAudioDisableMJPEG = new Button(cmpAudioMJPEG, SWT.RADIO);
		btAudioDisableMJPEG.setText(DISABLE);

		lbImageQualityMJPEG = new Label(cmpMJPEG, SWT.NONE);
		lbImageQualityMJPEG.setText(IMAGE_QUALITY);

		// Read-only combo, so only the listed indexes can be chosen and getSelectionIndex maps
		// straight to Quality.
		cmbImageQualityMJPEG = new Combo(cmpMJPEG, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER);

		for (int i = 0; i < IMAGE_QUALITY_ARRAY.length; i++) {
			cmbImageQualityMJPEG.add(IMAGE_QUALITY_ARRAY[i]);
		}

		Label lbRateControlMode = new Label(cmpH264, SWT.NONE);
		lbRateControlMode.setText(RATE_CONTROL_MODE);

		cmbRateControlMode = new Combo(cmpH264, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER);
		cmbRateControlMode.add(CBR_MODE);
		cmbRateControlMode.add(VBR_MODE);

		// This stack fills the left column of the H.264 grid, and cmpRateControlModeValue fills
		// the right.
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

		cmbBitRateControl = new Combo(cmpRateControlModeValue, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER);

		for (int i = 0; i < BIT_RATE_CONTROL_ATTAY.length; i++) {
			cmbBitRateControl.add(BIT_RATE_CONTROL_ATTAY[i]);
		}

		cmbImageQuality = new Combo(cmpRateControlModeValue, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER);

		for (int i = 0; i < IMAGE_QUALITY_ARRAY.length; i++) {
			cmbImageQuality.add(IMAGE_QUALITY_ARRAY[i]);
		}

		// Fires only on user selection, because Combo.select does not raise selection events;
		// fillContents therefore sets the stacks itself. Index 0 (CBR) shows bit rate, index 1
		// (VBR) shows image quality, and layout() is needed because changing topControl alone does
		// not redraw.
		cmbRateControlMode.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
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

		// GOPText sizes itself to about two characters when no width hint is given.
		txtGOPStructure = new GOPText(cmpGOPStructure, SWT.BORDER);
		txtGOPStructure.addVerifyListener(new VerifyListener() {

			public void verifyText(VerifyEvent e) {

				// Edits are refused unless the whole resulting text parses as an integer from 1 to
				// 64. With "6", typing "4" gives "64" and is accepted; typing "5" gives "65" and
				// is refused. Deleting everything gives "", which does not parse, so the field
				// cannot be left empty.
				e.doit = false;

				String currentText = txtGOPStructure.getText();
				// Splices the inserted text over the replaced range start..end to get the text as
				// it would be after the edit.
				String newText = currentText.substring(0, e.start) + e.text + currentText.substring(e.end);

				try {
					int gopValue = Integer.valueOf(newText);

					if ((gopValue <= 64) && (gopValue >= 1)) {
						e.doit = true;
					}

				} catch (NumberFormatException e1) {
				}

			}
		});

		Label lbGOPStructureDescription = new Label(cmpGOPStructure, SWT.NONE);
		lbGOPStructureDescription.setText("[1~64]");

		setShowDefaultsButton(true);

		Label lbMotionDetection = new Label(root, SWT.NONE);
		lbMotionDetection.setText(MOTION_DETECTION);

		Composite cmpMotionDetection = new Composite(root, SWT.NONE);
		cmpMotionDetection.setLayout(new GridLayout(2, false));

		btMotionDetectionEnable = new Button(cmpMotionDetection, SWT.RADIO);
		btMotionDetectionEnable.setText(ENABLE);
		// Enabling motion detection makes the Check All / Uncheck All buttons usable; the Disable
		// radio's listener greys them out again.
		btMotionDetectionEnable.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				btCheckAll.setEnabled(true);
				btUnCheckAll.setEnabled(true);
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		
		btMotionDetectionDisable = new Button(cmpMotionDetection, SWT.RADIO);
		btMotionDetectionDisable.setText(DISABLE);
		btMotionDetectionDisable.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				btCheckAll.setEnabled(false);
				btUnCheckAll.setEnabled(false);
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		
		
		Label lbMotionDetectionArea = new Label(root, SWT.NONE);
		lbMotionDetectionArea.setText(MOTION_DETECTION_AREA);
		
		Composite cmpMotionDetectionMask = new Composite(root, SWT.NONE);
		cmpMotionDetectionMask.setLayout(new GridLayout(1, false));
		
		motionDetectionMask = new MotionDetectionMask(cmpMotionDetectionMask, SWT.DOUBLE_BUFFERED);
		
		// Fixed size hint: cell width times horizontal cell count plus 2, and likewise for height.
		motionDetectionMask.setLayoutData(
				new GridData(
						motionDetectionMask.getWidth() * motionDetectionMask.getCountHorizontalCells() + 2,
						motionDetectionMask.getHeight() * motionDetectionMask.getCountVerticalCells() + 2));
		
		// Second listener on the same radio. It reads getSelection() instead of assuming true, so
		// the mask's visibility follows the radio's current state.
		btMotionDetectionEnable.addSelectionListener(new SelectionListener() {
			 
			@Override
			public void widgetSelected(SelectionEvent e) {
				motionDetectionMask.setVisible(btMotionDetectionEnable.getSelection());
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		
		Composite cmpButtonBar = new Composite(cmpMotionDetectionMask, SWT.NONE);
		cmpButtonBar.setLayout(new GridLayout(2, false));
		
		btCheckAll = new Button(cmpButtonBar, SWT.PUSH);
		btCheckAll.setText(CHECK_ALL);
		btCheckAll.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				motionDetectionMask.checkAll();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		
		btUnCheckAll = new Button(cmpButtonBar, SWT.PUSH);
		btUnCheckAll.setText(UNCHECK_ALL);
		
		btUnCheckAll.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				motionDetectionMask.unCheckAll();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		
		Label lbMotionSensitivity = new Label(root, SWT.NONE); 
		lbMotionSensitivity.setText(MOTION_SENSITIVITY);
		
		Composite cmpMotionSensitivity = new Composite(root, SWT.NONE);
		cmpMotionSensitivity.setLayout(new GridLayout(2, false));
		cmpMotionSensitivity.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

		// scale 0..200 represents sensitivity -100..100
		scMotionSensitivity = new Scale(cmpMotionSensitivity, SWT.BORDER);
		scMotionSensitivity.setMinimum(0);
		scMotionSensitivity.setMaximum(200);
		// Page increment of 15 moves the shown sensitivity by 15, for example from 0 to 15.
		scMotionSensitivity.setPageIncrement(15);
		
		txtMotionSensitivity = new Text(cmpMotionSensitivity, SWT.NONE);
		
		GridData gridData = new GridData(SWT.CENTER, SWT.CENTER, true, true);
		gridData.widthHint = 25;
		
		txtMotionSensitivity.setLayoutData(gridData);
		// Display-only text. performOk parses it for MdSens, so it must always hold an integer;
		// the scale listener, fillContents and performDefaults each set it.
		txtMotionSensitivity.setEnabled(false);
		
		scMotionSensitivity.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Converts the scale position to sensitivity: 0 shows "-100", 100 shows "0", 200
				// shows "100".
				txtMotionSensitivity.setText(String.valueOf(scMotionSensitivity.getSelection() - 100));
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		
		setShowDefaultsButton(true);
		
		// Spans both columns, 20 pixels below the sensitivity row.
		Text txtNotice = new Text(root, SWT.READ_ONLY | SWT.WRAP);
		GridData gdNotice = new GridData();
		gdNotice.horizontalSpan = 2;

		gdNotice.verticalIndent = 20;
		txtNotice.setLayoutData(gdNotice);
		txtNotice.setText(NOTICE);
	}

	private void fillContents() {

		// AudioInstalled "1" means enabled and any other integer means disabled; non-numeric text
		// throws NumberFormatException out of this method.
		boolean isAudioEnable = Integer.valueOf(streamConfiguration.getPropertyConfiguration(CamParameter.AudioInstalled)) == 1;
		
		// Codec type 0 shows the MJPEG panel and 2 shows H.264. Any other value leaves the codec
		// stack and fields unchanged, while the motion detection part below is still filled.
		switch (streamConfiguration.getCodecType()) {
		case 0: {

			layoutDependsCodecType.topControl = cmpMJPEG;

			txtCameraNameMJPEG.setText(streamConfiguration.getPropertyConfiguration(CamParameter.CamName));
			
			btAudioEnableMJPEG.setSelection(isAudioEnable);
			btAudioDisableMJPEG.setSelection(!isAudioEnable);

			cmbImageQualityMJPEG.select(Integer.valueOf(streamConfiguration.getPropertyConfiguration(CamParameter.Quality)));
			break;
		}
		case 2: {
			layoutDependsCodecType.topControl = cmpH264;

			btAudioEnable.setSelection(isAudioEnable);
			btAudioDisable.setSelection(!isAudioEnable);
			
			txtCameraNameH264.setText(streamConfiguration.getPropertyConfiguration(CamParameter.CamName));
			
			// CbrValue 0 means VBR: the mode combo goes to VBR and the bit rate combo is parked at
			// its first entry. Otherwise, for example 6, CBR is selected with index 5, "1.0 Mbps".
			int cbrValue = Integer.valueOf(streamConfiguration.getPropertyConfiguration(CamParameter.CbrValue));
			if (cbrValue == 0) {
				cmbRateControlMode.select(1);
				cmbBitRateControl.select(0);
			} else {
				cmbRateControlMode.select(0);
				cmbBitRateControl.select(cbrValue - 1);
			}
			
			// Quality is loaded in either mode, so switching to VBR afterwards shows the stored
			// value.
			cmbImageQuality.select(Integer.valueOf(streamConfiguration.getPropertyConfiguration(CamParameter.Quality)));

			// Repeats the mode listener's stack switch here, since select() above does not trigger
			// it.
			if (cbrValue != 0) {
				layoutRateControlModeTitle.topControl = lbBitRateControl;
				layoutRateControlModeValue.topControl = cmbBitRateControl;
			} else {
				layoutRateControlModeTitle.topControl = lbImageQuality;
				layoutRateControlModeValue.topControl = cmbImageQuality;
			}

			cmpRateControlModeTitle.layout();
			cmpRateControlModeValue.layout();

			txtGOPStructure.setText(streamConfiguration.getPropertyConfiguration(CamParameter.GopValue));
		}
		}
		// Re-lays out the codec stack and H.264 panel so the new topControl and texts are shown.
		cmpDependsCodecType.layout();
		cmpH264.layout();
		
		boolean mdEnable = Integer.valueOf(streamConfiguration.getPropertyConfiguration(CamParameter.MdEnable)) == 1;
		btMotionDetectionEnable.setSelection(mdEnable);
		btMotionDetectionDisable.setSelection(!mdEnable);
		
		btCheckAll.setEnabled(mdEnable);
		btUnCheckAll.setEnabled(mdEnable);

		motionDetectionMask.setVisible(mdEnable);
		motionDetectionMask.setMask(streamConfiguration.getPropertyConfiguration(CamParameter.MdMask));
		
		// Stored sensitivity (-100..100) is shifted by 100 onto the scale; for example -20 puts
		// the scale at 80.
		int mdSens = Integer.valueOf(streamConfiguration.getPropertyConfiguration(CamParameter.MdSens));
		scMotionSensitivity.setSelection(mdSens + 100);
		txtMotionSensitivity.setText(String.valueOf(mdSens));
	
	}

	@Override
	public boolean performOk() {
		
		// No configuration loaded yet: report success without writing anything.
		if (streamConfiguration == null) {
			return true;
		}
		
		switch (streamConfiguration.getCodecType()) {
		case 0: {
			try {
				// A blank or all-space name keeps the stored name; otherwise the text is stored
				// untrimmed.
				if (!txtCameraNameMJPEG.getText().trim().isEmpty()) {
					streamConfiguration.setCamName(txtCameraNameMJPEG.getText());
				}
				
				// The cast requires the stream configuration to be an
				// MDCi4260cStreamConfiguration.
				MDCi4260cStreamConfiguration mdCi4260cStreamConfiguration  = (MDCi4260cStreamConfiguration ) streamConfiguration;
				
				mdCi4260cStreamConfiguration.setMJpegParams(cmbImageQualityMJPEG.getSelectionIndex());

				streamConfiguration.setAudioInstalled(btAudioEnableMJPEG.getSelection() ? 1 : 0);
				
			} catch (IllegalArgumentException e) {
				// A setter rejecting a value ends the method here, before motion detection
				// settings are written and before setStreamConfig, and the page reports failure.
				return false;
			}
			break;
		}
		case 2: {
			try {
				if (!txtCameraNameH264.getText().trim().isEmpty()) {
					streamConfiguration.setCamName(txtCameraNameH264.getText());
				}
				
				// NumberFormatException is an IllegalArgumentException, so non-numeric GOP text is
				// handled by the catch below and returns false.
				int gopValue = Integer.valueOf(txtGOPStructure.getText());
				
				MDCi4260cStreamConfiguration mdCi4260cStreamConfiguration  = (MDCi4260cStreamConfiguration ) streamConfiguration;
				
				// Passes rate mode (CBR index 0 becomes 1, VBR becomes 0), the quality index, GOP
				// and bit rate index plus one. For example, CBR at "1.0 Mbps", quality "High", GOP
				// 16 gives (1, 2, 16, 6).
				mdCi4260cStreamConfiguration.setH264Params(cmbRateControlMode.getSelectionIndex() == 0 ? 1 : 0,
						cmbImageQuality.getSelectionIndex(), gopValue,
						cmbBitRateControl.getSelectionIndex() + 1);
				
				streamConfiguration.setAudioInstalled(btAudioEnable.getSelection() ? 1 : 0);
			} catch (IllegalArgumentException e) {
				// Same failure path as for MJPEG: nothing after the switch is written.
				return false;
			}
		}
		}
		
		// Motion detection settings are written for every codec type, including those with no case
		// above.
		streamConfiguration.setMdEnable(btMotionDetectionEnable.getSelection() ? 1 : 0);
		streamConfiguration.setMdMask(motionDetectionMask.getMask());
		// Read from the text rather than the scale; both hold the same value, offset by 100.
		streamConfiguration.setMdSens(Integer.valueOf(txtMotionSensitivity.getText()));
		
		// Hands the updated configuration back to the base page.
		setStreamConfig(streamConfiguration);
		
		return true;
	}

	@Override
	protected void performDefaults() {
		
		// Codec-specific defaults: MJPEG quality index 2 ("High"). For H.264 only the combo
		// visible in the current rate mode is reset (CBR to index 5, "1.0 Mbps", which stores
		// CbrValue 6; VBR to "High"), and GOP is reset to 16. Camera name and audio are left as
		// they are.
		switch (streamConfiguration.getCodecType()) {
			case 0: {
				cmbImageQualityMJPEG.select(2); 
				break;
			}
			case 2: {
				
				if (cmbRateControlMode.getSelectionIndex() == 0) {
					cmbBitRateControl.select(5);
				} else {
					cmbImageQuality.select(2);
				}
				
				txtGOPStructure.setText("16");
				break;
			}
		}
		
		btMotionDetectionEnable.setSelection(false);
		btMotionDetectionDisable.setSelection(true);
		
		motionDetectionMask.setVisible(false);
		motionDetectionMask.setDefaultMask();
		
		// Scale position 100 is sensitivity 0, matching the text set next.
		scMotionSensitivity.setSelection(100);
		txtMotionSensitivity.setText(String.valueOf(0));

		btCheckAll.setEnabled(false);
		btUnCheckAll.setEnabled(false);
		super.performDefaults();
	}

	@Override
	public void updateContent() {
		// Re-reads the configuration from the base page on every call, so fillContents always
		// shows the latest one before the base update runs.
		streamConfiguration = getStreamConfig();
		fillContents();
		super.updateContent();
	}

	
	/**
	 * Allows a camera name only if it is at most 21 bytes in UTF-8. Twenty-one ASCII characters
	 * fit; two-byte characters such as Cyrillic allow 10 (20 bytes), while 11 would be 22 bytes
	 * and are refused.
	 */
	private class NameVerifyListener implements VerifyListener {
		
		private final Text text;
		
		public NameVerifyListener(Text text) {
			this.text = text;
		}

		@Override
		public void verifyText(VerifyEvent e) {

			e.doit = false;

			byte[] bytes = null;
			
			final String currentText = text.getText();
			final String value = currentText.substring(0, e.start) + e.text + currentText.substring(e.end);
			
			try {
				bytes = value.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e1) {
				bytes = value.getBytes();
			}

			if (bytes.length <= 21) {
				e.doit = true;
			}
		}

	}

	@Override
	public StreamConfiguration getStreamConfiguration() {
		// Returns the copy cached by updateContent once it exists; before that it asks the base
		// page.
		if (streamConfiguration != null) {
			return streamConfiguration;
		}
		return getStreamConfig();
	}
	
	/**
	 * Text field whose default width is the width of "22" in the bold design font, measured on
	 * first layout and then cached in wHintLocal.
	 */
	private static class GOPText extends Text {

		private Integer wHintLocal = null;

		public GOPText(Composite parent, int style) {
			super(parent, style);
		}

		@Override
		public Point computeSize(int wHint, int hHint, boolean changed) {

			if (wHint == SWT.DEFAULT) {
				if (wHintLocal == null) {
					// A GC holds a native resource, so it is disposed right after measuring;
					// caching the width means this happens only once.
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
		protected void checkSubclass() {
		}

	}

	@Override
	public void setConfiguration(DeviceConfiguration configuration) {
		super.setConfiguration(configuration);
		// Reloads the page from the new configuration right after the base page stores it.
		updateContent();
	}

}

/*
 * Builds the camera and streaming settings page and copies values between its widgets and
 * vmdConfiguration in both directions. createContents creates the widgets and stores them in
 * fields; fillContents reads stored codes into those widgets and performOk writes them back, so
 * createContents must run before either. Overlay options travel as bits of one option flag. Frame
 * rate and image size travel as numeric codes that are mapped to and from combo indices. Codec and
 * audio travel as 0/nonzero switches. Video format is only shown, never written.
 */
package ru.evvetro.cms.drivers.common.jescamera.configuration.devices.mdsi101.pages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import ru.evvetro.cms.drivers.common.jescamera.configuration.config.vmd.VmdConfiguration.VmdParameter;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.common.CommonConfiguration;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.common.pages.AbstractCameraAndMotionPage;

public class MDSi101CameraAndMotionPage extends AbstractCameraAndMotionPage {
	
	/**
	 * Used directly as the text of the overlay and audio row labels in createContents.
	 */
	protected static String VIDEO_WITH_FLEXIBLE_EXTRA_SYSTEM_DATA = "VIDEO_WITH_FLEXIBLE_EXTRA_SYSTEM_DATA";
	protected static String VIDEO_WITH_USER_DEFINED_MESSAGE = "VIDEO_WITH_USER_DEFINED_MESSAGE";
	protected static String VIDEO_WITH_PPP_STATUS = "VIDEO_WITH_PPP_STATUS";
	protected static String VIDEO_WITH_CAMERA_NAME = "VIDEO_WITH_CAMERA_NAME";
	protected static String VIDEO_WITH_SERVER_NAME = "VIDEO_WITH_SERVER_NAME";
	protected static String VIDEO_WITH_IP_ADDRESS = "VIDEO_WITH_IP_ADDRESS";
	protected static String AUDIO = "AUDIO";
	
	protected static String ENABLE = "ENABLE";
	protected static String DISABLE = "DISABLE";
	
	/**
	 * Show the stored video format only; createContents disables both and performOk never writes
	 * them back.
	 */
	protected Button btVideoFormatNTSC;
	protected Button btVideoFormatPAL;
	
	/**
	 * Each check box mirrors one bit of the option flag, from 0x80 for flexible extra system data
	 * down to 0x04 for IP address.
	 */
	protected Button btFlexibleExtraSystemData;
	protected Button btUserDefinedMessage;
	protected Button btPPPStatus;
	protected Button btCameraName;
	protected Button btServerName;
	protected Button btIPAddress;
	
	protected Button btAudioEnable;
	protected Button btAudioDisable;
	
	/**
	 * The entries are filled in createContents and replaced by setFramerate; the selection index
	 * is what fillContents sets and performOk reads.
	 */
	protected Combo cmbPrimaryStreamFrameRate;
	protected Combo cmbPrimaryStreamImageSize;
	protected Button btPrimaryStreamMJPEG;
	protected Button btPrimaryStreamH264;
	
	protected Combo cmbSecondaryStreamFrameRate;
	protected Combo cmbSecondaryStreamImageSize;
	protected Button btSecondaryStreamMJPEG;
	protected Button btSecondaryStreamH264;

	public MDSi101CameraAndMotionPage(Composite parent, int style, CommonConfiguration configuration) {
		super(parent, style, configuration);
	}

	protected void createContents(Composite parent) {
		Composite root = new Composite(parent, SWT.NONE);
		// Two columns, so each label and the control created right after it form one row, and
		// creation order fixes row order.
		root.setLayout(new GridLayout(2, false));
		
		Label lbVideoFormat = new Label(root, SWT.NONE);
		lbVideoFormat.setText("DEFAULT_VIDEO_FORMAT");
		
		Composite cmpVideoFormat = new Composite(root, SWT.NONE);
		cmpVideoFormat.setLayout(new GridLayout(2, false));
		
		btVideoFormatNTSC = new Button(cmpVideoFormat, SWT.RADIO);
		btVideoFormatNTSC.setText("NTSC");
		
		btVideoFormatPAL = new Button(cmpVideoFormat, SWT.RADIO);
		btVideoFormatPAL.setText("PAL");
		
		// Disabled so the user cannot change the format; fillContents still sets which radio is
		// selected.
		btVideoFormatNTSC.setEnabled(false);
		btVideoFormatPAL.setEnabled(false);
		
		Label lbFlexibleExtraSystemData = new Label(root, SWT.NONE);
		lbFlexibleExtraSystemData.setText(VIDEO_WITH_FLEXIBLE_EXTRA_SYSTEM_DATA);
		
		btFlexibleExtraSystemData = new Button(root, SWT.CHECK);
		btFlexibleExtraSystemData.setText(ENABLE);
		
		Label lbUserDefinedMessage = new Label(root, SWT.NONE);
		lbUserDefinedMessage.setText(VIDEO_WITH_USER_DEFINED_MESSAGE);
		
		btUserDefinedMessage = new Button(root, SWT.CHECK);
		btUserDefinedMessage.setText(ENABLE);
		
		Label lbPPPStatus = new Label(root, SWT.NONE);
		lbPPPStatus.setText(VIDEO_WITH_PPP_STATUS);
		
		btPPPStatus = new Button(root, SWT.CHECK);
		btPPPStatus.setText(ENABLE);
		
		Label lbCameraName = new Label(root, SWT.NONE);
		lbCameraName.setText(VIDEO_WITH_CAMERA_NAME);
		
		btCameraName = new Button(root, SWT.CHECK);
		btCameraName.setText(ENABLE);
		
		Label lbServerName = new Label(root, SWT.NONE);
		lbServerName.setText(VIDEO_WITH_SERVER_NAME);
		
		btServerName = new Button(root, SWT.CHECK);
		btServerName.setText(ENABLE);
		
		Label lbIPAddress = new Label(root, SWT.NONE);
		lbIPAddress.setText(VIDEO_WITH_IP_ADDRESS);
		
		btIPAddress = new Button(root, SWT.CHECK);
		btIPAddress.setText(ENABLE);
		
		Label lbAudio = new Label(root, SWT.NONE);
		lbAudio.setText(AUDIO);
		
		// SWT radio buttons that share a parent exclude each other, so each radio pair gets its
		// own composite and does not clash with other radios on the page.
		Composite cmpAudio = new Composite(root, SWT.NONE);
		cmpAudio.setLayout(new GridLayout(2, false));
		
		btAudioEnable = new Button(cmpAudio, SWT.RADIO);
		btAudioEnable.setText(ENABLE);
		
		btAudioDisable = new Button(cmpAudio, SWT.RADIO);
		btAudioDisable.setText(DISABLE);
		
		Label lbPrimaryStreamFrameRate = new Label(root, SWT.NONE);
		lbPrimaryStreamFrameRate.setText(PRIMARY_STREAM_FRAME_RATE);
		
		// READ_ONLY restricts choices to the listed entries, so the selection index always points
		// into the list.
		cmbPrimaryStreamFrameRate = new Combo(root, SWT.BORDER | SWT.READ_ONLY | SWT.DROP_DOWN);
		// The lists set here only serve until fillContents replaces both frame-rate lists to match
		// the stored video format.
		String[] primaryFrameRate = getPrimaryFrameRate();
		for (int i = 0; i < primaryFrameRate.length; i++) {
			cmbPrimaryStreamFrameRate.add(primaryFrameRate[i]);
		}
		
		Label lbPrimaryStreamImageSize = new Label(root, SWT.NONE);
		lbPrimaryStreamImageSize.setText(PRIMARY_STREAM_IMAGE_SIZE);
		
		cmbPrimaryStreamImageSize = new Combo(root, SWT.BORDER | SWT.READ_ONLY | SWT.DROP_DOWN);
		String[] primaryImageSize = getPrimaryImageSize();
		for (int i = 0; i < primaryImageSize.length; i++) {
			cmbPrimaryStreamImageSize.add(primaryImageSize[i]);
		}
		
		Label lbPrimaryStreamEncodingStandard = new Label(root, SWT.NONE);
		lbPrimaryStreamEncodingStandard.setText(PRIMARY_STREAM_ENCODING_STANDARD);
		
		Composite cmpPrimaryStreamEncodingStandard = new Composite(root, SWT.NONE);
		cmpPrimaryStreamEncodingStandard.setLayout(new GridLayout(2, false));
		
		btPrimaryStreamMJPEG = new Button(cmpPrimaryStreamEncodingStandard, SWT.RADIO);
		btPrimaryStreamMJPEG.setText(M_JPEG);
		
		btPrimaryStreamH264 = new Button(cmpPrimaryStreamEncodingStandard, SWT.RADIO);
		btPrimaryStreamH264.setText(H_264);
		
		Label lbSecondaryStreamFrameRate = new Label(root, SWT.NONE);
		lbSecondaryStreamFrameRate.setText(SECONDARY_STREAM_FRAME_RATE);
		
		cmbSecondaryStreamFrameRate = new Combo(root, SWT.BORDER | SWT.READ_ONLY | SWT.DROP_DOWN);
		String[] secondaryFrameRate = getSecondaryFrameRate();
		for (int i = 0; i < secondaryFrameRate.length; i++) {
			cmbSecondaryStreamFrameRate.add(secondaryFrameRate[i]);
		}
		
		Label lbSecondaryStreamImageSize = new Label(root, SWT.NONE);
		lbSecondaryStreamImageSize.setText(SECONDARY_STREAM_IMAGE_SIZE);
		
		cmbSecondaryStreamImageSize = new Combo(root, SWT.BORDER | SWT.READ_ONLY | SWT.DROP_DOWN);
		String[] secondaryImageSize = getSecondaryImageSize();
		for (int i = 0; i < secondaryImageSize.length; i++) {
			cmbSecondaryStreamImageSize.add(secondaryImageSize[i]);
		}
		
		Label lbSecondaryStreamEncodingStandard = new Label(root, SWT.NONE);
		lbSecondaryStreamEncodingStandard.setText(SECONDARY_STREAM_ENCODING_STANDARD);
		
		Composite cmpSecondaryStreamEncodingStandard = new Composite(root, SWT.NONE);
		cmpSecondaryStreamEncodingStandard.setLayout(new GridLayout(2, false));
		
		btSecondaryStreamMJPEG = new Button(cmpSecondaryStreamEncodingStandard, SWT.RADIO);
		btSecondaryStreamMJPEG.setText(M_JPEG);
		
		btSecondaryStreamH264 = new Button(cmpSecondaryStreamEncodingStandard, SWT.RADIO);
		btSecondaryStreamH264.setText(H_264);
	}
	
	//should be overridden by far-child if needed
	protected String[] getPrimaryFrameRate() {
		// Gives the PAL list at creation; fillContents swaps in the NTSC list when the stored
		// format is NTSC.
		return getFrameRateForPAL();
	}
	
	//should be overridden by far-child if needed
	protected String[] getPrimaryImageSize() {
		// Each entry pairs an NTSC size with a PAL size, and the position of an entry is what the
		// size codes in fillContents and performOk map to.
		return new String[]{"160x112 / 160x112","352x240 / 352x288", "704x480 / 704x576", "720x480 / 720x576"};
	};
	
	//should be overridden by far-child if needed
	protected String[] getSecondaryFrameRate() {
		return getFrameRateForPAL();
	}
	
	//should be overridden by far-child if needed
	protected String[] getSecondaryImageSize() {
		return new String[]{"160x112 / 160x112","352x240 / 352x288", "704x480 / 704x576", "720x480 / 720x576"};
	}
	
	protected String[] getFrameRateForNTSC() {
		return new String[]{"30 fps","15 fps","7.5 fps","3.75 fps","1 fps"};
	}
	
	protected String[] getFrameRateForPAL() {
		return new String[]{"25 fps","12.5 fps","6.25 fps","3.13 fps","1 fps"};
	}
	
	/**
	 * Clears and refills both combos with the same list; removeAll drops any selection, so
	 * selections must be made after this call.
	 */
	protected void setFramerate(String[] frameRate) {
		cmbPrimaryStreamFrameRate.removeAll();
		cmbSecondaryStreamFrameRate.removeAll();
		
		for (int i = 0; i < frameRate.length; i++) {
			cmbPrimaryStreamFrameRate.add(frameRate[i]);
		}
		
		for (int i = 0; i < frameRate.length; i++) {
			cmbSecondaryStreamFrameRate.add(frameRate[i]);
		}
	}
 
	@Override
	protected void fillContents() {
		
		// A stored value of 1 means NTSC; any other number is treated as PAL.
		boolean isNTSC = Integer.valueOf(vmdConfiguration.getPropertyConfiguration(VmdParameter.VideoFormat)) == 1;
		
		btVideoFormatNTSC.setSelection(isNTSC);
		btVideoFormatPAL.setSelection(!isNTSC);
		
		// The frame-rate lists have to be replaced before the frame-rate selections below, or the
		// selections would be wiped by removeAll.
		if (isNTSC) {
			setFramerate(getFrameRateForNTSC());
		}
		else {
			setFramerate(getFrameRateForPAL());
		}
		
		// Drops the first two characters and parses the rest as hexadecimal; if the remainder is
		// 84, bits 0x80 and 0x04 are set, so only flexible extra system data and IP address get
		// checked.
		int optionFlag = Integer.valueOf(vmdConfiguration.getPropertyConfiguration(VmdParameter.OptionFlag).substring(2),16);
		
		btFlexibleExtraSystemData.setSelection((optionFlag & 0x80) != 0);
		btUserDefinedMessage.setSelection((optionFlag & 0x40) != 0);
		btPPPStatus.setSelection((optionFlag & 0x20) != 0);
		btCameraName.setSelection((optionFlag & 0x10) != 0);
		btServerName.setSelection((optionFlag & 0x08) != 0);
		btIPAddress.setSelection((optionFlag & 0x04) != 0);
		
		// A value of 1 selects Enable; any other value selects Disable.
		boolean audioInstalled = Integer.valueOf(vmdConfiguration.getPropertyConfiguration(VmdParameter.AudioInstalled)) == 1;
		
		btAudioEnable.setSelection(audioInstalled);
		btAudioDisable.setSelection(!audioInstalled);
		
		
		// Code 0 selects the first entry; any other code n selects entry n - 2, so code 3 selects
		// the second entry (12.5 fps on the PAL list) and code 6 the fifth.
		int frameRate0 = Integer.valueOf(vmdConfiguration.getDynamicPropertyConfiguration(VmdParameter.FrameRate, 0));
		
		if (frameRate0 == 0) {
			cmbPrimaryStreamFrameRate.select(0);
		}
		else {
			cmbPrimaryStreamFrameRate.select(frameRate0 - 2);
		}
		
		int imageSize0 = Integer.valueOf(vmdConfiguration.getDynamicPropertyConfiguration(VmdParameter.ImgSize, 0));
		
		// Codes 0 and 1 match their index, code 3 selects index 2 and code 4 index 3; any other
		// code matches no case and leaves the selection as it was.
		switch (imageSize0) {
		case 0:  
		case 1:  cmbPrimaryStreamImageSize.select(imageSize0); break;  
		case 3:  cmbPrimaryStreamImageSize.select(2); break;  
		case 4:  cmbPrimaryStreamImageSize.select(3); break;
		}
		
		// Codec 0 means M-JPEG; any other value selects H.264.
		boolean isCodecType0MJPEG = Integer.valueOf(vmdConfiguration.getDynamicPropertyConfiguration(VmdParameter.CodecType, 0)) == 0;
		
		btPrimaryStreamMJPEG.setSelection(isCodecType0MJPEG);
		btPrimaryStreamH264.setSelection(!isCodecType0MJPEG);
		
		
		// The second stream uses the same code-to-index mappings as the first.
		int frameRate1 = Integer.valueOf(vmdConfiguration.getDynamicPropertyConfiguration(VmdParameter.FrameRate, 1));
		
		if (frameRate1 == 0) {
			cmbSecondaryStreamFrameRate.select(0);
		}
		else {
			cmbSecondaryStreamFrameRate.select(frameRate1 - 2);
		}
		
		int imageSize1 = Integer.valueOf(vmdConfiguration.getDynamicPropertyConfiguration(VmdParameter.ImgSize, 1));
		
		switch (imageSize1) {
		case 0:
		case 1:  cmbSecondaryStreamImageSize.select(imageSize1); break;
		case 3:  cmbSecondaryStreamImageSize.select(2); break;  
		case 4:  cmbSecondaryStreamImageSize.select(3); break;
		}
		
		boolean isCodecType1MJPEG = Integer.valueOf(vmdConfiguration.getDynamicPropertyConfiguration(VmdParameter.CodecType, 1)) == 0;
				
		btSecondaryStreamMJPEG.setSelection(isCodecType1MJPEG);
		btSecondaryStreamH264.setSelection(!isCodecType1MJPEG);
		
	}

	/**
	 * Returns true without writing anything when there is no vmdConfiguration. Returns false if
	 * any step in the try throws IllegalArgumentException, in which case the remaining steps,
	 * including handing the configuration back, are skipped.
	 */
	public boolean performOk() {
		if (vmdConfiguration == null) {
			return true;
		}
		
		try {
		
			// The mask is rebuilt from zero, so only the six bits set below can be on. Any other
			// bit that was read in fillContents, such as 0x02 or 0x01, is written as 0.
			int optionFlag = 0;
			
			if (btFlexibleExtraSystemData.getSelection()) {
				optionFlag = optionFlag | 0x80;
			} 
			
			if (btUserDefinedMessage.getSelection()) {
				optionFlag = optionFlag | 0x40;
			}
			
			if (btPPPStatus.getSelection()) {
				optionFlag = optionFlag | 0x20;
			}
			
			if (btCameraName.getSelection()) {
				optionFlag = optionFlag | 0x10;
			}
			
			if (btServerName.getSelection()) {
				optionFlag = optionFlag | 0x08;
			}
			
			if (btIPAddress.getSelection()) {
				optionFlag = optionFlag | 0x04;
			}
			
			vmdConfiguration.setOptionFlag(optionFlag);
			
			vmdConfiguration.setAudioInstalled(btAudioEnable.getSelection() ? 1 : 0);
			
			// Reverses the fillContents mapping: index 0 stores 0 and index i stores i + 2, so the
			// second entry stores 3. With no selection, getSelectionIndex gives -1, which stores
			// 1.
			int frameRate0 = cmbPrimaryStreamFrameRate.getSelectionIndex();
			
			if (frameRate0 == 0) {
				vmdConfiguration.setFrameRate(0, 0);
			}
			else {
				vmdConfiguration.setFrameRate(0, frameRate0 + 2); 
			}
			
			// Index 2 stores code 3 and index 3 stores code 4; with no selection (-1) no case
			// matches and no image size is set.
			int imageSize0 = cmbPrimaryStreamImageSize.getSelectionIndex();
			
			switch (imageSize0) {
			case 0:
			case 1:  vmdConfiguration.setImageSize(0, imageSize0); break; 
			case 2:  vmdConfiguration.setImageSize(0, 3); break;
			case 3:  vmdConfiguration.setImageSize(0, 4); break;
			}
			
			// H.264 is written as 2, while fillContents treats any nonzero codec as H.264.
			vmdConfiguration.setCodecType(0, btPrimaryStreamMJPEG.getSelection() ? 0 : 2);
			
			int frameRate1 = cmbSecondaryStreamFrameRate.getSelectionIndex();
			
			if (frameRate1 == 0) {
				vmdConfiguration.setFrameRate(1, 0);
			}
			else {
				vmdConfiguration.setFrameRate(1, frameRate1 + 2);
			}
			
			int imageSize1 = cmbSecondaryStreamImageSize.getSelectionIndex();
			
			switch (imageSize1) {
			case 0:
			case 1:  vmdConfiguration.setImageSize(1, imageSize1); break;
			case 2:  vmdConfiguration.setImageSize(1, 3); break;
			case 3:  vmdConfiguration.setImageSize(1, 4); break;
			}
			
			vmdConfiguration.setCodecType(1, btSecondaryStreamMJPEG.getSelection() ? 0 : 2);
			
			// Reached only after every setter above has run without throwing.
			getConfiguration().setVmdConfiguration(vmdConfiguration);
		}
		catch(IllegalArgumentException e) {
			
			return false;
		}

		return true;
	}
}

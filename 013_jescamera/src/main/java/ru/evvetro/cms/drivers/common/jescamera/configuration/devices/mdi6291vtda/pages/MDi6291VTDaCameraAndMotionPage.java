/*
 * Builds the settings page for one camera model's on-video overlays, audio and two video streams,
 * then moves values between its SWT widgets and the inherited vmdConfiguration. createContents
 * lays out label/control pairs in a two-column grid. fillContents reads raw property strings,
 * parses them and turns device codes into check, radio and combo states. performOk reverses each
 * of those mappings, writes the values through the configuration's setters and hands the
 * configuration back. Combo selection is by index, so the item lists added in createContents must
 * exist before fillContents runs.
 */
package ru.evvetro.cms.drivers.common.jescamera.configuration.devices.mdi6291vtda.pages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import ru.evvetro.cms.drivers.common.jescamera.configuration.config.vmd.VmdConfiguration;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.common.CommonConfiguration;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.common.pages.AbstractCameraAndMotionPage;

/**
 * The PRIMARY_/SECONDARY_STREAM_* label texts, M_JPEG, H_264 and vmdConfiguration are taken from
 * AbstractCameraAndMotionPage.
 */
public class MDi6291VTDaCameraAndMotionPage extends AbstractCameraAndMotionPage {
	
	/**
	 * These strings are shown verbatim as label and button text.
	 */
	protected static String	VIDEO_WITH_FLEXIBLE_EXTRA_SYSTEM_DATA	= "VIDEO_WITH_FLEXIBLE_EXTRA_SYSTEM_DATA";
	protected static String VIDEO_WITH_USER_DEFINED_MESSAGE			= "VIDEO_WITH_USER_DEFINED_MESSAGE";
	protected static String	VIDEO_WITH_PPP_STATUS					= "VIDEO_WITH_PPP_STATUS";
	protected static String	VIDEO_WITH_CAMERA_NAME					= "VIDEO_WITH_CAMERA_NAME";
	protected static String	VIDEO_WITH_SERVER_NAME					= "VIDEO_WITH_SERVER_NAME";
	protected static String	VIDEO_WITH_IP_ADDRESS					= "VIDEO_WITH_IP_ADDRESS";
	protected static String	AUDIO									= "AUDIO";
	
	protected static String ENABLE									= "ENABLE";
	protected static String DISABLE									= "DISABLE";
	
	/**
	 * This is the only overlay label kept as a field; the other row labels are locals in
	 * createContents.
	 */
	protected Label			lbFlexibleExtraSystemData;
	protected Button		btFlexibleExtraSystemData;
	protected Button		btUserDefinedMessage;
	protected Button		btPPPStatus;    
	protected Button		btCameraName;
	protected Button		btServerName;
	protected Button		btIPAddress;
	protected Button		btAudioEnable;
	protected Button		btAudioDisable;
	
	/**
	 * The item order in these combos fixes the index-to-code mappings used by fillContents and
	 * performOk.
	 */
	protected Combo			cmbPrimaryStreamFrameRate;
	protected Combo			cmbPrimaryStreamImageSize;	
	protected Button		btPrimaryStreamMJPEG;
	protected Button		btPrimaryStreamH264;
	
	protected Combo			cmbSecondaryStreamFrameRate;
	protected Combo			cmbSecondaryStreamImageSize;	
	protected Button		btSecondaryStreamMJPEG;
	protected Button		btSecondaryStreamH264;	
	
	
	public MDi6291VTDaCameraAndMotionPage(Composite parent, int style,
			CommonConfiguration configuration) {
		super(parent, style, configuration);		
	}

	/**
	 * Each grid row holds one label and one control. Audio and each stream's codec choice sit in
	 * their own nested composite, which puts the radio pair in a single cell. Because SWT groups
	 * radio buttons by parent, it also keeps each pair mutually exclusive without affecting the
	 * other pairs.
	 */
	protected void createContents(Composite parent) {
		
		Composite root = new Composite(parent, SWT.NONE);
		root.setLayout(new GridLayout(2, false));
		
		lbFlexibleExtraSystemData = new Label(root, SWT.NONE);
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
		
		Label lbIPAddress= new Label(root, SWT.NONE);
		lbIPAddress.setText(VIDEO_WITH_IP_ADDRESS);
		btIPAddress= new Button(root, SWT.CHECK);
		btIPAddress.setText(ENABLE);
	
		Label lbAudio= new Label(root, SWT.NONE);
		lbAudio.setText(AUDIO);
		Composite cmpAudio = new Composite(root, SWT.NONE);
		cmpAudio.setLayout(new GridLayout(2, false));
		btAudioEnable = new Button(cmpAudio, SWT.RADIO);
		btAudioEnable.setText(ENABLE);
		btAudioDisable = new Button(cmpAudio, SWT.RADIO);
		btAudioDisable.setText(DISABLE);
		
		
		
		// Primary stream rows; the list contents come from overridable getters so a subclass can
		// change them.
		Label lbPrimaryStreamFrameRate = new Label(root, SWT.NONE);
		lbPrimaryStreamFrameRate.setText(PRIMARY_STREAM_FRAME_RATE);
		cmbPrimaryStreamFrameRate = new Combo(root, SWT.BORDER | SWT.READ_ONLY | SWT.DROP_DOWN);
		String[] primaryFrameRate = getPrimaryFrameRate();
		for (int i = 0; i < primaryFrameRate.length; i++) {
			cmbPrimaryStreamFrameRate.add(primaryFrameRate[i]);
		}
		
		Label lbPrimaryStreamImageSize = new Label(root, SWT.NONE);
		lbPrimaryStreamImageSize.setText(PRIMARY_STREAM_IMAGE_SIZE);
		cmbPrimaryStreamImageSize = new Combo(root, SWT.BORDER | SWT.READ_ONLY | SWT.DROP_DOWN);
		String[] primaryImageSize = getPrimaryImageSize();
		for (int i = 0; i < primaryImageSize.length; i++) 
			cmbPrimaryStreamImageSize.add(primaryImageSize[i]);
		
		Label lbPrimaryStreamEncodingStandard = new Label(root, SWT.NONE);
		lbPrimaryStreamEncodingStandard.setText(PRIMARY_STREAM_ENCODING_STANDARD);
		Composite cmpPrimaryStreamEncodingStandard = new Composite(root, SWT.NONE);
		cmpPrimaryStreamEncodingStandard.setLayout(new GridLayout(2, false));
		btPrimaryStreamMJPEG = new Button(cmpPrimaryStreamEncodingStandard, SWT.RADIO);
		btPrimaryStreamMJPEG.setText(M_JPEG);
		btPrimaryStreamH264 = new Button(cmpPrimaryStreamEncodingStandard, SWT.RADIO);
		btPrimaryStreamH264.setText(H_264);
	
		//Secondary stream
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
		for (int i = 0; i < secondaryImageSize.length; i++) 
			cmbSecondaryStreamImageSize.add(secondaryImageSize[i]);
		
		Label lbSecondaryStreamEncodingStandard = new Label(root, SWT.NONE);
		lbSecondaryStreamEncodingStandard.setText(SECONDARY_STREAM_ENCODING_STANDARD);
		Composite cmpSecondaryStreamEncodingStandard = new Composite(root, SWT.NONE);
		cmpSecondaryStreamEncodingStandard.setLayout(new GridLayout(2, false));
		btSecondaryStreamMJPEG = new Button(cmpSecondaryStreamEncodingStandard, SWT.RADIO);
		btSecondaryStreamMJPEG.setText(M_JPEG);
		btSecondaryStreamH264 = new Button(cmpSecondaryStreamEncodingStandard, SWT.RADIO);
		btSecondaryStreamH264.setText(H_264);
	}
	
	/**
	 * Index 0 is stored as code 0 and index i>0 as code i+2, so "1 fps" at index 4 corresponds to
	 * code 6.
	 */
	protected String[] getPrimaryFrameRate() {
		return new String[] { "30 fps", "15 fps", "7.5 fps", "3.75 fps", "1 fps" };
	}
	
	/**
	 * Indices 0 to 4 correspond to stored ImgSize codes 0, 1, 3, 6 and 9.
	 */
	protected String[] getPrimaryImageSize() {		
		return new String[] { "160 x 96", "320 x 176",  "640 x 352", "1280 x 720", "1920 x 1080" };
	}
	
	/**
	 * Entry i stands for the primary rate divided by i+1, and the index itself is stored as
	 * FrameSkipCount.
	 */
	protected String[] getSecondaryFrameRate() {
		return new String[] { "Primary fps", "(Primary fps)/2", "(Primary fps)/3", "(Primary fps)/4", "(Primary fps)/5", "(Primary fps)/6", "(Primary fps)/7", "(Primary fps)/8", "(Primary fps)/9", "(Primary fps)/10" };
	}
	
	/**
	 * Indices 0 and 1 match codes 0 and 1, while index 2 ("640 x 352") matches code 3.
	 */
	protected String[] getSecondaryImageSize() {
		return new String[] { "160 x 96", "320 x 176",  "640 x 352"};
	}
	

	@Override
	protected void fillContents() {
		// OptionFlag is read as hex after dropping its first two characters. For example, "0xFC"
		// gives 252, which sets bits 0x80 down to 0x04 and checks all six overlay boxes. Bits
		// below 0x04 have no widget here, and performOk rebuilds the flag from zero.
		int optionFlag = Integer.valueOf(vmdConfiguration.getPropertyConfiguration(VmdConfiguration.VmdParameter.OptionFlag).substring(2), 16);
		btFlexibleExtraSystemData.setSelection((optionFlag & 0x80) != 0);
		btUserDefinedMessage.setSelection((optionFlag & 0x40) != 0);
		btPPPStatus.setSelection((optionFlag & 0x20) != 0);
		btCameraName.setSelection((optionFlag & 0x10) != 0);
		btServerName.setSelection((optionFlag & 0x08) != 0);
		btIPAddress.setSelection((optionFlag & 0x04) != 0);
		// A value of exactly 1 selects Enable; any other number selects Disable.
		boolean audioInstalled = Integer.valueOf(vmdConfiguration.getPropertyConfiguration(VmdConfiguration.VmdParameter.AudioInstalled)) == 1;
		btAudioEnable.setSelection(audioInstalled);
		btAudioDisable.setSelection(!audioInstalled);		
		
		//Primary stream
		int frameRate = Integer.valueOf(vmdConfiguration.getPropertyConfiguration(VmdConfiguration.VmdParameter.FrameRate));
		// Code 0 maps to index 0 (30 fps) and any other code to code−2, so code 3 gives index 1
		// (15 fps). SWT ignores out-of-range indices, which leaves the combo unselected.
		if (frameRate == 0)
			cmbPrimaryStreamFrameRate.select(0);
		else
			cmbPrimaryStreamFrameRate.select(frameRate - 2);		
		
		// Dynamic index 0 is the primary stream. Codes 0, 1, 3, 6 and 9 map to indices 0 to 4; any
		// other code matches no case and leaves the combo unselected.
		int imageSize0 = Integer.valueOf(vmdConfiguration.getDynamicPropertyConfiguration(VmdConfiguration.VmdParameter.ImgSize, 0));
		switch (imageSize0) {
			case 0:
			case 1:
				cmbPrimaryStreamImageSize.select(imageSize0);
				break;
			case 3:
				cmbPrimaryStreamImageSize.select(2);
				break;
			case 6:
				cmbPrimaryStreamImageSize.select(3);
				break;
			case 9:
				cmbPrimaryStreamImageSize.select(4);
				break;
		}
		
		// Codec 0 means M-JPEG, and any other value selects H.264.
		boolean isCodecType0MJPEG = Integer.valueOf(vmdConfiguration.getDynamicPropertyConfiguration(VmdConfiguration.VmdParameter.CodecType, 0)) == 0;
		btPrimaryStreamMJPEG.setSelection(isCodecType0MJPEG);
		btPrimaryStreamH264.setSelection(!isCodecType0MJPEG);
		
		//Second stream
		cmbSecondaryStreamFrameRate.select(Integer.valueOf(vmdConfiguration.getPropertyConfiguration(VmdConfiguration.VmdParameter.FrameSkipCount)));
			
		// The secondary code equals its index except for code 3, which maps to index 2 ("640 x
		// 352").
		int imageSize1 = Integer.valueOf(vmdConfiguration.getDynamicPropertyConfiguration(VmdConfiguration.VmdParameter.ImgSize, 1));
		if (imageSize1 != 3)
			cmbSecondaryStreamImageSize.select(imageSize1);
		else
			cmbSecondaryStreamImageSize.select(2);
		
		// Same codec rule, applied to stream 1.
		boolean isCodecType1MJPEG = Integer.valueOf(vmdConfiguration.getDynamicPropertyConfiguration(VmdConfiguration.VmdParameter.CodecType, 1)) == 0;
		btSecondaryStreamMJPEG.setSelection(isCodecType1MJPEG);
		btSecondaryStreamH264.setSelection(!isCodecType1MJPEG);
	}

	/**
	 * With no vmdConfiguration it reports success without writing anything. Otherwise it rebuilds
	 * each value from the widgets using the inverse of fillContents's mappings and stores the
	 * result in getConfiguration(). An IllegalArgumentException from any step returns false, and
	 * setters that already ran are not undone here.
	 */
	public boolean performOk() {
		if (vmdConfiguration == null)
			return true;
		
		try {
			
			// Starting from 0 means unchecked boxes clear their bit and bits 0x02/0x01 are written
			// as zero.
			int optionFlag = 0;
			optionFlag |= (btFlexibleExtraSystemData.getSelection() ? 0x80 : 0x00);
			optionFlag |= (btUserDefinedMessage.getSelection() ? 0x40 : 0x00);
			optionFlag |= (btPPPStatus.getSelection() ? 0x20 : 0x00);
			optionFlag |= (btCameraName.getSelection() ? 0x10 : 0x00);
			optionFlag |= (btServerName.getSelection() ? 0x08 : 0x00);
			optionFlag |= (btIPAddress.getSelection() ? 0x04 : 0x00);
			vmdConfiguration.setOptionFlag(optionFlag);
			
			vmdConfiguration.setAudioInstalled(btAudioEnable.getSelection() ? 1 : 0);
			
			// Index 0 is written as 0 and any other index as index+2, so index 4 ("1 fps") becomes
			// 6, the inverse of fillContents.
			int frameRate =  cmbPrimaryStreamFrameRate.getSelectionIndex();
			if (frameRate == 0)
				vmdConfiguration.setFrameRate(0);
			else
				vmdConfiguration.setFrameRate(frameRate + 2);
			// Indices 0 to 4 become codes 0, 1, 3, 6 and 9. With no selection the index is −1,
			// which matches no case, so stream 0's size setter is not called.
			int imageSize0 = cmbPrimaryStreamImageSize.getSelectionIndex();
			switch (imageSize0) {
			case 0:
			case 1:
				vmdConfiguration.setImageSize(0, imageSize0);
				break;
			case 2:
				vmdConfiguration.setImageSize(0, 3);
				break;
			case 3:
				vmdConfiguration.setImageSize(0, 6);
				break;
			case 4:
				vmdConfiguration.setImageSize(0, 9);
				break;
			}
			// M-JPEG is written as 0 and H.264 as 2. fillContents treats any non-zero value as
			// H.264.
			vmdConfiguration.setCodecType(0, btPrimaryStreamMJPEG.getSelection() ? 0 : 2);
			
			// The selection index is written directly as the skip count, the same value
			// fillContents selects.
			vmdConfiguration.setFrameSkipCount(cmbSecondaryStreamFrameRate.getSelectionIndex());			
			// Index 2 is written as code 3; indices 0 and 1 are written unchanged.
			int imageSize1 = cmbSecondaryStreamImageSize.getSelectionIndex();
			if (imageSize1 != 2)
				vmdConfiguration.setImageSize(1, imageSize1);
			else
				vmdConfiguration.setImageSize(1, 3);
			vmdConfiguration.setCodecType(1, btSecondaryStreamMJPEG.getSelection() ? 0 : 2);
			
			// Pushes the edited VMD settings back into the page's CommonConfiguration.
			getConfiguration().setVmdConfiguration(vmdConfiguration);
			
			return true;
			
		} catch (IllegalArgumentException e) {
			return false;
		} 
	}
	
}

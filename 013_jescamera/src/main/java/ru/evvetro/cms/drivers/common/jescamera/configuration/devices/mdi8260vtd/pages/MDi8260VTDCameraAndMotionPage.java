/*
 * Converts the MDi8260VTD VMD configuration to and from the widgets of the inherited
 * camera-and-motion page. fillContents decodes stored values (a hex option flag, frame-rate codes,
 * image-size codes and codec numbers) into check boxes, radio buttons and combo indices. performOk
 * encodes the widget state back into the same fields and passes the configuration to
 * getConfiguration(). The two methods and the four option arrays must stay consistent with each
 * other, because combo positions are translated to device codes by fixed offsets and tables.
 */
package ru.evvetro.cms.drivers.common.jescamera.configuration.devices.mdi8260vtd.pages;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

import ru.evvetro.cms.drivers.common.jescamera.configuration.config.vmd.VmdConfiguration.VmdParameter;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.common.CommonConfiguration;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.mdi6291vtda.pages.MDi6291VTDaCameraAndMotionPage;

public class MDi8260VTDCameraAndMotionPage extends
		MDi6291VTDaCameraAndMotionPage {
	
	/**
	 * Caption that createContents puts on the inherited flexible extra system data option.
	 */
	protected static String VIDEO_WITH_UART_SENSOR_DATA = "VIDEO_WITH_UART_SENSOR_DATA";
	
	public MDi8260VTDCameraAndMotionPage(Composite parent, int style,
			CommonConfiguration configuration) {
		super(parent, style, configuration);
	}
	
	@Override
	protected String[] getPrimaryFrameRate() {
		// Order matters: index 0 is stored as frame rate 0 and index i above 0 as i + 2, so "15
		// fps" at index 1 is stored as 3.
		return new String[] {"30 fps", "15 fps", "7.5 fps", "3.75 fps", "1 fps"};
	}
	
	@Override
	protected String[] getPrimaryImageSize() {
		// Indices 0, 1, 2 and 3 correspond to stream 0 ImgSize codes 0, 1, 3 and 6.
		return new String[] {"160 x 96", "320 x 176", "640 x 352", "1280 x 720"};
	}
	
	@Override
	protected String[] getSecondaryFrameRate() {
		// The selected index is stored directly as FrameSkipCount, so "(Primary fps)/3" at index 2
		// is stored as 2.
		return new String[] {"Primary fps", "(Primary fps)/2", "(Primary fps)/3", "(Primary fps)/4", "(Primary fps)/5", "(Primary fps)/6", "(Primary fps)/7", "(Primary fps)/8", "(Primary fps)/9", "(Primary fps)/10"};
	}
	
	@Override
	protected String[] getSecondaryImageSize() {
		// Indices 0, 1 and 2 correspond to stream 1 ImgSize codes 0, 1 and 3.
		return new String[] {"160 x 96", "320 x 176", "640 x 352"};
	}
	
	@Override
	protected void createContents(Composite parent) {
		// The parent builds the widgets first, so the fields used below already exist.
		super.createContents(parent);
		
		lbFlexibleExtraSystemData.setText(VIDEO_WITH_UART_SENSOR_DATA);
		
		// When the user picks MJPEG for the primary stream, the secondary stream is switched to
		// H264.
		btPrimaryStreamMJPEG.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				btSecondaryStreamH264.setSelection(true);
				btSecondaryStreamMJPEG.setSelection(false);
			}
		});
		
		// The mirror rule: picking MJPEG for the secondary stream switches the primary stream to
		// H264.
		btSecondaryStreamMJPEG.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				btPrimaryStreamH264.setSelection(true);
				btPrimaryStreamMJPEG.setSelection(false);
			}
		});
	}

	@Override
	protected void fillContents() {
		// OptionFlag
		int optionFlag = Integer.valueOf(vmdConfiguration.getPropertyConfiguration(VmdParameter.OptionFlag).substring(2), 16);
		
		// Bits 0x80 down to 0x04 each drive one check box. A stored value ending in "C4" parses to
		// 196, which ticks the first two boxes and IP address.
		btFlexibleExtraSystemData.setSelection((optionFlag & 0x80) != 0);
		btUserDefinedMessage.setSelection((optionFlag & 0x40) != 0);
		btPPPStatus.setSelection((optionFlag & 0x20) != 0);
		btCameraName.setSelection((optionFlag & 0x10) != 0);
		btServerName.setSelection((optionFlag & 0x08) != 0);
		btIPAddress.setSelection((optionFlag & 0x04) != 0);

		// Audio section
		boolean audioInstalled = Integer.valueOf(vmdConfiguration.getPropertyConfiguration(VmdParameter.AudioInstalled)) == 1 ? true : false;
		btAudioEnable.setSelection(audioInstalled);
		btAudioDisable.setSelection(!audioInstalled);
		
		// Primary Stream
		int frameRate = Integer.valueOf(vmdConfiguration.getPropertyConfiguration(VmdParameter.FrameRate));
		if (frameRate == 0){
			cmbPrimaryStreamFrameRate.select(0);
		}else
			cmbPrimaryStreamFrameRate.select(frameRate - 2);
		
		int imageSize = Integer.valueOf(vmdConfiguration.getDynamicPropertyConfiguration(VmdParameter.ImgSize, 0));
		
		// Codes without an entry, such as 2, leave the combo selection unchanged.
		switch (imageSize) {
		case 0:
		case 1:
			cmbPrimaryStreamImageSize.select(imageSize);
			break;
		case 3:
			cmbPrimaryStreamImageSize.select(2);
			break;
		case 6:
			cmbPrimaryStreamImageSize.select(3);
			break;
		default:
			break;
		}
		
		// Codec 0 means MJPEG and any other value selects H264.
		boolean isCodecType0MJPEG = Integer.valueOf(vmdConfiguration.getDynamicPropertyConfiguration(VmdParameter.CodecType, 0)) == 0;
		btPrimaryStreamMJPEG.setSelection(isCodecType0MJPEG);
		btPrimaryStreamH264.setSelection(!isCodecType0MJPEG);
		
		// Secondary Stream
		cmbSecondaryStreamFrameRate.select(Integer.valueOf(vmdConfiguration.getPropertyConfiguration(VmdParameter.FrameSkipCount)));
		
		imageSize = Integer.valueOf(vmdConfiguration.getDynamicPropertyConfiguration(VmdParameter.ImgSize, 1));
		// Secondary codes 0 and 1 are used directly as indices, and code 3 becomes index 2.
		if (imageSize != 3)
			cmbSecondaryStreamImageSize.select(imageSize);
		else
			cmbSecondaryStreamImageSize.select(2);
		
		boolean isCodecType1MJPEG = Integer.valueOf(vmdConfiguration.getDynamicPropertyConfiguration(VmdParameter.CodecType, 1)) == 0;
		btSecondaryStreamMJPEG.setSelection(isCodecType1MJPEG);
		btSecondaryStreamH264.setSelection(!isCodecType1MJPEG);
	}

	@Override
	public boolean performOk() {
		// With no configuration loaded there is nothing to write, so the page reports success.
		if (vmdConfiguration == null) return true;
		
		try {
			// OptionFlag
			int optionFlag = 0;
			if (btFlexibleExtraSystemData.getSelection())
				optionFlag |= 0x80;
			if (btUserDefinedMessage.getSelection())
				optionFlag |= 0x40;
			if (btPPPStatus.getSelection())
				optionFlag |= 0x20;
			if (btCameraName.getSelection())
				optionFlag |= 0x10;
			if (btServerName.getSelection())
				optionFlag |= 0x08;
			if (btIPAddress.getSelection())
				optionFlag |= 0x04;
			// The flag is rebuilt from zero, so bits 0x02 and 0x01 are always written as clear.
			vmdConfiguration.setOptionFlag(optionFlag);
			
			// Audio section
			vmdConfiguration.setAudioInstalled(btAudioEnable.getSelection() ? 1 : 0);
			
			// Primary Stream
			int frameRate = cmbPrimaryStreamFrameRate.getSelectionIndex();
			// Reverses fillContents: index 2 ("7.5 fps") is stored as 4.
			if (frameRate == 0)	vmdConfiguration.setFrameRate(0);
			else vmdConfiguration.setFrameRate(frameRate + 2);
			
			int imageSize = cmbPrimaryStreamImageSize.getSelectionIndex();
			// A selection index of -1 falls to the default branch and leaves the stored size as it
			// was.
			switch (imageSize) {
			case 0:
			case 1:
				vmdConfiguration.setImageSize(0, imageSize);
				break;
			case 2:
				vmdConfiguration.setImageSize(0, 3);
				break;
			case 3:
				vmdConfiguration.setImageSize(0, 6);
				break;
			default:
				break;
			}
			
			// H264 is written as codec 2.
			vmdConfiguration.setCodecType(0, btPrimaryStreamMJPEG.getSelection() ? 0 : 2);
			
			// Secondary Stream
			int index = cmbSecondaryStreamFrameRate.getSelectionIndex();
			vmdConfiguration.setFrameSkipCount(index);				
			
			imageSize = cmbSecondaryStreamImageSize.getSelectionIndex();
			if (imageSize != 2){
				vmdConfiguration.setImageSize(1, imageSize);
			}else{
				vmdConfiguration.setImageSize(1, 3);
			}
			
			vmdConfiguration.setCodecType(1, btSecondaryStreamMJPEG.getSelection() ? 0 : 2);
			
			// Hands the edited configuration back to the shared configuration object.
			getConfiguration().setVmdConfiguration(vmdConfiguration);
			
			return true;
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}

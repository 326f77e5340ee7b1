/*
 * Shows and edits camera, overlay, audio and stream settings for one camera model, reusing the
 * widgets of the page it extends. fillContents copies VmdConfiguration values into the widgets,
 * and performOk writes them back, so the index-to-value mappings in the two methods must stay
 * exact mirrors. The primary frame-rate list depends on the video format, so it is rebuilt before
 * a primary frame rate is selected.
 */
package ru.evvetro.cms.drivers.common.jescamera.configuration.devices.mdrivs01.pages;

import org.eclipse.swt.widgets.Composite;

import ru.evvetro.cms.drivers.common.jescamera.configuration.config.vmd.VmdConfiguration;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.common.CommonConfiguration;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.mdsi101.pages.MDSi101CameraAndMotionPage;

public class MDRiVS01CameraAndMotionPage extends MDSi101CameraAndMotionPage{

	public MDRiVS01CameraAndMotionPage(Composite parent, int style, CommonConfiguration configuration) {
		super(parent, style, configuration);
	}

	@Override
	protected String[] getSecondaryFrameRate() {
		// The position in this list is the FrameSkipCount value written back: index 0 keeps the
		// primary rate, and index 3 divides it by 4.
		return new String[] {"Primary fps", "(Primary fps)/2", "(Primary fps)/3", "(Primary fps)/4", "(Primary fps)/5",
				"(Primary fps)/6", "(Primary fps)/7", "(Primary fps)/8", "(Primary fps)/9", "(Primary fps)/10"};
	}

	@Override
	protected void setFramerate(String[] frameRate) {
		//Устанавливаем первичный поток
		cmbPrimaryStreamFrameRate.removeAll();
		for (int i = 0; i < frameRate.length; i++)
			cmbPrimaryStreamFrameRate.add(frameRate[i]);
	}
	
	/**
	 * Заполняет элементы управления данными с устройства
	 */
	@Override
	protected void fillContents() {
		// VideoFormat 1 means NTSC; any other number is shown as PAL and loads the PAL frame-rate
		// list.
		boolean videoFormat = Integer.valueOf(vmdConfiguration.getPropertyConfiguration(VmdConfiguration.VmdParameter.VideoFormat)) == 1;
		btVideoFormatNTSC.setSelection(videoFormat);
		btVideoFormatPAL.setSelection(!videoFormat);
		
		if(videoFormat)
			setFramerate(getFrameRateForNTSC());
		else
			setFramerate(getFrameRateForPAL());
		
		// Drops the first two characters and parses the rest as hexadecimal. For example, a
		// remainder of A4 (164) sets bits 7, 5 and 2, which ticks flexible extra system data, PPP
		// status and IP address.
		int optionFlag = Integer.valueOf(vmdConfiguration.getPropertyConfiguration(VmdConfiguration.VmdParameter.OptionFlag).substring(2), 16);
		btFlexibleExtraSystemData.setSelection((optionFlag & (1 << 7)) != 0);
		btUserDefinedMessage.setSelection((optionFlag & (1 << 6)) != 0);
		btPPPStatus.setSelection((optionFlag & (1 << 5)) != 0);
		btCameraName.setSelection((optionFlag & (1 << 4)) != 0);
		btServerName.setSelection((optionFlag & (1 << 3)) != 0);
		btIPAddress.setSelection((optionFlag & (1 << 2)) != 0);
		
		boolean audioEnable = Integer.valueOf(vmdConfiguration.getPropertyConfiguration(VmdConfiguration.VmdParameter.AudioInstalled)) == 1;
		btAudioEnable.setSelection(audioEnable);
		btAudioDisable.setSelection(!audioEnable);
		
		//Устанавливаем первичный поток
		int primaryFramerate = Integer.valueOf(vmdConfiguration.getPropertyConfiguration(VmdConfiguration.VmdParameter.FrameRate));
		// A stored 0 selects the first entry, and other values are offset by 2, so a stored 5
		// selects index 3, the reverse of the mapping in performOk.
		if(primaryFramerate == 0)
			cmbPrimaryStreamFrameRate.select(0);
		else
			cmbPrimaryStreamFrameRate.select(primaryFramerate - 2);
		int imgSizeZero = Integer.valueOf(vmdConfiguration.getDynamicPropertyConfiguration(VmdConfiguration.VmdParameter.ImgSize, 0));
		// Device image-size codes 0, 1, 3 and 4 map to combo indexes 0 to 3; code 2 and any other
		// code leave the current selection untouched.
		switch (imgSizeZero) {
		case 0:
		case 1:
			cmbPrimaryStreamImageSize.select(imgSizeZero);
			break;
		case 3:
			cmbPrimaryStreamImageSize.select(2);
			break;
		case 4:
			cmbPrimaryStreamImageSize.select(3);
			break;
		default:
			break;
		}
		// Codec 0 means MJPEG, and every other code is shown as H.264.
		boolean isMJPEG = Integer.valueOf(vmdConfiguration.getDynamicPropertyConfiguration(VmdConfiguration.VmdParameter.CodecType, 0))
				== 0 ? true : false;
		btPrimaryStreamMJPEG.setSelection(isMJPEG);
		btPrimaryStreamH264.setSelection(!isMJPEG);
		
		//Устанавливаем вторичный поток
		int secondaryFrameSkip = Integer.valueOf(vmdConfiguration.getPropertyConfiguration(VmdConfiguration.VmdParameter.FrameSkipCount));
		// The skip count is used directly as the index into the getSecondaryFrameRate list.
		cmbSecondaryStreamFrameRate.select(secondaryFrameSkip);
		int imgSizeOne = Integer.valueOf(vmdConfiguration.getDynamicPropertyConfiguration(VmdConfiguration.VmdParameter.ImgSize, 1));
		switch (imgSizeOne) {
		case 0:
		case 1:
			cmbSecondaryStreamImageSize.select(imgSizeOne);
			break;
		case 3:
			cmbSecondaryStreamImageSize.select(2);
			break;
		case 4:
			cmbSecondaryStreamImageSize.select(3);
			break;
		default:
			break;
		}
		isMJPEG = Integer.valueOf(vmdConfiguration.getDynamicPropertyConfiguration(VmdConfiguration.VmdParameter.CodecType, 1))
				== 0 ? true : false;
		btSecondaryStreamMJPEG.setSelection(isMJPEG);
		btSecondaryStreamH264.setSelection(!isMJPEG);
	}
	
	/**
	 * Собирает данные из элементов управления и
	 * передает их в объект VmdConfiguration
	 */
	@Override
	public boolean performOk() {
		// With no VMD configuration loaded there is nothing to save, so the page reports success.
		if(vmdConfiguration == null) return true;
		
		try {
			// The flag is built up from zero, so bits 0 and 1 and any bits above 7 are always
			// written as cleared.
			int optionFlag = 0;
			if(btFlexibleExtraSystemData.getSelection()) optionFlag |= (1 << 7);
			if(btUserDefinedMessage.getSelection()) optionFlag |= (1 << 6);
			if(btPPPStatus.getSelection()) optionFlag |= (1 << 5);
			if(btCameraName.getSelection()) optionFlag |= (1 << 4);
			if(btServerName.getSelection()) optionFlag |= (1 << 3);
			if(btIPAddress.getSelection()) optionFlag |= (1 << 2);
			vmdConfiguration.setOptionFlag(optionFlag);
			
			int audioInstalled = btAudioEnable.getSelection() ? 1 : 0;
			vmdConfiguration.setAudioInstalled(audioInstalled);
			
			//Первичный поток
			int indexFramerate = cmbPrimaryStreamFrameRate.getSelectionIndex();
			// This reverses the offset used in fillContents: index 0 stores 0, and index 3 stores
			// 5.
			if(indexFramerate == 0)
				vmdConfiguration.setFrameRate(0);
			else
				vmdConfiguration.setFrameRate(indexFramerate + 2);
			
			int indexPrimaryStreamSize = cmbPrimaryStreamImageSize.getSelectionIndex();
			// Maps combo indexes 0 to 3 back to device codes 0, 1, 3 and 4, while any other index
			// writes nothing.
			switch (indexPrimaryStreamSize) {
			case 0:
			case 1:
				vmdConfiguration.setImageSize(0, indexPrimaryStreamSize);
				break;
			case 2: 
				vmdConfiguration.setImageSize(0, 3);
				break;
			case 3: 
				vmdConfiguration.setImageSize(0, 4);
				break;
			default:
				break;
			}
			
			// MJPEG is stored as 0 and H.264 as 2.
			int codecTypeStream_0 = btPrimaryStreamMJPEG.getSelection() ? 0 : 2;
			vmdConfiguration.setCodecType(0, codecTypeStream_0);
			
			//Вторичный поток
			int indexSecondaryFrameRate = cmbSecondaryStreamFrameRate.getSelectionIndex();
			vmdConfiguration.setFrameSkipCount(indexSecondaryFrameRate);

			int indexSecondaryStreamSize = cmbSecondaryStreamImageSize.getSelectionIndex();
			switch (indexSecondaryStreamSize) {
			case 0:
			case 1:
				vmdConfiguration.setImageSize(1, indexSecondaryStreamSize);
				break;
			case 2: 
				vmdConfiguration.setImageSize(1, 3);
				break;
			case 3: 
				vmdConfiguration.setImageSize(1, 4);
				break;
			default:
				break;
			}
			
			int codecTypeStream_1 = btSecondaryStreamMJPEG.getSelection() ? 0 : 2;
			vmdConfiguration.setCodecType(1, codecTypeStream_1);
			
			// The updated object reaches the shared configuration only after every setter above
			// has succeeded.
			getConfiguration().setVmdConfiguration(vmdConfiguration);
		} catch (IllegalArgumentException e) {
			// A setter that rejects its value ends the save. Values set before it stay in
			// vmdConfiguration, but setVmdConfiguration is not called.
			return false;
		}
		return true;
	}
}

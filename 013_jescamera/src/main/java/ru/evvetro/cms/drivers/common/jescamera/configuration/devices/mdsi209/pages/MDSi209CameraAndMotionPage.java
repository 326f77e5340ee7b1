/*
 * Adapts the camera and motion page to the MDSi209 by supplying its own frame rate and image size
 * lists and by translating between the VMD settings' numeric codes and the page's checkboxes,
 * radio buttons and combo indexes. fillContents reads the codes into the controls. performOk
 * encodes the controls with the inverse mappings and stores the edited VMD configuration. The four
 * list getters fix the index ranges both directions depend on, so changing a list means changing
 * the mappings too.
 */
package ru.evvetro.cms.drivers.common.jescamera.configuration.devices.mdsi209.pages;

import org.eclipse.swt.widgets.Composite;

import ru.evvetro.cms.drivers.common.jescamera.configuration.config.vmd.VmdConfiguration;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.common.CommonConfiguration;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.mdi6291vtda.pages.MDi6291VTDaCameraAndMotionPage;

public class MDSi209CameraAndMotionPage extends MDi6291VTDaCameraAndMotionPage {

	public MDSi209CameraAndMotionPage(Composite parent, int style, CommonConfiguration configuration) {
		super(parent, style, configuration);
	}

	@Override
	protected String[] getPrimaryFrameRate() {
		return new String[] { "30 fps", "15 fps", "7.5 fps", "3.75 fps", "1 fps" };
	}

	@Override
	protected String[] getPrimaryImageSize() {
		return new String[] { "160 x 96", "320 x 176", "640 x 352", "1280 x 720", "1920 x 1080" };
	}

	@Override
	protected String[] getSecondaryFrameRate() {
		return new String[] { "30 fps", "15 fps", "7.5 fps", "3.75 fps", "1 fps" };
	}

	@Override
	protected String[] getSecondaryImageSize() {
		// Only three sizes exist for the secondary stream, so its combo indexes run from 0 to 2.
		return new String[] { "160 x 96", "320 x 176", "640 x 352" };
	}

    @Override
	protected void fillContents() {
        // The option flag is stored as text: the first two characters are dropped and the rest is
        // parsed as hex. For example, "0x94" gives 0x94, which checks FlexibleExtraSystemData
        // (0x80), CameraName (0x10) and IPAddress (0x04). A malformed value throws
        // NumberFormatException out of this method.
        int optionFlag = Integer.valueOf(vmdConfiguration.getPropertyConfiguration(VmdConfiguration.VmdParameter.OptionFlag).substring(2), 16);

        btFlexibleExtraSystemData.setSelection((optionFlag & 0x80) != 0);
        btUserDefinedMessage.setSelection((optionFlag & 0x40) != 0);
        btPPPStatus.setSelection((optionFlag & 0x20) != 0);
        btCameraName.setSelection((optionFlag & 0x10) != 0);
        btServerName.setSelection((optionFlag & 0x08) != 0);
        btIPAddress.setSelection((optionFlag & 0x04) != 0);

        // Only the value 1 counts as installed; any other number selects Disable.
        boolean audioInstalled = Integer.valueOf(vmdConfiguration.getPropertyConfiguration(VmdConfiguration.VmdParameter.AudioInstalled)) == 1 ? true : false;
        btAudioEnable.setSelection(audioInstalled);
        btAudioDisable.setSelection(!audioInstalled);

        // Primary stream settings
        int frameRate0 = Integer.valueOf(vmdConfiguration.getDynamicPropertyConfiguration(VmdConfiguration.VmdParameter.FrameRate, 0));
        // A frame rate code maps to combo index code minus 2, and 0 also maps to index 0. Code 4
        // selects index 2, "7.5 fps", and performOk writes index plus 2 back.
        if (frameRate0 == 0) {
            this.cmbPrimaryStreamFrameRate.select(0);
        } else {
            this.cmbPrimaryStreamFrameRate.select(frameRate0 - 2);
        }

        int imageSize0 = Integer.valueOf(vmdConfiguration.getDynamicPropertyConfiguration(VmdConfiguration.VmdParameter.ImgSize, 0));
        // Size codes 0, 1, 3, 6 and 9 map to combo indexes 0 to 4; any other code leaves the
        // current selection unchanged.
        switch (imageSize0) {
            case 0:
            case 1:
                this.cmbPrimaryStreamImageSize.select(imageSize0);
                break;
            case 3:
                this.cmbPrimaryStreamImageSize.select(2);
                break;
            case 6:
                this.cmbPrimaryStreamImageSize.select(3);
                break;
            case 9:
                this.cmbPrimaryStreamImageSize.select(4);
                break;
        }

        // Only codec 0 selects MJPEG; every other code selects H.264.
        boolean isCodecType0MJPEG = Integer.valueOf(vmdConfiguration.getDynamicPropertyConfiguration(VmdConfiguration.VmdParameter.CodecType, 0)) == 0;
        this.btPrimaryStreamMJPEG.setSelection(isCodecType0MJPEG);
        this.btPrimaryStreamH264.setSelection(!isCodecType0MJPEG);

        // Secondary stream settings
        int imageSize1 = Integer.valueOf(vmdConfiguration.getDynamicPropertyConfiguration(VmdConfiguration.VmdParameter.ImgSize, 1));
        // Secondary size code 3 maps to index 2, while other codes are used directly as the index,
        // so 0 and 1 select the first two entries.
        if (imageSize1 != 3) {
            cmbSecondaryStreamImageSize.select(imageSize1);
        } else {
            cmbSecondaryStreamImageSize.select(2);
        }
        int frameRate1 = Integer.valueOf(vmdConfiguration.getDynamicPropertyConfiguration(VmdConfiguration.VmdParameter.FrameRate, 1));
        if (frameRate1 == 0) {
            this.cmbSecondaryStreamFrameRate.select(0);
        } else {
            this.cmbSecondaryStreamFrameRate.select(frameRate1 - 2);
        }
        boolean isCodecType1MJPEG = Integer.valueOf(vmdConfiguration.getDynamicPropertyConfiguration(VmdConfiguration.VmdParameter.CodecType, 1)) == 0;
        this.btSecondaryStreamMJPEG.setSelection(isCodecType1MJPEG);
        this.btSecondaryStreamH264.setSelection(!isCodecType1MJPEG);

	}
	
	@Override
	public boolean performOk() {
		// With no VMD configuration loaded there is nothing to write back, so the page accepts
		// without changes.
		if (vmdConfiguration == null) {
			return true;
		}		
		
		try {
			// The flag is rebuilt from the six checkboxes alone, so bits 0x02 and 0x01 are written
			// as zero whatever the device reported.
			int optionFlag = 0;
			if (btFlexibleExtraSystemData.getSelection()) { 
				optionFlag |= 0x80; 
			}
			if (btUserDefinedMessage.getSelection()) { 
				optionFlag |= 0x40;
			}
			if (btPPPStatus.getSelection()) {
				optionFlag |= 0x20;
			}
			if (btCameraName.getSelection()) {
				optionFlag |= 0x10;
			}
			if (btServerName.getSelection()) {
				optionFlag |= 0x08;
			}
			if (btIPAddress.getSelection()) {
				optionFlag |= 0x04;
			}
            vmdConfiguration.setOptionFlag(optionFlag);
            vmdConfiguration.setAudioInstalled(btAudioEnable.getSelection() ? 1 : 0);

			// Primary stream
            int frameRate0 = cmbPrimaryStreamFrameRate.getSelectionIndex();
            // This inverts the read mapping: index 0 writes 0 and index 2 writes 4. A stored code
            // of 2 is shown at index 0 and saved back as 0.
            if (frameRate0 == 0) {
                vmdConfiguration.setFrameRate(0, 0);
            } else {
                vmdConfiguration.setFrameRate(0, frameRate0 + 2);
            }

            int frameRate1 = cmbSecondaryStreamFrameRate.getSelectionIndex();
            if (frameRate1 == 0) {
                vmdConfiguration.setFrameRate(1, 0);
            } else {
                vmdConfiguration.setFrameRate(1, frameRate1 + 2);
            }

            int imageSize0 = cmbPrimaryStreamImageSize.getSelectionIndex();
            // This inverts the primary size mapping in fillContents: index 2 writes 3, index 3
            // writes 6 and index 4 writes 9.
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
            // MJPEG is written as codec 0; H.264 is written as 2.
            vmdConfiguration.setCodecType(0, btPrimaryStreamMJPEG.getSelection() ? 0 : 2);

            int imageSize1 = cmbSecondaryStreamImageSize.getSelectionIndex();
            // Index 2 writes size code 3, mirroring the read path; indexes 0 and 1 are written
            // unchanged.
            if (imageSize1 != 2) {
                vmdConfiguration.setImageSize(1, imageSize1);
            } else {
                vmdConfiguration.setImageSize(1, 3);
            }
            vmdConfiguration.setCodecType(1, btSecondaryStreamMJPEG.getSelection() ? 0 : 2);

			// This line is reached only after every setter has returned normally, and it hands the
			// edited VMD configuration to the page's configuration.
			getConfiguration().setVmdConfiguration(vmdConfiguration);			
			return true;
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
	
}

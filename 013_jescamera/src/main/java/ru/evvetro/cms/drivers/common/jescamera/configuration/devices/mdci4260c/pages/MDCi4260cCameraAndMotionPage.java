/*
 * Builds an SWT settings page for this camera's video overlay options, the image size and codec of
 * each of two streams, and one shared frame rate. It loads these from the inherited VMD
 * configuration and writes them back. fillContents decodes a hex option-flag string into six
 * checkboxes and maps device image-size codes 0, 1, 3 and 7 to combo indices 0 to 3; performOk
 * reverses both mappings. Both size combos feed resolutionSum, which picks the frame-rate list
 * shown and the offset between combo index and device frame-rate code. createContents must run
 * first, since the other methods use the widgets it creates.
 */
package ru.evvetro.cms.drivers.common.jescamera.configuration.devices.mdci4260c.pages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import ru.evvetro.cms.drivers.common.jescamera.configuration.config.vmd.VmdConfiguration;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.common.CommonConfiguration;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.common.pages.AbstractCameraAndMotionPage;

public class MDCi4260cCameraAndMotionPage extends AbstractCameraAndMotionPage {

	/**
	 * These strings are used as label and checkbox text exactly as written.
	 */
	protected static String VIDEO_WITH_UART_SENSOR_DATA = "VIDEO_WITH_UART_SENSOR_DATA";
	protected static String VIDEO_WITH_USER_DEFINED_MESSAGE = "VIDEO_WITH_USER_DEFINED_MESSAGE";
	protected static String VIDEO_WITH_PPP_STATUS = "VIDEO_WITH_PPP_STATUS";
	protected static String VIDEO_WITH_CAMERA_NAME = "VIDEO_WITH_CAMERA_NAME";
	protected static String VIDEO_WITH_SERVER_NAME = "VIDEO_WITH_SERVER_NAME";
	protected static String VIDEO_WITH_IP_ADDRESS = "VIDEO_WITH_IP_ADDRESS";
	protected static String AUDIO = "AUDIO";
	protected static String ENABLE = "ENABLE";
	protected static String DISABLE = "DISABLE";

	protected Label lbFlexibleExtraSystemData;
	/**
	 * The six overlay checkboxes correspond, in declaration order, to option-flag bits 0x80, 0x40,
	 * 0x20, 0x10, 0x08 and 0x04.
	 */
	protected Button btFlexibleExtraSystemData;
	protected Button btUserDefinedMessage;
	protected Button btPPPStatus;
	protected Button btCameraName;
	protected Button btServerName;
	protected Button btIPAddress;
	/**
	 * This combo's items depend on resolutionSum and are rebuilt whenever that sum changes.
	 */
	protected Combo cmbStreamFrameRate;
	protected Combo cmbPrimaryStreamImageSize;
	protected Button btPrimaryStreamMJPEG;
	protected Button btPrimaryStreamH264;
	protected Combo cmbSecondaryStreamImageSize;
	protected Button btSecondaryStreamMJPEG;
	protected Button btSecondaryStreamH264;

	/**
	 * Sum of the device size codes of both streams (each 0, 1, 3 or 7), so it ranges from 0 to 14;
	 * it starts at 0 until fillContents or a size selection sets it.
	 */
	protected int resolutionSum;

	public MDCi4260cCameraAndMotionPage(Composite parent, int style, CommonConfiguration configuration) {
		super(parent, style, configuration);
	}

	protected void createContents(Composite parent) {
		Composite root;
		Label lbPrimaryStreamImageSize;
		Label lbPrimaryStreamEncodingStandard;
		Composite cmpPrimaryStreamEncodingStandard;
		Label lbSecondaryStreamImageSize;
		Label lbSecondaryStreamEncodingStandard;
		Composite cmpSecondaryStreamEncodingStandard;

		root = new Composite(parent, SWT.NONE);
		// Two columns, so each label sits on the left with its control on the right.
		root.setLayout(new GridLayout(2, false));

		lbFlexibleExtraSystemData = new Label(root, SWT.NONE);
		lbFlexibleExtraSystemData.setText(VIDEO_WITH_UART_SENSOR_DATA);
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

		Label lbStreamFrameRate = new Label(root, SWT.NONE);
		lbStreamFrameRate.setText("Encoding Frame Rate (per channel)");
		// Left empty here; fillContents or handleSelectedImageSize fills it.
		cmbStreamFrameRate = new Combo(root, SWT.BORDER | SWT.DROP_DOWN | SWT.READ_ONLY);

		lbPrimaryStreamImageSize = new Label(root, SWT.NONE);
		lbPrimaryStreamImageSize.setText(PRIMARY_STREAM_IMAGE_SIZE);
		cmbPrimaryStreamImageSize = new Combo(root, SWT.BORDER | SWT.DROP_DOWN | SWT.READ_ONLY);
		String[] primaryImageSize = getPrimaryImageSize();
		for (int i = 0; i < primaryImageSize.length; i++) {
			cmbPrimaryStreamImageSize.add(primaryImageSize[i]);
		}

		// Any change of either stream's size re-derives resolutionSum and may replace the
		// frame-rate list.
		cmbPrimaryStreamImageSize.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleSelectedImageSize();
			}
		});

		lbPrimaryStreamEncodingStandard = new Label(root, SWT.NONE);
		lbPrimaryStreamEncodingStandard.setText(PRIMARY_STREAM_ENCODING_STANDARD);
		// The inner composite puts both radios in one grid cell and gives them their own radio
		// group, separate from the secondary stream's pair.
		cmpPrimaryStreamEncodingStandard = new Composite(root, SWT.NONE);
		cmpPrimaryStreamEncodingStandard.setLayout(new GridLayout(2, false));
		btPrimaryStreamMJPEG = new Button(cmpPrimaryStreamEncodingStandard, SWT.RADIO);
		btPrimaryStreamMJPEG.setText(M_JPEG);
		btPrimaryStreamH264 = new Button(cmpPrimaryStreamEncodingStandard, SWT.RADIO);
		btPrimaryStreamH264.setText(H_264);

		lbSecondaryStreamImageSize = new Label(root, SWT.NONE);
		lbSecondaryStreamImageSize.setText(SECONDARY_STREAM_IMAGE_SIZE);
		cmbSecondaryStreamImageSize = new Combo(root, SWT.BORDER | SWT.DROP_DOWN | SWT.READ_ONLY);
		String[] secondaryImageSize = getSecondaryImageSize();
		for (int i = 0; i < secondaryImageSize.length; i++) {
			cmbSecondaryStreamImageSize.add(secondaryImageSize[i]);
		}
		cmbSecondaryStreamImageSize.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleSelectedImageSize();
			}
		});
		lbSecondaryStreamEncodingStandard = new Label(root, SWT.NONE);
		lbSecondaryStreamEncodingStandard.setText(SECONDARY_STREAM_ENCODING_STANDARD);
		cmpSecondaryStreamEncodingStandard = new Composite(root, SWT.NONE);
		cmpSecondaryStreamEncodingStandard.setLayout(new GridLayout(2, false));
		btSecondaryStreamMJPEG = new Button(cmpSecondaryStreamEncodingStandard, SWT.RADIO);
		btSecondaryStreamMJPEG.setText(M_JPEG);
		btSecondaryStreamH264 = new Button(cmpSecondaryStreamEncodingStandard, SWT.RADIO);
		btSecondaryStreamH264.setText(H_264);

		// Only the MJPEG radios have listeners: picking MJPEG on one stream forces the other
		// stream to H.264, so the UI cannot leave both on MJPEG; picking H.264 changes nothing
		// else.
		btPrimaryStreamMJPEG.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				btSecondaryStreamH264.setSelection(true);
				btSecondaryStreamMJPEG.setSelection(false);
			}
		});

		btSecondaryStreamMJPEG.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				btPrimaryStreamH264.setSelection(true);
				btPrimaryStreamMJPEG.setSelection(false);
			}
		});
	}

	/**
	 * Larger combined sizes offer fewer and slower rates, e.g. 640 x 480 (code 3) plus 1280 x 1024
	 * (code 7) gives 10, so the list tops out at 15 fps; two 1280 x 1024 streams give 14, so it
	 * tops out at 7.5 fps.
	 */
	protected String[] getFrameRate(int resolutionSum) {
		if (resolutionSum >= 14) {
			return new String[] { "7.5 fps", "3.75 fps", "1 fps" };
		} else if (resolutionSum > 5 && resolutionSum < 14) {
			return new String[] { "15 fps", "7.5 fps", "3.75 fps", "1 fps" };
		} else {
			return new String[] { "30 fps", "15 fps", "7.5 fps", "3.75 fps", "1 fps" };
		}
	}

	/**
	 * Position matters: index i here is converted to device code 0, 1, 3 or 7 by the switches in
	 * this class.
	 */
	protected String[] getPrimaryImageSize() {
		return new String[] { "160 x 112", "320 x 240", "640 x 480", "1280 x 1024" };
	}

	/**
	 * The secondary stream uses the same list, so the same index-to-code mapping applies to it.
	 */
	protected String[] getSecondaryImageSize() {
		return getPrimaryImageSize();
	}

	/**
	 * An unselected combo returns index -1, which falls to default and counts as code 0 in the
	 * sum.
	 */
	protected void handleSelectedImageSize() {
		int imageSize0 = 0, imageSize1 = 0;

		switch (cmbPrimaryStreamImageSize.getSelectionIndex()) {
		case 0:
		case 1:
			imageSize0 = cmbPrimaryStreamImageSize.getSelectionIndex();
			break;
		case 2:
			imageSize0 = 3;
			break;
		case 3:
			imageSize0 = 7;
			break;
		default:
			break;
		}

		switch (cmbSecondaryStreamImageSize.getSelectionIndex()) {
		case 0:
		case 1:
			imageSize1 = cmbSecondaryStreamImageSize.getSelectionIndex();
			break;
		case 2:
			imageSize1 = 3;
			break;
		case 3:
			imageSize1 = 7;
			break;
		default:
			break;
		}

		// Returning early keeps the user's current frame-rate choice when the sum is unchanged;
		// otherwise the list is rebuilt and reset to its fastest entry.
		if (resolutionSum == imageSize0 + imageSize1) {
			return;
		}

		resolutionSum = imageSize0 + imageSize1;
		// Clearing before adding prevents the new rates from being appended after the old ones.
		cmbStreamFrameRate.removeAll();

		String[] primaryFrameRate = getFrameRate(resolutionSum);

		for (int i = 0; i < primaryFrameRate.length; i++) {
			cmbStreamFrameRate.add(primaryFrameRate[i]);
		}

		cmbStreamFrameRate.select(0);
	}

	@Override
	protected void fillContents() {
		// Drops the first two characters of the stored value and parses the rest as hexadecimal.
		// For example, a remainder "F4" gives 0xF4, which sets every overlay box except the one
		// for bit 0x08.
		int optionFlag = Integer.valueOf(vmdConfiguration.getPropertyConfiguration(VmdConfiguration.VmdParameter.OptionFlag).substring(2), 16);
		btFlexibleExtraSystemData.setSelection((optionFlag & 0x80) != 0);
		btUserDefinedMessage.setSelection((optionFlag & 0x40) != 0);
		btPPPStatus.setSelection((optionFlag & 0x20) != 0);
		btCameraName.setSelection((optionFlag & 0x10) != 0);
		btServerName.setSelection((optionFlag & 0x08) != 0);
		btIPAddress.setSelection((optionFlag & 0x04) != 0);

		// A stored code other than 0, 1, 3 or 7 leaves the combo with no selection.
		int imageSize0 = Integer.valueOf(vmdConfiguration.getDynamicPropertyConfiguration(VmdConfiguration.VmdParameter.ImgSize, 0));
		switch (imageSize0) {
		case 0:
		case 1:
			cmbPrimaryStreamImageSize.select(imageSize0);
			break;
		case 3:
			cmbPrimaryStreamImageSize.select(2);
			break;
		case 7:
			cmbPrimaryStreamImageSize.select(3);
			break;
		default:
			break;
		}
		// Codec 0 means MJPEG; any other value shows as H.264.
		boolean isCodecType0MJPEG = Integer.valueOf(vmdConfiguration.getDynamicPropertyConfiguration(VmdConfiguration.VmdParameter.CodecType, 0))==0;
		btPrimaryStreamMJPEG.setSelection(isCodecType0MJPEG);
		btPrimaryStreamH264.setSelection(!isCodecType0MJPEG);

		int imageSize1 = Integer.valueOf(vmdConfiguration.getDynamicPropertyConfiguration(VmdConfiguration.VmdParameter.ImgSize, 1));
		switch (imageSize1) {
		case 0:
		case 1:
			cmbSecondaryStreamImageSize.select(imageSize1);
			break;
		case 3:
			cmbSecondaryStreamImageSize.select(2);
			break;
		case 7:
			cmbSecondaryStreamImageSize.select(3);
			break;
		default:
			break;
		}

		// The sum is built from the raw stored codes. It is cached here, so the next size
		// selection rebuilds the list only if the sum really changes.
		resolutionSum = imageSize0 + imageSize1;
		cmbStreamFrameRate.removeAll();

		String[] primaryFrameRate = getFrameRate(resolutionSum);

		for (int i = 0; i < primaryFrameRate.length; i++) {
			cmbStreamFrameRate.add(primaryFrameRate[i]);
		}
		// Device code to combo index: subtract 4 when the sum is 14 or more, and 3 when it is 6 to
		// 13. For example, sum 10 and code 5 give index 2, "3.75 fps". Codes past the end of the
		// list select the last item, and codes below the offset select index 0.
		int frameRate = Integer.valueOf(vmdConfiguration.getPropertyConfiguration(VmdConfiguration.VmdParameter.FrameRate));
		// selecting combobox frame rate item
		if (resolutionSum >= 14) {
			if (cmbStreamFrameRate.getItems().length > frameRate - 4) {
				cmbStreamFrameRate.select(Math.max(0, frameRate - 4));
			} else {
				cmbStreamFrameRate.select(cmbStreamFrameRate.getItems().length-1);
			}
		} else if (resolutionSum > 5 && resolutionSum < 14) {
			if (cmbStreamFrameRate.getItems().length > frameRate - 3) {
				cmbStreamFrameRate.select(Math.max(0, frameRate - 3));
			} else {
				cmbStreamFrameRate.select(cmbStreamFrameRate.getItems().length-1);
			}
		} else {
			// In the lowest band, code 0 selects "30 fps" and code k selects index k - 2, e.g.
			// code 3 selects index 1, "15 fps".
			if (frameRate == 0) {
				cmbStreamFrameRate.select(0);
			} else
				cmbStreamFrameRate.select(frameRate - 2);
		}
		boolean isCodecType1MJPEG = Integer.valueOf(vmdConfiguration.getDynamicPropertyConfiguration(VmdConfiguration.VmdParameter.CodecType, 1))==0;
		btSecondaryStreamMJPEG.setSelection(isCodecType1MJPEG);
		btSecondaryStreamH264.setSelection(!isCodecType1MJPEG);
	}

	/**
	 * Returns true without writing anything when no VMD configuration is loaded. An
	 * IllegalArgumentException at any step returns false, and values set before that step stay
	 * set.
	 */
	public boolean performOk() {
		if (vmdConfiguration == null) {
			return true;
		}

		try {
			// The flag is rebuilt only from the checkboxes, so bits 0x02 and 0x01 are always
			// written as zero.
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

			vmdConfiguration.setOptionFlag(optionFlag);

			// Index -1 (nothing selected) hits default and leaves the stored size unchanged.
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
				vmdConfiguration.setImageSize(0, 7);
				break;
			default:
				break;
			}

			// Writes 0 for MJPEG and 2 for H.264; fillContents reads any non-zero value back as
			// H.264.
			vmdConfiguration.setCodecType(0, (btPrimaryStreamMJPEG.getSelection() ? 0 : 2));

			int imageSize1 = cmbSecondaryStreamImageSize.getSelectionIndex();
			switch (imageSize1) {
			case 0:
			case 1:
				vmdConfiguration.setImageSize(1, imageSize1);
				break;
			case 2:
				vmdConfiguration.setImageSize(1, 3);
				break;
			case 3:
				vmdConfiguration.setImageSize(1, 7);
				break;
			default:
				break;
			}

			// Inverse of the mapping in fillContents. For example, sum 14 and index 1 ("3.75 fps")
			// write 5; in the lowest band, index 0 writes 0 and index 1 writes 3.
			int frameRate = cmbStreamFrameRate.getSelectionIndex();
			if (resolutionSum >= 14) {
				vmdConfiguration.setFrameRate(frameRate + 4);
			} else if (resolutionSum > 5 && resolutionSum < 14) {
				vmdConfiguration.setFrameRate(frameRate + 3);
			} else {
				if (frameRate == 0) {
					vmdConfiguration.setFrameRate(0);
				} else {
					vmdConfiguration.setFrameRate(frameRate + 2);
				}
			}

			vmdConfiguration.setCodecType(1, (btSecondaryStreamMJPEG.getSelection() ? 0 : 2));

			// Passes the updated VMD settings back to the page's shared configuration object.
			getConfiguration().setVmdConfiguration(vmdConfiguration);

			return true;
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

}

/*
 * Page that turns motion detection on or off, edits the detection area mask and sets sensitivity
 * from -100 to 100. createContents builds the widgets and wires them: the enable/disable radios
 * toggle the check-all buttons and the mask's visibility, the scale writes its value into a
 * read-only text, and the push buttons fill or clear the mask. updateContent loads the motion
 * settings, and fillContents copies them into the widgets. performOk reads the widgets back into
 * the device configuration.
 */
package ru.evvetro.cms.drivers.common.jescamera.configuration.devices.common.pages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Text;

import ru.evvetro.cms.core.configuration.DeviceConfiguration;
import ru.evvetro.cms.drivers.common.jescamera.configuration.config.cam.CamConfiguration;
import ru.evvetro.cms.drivers.common.jescamera.configuration.config.cam.MotionDetectionConfiguration;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.common.CommonConfiguration;
import ru.evvetro.cms.drivers.common.jescamera.configuration.ui.widgets.MotionDetectionMask;

public class MotionDetectionPage extends CommonPreferencePage {

	private static final String MOTION_DETECTION = "MOTION_DETECTION";
	private static final String ENABLE = "ENABLE";
	private static final String DISABLE = "DISABLE";
	private static final String MOTION_DETECTION_AREA = "MOTION_DETECTION_AREA";
	private static final String MOTION_SENSITIVITY = "MOTION_SENSITIVITY";
	private static final String CHECK_ALL = "CHECK_ALL";
	private static final String UNCHECK_ALL = "UNCHECK_ALL";

	private MotionDetectionConfiguration motionDetectionConfiguration;

	private Button btMotionDetectionEnable;
	private Button btMotionDetectionDisable;
	private MotionDetectionMask motionDetectionMask;
	private Button btCheckAll;
	private Button btUnCheckAll;
	private Scale scMotionSensitivity;
	private Text txtMotionSensitivity;

	public MotionDetectionPage(final Composite parent, final int style, final CommonConfiguration configuration) {
		super(parent, style, configuration);
	}

	@Override
	protected void createContents(final Composite parent) {

		final Composite root = new Composite(parent, SWT.NONE);
		root.setLayout(new GridLayout(2, false));

		/*
		 * Motion Detection
		 */
		final Label lbMotionDetection = new Label(root, SWT.NONE);
		lbMotionDetection.setText(MOTION_DETECTION);

		final Composite cmpMotionDetection = new Composite(root, SWT.NONE);
		cmpMotionDetection.setLayout(new GridLayout(2, false));

		btMotionDetectionEnable = new Button(cmpMotionDetection, SWT.RADIO);
		btMotionDetectionEnable.setText(ENABLE);
		// These handlers use btCheckAll and btUnCheckAll, which are created further down; this
		// works because the handlers run only on later events, after createContents has finished.
		btMotionDetectionEnable.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(final SelectionEvent e) {
				btCheckAll.setEnabled(true);
				btUnCheckAll.setEnabled(true);
			}

			@Override
			public void widgetDefaultSelected(final SelectionEvent e) {
			}
		});

		btMotionDetectionDisable = new Button(cmpMotionDetection, SWT.RADIO);
		btMotionDetectionDisable.setText(DISABLE);
		// This handler covers only the check-all buttons. The mask is hidden by the enable radio's
		// second listener, because SWT also sends a selection event to the radio that loses its
		// selection.
		btMotionDetectionDisable.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(final SelectionEvent e) {
				btCheckAll.setEnabled(false);
				btUnCheckAll.setEnabled(false);
			}

			@Override
			public void widgetDefaultSelected(final SelectionEvent e) {
			}
		});

		/*
		 * Motion detection area
		 */
		final Label lbMotionDetectionArea = new Label(root, SWT.NONE);
		lbMotionDetectionArea.setText(MOTION_DETECTION_AREA);

		final Composite cmpMotionDetectionMask = new Composite(root, SWT.NONE);
		cmpMotionDetectionMask.setLayout(new GridLayout(1, false));

		motionDetectionMask = new MotionDetectionMask(cmpMotionDetectionMask, SWT.DOUBLE_BUFFERED);
		motionDetectionMask.setLayoutData(new GridData(motionDetectionMask.getWidth() * motionDetectionMask.getCountHorizontalCells() + 2, motionDetectionMask.getHeight()
				* motionDetectionMask.getCountVerticalCells() + 2));
		// This second listener on the enable radio fires on both selection and deselection, and
		// shows the mask only while enable is selected.
		btMotionDetectionEnable.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(final SelectionEvent e) {
				motionDetectionMask.setVisible(btMotionDetectionEnable.getSelection());
			}

			@Override
			public void widgetDefaultSelected(final SelectionEvent e) {
			}
		});

		final Composite cmpButtonBar = new Composite(cmpMotionDetectionMask, SWT.NONE);
		cmpButtonBar.setLayout(new GridLayout(2, false));

		btCheckAll = new Button(cmpButtonBar, SWT.PUSH);
		btCheckAll.setText(CHECK_ALL);
		btCheckAll.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(final SelectionEvent e) {
				motionDetectionMask.checkAll();
			}

			@Override
			public void widgetDefaultSelected(final SelectionEvent e) {
			}
		});

		btUnCheckAll = new Button(cmpButtonBar, SWT.PUSH);
		btUnCheckAll.setText(UNCHECK_ALL);
		btUnCheckAll.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(final SelectionEvent e) {
				motionDetectionMask.unCheckAll();
			}

			@Override
			public void widgetDefaultSelected(final SelectionEvent e) {
			}
		});

		/*
		 * Motion sensitivity
		 */
		final Label lbMotionSensitivity = new Label(root, SWT.NONE);
		lbMotionSensitivity.setText(MOTION_SENSITIVITY);

		final Composite cmpMotionSensitivity = new Composite(root, SWT.NONE);
		cmpMotionSensitivity.setLayout(new GridLayout(2, false));
		cmpMotionSensitivity.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// Scale 0..200 maps to sensitivity -100..100
		scMotionSensitivity = new Scale(cmpMotionSensitivity, SWT.BORDER);
		scMotionSensitivity.setMinimum(0);
		scMotionSensitivity.setMaximum(200);
		// A page step moves the scale by 15, for example from 100 (sensitivity 0) to 115
		// (sensitivity 15).
		scMotionSensitivity.setPageIncrement(15);

		txtMotionSensitivity = new Text(cmpMotionSensitivity, SWT.NONE);
		final GridData gridData = new GridData(SWT.CENTER, SWT.CENTER, true, true);
		gridData.widthHint = 25;
		txtMotionSensitivity.setLayoutData(gridData);
		// The user cannot type here, but performOk saves the text's value, so it must stay in step
		// with the scale.
		txtMotionSensitivity.setEnabled(false);

		scMotionSensitivity.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(final SelectionEvent e) {

				// Shifts the position down by 100: position 130 shows 30 and position 0 shows
				// -100.
				txtMotionSensitivity.setText(String.valueOf(scMotionSensitivity.getSelection() - 100));
			}

			@Override
			public void widgetDefaultSelected(final SelectionEvent e) {
			}
		});

		// Asks the base page to show its defaults button; performDefaults below resets the
		// widgets.
		setShowDefaultsButton(true);
	}

	private void fillContents() {

		// A stored MdEnable of 1 means enabled and any other number means disabled;
		// Integer.valueOf throws NumberFormatException for a non-numeric value.
		final boolean mdEnable = Integer.valueOf(motionDetectionConfiguration.getPropertyConfiguration(CamConfiguration.CamParameter.MdEnable)) == 0x01;
		btMotionDetectionEnable.setSelection(mdEnable);
		btMotionDetectionDisable.setSelection(!mdEnable);

		// These lines set the widget states the radio listeners would set, because setSelection
		// does not fire those listeners.
		btCheckAll.setEnabled(mdEnable);
		btUnCheckAll.setEnabled(mdEnable);

		motionDetectionMask.setVisible(mdEnable);
		motionDetectionMask.setMask(motionDetectionConfiguration.getPropertyConfiguration(CamConfiguration.CamParameter.MdMask));

		final int mdSens = Integer.valueOf(motionDetectionConfiguration.getPropertyConfiguration(CamConfiguration.CamParameter.MdSens));
		// This reverses the scale listener's shift: a stored sensitivity of -20 puts the scale at
		// 80. The text is set directly because setSelection fires no event.
		scMotionSensitivity.setSelection(mdSens + 100);
		txtMotionSensitivity.setText(String.valueOf(mdSens));
	}

	@Override
	public boolean performOk() {

		// With no settings loaded there is nothing to write, so the page still accepts.
		if (motionDetectionConfiguration == null)
			return true;

		motionDetectionConfiguration.setMdEnable(btMotionDetectionEnable.getSelection() ? 0x01 : 0x00);
		motionDetectionConfiguration.setMdMask(motionDetectionMask.getMask());
		// Sensitivity is taken from the text, not the scale, so it depends on the shifted value
		// written by fillContents, the scale listener or performDefaults.
		motionDetectionConfiguration.setMdSens(Integer.valueOf(txtMotionSensitivity.getText()));

		// All three values are set on the loaded object before it goes back into the device
		// configuration.
		getConfiguration().setMotionDetectionConfiguration(motionDetectionConfiguration);

		return true;
	}

	@Override
	public void updateContent() {
		// This must be set first, because fillContents reads it.
		motionDetectionConfiguration = getConfiguration().getMotionDetectionConfiguration();
		fillContents();

		super.updateContent();
	}

	@Override
	protected void performDefaults() {

		// The defaults are detection disabled, a hidden default mask and sensitivity 0, which is
		// scale position 100; this method itself changes only the widgets.
		btMotionDetectionEnable.setSelection(false);
		btMotionDetectionDisable.setSelection(true);
		motionDetectionMask.setVisible(false);
		motionDetectionMask.setDefaultMask();
		scMotionSensitivity.setSelection(100);
		txtMotionSensitivity.setText(String.valueOf(0));
		btCheckAll.setEnabled(false);
		btUnCheckAll.setEnabled(false);

		super.performDefaults();
	}

	public MotionDetectionConfiguration getMotionDetectionConfiguration() {
		if (motionDetectionConfiguration != null) {
			return motionDetectionConfiguration;
		}
		return getConfiguration().getMotionDetectionConfiguration();
	}

	@Override
	public void setConfiguration(DeviceConfiguration configuration) {
		// The new configuration is stored first so that updateContent reads the motion settings
		// from it.
		super.setConfiguration(configuration);
		updateContent();
	}
}

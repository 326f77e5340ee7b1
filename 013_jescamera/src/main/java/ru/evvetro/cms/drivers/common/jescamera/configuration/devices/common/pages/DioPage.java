/*
 * Page for one sensor input and one alarm output, with a name field and a normal-open/normal-close
 * radio pair for each, plus a notice on name length. createContents builds the widgets once.
 * updateContent, which also runs when a configuration is set, loads the DIO settings and copies
 * them into the widgets. performOk writes channel 0 back and stores the settings in the device
 * configuration, and a verify listener on each name field rejects edits that would make the name
 * longer than 31 UTF-8 bytes.
 */
package ru.evvetro.cms.drivers.common.jescamera.configuration.devices.common.pages;

import java.io.UnsupportedEncodingException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import ru.evvetro.cms.core.configuration.DeviceConfiguration;
import ru.evvetro.cms.drivers.common.jescamera.configuration.config.dio.DioConfiguration;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.common.CommonConfiguration;

public class DioPage extends CommonPreferencePage {

	private static String SENSOR_INPUT_NAME = "SENSOR_INPUT_NAME";
	private static String SENSOR_INPUT_TYPE = "SENSOR_INPUT_TYPE";
	private static String ALARM_OUTPUT_NAME = "ALARM_OUTPUT_NAME";
	private static String ALARM_OUTPUT_TYPE = "ALARM_OUTPUT_TYPE";
	private static String NORMAL_OPEN = "NORMAL_OPEN";
	private static String NORMAL_CLOSE = "NORMAL_CLOSE";

	private static final String LINE_SEPARATOR = System.getProperty("line.separator");
	private static final String NOTICE = String.format("Notice: The Sensor Input and Alarm Output name can be 31 alphanumeric %sor 15 unicode.", LINE_SEPARATOR);

	private DioConfiguration dioConfiguration;

	private Text txtSensorInputName;
	private Button btInputTypeNormalOpen;
	private Button btInputTypeNormalClose;
	private Text txtAlarmOutputName;
	private Button btOutputTypeNormalOpen;
	private Button btOutputTypeNormalClose;

	public DioPage(final Composite parent, final int style, final CommonConfiguration configuration) {
		super(parent, style, configuration);
	}

	@Override
	protected void createContents(final Composite parent) {

		final Composite root = new Composite(parent, SWT.NONE);
		root.setLayout(new GridLayout(2, false));

		/*
		 * Sensor Input Name
		 */
		final Label lbSensorInputName = new Label(root, SWT.NONE);
		lbSensorInputName.setText(SENSOR_INPUT_NAME);

		txtSensorInputName = new Text(root, SWT.BORDER);
		txtSensorInputName.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		txtSensorInputName.addVerifyListener(new NameDioVerifyListener(txtSensorInputName));

		/*
		 * Sensor Input Type
		 */
		final Label lbSensorInputType = new Label(root, SWT.NONE);
		lbSensorInputType.setText(SENSOR_INPUT_TYPE);

		// Radio buttons in their own composite form a separate SWT group, so the input pair and
		// the output pair select independently.
		final Composite cmpSensorInputType = new Composite(root, SWT.NONE);
		cmpSensorInputType.setLayout(new GridLayout(2, false));

		btInputTypeNormalOpen = new Button(cmpSensorInputType, SWT.RADIO);
		btInputTypeNormalOpen.setText(NORMAL_OPEN);

		btInputTypeNormalClose = new Button(cmpSensorInputType, SWT.RADIO);
		btInputTypeNormalClose.setText(NORMAL_CLOSE);

		/*
		 * Alarm Output Name
		 */
		final Label lbAlarmOutputName = new Label(root, SWT.NONE);
		lbAlarmOutputName.setText(ALARM_OUTPUT_NAME);

		txtAlarmOutputName = new Text(root, SWT.BORDER);
		txtAlarmOutputName.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		txtAlarmOutputName.addVerifyListener(new NameDioVerifyListener(txtAlarmOutputName));

		/*
		 * Alarm Output Type
		 */
		final Label lbAlarmOutputType = new Label(root, SWT.NONE);
		lbAlarmOutputType.setText(ALARM_OUTPUT_TYPE);

		final Composite cmpAlarmOutputType = new Composite(root, SWT.NONE);
		cmpAlarmOutputType.setLayout(new GridLayout(2, false));

		btOutputTypeNormalOpen = new Button(cmpAlarmOutputType, SWT.RADIO);
		btOutputTypeNormalOpen.setText(NORMAL_OPEN);

		btOutputTypeNormalClose = new Button(cmpAlarmOutputType, SWT.RADIO);
		btOutputTypeNormalClose.setText(NORMAL_CLOSE);

		/*
		 * Notice
		 */
		final Text txtNotice = new Text(root, SWT.READ_ONLY | SWT.WRAP);
		final GridData gdNotice = new GridData();
		gdNotice.horizontalSpan = 2;
		gdNotice.verticalIndent = 20;
		txtNotice.setLayoutData(gdNotice);
		txtNotice.setText(NOTICE);
	}

	private void fillContents() {

		// All four values are read from channel 0 as strings; Integer.valueOf throws
		// NumberFormatException if a type value is not numeric.
		txtSensorInputName.setText(dioConfiguration.getDynamicPropertyConfiguration(DioConfiguration.DioParameter.DiName, 0));
		txtAlarmOutputName.setText(dioConfiguration.getDynamicPropertyConfiguration(DioConfiguration.DioParameter.DoName, 0));

		// A stored input type of 1 selects normal open; any other number, such as 0 or 2, selects
		// normal close.
		boolean isInputTypeNormalOpen = Integer.valueOf(dioConfiguration.getDynamicPropertyConfiguration(DioConfiguration.DioParameter.DiType, 0)) == 0x01;
		btInputTypeNormalOpen.setSelection(isInputTypeNormalOpen);
		btInputTypeNormalClose.setSelection(!isInputTypeNormalOpen);

		// Output type is stored inverted: 0 means normal open
		boolean isOutputTypeNormalOpen = Integer.valueOf(dioConfiguration.getDynamicPropertyConfiguration(DioConfiguration.DioParameter.DoType, 0)) == 0x00;
		btOutputTypeNormalOpen.setSelection(isOutputTypeNormalOpen);
		btOutputTypeNormalClose.setSelection(!isOutputTypeNormalOpen);
	}

	@Override
	public boolean performOk() {

		// With no settings loaded there is nothing to write, so the page still accepts.
		if (dioConfiguration == null)
			return true;

		try {
			// A name that is blank after trimming leaves the stored name unchanged; a non-blank
			// name is written untrimmed.
			if (!txtSensorInputName.getText().trim().isEmpty())
				dioConfiguration.setDiName(0, txtSensorInputName.getText());

			// Uses the same mapping that fillContents reads: input normal open is written as 1,
			// and output normal open as 0.
			dioConfiguration.setDiType(0, btInputTypeNormalOpen.getSelection() ? 0x01 : 0x00);

			if (!txtAlarmOutputName.getText().trim().isEmpty())
				dioConfiguration.setDoName(0, txtAlarmOutputName.getText());

			dioConfiguration.setDoType(0, btOutputTypeNormalOpen.getSelection() ? 0x00 : 0x01);

			// The edited object goes back into the device configuration only after all four
			// setters have succeeded.
			getConfiguration().setDioConfiguration(dioConfiguration);
		} catch (IllegalArgumentException e) {
			// Any IllegalArgumentException from a setter, NumberFormatException included, makes
			// the page refuse OK; setters that ran before it keep their changes on the object.
			return false;
		}

		return true;
	}

	@Override
	public void updateContent() {
		// This must be set before fillContents, because fillContents reads it.
		dioConfiguration = getConfiguration().getDioConfiguration();
		fillContents();

		super.updateContent();
	}

	/**
	 * Limits a name by its encoded size rather than its character count: 31 ASCII characters fit,
	 * and 15 Cyrillic letters take 30 bytes and pass, but a 16th would make 32 and is refused.
	 */
	private class NameDioVerifyListener implements VerifyListener {

		private final Text text;

		public NameDioVerifyListener(Text text) {
			this.text = text;
		}

		@Override
		public void verifyText(final VerifyEvent e) {

			e.doit = false;

			byte[] bytes = null;
			// Builds the text as it would look after the edit: the part before e.start, then
			// e.text, then the part from e.end on. For example, typing "d" at the end of "abc"
			// gives start=end=3 and "abcd".
			final String value = text.getText().substring(0, e.start) + e.text + text.getText().substring(e.end);
			try {
				// Java always supports UTF-8, so the fallback to the platform default encoding is
				// not expected to run.
				bytes = value.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e1) {
				bytes = value.getBytes();
			}
			if (bytes.length <= 31) {
				e.doit = true;
			}
		}
	}

	public DioConfiguration getDioConfiguration() {
		if (dioConfiguration != null) {
			return dioConfiguration;
		}
		return getConfiguration().getDioConfiguration();
	}

	@Override
	public void setConfiguration(DeviceConfiguration configuration) {
		super.setConfiguration(configuration);
		updateContent();
	}
}

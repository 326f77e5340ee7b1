package ru.evvetro.cms.core.interfaces.device.configuration;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.MessageBox;

/**
 * {@link PreferencePage} предназначен для создания индивидуальной страници
 * настройки для каждого устройства.</br>
 * От данного класса наследуется все страници настроек.</br>
 * При переопределении данного класса необходимо переопределить метод
 * {@link #createContents(Composite)} для управления элементами графического
 * интерфейса.</br>
 * При нажатии на кнопку применить {@link #performApply()} вызывается метод
 * {@link #performOk()}.</br>
 * При нажатии на кнопку {@link #performDefaults()} востанавливаются фабричные
 * настройки.</br>
 */
public abstract class PreferencePage extends Composite implements IPreferencePage {
	/**
	 * These texts are shown to the user exactly as written.
	 */
	private static final String DEFAULT = "DEFAULT";
	private static final String APPLY = "APPLY";
	private static final String ERROR_UPDATE_TITLE = "ERROR";
	private static final String ERROR_APPLY_CONFIGURATION_MESSAGE = "THERE_WAS_AN_ERROR_WHEN_APPLYING_CONFIGURATION";
	private Button applyButton = null;
	private Button defaultsButton = null;
	private boolean showApplyButton = true;
	private boolean showDefaultsButton = false;

	/**
	 * createContents runs inside the superclass constructor, before subclass field initialisers.
	 * Button flags are already read by then, so setters called afterwards do not change the
	 * buttons.
	 */
	public PreferencePage(Composite parent, int style) {
		super(parent, style);
		createControl(this);
	}

	/**
	 * Content grid has zero margins. Subclass controls come first, then the button bar.
	 */
	public void createControl(Composite parent) {
		Composite content = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		content.setLayout(layout);
		// Create the page contents
		createContents(content);

		// Create the button bar
		Composite buttonBar = new Composite(content, SWT.NONE);
		// END alignment with grab on both axes keeps the bar in the lower right corner.
		GridData gridData = new GridData(SWT.END, SWT.END, true, true);
		buttonBar.setLayoutData(gridData);
		GridLayout gridLayout = new GridLayout(1, false);
		buttonBar.setLayout(gridLayout);
		createButtons(buttonBar);
	}

	/**
	 * Метод необходимо переопределить для задания контекстной начинки для
	 * страници ассоциированной с конкретным устройством
	 * 
	 * @param parent
	 *            - контрол, на котором размещаются элементы страницы
	 */
	protected abstract void createContents(Composite parent);

	protected void createButtons(Composite parent) {
		Composite root = new Composite(parent, SWT.NONE);
		// Two columns put Defaults and Apply side by side. A single button takes the first column.
		root.setLayout(new GridLayout(2, false));
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		root.setLayoutData(gridData);
		if (showDefaultsButton) {
			defaultsButton = new Button(root, SWT.PUSH);
			defaultsButton.setText(DEFAULT);
			SelectionAdapter listener = new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					performDefaults();
				}
			};
			defaultsButton.addSelectionListener(listener);
		}
		if (showApplyButton) {
			applyButton = new Button(root, SWT.PUSH);
			applyButton.setText(APPLY);
			SelectionAdapter listener = new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					performApply();
				}
			};
			applyButton.addSelectionListener(listener);
		}
	}

	public boolean isValid() {
		return true;
	}

	/**
	 * Вызывает {@link #performOk()} и при неудаче показывает сообщение об
	 * ошибке, после чего обновляет содержимое страницы
	 */
	protected void performApply() {
		// The page is refreshed whether or not performOk succeeds.
		if (!performOk()) {
			MessageBox messageBox = new MessageBox(getShell(), SWT.APPLICATION_MODAL | SWT.OK | SWT.ICON_ERROR);
			messageBox.setText(ERROR_UPDATE_TITLE);
			messageBox.setMessage(ERROR_APPLY_CONFIGURATION_MESSAGE);
			messageBox.open();
		}
		updateContent();
	}

	/**
	 * Вызывается после применения настроек и при выборе вкладки страницы
	 */
	public void updateContent() {

	}

	@Override
	public boolean performCancel() {
		return true;
	}

	/**
	 * Вызывается при нажатии на кнопку восстановления заводских настроек
	 */
	protected void performDefaults() {

	}

	/**
	 * The default reports success, so pages that do not override it never fail apply.
	 */
	@Override
	public boolean performOk() {
		return true;
	}

	public boolean isShowApplyButton() {
		return showApplyButton;
	}

	public boolean isShowDefaultsButton() {
		return showDefaultsButton;
	}

	public void setShowApplyButton(boolean showApplyButton) {
		this.showApplyButton = showApplyButton;
	}

	public void setShowDefaultsButton(boolean showDefaultsButton) {
		this.showDefaultsButton = showDefaultsButton;
	}

}

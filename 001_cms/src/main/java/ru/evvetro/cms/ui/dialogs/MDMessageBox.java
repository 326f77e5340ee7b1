package ru.evvetro.cms.ui.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;

import ru.evvetro.cms.design.DialogSettings;
import ru.evvetro.cms.ui.button.CButton;
import ru.evvetro.cms.ui.button.DialogCommonButtonRenderer;
import ru.evvetro.cms.ui.button.DialogPositiveButtonRenderer;

/**
 * <p>Простое модальное диалоговое окно без заголовка окна.
 * Ожидается что оно будет использоваться для сообщений и упрощённых форм.
 * Позволяет определить иконку, используемые кнопки, сообщение и заголовок.
 * </p><p>
 *    Конструктор и метод {@link #open} должны вызываться из потока,
 *    который создал соответствующий данному диалоговому окну дисплей.
 *    Метод {@link #close} может быть вызван из любого потока.
 * </p>
 *  <dl>
 *  <dt><b>Styles:</b></dt>
 *  <dd>
 *     ICON_ERROR, ICON_INFORMATION, ICON_WARNING, ICON_WORKING.
 *     Если комбинация стилей не задана, то будет использована иконка ICON_INFORMATION.
 *  </dd>
 *  <dd>
 *     OK, OK | CANCEL, YES | NO, YES | NO | CANCEL, RETRY | CANCEL, ABORT | RETRY | IGNORE.
 *     Если комбинация кнопок не задана, или эту комбинацию нельзя интерпретировать,
 *     то будет использована кнопка OK.
 *  </dd>
 *  <dd>
 *     SWT.PRIMARY_MODAL, SWT.APPLICATION_MODAL, SWT.SYSTEM_MODAL.
 *  </dd>
 *  </dl>
 *  <p>
 *  Note: Only one of the styles ICON_ERROR, ICON_INFORMATION, ICON_WARNING and ICON_WORKING
 *  may be specified.
 *  </p>
 */
public class MDMessageBox extends Dialog implements SelectionListener, DisposeListener {

	/* Код нажатой кнопки: 0 - OK, 1 - Cancel, 2 - Yes, 3 - No, 7 - Abort, 8 - Retry, 9 - Ignore, 12 - закрытие окна. */
	private int result = 12;
	/**
	 * Created on each open(); it stays null before that, so getDisplay() returns null and
	 * isDisposed() returns false until then.
	 */
	private Shell dialogShell;
	private String message = "";
	private boolean hasParent = true;
	/**
	 * Once set, open() returns the current result at once without building a shell. Calling
	 * close() before open() therefore makes open() return 12.
	 */
	private boolean isClosed = false;
	private boolean visibleOnOpen = true;
	private boolean buttonLess = false;

	/**
	 * Every button that can end the dialog stores its result code under this key, and
	 * widgetSelected reads it back.
	 */
	protected static final String key = "MD_dialog_result";
	private static final String BTN_OK = "OK";
	private static final String BTN_CANCEL = "Cancel";
	private static final String BTN_YES = "Yes";
	private static final String BTN_NO = "No";
	private static final String BTN_RETRY = "Retry";
	private static final String BTN_ABORT = "Abort";
	private static final String BTN_IGNORE = "Ignore";

	public static final int INVISIBLE = 1 << 31;

	/**
	 * Создаёт модальное диалоговое окно с кнопкой OK и информационной иконкой.
	 *
	 * @param display - диалог поверх всех окон этого дисплея.
	 */
	public MDMessageBox(Display display) {
		this(display, SWT.OK | SWT.ICON_INFORMATION | SWT.APPLICATION_MODAL);
	}
	/**
	 * Создаёт модальное диалоговое окно с данной комбинацией стилей.
	 *
	 * @param display - диалог поверх всех окон этого дисплея.
	 * @param style - маска форматирования.
	 */
	public MDMessageBox(Display display, int style) {
		// The new Shell only serves as the parent here. hasParent=false makes defineLocation
		// centre on the primary monitor instead of this unsized shell. Null is passed as the
		// parent, so a SHEET style falls back to APPLICATION_MODAL.
		super(new Shell(display), checkModalStyle(null, checkButtonStyle(checkIconStyle(style))));
		this.hasParent = false;
	}

	/**
	 * Создаёт модальное диалоговое окно с кнопкой OK и информационной иконкой.
	 *
	 * @param parent - родительское окно: диалог поверх этого окна.
	 */
	public MDMessageBox(Shell parent) {
		this(parent, SWT.OK | SWT.ICON_INFORMATION | SWT.APPLICATION_MODAL);
	}

	/**
	 * Создаёт модальное диалоговое окно с данной комбинацией стилей.
	 *
	 * @param parent - родительское окно: диалог поверх этого окна.
	 * @param style - маска форматирования.
	 */
	public MDMessageBox(Shell parent, int style) {
		super(parent, checkModalStyle(parent, checkButtonStyle(checkIconStyle(style))));
	}

	/**
	 * Keeps the style only if exactly one icon bit is set. Zero bits or several bits, for example
	 * ICON_ERROR | ICON_WARNING, are replaced by ICON_INFORMATION, and the other bits are kept.
	 */
	static int checkIconStyle (int style) {
		int mask = SWT.ICON_ERROR | SWT.ICON_INFORMATION | SWT.ICON_WARNING | SWT.ICON_WORKING;
		int bits = style & mask;
		if (bits == SWT.ICON_ERROR || bits == SWT.ICON_INFORMATION || bits == SWT.ICON_WARNING || bits == SWT.ICON_WORKING) return style;

		/* No valid icon was specified. Default to ICON_INFORMATION. */
		return (style & ~mask) | SWT.ICON_INFORMATION;
	}

	/**
	 * Any combination not listed below drops all button bits and puts OK in their place. YES |
	 * CANCEL, for example, becomes OK.
	 */
	static int checkButtonStyle (int style) {
		int mask = (SWT.YES | SWT.NO | SWT.CANCEL | SWT.OK | SWT.RETRY | SWT.ABORT | SWT.IGNORE);
		int bits = style & mask;
		/* Valid combinations*/
		if (bits == SWT.OK ) return style;
		if (bits == SWT.CANCEL ) return style;
		if (bits == (SWT.OK | SWT.CANCEL) ) return style;
		if (bits == SWT.YES ) return style;
		if (bits == SWT.NO ) return style;
		if (bits == (SWT.YES | SWT.NO) ) return style;
		if (bits == (SWT.YES | SWT.NO | SWT.CANCEL) ) return style;
		if (bits == (SWT.RETRY | SWT.CANCEL) ) return style;
		if (bits == (SWT.ABORT | SWT.RETRY | SWT.IGNORE)) return style;
		/* No valid button style was specified. Default to OK */
		return (style & ~mask) | SWT.OK;
	}

	/**
	 * SHEET is always removed. Without an explicit modal bit, a SHEET dialog becomes PRIMARY_MODAL
	 * when it has a parent and APPLICATION_MODAL when it has none. Any other style without a modal
	 * bit gets APPLICATION_MODAL.
	 */
	static int checkModalStyle(Shell parent, int style) {
		final int mask = SWT.APPLICATION_MODAL | SWT.PRIMARY_MODAL | SWT.SYSTEM_MODAL;
		if ((style & SWT.SHEET) != 0) {
			/* SHEET style is not supported; it is replaced with a modal style. */
			style &= ~SWT.SHEET;
			if ((style & mask) == 0) {
				style |= parent == null ? SWT.APPLICATION_MODAL : SWT.PRIMARY_MODAL;
			}
		}
		if ((style & mask) == 0) {
			style |= SWT.APPLICATION_MODAL;
		}
		return style;
	}

	protected Display getDisplay(){
		if (this.dialogShell != null) return this.dialogShell.getDisplay();
		return null;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * Устанавливает сообщение, которое будет отображаться в диалоговом окне.
	 *
	 * @param string - сообщение
	 *
	 * @exception IllegalArgumentException <ul>
	 *    <li>ERROR_NULL_ARGUMENT - if the string is null</li>
	 * </ul>
	 */
	public void setMessage(String string) {
		// SWT.error throws IllegalArgumentException, so message is never null.
		if (string == null) SWT.error(SWT.ERROR_NULL_ARGUMENT);
		message = string;
	}

	/**
	 * Открывает диалоговое окно и ждёт нажатия кнопки "OK", "Cancel", "Yes", "No", "Retry", "Abort", "Ignore".
	 * Значение, указывающее на кнопку, когда диалоговое окно было закрыто, будет возвращено из этой функции.
	 *
	 * @return код нажатой кнопки; 12, если окно было закрыто без нажатия кнопки с результатом.
	 */
	public int open(String title, String message){
		setText(title);
		setMessage(message);
		return open();
	}

	/**
	 * Открывает диалоговое окно и ждёт нажатия кнопки "OK", "Cancel", "Yes", "No", "Retry", "Abort", "Ignore".
	 * Значение, указывающее на кнопку, когда диалоговое окно было закрыто, будет возвращено из этой функции.
	 *
	 * @return код нажатой кнопки; 12, если окно было закрыто без нажатия кнопки с результатом.
	 */
	public int open(){
		// The shell is built under the lock, so close() from another thread either runs first and
		// makes this return early, or sees a non-null dialogShell. The event loop below stays
		// outside the lock; otherwise a close() from another thread would block until the dialog
		// ended.
		synchronized (this) {
			if (isClosed()){
				return result;
			}
			int style = getStyle();
			// Only the shell's style copy changes; getStyle() still holds CANCEL for
			// createButtonBar. Button bits share values with widget style bits, and CANCEL equals
			// SWT.H_SCROLL.
			style &= ~SWT.CANCEL;

			/* Окно без рамки и заголовка. */
			style |= SWT.NO_TRIM;
			style |= SWT.TOOL;

			dialogShell = new Shell (getParent(), style);
			dialogShell.addDisposeListener(this);
			dialogShell.setLayout(new FillLayout());

			Composite mainContainer = new Composite(dialogShell, SWT.NONE);
			GridLayout layout = new GridLayout(1, false);
			layout.verticalSpacing = 0;
			layout.horizontalSpacing = 0;
			layout.marginHeight = 0;
			layout.marginWidth = 0;
			mainContainer.setLayout(layout);

			Composite topStrip = new Composite(mainContainer, SWT.NONE);
			GridData tsData = new GridData(SWT.FILL, SWT.TOP, true, false);
			tsData.heightHint = 3;
			topStrip.setLayoutData(tsData);
			topStrip.setBackground(DialogSettings.TOP_STRIP_COLOR);

			createContentArea(mainContainer);
			createButtonBar(mainContainer);

			// The shell is packed first so defineLocation centres it by its final size.
			dialogShell.pack();
			defineLocation();
			dialogShell.open();
			// This also sets the wait cursor, because setVisible always sets it.
			if ( !visibleOnOpen) setVisible(false);
		}

		// The loop ends only when the shell is disposed. That happens through a button, the cross,
		// or close() from any thread.
		while (!dialogShell.isDisposed()) {
			if (!getDisplay().readAndDispatch()) getDisplay().sleep();
		}
		dialogShell.dispose();
		return result;
	}

	/**
	 * Centres on the parent shell, or on the primary monitor when there is none. Example: parent
	 * at (100,50), 800x600, dialog 400x200 gives (300,250). A dialog wider or taller than the
	 * bounds is pinned to their left or top edge rather than going negative.
	 */
	private void defineLocation(){
		final Rectangle selfBounds = dialogShell.getBounds();
		Rectangle bounds;

		if (hasParent){
			bounds = getParent().getBounds();
		} else {
			Monitor primaryMonitor = dialogShell.getDisplay().getPrimaryMonitor();	//FIXME: Тут можно выбирать лучший монитор.
			bounds = primaryMonitor.getBounds ();
		}

		int x = (bounds.width - selfBounds.width) / 2;
		int y = (bounds.height - selfBounds.height) / 2;
		if (x < 0) x = 0;
		if (y < 0) y = 0;

		Point location = new Point(bounds.x + x, bounds.y + y);
		dialogShell.setLocation(location);
	}

	protected void createContentArea(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		GridData cData = new GridData(SWT.FILL, SWT.FILL, true, true);
		container.setLayoutData(cData);
		// Three columns: icon, message, cross. Without the cross, the second row is never started.
		GridLayout layout = new GridLayout(3, false);
		layout.horizontalSpacing = DialogSettings.SPACING;
		layout.verticalSpacing = 0;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.marginBottom = 24;
		layout.marginRight = DialogSettings.RIGHT_MARGIN;
		
		createIcon(container);
		createMessageArea(container);
		if ( !buttonLess) createCrossButton(container);
		
		container.setLayout(layout);
	}

	protected void createIcon(Composite parent) {
		Composite iconContainer = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.verticalSpacing = 0;
		layout.horizontalSpacing = 0;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.marginTop = DialogSettings.ICON_MARGIN;
		layout.marginLeft = DialogSettings.ICON_MARGIN;
		iconContainer.setLayout(layout);
		
		Label icon = new Label(iconContainer, SWT.NONE);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		icon.setLayoutData(gridData);
		icon.setImage(getIconImage());
		GridData iData = new GridData(SWT.LEFT, SWT.TOP, false, false);
		iconContainer.setLayoutData(iData);
	}

	/**
	 * ICON_WORKING has no image of its own and shows the information image.
	 */
	protected Image getIconImage(){
		int mask = SWT.ICON_ERROR | SWT.ICON_INFORMATION | SWT.ICON_WARNING | SWT.ICON_WORKING;
		int iconStyle = getStyle() & mask;
		Image image;
		switch (iconStyle) {
		case SWT.ICON_ERROR: image = getErrorImage(); break;
		case SWT.ICON_WARNING: image = getWarnImage(); break;
		case SWT.ICON_WORKING:
		case SWT.ICON_INFORMATION: image = getInfoImage(); break;
		default: image = getInfoImage(); break;
		}
		return image;
	}

	protected Image getErrorImage(){
		return DialogSettings.getErrorImage();
	}

	protected Image getWarnImage(){
		return DialogSettings.getWarnImage();
	}

	protected Image getInfoImage(){
		return DialogSettings.getInfoImage();
	}
	
	protected Image getCrossImage(){
		return DialogSettings.getCrossNormalImage();
	}

	protected void createMessageArea(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		RowLayout layout = new RowLayout(SWT.VERTICAL);
		layout.marginTop = DialogSettings.TITLE_TOP_MARGIN;
		layout.marginBottom = 0;
		layout.marginRight = 0;
		layout.marginLeft = 0;
		layout.fill = true;
		container.setLayout(layout);

		Label title = new Label(container, SWT.NONE);
		title.setFont(DialogSettings.TITLE_FONT);
		if (getText() != null) title.setText(getText());
		RowData titleData = new RowData();
		title.setLayoutData(titleData);

		Label message = new Label(container, SWT.NONE);
		if (getMessage() != null) message.setText(getMessage());
		RowData messData = new RowData();
		message.setLayoutData(messData);

		// Subclass hook. A returned composite is placed below the message in the same vertical row
		// layout.
		Composite custom = createCustomArea(container);
		if (custom != null) custom.setLayoutData(new RowData());
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		container.setLayoutData(gridData);
	}

	protected Composite createCustomArea(Composite container) {
		return null;
	}

	protected void createCrossButton(Composite parent) {
		CButton cross = new CButton(parent, SWT.PUSH);
		Image img = getCrossImage();
		cross.setImages(img, DialogSettings.getCrossHoverImage(), img);
		GridData crossData = new GridData(SWT.FILL, SWT.TOP, false, false);
		cross.setLayoutData(crossData);
		// 12 is the same code as closing the window without a result button.
		cross.setData(key, 12);
		cross.addSelectionListener(this);
	}

	/**
	 * The spacer grabs all spare width, pushing the buttons to the right. numColumns = 1 +
	 * numOfButtons keeps everything on one row. With buttonLess only the spacer remains.
	 */
	protected void createButtonBar(Composite parent){

		Composite bar = new Composite(parent, SWT.NONE);
		bar.setBackground(DialogSettings.BUTTON_BAR_COLOR);
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 0;
		layout.marginWidth = 10;

		Composite leftSpacer = new Composite(bar, SWT.NONE);
		leftSpacer.setBackground(DialogSettings.BUTTON_BAR_COLOR);
		GridData spacerData = new GridData(SWT.FILL, SWT.FILL, true, false);
		spacerData.heightHint = 20;
		leftSpacer.setLayoutData(spacerData);

		int style = getStyle();
		int numOfButtons = 0;
		if ( !buttonLess){
			// The checks are independent and each one overwrites numOfButtons. The styles allowed
			// by checkButtonStyle make at most one of them match.
			if ((style & (SWT.OK | SWT.CANCEL)) == (SWT.OK | SWT.CANCEL)) {
				numOfButtons = 2;
				createButton(bar, BTN_OK, 0);
				createButton(bar, BTN_CANCEL, 1);
			} else if ((style & SWT.OK) == SWT.OK) {
				numOfButtons = 1;
				createButton(bar, BTN_OK, 0);
			}
			if ((style & (SWT.YES | SWT.NO | SWT.CANCEL)) == (SWT.YES | SWT.NO | SWT.CANCEL)) {
				numOfButtons = 3;
				createButton(bar, BTN_YES, 2);
				createButton(bar, BTN_NO, 3);
				createButton(bar, BTN_CANCEL, 1);
			} else if ((style & (SWT.YES | SWT.NO)) == (SWT.YES | SWT.NO)) {
				numOfButtons = 2;
				createButton(bar, BTN_YES, 2);
				createButton(bar, BTN_NO, 3);
			}
			if ((style & (SWT.RETRY | SWT.CANCEL)) == (SWT.RETRY | SWT.CANCEL)) {
				numOfButtons = 2;
				createButton(bar, BTN_RETRY, 8);
				createButton(bar, BTN_CANCEL, 1);
			}
			if ((style & (SWT.ABORT | SWT.RETRY | SWT.IGNORE)) == (SWT.ABORT | SWT.RETRY | SWT.IGNORE)) {
				numOfButtons = 3;
				createButton(bar, BTN_ABORT, 7);
				createButton(bar, BTN_RETRY, 8);
				createButton(bar, BTN_IGNORE, 9);
			}
			// This also covers a lone CANCEL, YES or NO, which pass checkButtonStyle but match no
			// branch above.
			if (numOfButtons == 0) {
				/* No button style bit was set, so set the button style to OK. */
				style = SWT.OK;
				numOfButtons = 1;
				createButton(bar, BTN_OK, 0);
			}
		}
		
		layout.numColumns = 1 + numOfButtons;
		bar.setLayout(layout);
		GridData barData = new GridData(SWT.FILL, SWT.BOTTOM, true, false);
		bar.setLayoutData(barData);
	}

	private CButton createButton(Composite buttonBar, String caption, int result){
		CButton button = new CButton(buttonBar, SWT.PUSH);
		button.setText(caption);
		button.setData(key, result);
		button.addSelectionListener(this);
		/* OK, Yes и Retry отображаются как положительные кнопки. */
		if (result == 0 || result == 2 || result == 8) button.setButtonRenderer(DialogPositiveButtonRenderer.getInstance());
		else button.setButtonRenderer(DialogCommonButtonRenderer.getInstance());
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, false, false);
		button.setLayoutData(gridData);
		return button;
	}

	/**
	 * The wait cursor is set whether the shell is being shown or hidden.
	 */
	protected void setVisible(boolean visible){
		if (dialogShell != null && !dialogShell.isDisposed()) {
			dialogShell.setVisible(visible);
			dialogShell.setCursor(dialogShell.getDisplay().getSystemCursor(SWT.CURSOR_WAIT));
		}
	}

	protected void setVisibleOnOpen(boolean visibleOnOpen) {
		this.visibleOnOpen = visibleOnOpen;
	}

	protected void makeDialogButtonLess(boolean buttonLess){
		this.buttonLess = buttonLess;
	}

	/**
	 * The flag is set before the shell check, so a call before open() still stops the dialog. Off
	 * the UI thread, the close is posted with asyncExec and returns without waiting.
	 */
	public synchronized void close(){
		this.isClosed = true;
		if (dialogShell != null && !dialogShell.isDisposed()) {
			if ( !Thread.currentThread().equals(getDisplay().getThread())){
				/* Closing the dialog from another thread. */
				getDisplay().asyncExec(new Runnable() {
					@Override
					public void run() {
						dialogShell.close();				
					}
				});
			} else dialogShell.close();
		}
	}

	public synchronized boolean isClosed(){
		return this.isClosed;
	}

	public boolean isDisposed(){
		if (dialogShell != null) return dialogShell.isDisposed();
		return false;
	}

	@Override
	public void widgetSelected(SelectionEvent e){
		// The cast requires that every widget listened to has an Integer under key; createButton
		// and createCrossButton both set one.
		this.result = (Integer) e.widget.getData(key);
		close();
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e){}

	/**
	 * Called from the shell's dispose listener. SWT sends this event before the children are
	 * disposed, so subclasses can still read their widgets here.
	 */
	protected void dispose(){
		dialogShell.removeDisposeListener(this);
	}

	@Override
	public void widgetDisposed(DisposeEvent e) {
		dispose();
	}
}

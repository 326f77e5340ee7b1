package ru.evvetro.cms.ui.slide.composite;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Sash;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.internal.WindowTrimProxy;
import org.eclipse.ui.internal.layout.IWindowTrim;
import org.eclipse.ui.internal.layout.TrimLayout;

import ru.evvetro.cms.design.DesignSettings;
import ru.evvetro.cms.ui.slide.animation.AnimatedLocation;
import ru.evvetro.cms.ui.slide.animation.FadeShell;
import ru.evvetro.cms.ui.slide.presentations.SlideState;
import ru.evvetro.cms.ui.slide.stub.Stub;

/**
 * Base for a panel docked to one edge of a shell. A subclass supplies the content through
 * createControl. When pinned, the panel sits in the shell's TrimLayout. Otherwise it floats above
 * the shell's children and slides between a collapsed and an expanded point, with its stub left at
 * the edge. The shell's layout must be a TrimLayout, and initialize must run before any other
 * method.
 */
@SuppressWarnings("restriction")
public abstract class SlideCompositePresentation implements ControlListener {
	/** Стандартные настройки скорости, размера заголовка и шага анимации прозрачности. */
	private static int DEFAULT_SPEED = 20, DEFAULT_STUB_SIZE = 8, DEFAULT_STEP_FOR_FADE_ANIMATION = 15;

	/** Флаг инициализации. */
	private boolean initialized = false;

	/** Флаг видимости. */
	private boolean visible = false;

	/** Корен компоновки. */
	private RootComposite root;

	/** Компоновка для заголовка. */
	private Composite stubArea;

	/** Макет для компоновки с заголовком. */
	private GridData gdStubArea;

	/** Содержимое .*/
	private Control content;

	/** Заголовок. */
	private Control stub;

	/** Текущее состояние. */
	private SlideState currentState = SlideState.HIDDEN;

	/** Местоположение компоновки. */
	private CompositePosition position;

	/** Данные флаг для изменение размера компоновки. */
	private boolean resizable;

	/** Размер заголовка. */
	private int stubSize;

	/** Флаг для изменения состояния при первом показе экрана. */
	private boolean isFirstExpand;

	/** Флаг для определения, что шелл еще ни разу не был отображен. */
	private boolean isFirstShow = true;

	/** {@link AnimatedLocation} для анимации. */
	private AnimatedLocation animatedLocation;

	/** Флаг для начала анимации. */
	private volatile boolean startAnimation = false;

	/** {@link IWindowTrim} для WindowManager. */
	private IWindowTrim layoutData;

	/** Основной {@link Shell}. */
	private Shell shell;

	/** Ручка для изменения размера. */
	private Sash sash;

	/** Дополнительный {@link Shell} для surface effect. */
	private Shell fadeShell;

	/** {@link FadeShell} для анимации прозрачности. */
	private FadeShell fadeAnimation;

	/** {@link Shell} отстыкованной компоновки. */
	private Shell detachedShell;

	/** {@link Listener} для события mouseDown. */
	private Listener mouseDownlistener;

	/**
	 * Инициализация всех планированных компонентов {@link SlideCompositePresentation}
	 * @param shell {@link Shell} из класса реализации
	 * @param position местоположение компоновки
	 * @param resizable флаг для изменения размера компоновки
	 * @param stubSize размер заголовка
	 * @param isFirstExpand Флаг для изменения состояния при первом показе
	 * */

	public void initialize(Shell shell, CompositePosition position, boolean resizable, Integer stubSize, boolean isFirstExpand) {
		this.shell = shell;
		this.position = position;
		this.resizable = resizable;
		if (stubSize != null) {
			this.stubSize = stubSize;
		}
		else {
			this.stubSize = DEFAULT_STUB_SIZE;
		}
		this.isFirstExpand = isFirstExpand;
		animatedLocation = new AnimatedLocation(shell.getDisplay(), getSlideSpeed());
		root = new RootComposite(shell, SWT.NONE, position);
		GridLayout glRoot = createRootLayout();
		// Creation order sets the grid order. For Left and Top the content comes first, so the
		// stub is on the inner edge. For Right and Bottom the stub comes first.
		switch (position) {
			case Left:
				glRoot.numColumns = 2;
				gdStubArea = new GridData(SWT.CENTER, SWT.FILL, false, true);
				gdStubArea.widthHint = this.stubSize;
				content = createControl(root);
				stubArea = new Composite(root, SWT.NONE);
				stub = createStub(stubArea);
				break;
			case Right:
				glRoot.numColumns = 2;
				gdStubArea = new GridData(SWT.CENTER, SWT.FILL, false, true);
				gdStubArea.widthHint = this.stubSize;
				stubArea = new Composite(root, SWT.NONE);
				stub = createStub(stubArea);
				content = createControl(root);
				break;
			case Top:
				glRoot.numColumns = 1;
				gdStubArea = new GridData(SWT.FILL, SWT.CENTER, true, false);
				gdStubArea.heightHint = this.stubSize;
				content = createControl(root);
				stubArea = new Composite(root, SWT.NONE);
				stub = createStub(stubArea);
				break;
			case Bottom:
				glRoot.numColumns = 1;
				gdStubArea = new GridData(SWT.FILL, SWT.CENTER, true, false);
				gdStubArea.heightHint = this.stubSize;
				stubArea = new Composite(root, SWT.NONE);
				stub = createStub(stubArea);
				content = createControl(root);
				break;
		}
		root.setLayout(glRoot);
		stubArea.setLayout(new FillLayout());
		stubArea.setLayoutData(gdStubArea);
		content.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		animatedLocation.setControl(root);
		root.addControlListener(this);
		// One proxy is made here and reused, so every pin adds and every unpin removes the same
		// trim entry.
		layoutData = new WindowTrimProxy(root, getClass().getName(), "%title", SWT.NONE, true); //$NON-NLS-1$
		if (resizable) {
			initializeSash();
		}
		initialized = true;
	}

	/**
	 * Инициализация компонента изменения размера
	 * */

	private void initializeSash() {
		switch (position) {
			case Left:
			case Right:
				sash = new Sash(shell, SWT.VERTICAL);
				break;
			case Top:
			case Bottom:
				sash = new Sash(shell, SWT.HORIZONTAL);
				break;
		}
		sash.setBackground(DesignSettings.C_DEFAULT_STUB_COLOR);
		sash.moveAbove(null);
		SashListener sashListener = new SashListener();
		sash.addSelectionListener(sashListener);
		sash.addMouseListener(sashListener);
	}

	/**
	 * Создание компоновки корневого композита.
	 * @return компоновку
	 * */

	private GridLayout createRootLayout() {
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.verticalSpacing = 0;
		layout.horizontalSpacing = 0;
		layout.makeColumnsEqualWidth = false;
		return layout;
	}

	/**
	 * Создание содержимого компоновки
	 * @param parent родителя компоновки
	 * @return содержимое компоновки
	 * */

	protected abstract Control createControl(Composite parent);

	/**
	 * Создание заголовка.
	 * @param parent родитель заголовка
	 * @return заголовок
	 * */

	protected Control createStub(Composite parent) {
		Stub stub = new Stub(parent, position == CompositePosition.Left || position == CompositePosition.Right);
		stub.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				stubPressed();
			}
		});
		return stub;
	}

	/**
	 * Настройка скорости анимации
	 * @return скорость анимации
	 * */

	protected int getSlideSpeed() {
		return DEFAULT_SPEED;
	}

	/**
	 * Переключение состояния компоновки в зависимости от от текущего состояния при нажатии на заголовок;
	 * */

	public final void stubPressed() {
		switch (currentState) {
			case PINNED_EXPANDED:
				// The state is set before unpinPanel because the unpin reads it: PINNED_COLLAPSED
				// puts the root at its collapsed point and pushes the sash below.
				currentState = SlideState.PINNED_COLLAPSED;
				unpinPanel();
				break;
			case EXPANDED:
				collapsePanel();
				break;
			case PINNED_COLLAPSED:
				currentState = SlideState.PINNED_EXPANDED;
				pinPanel();
				break;
			case COLLAPSED:
				expandPanel();
				break;
		}
	}

	/**
	 * Переключение состояния между запинено и не запинено.
	 * @return результат переключения;
	 * */

	public final boolean pin() {
		if (currentState == SlideState.PINNED_EXPANDED) {
			// The state becomes EXPANDED before unpinPanel so the root is placed at its expanded
			// point and collapsePanel, which acts only on EXPANDED, queues the delayed slide out.
			currentState = SlideState.EXPANDED;
			unpinPanel();
			collapsePanel();
			root.moveAbove(null);
			root.layout();
			showStub();
			return false;
		}
		else {
			// Clearing the flag cancels a collapse already queued by collapsePanel, which would
			// otherwise slide the just pinned panel away when its timer fires.
			startAnimation = false;
			animatedLocation.stop();
			currentState = SlideState.PINNED_EXPANDED;
			pinPanel();
			return true;
		}
	}

	/**
	 * Сворачивание компоновки с небольшой задержкой.
	 * */

	protected final void collapsePanel() {
		if (currentState == SlideState.EXPANDED) {
			startAnimation = true;
			// The collapse runs after SLIDE_COLLAPSE_TIMEOUT. The runnable checks only
			// startAnimation, not the state, so only pin() can cancel it.
			Display.getCurrent().timerExec(DesignSettings.SLIDE_COLLAPSE_TIMEOUT, new Runnable() {
				public void run() {
					if (startAnimation) {
						currentState = SlideState.COLLAPSED;
						hideStub();
						animatedLocation.hide();
					}
				}
			});
		}
	}

	/**
	 * Выезд компоновки до конечной позиции.
	 * */

	protected final void expandPanel() {
		if (currentState == SlideState.COLLAPSED) {
			currentState = SlideState.EXPANDED;
			animatedLocation.show();
			showRoot();
		}
	}

	/**
	 * Закрепление компоновки в {@link TrimLayout} окна, заголовок возвращается в свою область {@link GridLayout}-а.
	 * */

	protected void pinPanel() {
		currentState = SlideState.PINNED_EXPANDED;
		((TrimLayout)shell.getLayout()).addTrim(position.getAreaId(), layoutData);
		root.setLayoutData(layoutData);
		root.moveAbove(null);
		stub.setVisible(false);
		stub.setParent(stubArea);
		stub.setVisible(true);
		stubArea.setVisible(true);
		// This undoes unpinPanel: the stub area takes its place in the grid again with its full
		// stubSize.
		gdStubArea.exclude = false;
		switch (position) {
			case Left:
			case Right:
				gdStubArea.widthHint = stubSize;
				break;
			case Top:
			case Bottom:
				gdStubArea.heightHint = stubSize;
				break;
		}
		stubArea.setLayoutData(gdStubArea);
		stubArea.layout();
		root.layout();
		shell.layout();
		if (resizable) {
			Rectangle rootBounds = root.getBounds();
			switch (position) {
				case Left:
					// The sash is a 2 px strip on the root's inner edge. For example, Left bounds
					// (0, 30, 200, 500) give a sash at (198, 30, 2, 500).
					sash.setBounds(rootBounds.width - 2, rootBounds.y, 2, rootBounds.height);
					break;
				case Right:
					sash.setBounds(rootBounds.x, rootBounds.y, 2, rootBounds.height);
					break;
				case Top:
					sash.setBounds(rootBounds.x, rootBounds.height - 2, rootBounds.width, 2);
					break;
				case Bottom:
					sash.setBounds(rootBounds.x, rootBounds.y, rootBounds.width, 2);
					break;
			}
			sash.moveAbove(null);
		}
	}

	/**
	 * Удаление компоновки из {@link TrimLayout} окна, заголовок исключается из {@link GridLayout}-а и переносится в основной {@link Shell}.
	 * */

	protected void unpinPanel() {
		root.setLayoutData(null);
		((TrimLayout)shell.getLayout()).removeTrim(layoutData);
		shell.layout();
		root.moveAbove(null);
		// While unpinned, the stub area takes no room in the grid. The stub becomes a direct child
		// of the shell, and setStubPosition places it beside the root.
		gdStubArea.exclude = true;
		gdStubArea.widthHint = 0;
		gdStubArea.heightHint = 0;
		stubArea.setLayoutData(gdStubArea);
		stubArea.setVisible(false);
		stub.setVisible(false);
		stub.setParent(shell);
		stub.moveAbove(null);
		stub.setVisible(true);
		switch (position) {
			case Left:
			case Right:
				Rectangle rectangle = root.getBounds();
				rectangle.y = shell.getClientArea().y;
				root.setBounds(rectangle);
				// Through RootComposite.setSize this also records the width as sizeComp.
				root.setSize(root.computeSize(SWT.DEFAULT, shell.getSize().y));
				break;
			case Top:
			case Bottom:
				root.setSize(root.computeSize(shell.getSize().x, SWT.DEFAULT));
				break;
		}
		// The slide points depend on the root size, so they must be computed after the size is set
		// above.
		setExpandedCollapsedPositions();
		setStubPosition();
		if (resizable) {
			sash.moveBelow(null);
		}
	}

	/**
	 * Показать корневой композит.
	 * */

	protected final void showRoot() {
		root.setVisible(true);
		root.moveAbove(null);
	}

	/**
	 * Скрыть корневой композит и отправить на самое заднее плоскость.
	 * */

	protected final void hideRoot() {
		root.setVisible(false);
		root.moveBelow(null);
	}

	/**
	 * Скрыть заголовок
	 * */

	protected final void hideStub() {
		stub.setVisible(false);
	}

	/**
	 * Показать заголовок
	 * */

	protected final void showStub() {
		stub.moveAbove(null);
		stub.setVisible(true);
	}

	/**
	 * Процесс отображения компоновки.
	 * */

	public void showPanel() {
		addListener();
		// On the first show the panel is either pinned or placed unpinned as PINNED_COLLAPSED. The
		// state switch below is skipped.
		if (isFirstShow) {
			if (isFirstExpand) {
				pinPanel();
			}
			else {
				currentState = SlideState.PINNED_COLLAPSED;
				unpinPanel();
			}
			isFirstShow = false;
			visible = true;
			return;
		}
		switch (currentState) {
			case PINNED_EXPANDED:
				showStub();
				showRoot();
				pinPanel();
				break;
			case EXPANDED:
			case COLLAPSED:
			case HIDDEN:
				showStub();
				showRoot();
				break;
			case PINNED_COLLAPSED:
				showRoot();
				showStub();
				break;
		}
		visible = true;
	}

	/**
	 * Сокрытие всех компонентов компоновки
	 * */

	public void hidePanel() {
		removeListener();
		// Hiding always unpins but keeps currentState, so a later showPanel in PINNED_EXPANDED
		// pins the panel again.
		unpinPanel();
		hideStub();
		hideRoot();
		visible = false;
	}

	/**
	 * Плавно скрыть панель
	 * */

	public final void doFade() {
		if (currentState == SlideState.EXPANDED) {
			currentState = SlideState.HIDDEN;
			if (fadeShell == null || fadeAnimation == null) {
				fadeShell = new Shell(SWT.ON_TOP | SWT.NO_TRIM);
				fadeAnimation = new FadeShell(fadeShell, DEFAULT_STEP_FOR_FADE_ANIMATION);
			}
			// For fading, the root moves into its own borderless on-top shell with the same
			// display location and size. That shell is created once and reused; doAppear moves the
			// root back.
			fadeShell.setLocation(root.toDisplay(0, 0));
			fadeShell.setSize(root.getSize());
			root.setVisible(false);
			root.setParent(fadeShell);
			root.setVisible(true);
			hideStub();
			fadeShell.setVisible(true);
			if (resizable) {
				sash.setVisible(false);
			}
			fadeAnimation.hide();
		}
	}

	/**
	 * Проявить коспоновку
	 * */

	public final void doAppear() {
		if (currentState == SlideState.HIDDEN) {
			currentState = SlideState.EXPANDED;
			root.setVisible(false);
			root.setParent(shell);
			root.setVisible(true);
			root.moveAbove(null);
			setStubPosition();
			showStub();
			if (resizable) {
				sash.setVisible(true);
				setSashPosition(true);
			}
		}
	}

	/**
	 * Отстыковать коспоновку
	 * */

	protected final void detach() {
		// Detaching works only from EXPANDED, PINNED_EXPANDED or HIDDEN; a collapsed or already
		// detached panel is left as is.
		if (currentState != SlideState.COLLAPSED && currentState != SlideState.DETACHED && currentState != SlideState.PINNED_COLLAPSED) {
			detachedShell = new Shell(Display.getDefault(), 1328368);
			detachedShell.setLayout(new FillLayout());
			// Closing the detached window docks the panel again.
			detachedShell.addListener(SWT.Close, new Listener() {
				public void handleEvent(Event event) {
					attach();
				}
			});
			// A pinned root is first taken out of the trim, so the TrimLayout no longer lays it
			// out once it moves to the new shell.
			if (currentState == SlideState.PINNED_EXPANDED) {
				unpinPanel();
			}
			currentState = SlideState.DETACHED;
			root.setVisible(false);
			root.setParent(detachedShell);
			root.setVisible(true);
			detachedShell.open();
		}
	}

	/**
	 * Стыковка компоновки
	 * */

	protected final synchronized void attach() {
		// This check also ends the second call: closing the shell fires the Close listener again,
		// but by then pinPanel has set PINNED_EXPANDED.
		if (currentState != SlideState.DETACHED) {
			return;
		}
		root.setVisible(false);
		root.setParent(shell);
		root.setVisible(true);
		pinPanel();
		if (detachedShell != null && !detachedShell.isDisposed()) {
			detachedShell.close();
			detachedShell = null;
		}
	}

	/**
	 * Отстыковывает жкомпоновку или, наоборот, стыковывает обратно.
	 * */

	public void detachOrAttach() {
		if (isDetached()) {
			attach();
		}
		else {
			detach();
		}
	}

	/**
	 * Проверка на отстыкованность
	 * @return значение true, если компоновка отстыкована, и значение false в противном случае.
	 * */

	public boolean isDetached() {
		if (currentState == SlideState.DETACHED) {
			return true;
		}
		return false;
	}

	/**
	 * Вызывается перед показом.
	 * */

	public void eventBeforeShow() {
	}

	/**
	 * Вызывается после показа.
	 * */
	public void eventAfterShow() {
	}

	/**
	 * Вызывается перед сокрытием.
	 * */
	public void eventBeforeHide() {
	}

	/**
	 * Вызывается после сокрытия.
	 * */
	public void eventAfterHide() {
	}

	/**
	 * Задать местоположение для панели заголовка
	 * */

	protected void setStubPosition() {
		Rectangle controlRect = root.getBounds();
		// Only a stub that is a direct child of the shell is placed here; inside the stub area the
		// grid places it.
		if (stub.getParent() != shell) {
			return;
		}
		switch (position) {
			case Left:
				// The stub touches the root's right edge. With the root collapsed to (-200, 30,
				// 200, 500) and stubSize 8, the stub is at (0, 30, 8, 500), still visible at the
				// shell's edge.
				stub.setBounds(controlRect.x + controlRect.width, controlRect.y, stubSize, controlRect.height);
				break;
			case Right:
				stub.setBounds(controlRect.x - stubSize, controlRect.y, stubSize, controlRect.height);
				break;
			case Top:
				stub.setBounds(controlRect.x, controlRect.y + controlRect.height, controlRect.width, stubSize);
				break;
			case Bottom:
				stub.setBounds(controlRect.x, controlRect.y - stubSize, controlRect.width, stubSize);
				break;
		}
		setSashPosition(true);
	}

	/**
	 * Изменить местоположение ручки для изменения размера.
	 * */

	protected void setSashPosition(boolean needMoveAbove) {
		if (resizable) {
			if (currentState == SlideState.COLLAPSED || currentState == SlideState.PINNED_COLLAPSED) {
				sash.moveBelow(null);
				return;
			}
			Rectangle bounds;
			int size;
			// A pinned panel puts the sash on the root's edge, using sizeComp. Otherwise it covers
			// the inner 2 px of the stub. For example, a Left stub at (200, 30, 8, 500) gives a
			// sash at (206, 30, 2, 500).
			if (currentState == SlideState.PINNED_EXPANDED) {
				bounds = root.getBounds();
				size = root.getSizeComp();
			}
			else {
				bounds = stub.getBounds();
				size = stubSize;
			}
			switch (position) {
				case Left:
					sash.setBounds(bounds.x + size - 2, bounds.y, 2, bounds.height);
					break;
				case Right:
					sash.setBounds(bounds.x, bounds.y, 2, bounds.height);
					break;
				case Top:
					sash.setBounds(bounds.x, bounds.y + size - 2, bounds.width, 2);
					break;
				case Bottom:
					sash.setBounds(bounds.x, bounds.y, bounds.width, 2);
					break;
			}
			if (needMoveAbove) {
				sash.moveAbove(null);
			}
			sash.getBounds();
		}
	}

	/**
	 * Задает позиции в развернутом свернутом состоянии.
	 * */

	protected void setExpandedCollapsedPositions() {
		Point expanded;
		Point collapsed;
		switch (position) {
			case Left:
				expanded = new Point(0, root.getLocation().y);
				// A Left panel collapses by its full width, for example (-200, y) against (0, y)
				// for a width of 200. Only the stub beside it stays in view.
				collapsed = new Point(-root.getSize().x, root.getLocation().y);
				break;
			case Right: // the root lies in the shell's client area, which is smaller than the shell by its trim
				collapsed = new Point(shell.getClientArea().width, root.getLocation().y);
				// For example, a client width of 1000 and a root width of 250 give expanded x 750
				// and collapsed x 1000.
				expanded = new Point(shell.getClientArea().width - root.getSize().x, root.getLocation().y);
				break;
			case Top:
				collapsed = new Point(root.getLocation().x, -root.getSize().y);
				expanded = new Point(root.getLocation().x, 0);
				break;
			// Covers Bottom.
			default:
				collapsed = new Point(0, shell.getClientArea().height);
				expanded = new Point(0, shell.getClientArea().height - root.getSize().y);
				break;
		}
		animatedLocation.setParams(collapsed, expanded);
		// Only the free and collapsed states snap the root. Pinned, hidden and detached panels
		// keep their location.
		switch (currentState) {
			case EXPANDED:
				root.setLocation(expanded);
				break;
			case PINNED_COLLAPSED:
				root.setLocation(collapsed);
				break;
			case COLLAPSED:
				root.setLocation(collapsed);
				break;
		}
	}

	/**
	 * Проводит анализ позиции курсора для определения необходимости отображения заголовка.
	 * @param cursor позиция курсора.
	 * */

	public final void checkStubArea(Point cursor) {
		if (currentState == SlideState.COLLAPSED || currentState == SlideState.PINNED_COLLAPSED) {
			// The cursor is in display coordinates. The stub's bounds are relative to the shell
			// here, since a collapsed stub is a shell child.
			if (stub.getBounds().contains(shell.toControl(cursor))) {
				showStub();
				stub.redraw();
			}
			else if (stub.isVisible()) {
				hideStub();
			}
		}
	}

	/**
	 * Проверят местоположение курсора, если курсор проходит ограничения, то возвращает значение true, иначе значение false
	 * @param x Местоположение по x
	 * @param y Местоположение по y
	 * @return значение true, если курсор внутри компоновки, иначе значение false.
	 * */

	protected boolean hasCursor(int x, int y) {
		Point p = root.toControl(x, y);
		// Both ends are inclusive. The result is true if the point lies on the root or on the
		// stub.
		boolean r = p.x >= 0 & p.x <= root.getSize().x & p.y >= 0 & p.y <= root.getSize().y;
		p = stub.toControl(x, y);
		r |= p.x >= 0 & p.x <= stub.getSize().x & p.y >= 0 & p.y <= stub.getSize().y;
		return r;
	}

	/**
	 * Геттер, для получения значений флага видимости
	 * @return значение true, если компоновка видимой, иначе значение false.
	 * */

	public boolean isVisible() {
		return visible;
	}

	/**
	 * Геттер, для получения значений флага инициализации
	 * @return значение true, если компоновка была инициализированной, иначе значение false.
	 * */

	public boolean isInitialized() {
		return initialized;
	}

	/**
	 * Определение местоположение состояния
	 * @return значение true, если компоновка закреплена или еще ни разу не показывалась, иначе значение false
	 * */

	public boolean isPinned() {
		// Before the first show, this reports pinned whatever the state.
		if (currentState != SlideState.PINNED_COLLAPSED && currentState != SlideState.PINNED_EXPANDED && !isFirstShow) {
			return false;
		}
		return true;
	}

	/**
	 * Получение корневого космпоновщика
	 * @return {@link SlideCompositePresentation.RootComposite} корневой компоновки
	 * */

	protected RootComposite getRootComposite() {
		return root;
	}

	/**
	 * Событие обработки изменения размера, при изменении параметра размера в свободном состояние.
	 * */

	public final void controlResized(ControlEvent e) {
		// Slide points depend on the root size, so they are recomputed on every resize. A pinned
		// panel only needs its sash moved.
		if (currentState != SlideState.PINNED_EXPANDED) {
			setExpandedCollapsedPositions();
			setStubPosition();
		}
		else {
			setSashPosition(false);
		}
	}

	/**
	 * Событие обработки движения, при изменении параметра размера в свободном состояние.
	 * */

	public final void controlMoved(ControlEvent e) {
		if (currentState != SlideState.PINNED_EXPANDED) {
			setStubPosition();
		}
		else {
			setSashPosition(false);
		}
	}

	/**
	 * Добавляет {@link Listener}-ра для событие MouseDown
	 * */

	private void addListener() {
		if (mouseDownlistener == null) {
			mouseDownlistener = new Listener() {
				public void handleEvent(final Event event) {
					// The cursor location is read from the display because the event's coordinates
					// are relative to whichever widget got the click.
					Point m = Display.getCurrent().getCursorLocation();
					if (root.isDisposed()) {
						// A display filter outlives the widgets, so it removes itself once the
						// root is gone.
						Display.getCurrent().removeFilter(SWT.MouseDown, mouseDownlistener);
					}
					else {
						if (!hasCursor(m.x, m.y)) {
							collapsePanel();
						}
					}
				}
			};
		}
		shell.getDisplay().addFilter(SWT.MouseDown, mouseDownlistener);
	}

	private void removeListener() {
		shell.getDisplay().removeFilter(SWT.MouseDown, mouseDownlistener);
	}

	/**
	 * Корневая композитный контейнер.
	 * */

	public class RootComposite extends Composite {

		/** Местоположение компоновки. */
		private final CompositePosition position;

		/** Размер вдоль оси x или y, в зависимости от местоположения. */
		private int sizeComp;

		/**
		 * Создание корневой компоновки.
		 * @param parent композитный родитель компоновки
		 * @param style стиля для компоновки
		 * @param position местоположение компоновки
		 * */

		public RootComposite(Composite parent, int style, CompositePosition position) {
			super(parent, style);
			this.position = position;
			this.sizeComp = -1;
		}

		/* (non-Javadoc)
		 * @see org.eclipse.swt.widgets.Composite#computeSize(int, int)
		 */

		@Override
		public Point computeSize(int wHint, int hHint) {
			Point sourceSize = super.computeSize(wHint, hHint);
			// -1 means the size has never been set, and the computed size is used. Otherwise
			// sizeComp fixes the width for Left and Right or the height for Top and Bottom, so a
			// dragged size survives layout.
			if (sizeComp != -1) {
				switch (position) {
					case Left:
					case Right:
						return new Point(sizeComp, sourceSize.y);
					case Top:
					case Bottom:
						return new Point(sourceSize.x, sizeComp);
				}
			}
			return sourceSize;
		}

		/**
		 * Геттер, для получения размера компоновки вдоль, оси x или y, в зависимости от местоположения
		 * @return размер компоновки по одной из оси.
		 * */

		public int getSizeComp() {
			return sizeComp;
		}

		/**
		 * Сеттер, для изменения размера компоновки вдоль, оси x или y, в зависимости от местоположения
		 * @param sizeComp новый размер компоновки по одной из оси.
		 * */

		public void setSizeComp(int sizeComp) {
			this.sizeComp = sizeComp;
		}

		/*
		 * (non-Javadoc)
		 * @see org.eclipse.swt.widgets.Control#setSize(int, int)
		 */

		@Override
		public void setSize(int width, int height) {
			// Every resize records the size along the panel's axis, so later computeSize calls
			// keep it.
			super.setSize(width, height);
			switch (position) {
				case Left:
				case Right:
					sizeComp = width;
					break;
				case Top:
				case Bottom:
					sizeComp = height;
					break;
			}
		}

		/*
		 * (non-Javadoc)
		 * @see org.eclipse.swt.widgets.Widget#dispose()
		 */

		@Override
		public void dispose() {
			// The guard keeps a second dispose from detaching the listeners again.
			if (!isDisposed()) {
				removeControlListener(SlideCompositePresentation.this);
				SlideCompositePresentation.this.removeListener();
			}
			super.dispose();
		}
	}

	/**
	 * Событие для отслеживание изменение размера.
	 * */

	private class SashListener implements SelectionListener, MouseListener {

		/** Перземенный для хранения знчение различных параметров для {@link Sash}-а. */
		int x, y, width, height;


		/*
		 * (non-Javadoc)
		 * @see org.eclipse.swt.events.MouseListener#mouseDoubleClick(org.eclipse.swt.events.MouseEvent)
		 */

		public void mouseDoubleClick(MouseEvent e) {
		}

		/*
		 * (non-Javadoc)
		 * @see org.eclipse.swt.events.MouseListener#mouseDown(org.eclipse.swt.events.MouseEvent)
		 */

		public void mouseDown(MouseEvent e) {
		}

		/*
		 * (non-Javadoc)
		 * @see org.eclipse.swt.events.MouseListener#mouseUp(org.eclipse.swt.events.MouseEvent)
		 */

		public void mouseUp(MouseEvent e) {
			if (currentState == SlideState.PINNED_EXPANDED) {
				// The sash x is kept at 1 or more; y is not limited.
				x = x < 1 ? 1 : x;
				sash.setBounds(x, y, width, height);
				switch (position) {
					case Left:
						root.setSizeComp(x);
						break;
					case Right:
						// The size is measured from the far edge. For example, shell width 1000
						// and sash x 700 give 300.
						root.setSizeComp(shell.getSize().x - x);
						break;
					case Top:
						root.setSizeComp(y);
						break;
					case Bottom:
						root.setSizeComp(shell.getSize().y - y);
						break;
				}
				shell.layout();
			}
		}

		/*
		 * (non-Javadoc)
		 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
		 */

		public void widgetSelected(SelectionEvent e) {
			// The last drag rectangle is kept for mouseUp, which applies it only when the panel is
			// pinned.
			x = e.x;
			y = e.y;
			width = e.width;
			height = e.height;
			if (currentState == SlideState.EXPANDED) {
				switch (position) {
					case Left:
						// The "+ 2" keeps the sash under the cursor. For example, e.x 300 and
						// stubSize 8 give width 294; the stub starts at 294 and its sash at 294 +
						// 8 - 2 = 300.
						root.setSize(e.x - stubSize + 2, root.getSize().y);
						break;
					case Right:
						// For example, shell width 1000, e.x 700 and stubSize 8 give width 292.
						root.setSize(shell.getSize().x - e.x - stubSize, root.getSize().y);
						break;
					case Top:
						root.setSize(root.getSize().x, e.y - stubSize + 2);
						break;
					case Bottom:
						root.setSize(root.getSize().x, shell.getSize().y - e.y - stubSize);
						break;
				}
			}
		}

		/*
		 * (non-Javadoc)
		 * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
		 */

		public void widgetDefaultSelected(SelectionEvent e) {
		}
	}
}

package ru.evvetro.cms.ui.slide.presentations;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import ru.evvetro.cms.design.DesignSettings;
import ru.evvetro.cms.ui.slide.animation.AnimatedLocation;
import ru.evvetro.cms.ui.slide.animation.FadeShell;

/**
 * Базовый класс слайдера.
 */
public abstract class SlidePresentation implements ControlListener {
	/** Сторона, с которой расположена прокладка */
	protected final StubPosition stubPosition;
	/** Статическая ширина,с которой закрывается панель */
	protected final int stubSize;
	/** Контрол-прокладка,которая закрывает интерфейс */
	private Control stub;
	/** Закрепляемый контрол */
	private Control control;
	/** Текущее состояние шторки */
	protected SlideState state;
	/** Отвечает за анимацию */
	private AnimatedLocation animatedLocation;
	/** Флаг для таймера,чтобы скрывался или нет */
	private volatile boolean startAnimation =false;
	/** Отвечает за анимацию */
	private final FadeShell fadeAnimation;
	/**Шелл,в который переместиться контрол при скрытии панели*/
	private final Shell fadeShell;
	/**Главный шелл приложения*/
	private Shell shell;
	/**Список слушателей события изменения состояния слайдера*/
	private final List<SlideStateListener> listeners = new ArrayList<>(1);
	
	public Shell getShell(){
		return shell;
	}

	/**
	 * Задаем направление туннеля и статическую ширину прокладки.
	 * @param stubPosition
	 *            на какую сторону формы выехать туннелю
	 * @param stubSize
	 *            статическая ширина туннеля
	 */
	public SlidePresentation(StubPosition stubPosition, int stubSize) {
		super();

		this.stubPosition = stubPosition;
		this.stubSize = stubSize;
		state = SlideState.COLLAPSED;
		
		// Created without a parent, so the presentation must be constructed on the SWT UI thread.
		fadeShell = new Shell(SWT.NO_TRIM | SWT.ON_TOP);
		
		fadeAnimation=new FadeShell(fadeShell,15);

	}

	/** Пытаемся закрепить контрол в центральной области,если не получается
	 * закрепляем в прокладке
	 * 
	 * @return true- удачно прикрепились/false-не удаолось*/
	protected abstract boolean pinControl();

	/** Создает контрол-прокладку для закрепляемого контрола,который заполнит
	 * форму при откреплении
	 * @param shell Главная форма приложения
	 * @return контрол-прокладка для закрепляемого контрола
	 */
	protected abstract Control createStub(Shell shell);

	/** Инициализируем контрол,который будет выезжать из прокладки
	 * @param shell Главная форма приложения
	 */
	protected abstract void initControl(Shell shell);

	/**
	 * collapse() acts only in EXPANDED. When the caller has already set PINNED_COLLAPSED, only
	 * unpinControl has an effect.
	 */
	protected final void  unpin() {
		unpinControl ();
		collapse();
	}
	/** Открепляем контрол из центра и возвращем в контрол-прокладку */
	protected abstract void  unpinControl ();

	/**
	 * Составьте
	 * связь,что контрол перемещаться будет в {@link #shell}
	 * 
	 * @param shell Главная форма приложения
	 * @param state начальное состояние слайдера(обычно сворачиваем)
	 */
	public final void init(Shell shell,SlideState state) {
		// setControl and setStubPosition dereference animatedLocation and stub, so both exist
		// before initControl runs.
		this.shell = shell;
		animatedLocation=new AnimatedLocation(shell.getDisplay(),getSlideSpeed());
		stub=createStub(shell);
		initControl(shell);
		if(state==SlideState.COLLAPSED)
		hideStub();
	}
	
	/**
	 * Скрываем прокладку
	 * @see SlidePresentation#showStub
	 */
	protected void hideStub() {
		stub.setVisible(false);
	}
	
	/**
	 * Показываем стаб и поднимаем на передний план(становится доступным для пользователей)
	 * @see SlidePresentation#hideStub
	 */
	protected void showStub(){
		stub.moveAbove(null);
		stub.setVisible(true);
	}
	/**
	 * Возвращает скорость анимации наплывания и исчезания прокладки
	 * 
	 * @return время анимации
	 */
	protected abstract int getSlideSpeed();

	/** Обрабатываем положение дел если мы находимся в одном из простаиваний
	 * подразумевает {@link SlideState#COLLAPSED} и {@link SlideState#PINNED_COLLAPSED}<br></br>
	 * Если курсор в зоне прокладки,то показываем,если нет то убираем.<br></br>
	 * Необходимо подключать на событие проина MouseMove<br></br>
	 * 
	 * @param cursor
	 *            координаты курсора на экране */
	public final void checkStubArea(Point cursor) {
		if (state == SlideState.COLLAPSED || state==SlideState.PINNED_COLLAPSED) {
			// The stub's bounds are in its parent's coordinates. They match the shell-relative
			// cursor only while the stub's parent is the shell.
			if (stub.getBounds().contains(getShell().toControl(cursor))) {
				showStub();
				stub.redraw();
			}
			else
				if (stub.isVisible())
					hideStub();
		}
	}

	public final void setControl(Control control) {
		// Detaches from the previous control unless it is the same control or already disposed.
		if (control != this.control && this.control != null
				&& !this.control.isDisposed()) {
			this.control.removeControlListener(this);
		}
		this.control = control;
		if (control != null) {
			this.control.addControlListener(this);
			setExpandedCollapsedPositions();
			setStubPosition();
			animatedLocation.setControl(control);
		}
	}

	/**
	 * Событие при нажатии на прокладку - переключение между состояним
	 * закрепленный/открытый V закрепленный/закрытый.
	 */
	public final void stubEvent() {
		// Toggles between PINNED_EXPANDED and PINNED_COLLAPSED, and between EXPANDED and
		// COLLAPSED.
		switch (state) {
		case PINNED_EXPANDED:
			state = SlideState.PINNED_COLLAPSED;
			unpin();
			break;
		case EXPANDED:
			collapse();
			break;
		case PINNED_COLLAPSED:
			state = SlideState.PINNED_EXPANDED;
			hideStub();				
			pinControl();
			break;
		case COLLAPSED:
			expand();
			break;
		}
	}

	/** Скрываем контрол в прокладку с анимацией (с задержкой)<br></br>
	 * Если {@link #state} не {@link SlideState#EXPANDED}, то брезговаем исполнением приказа
	 */
	public final void collapse() {
		if(state!=SlideState.EXPANDED)
			return;
		// The collapse is delayed. pin() clears this flag, so a pin during the timeout cancels the
		// pending collapse.
		startAnimation=true;
		Display.getCurrent().timerExec(DesignSettings.SLIDE_COLLAPSE_TIMEOUT, new Runnable() {
			public void run() {
				// State is checked when collapse() is called, not here. Only the flag can stop the
				// timer.
				if((SlidePresentation.this.startAnimation)){
					state=SlideState.COLLAPSED;
					hideStub();
					animatedLocation.hide();
				}
			}
		});				
	}
	

	
	/** Показываем контрол с анимацией
	 * Если {@link #state} не {@link SlideState#COLLAPSED}, то брезговаем исполнением приказа
	 */
	public final void expand(){
		if(state!=SlideState.COLLAPSED)
			return;
		// State changes before listeners are told, so they see EXPANDED.
		state=SlideState.EXPANDED;
		animatedLocation.show();
		showControl();
		for(SlideStateListener listener:listeners){
			listener.expanded(this);
		}
	}
	
	/**
	 * Takes screen coordinates. Edges are inclusive: for a control 200 wide, p.x = 200 still
	 * counts.
	 */
	public boolean hasCursor(int x,int y){
		Point p = control.toControl(x, y);
		boolean r = (p.x >= 0 & p.x <= control.getSize().x)
		& (p.y >= 0 & p.y <= control.getSize().y);
		p = getStub().toControl(x, y);
		r |= (p.x >= 0 & p.x <= getStub().getSize().x)
				& (p.y >= 0 & p.y <= getStub().getSize().y);
		return r;
	}
	/** 
	 * Показываем контрол с анимацией,заставляем отображаться поверх всех 
	 * остальных элементов
	 * */
	protected abstract void showControl();

	/** Если мы {@link SlideState#PINNED_EXPANDED}, то открепляем: прокладка показывается,
	 * и контрол уходит в прокладку с анимацией; иначе закрепляем
	 * 
	 * @return true- закрепили.false-открепили
	 * @see SlidePresentation#pinControl*/
	public final boolean pin() {
		// Toggles: a pinned-expanded slider becomes a floating EXPANDED one; any other state gets
		// pinned.
		if (state == SlideState.PINNED_EXPANDED) {
			state = SlideState.EXPANDED;
			// State is set to EXPANDED first so that unpin's collapse() schedules the slide-out.
			unpin();
			getControl().moveAbove(null);				
			showStub();
			return false;
		} else {
			// Cancels any pending delayed collapse and running animation before pinning.
			startAnimation=false;
			animatedLocation.stop();
			state = SlideState.PINNED_EXPANDED;
			if(pinControl()){ // Если все ок
				hideStub();
			}
			else{
				// pinControl() returning false leaves the stub visible.
				stub.setVisible(true);			
				}
			return true;
			}
	}
	
	/** Возвращаем контрол из спрятанного типа,например,если он исчез при открытии второй панельки
	 * Если {@link #state} не {@link SlideState#HIDDEN}, то брезговаем исполнением приказа
	 */
	public final void show(){
		if(state!=SlideState.HIDDEN)
			return;
		state=SlideState.EXPANDED;		
		
			getControl().setParent(getShell());
			getControl().moveAbove(null);
			showStub();
	
	}
	
	/** Прячем контрол(например,при открытии второй панельки) с анимацией
	 * Если {@link #state} не {@link SlideState#EXPANDED}, то брезговаем исполнением приказа	 
	 */
	public final void hide() {
		if(state!=SlideState.EXPANDED)
			return;
		state=SlideState.HIDDEN;
		// The fade shell is placed exactly over the control, so reparenting does not make it jump
		// on screen.
		fadeShell.setLocation(getControl().toDisplay(0, 0));
		fadeShell.setSize(getControl().getSize());
		getControl().setParent(fadeShell);
		
		hideStub();
		
		fadeShell.setVisible(true);
		fadeAnimation.hide();
	}	

	/**
	 * Устанавливает положение прокладки
	 */
	protected void setStubPosition() {		
		// The stub sits outside the control on the given side. Example: LEFT, control at x=100 and
		// stubSize 8 gives a stub at x=92, 8 wide. Skipped unless the stub's parent is the shell.
		switch (stubPosition) {
		case LEFT:
			Rectangle controlRect = control.getBounds();
			if(stub.getParent()!=getShell())
				return;
			else				
				stub.setBounds(controlRect.x - stubSize, controlRect.y,
					stubSize, controlRect.height);
			break;
		case RIGHT:
			controlRect = control.getBounds();
			if(stub.getParent()!=getShell())
				return;
			else	
				stub.setBounds(controlRect.x + controlRect.width, controlRect.y,
					stubSize, controlRect.height);
			break;
		case TOP:
			controlRect = control.getBounds();
			if(stub.getParent()!=getShell())
				return;
			else	
				stub.setBounds(controlRect.x, controlRect.y - stubSize,
					controlRect.width, stubSize);
			break;
		case BOTTOM:
			controlRect = control.getBounds();
			if(stub.getParent()!=getShell())
				return;
			else	
				stub.setBounds(controlRect.x, controlRect.y + controlRect.height,
					controlRect.width, stubSize);
			break;
		}

	}

	protected Control getControl() {
		return control;
	}

	@Override
	public final void controlResized(ControlEvent e) {
		// When pinned and expanded, the control's size is not used to recompute slide positions.
		if (state != SlideState.PINNED_EXPANDED) {
			setExpandedCollapsedPositions();
			setStubPosition();
		}
	}

	@Override
	public final void controlMoved(ControlEvent e) {
		setStubPosition();
	}

	public Control getStub() {
		return stub;
	}

	public SlideState getState() {
		return state;
	}

	/**
	 * Считает и устанавливает координаты слайда. Реалицуем коор.системы для
	 * выезжающего слайда по условиям нашего приложения
	 */
	protected void setExpandedCollapsedPositions() {
		if (control == null)
			return;

		Point collapsed, expanded;
		switch (stubPosition) {
		case LEFT:
			collapsed = new Point(shell.getSize().x, control.getLocation().y);
			expanded = new Point(shell.getSize().x - control.getSize().x,
					control.getLocation().y);
			break;
		case RIGHT:
			expanded = new Point(0, control.getLocation().y);
			collapsed = new Point(-control.getSize().x, control.getLocation().y);
			break;
		case TOP:
			collapsed = new Point(control.getLocation().x, shell.getSize().y);
			expanded = new Point(control.getLocation().x, shell.getSize().y
					- control.getSize().y);
			break;
		default:
			collapsed = new Point(control.getLocation().x, -control.getSize().y);
			expanded = new Point(control.getLocation().x, 0);
			break;
		}				
		
		animatedLocation.setParams(collapsed,expanded);
		
		// Only EXPANDED and the collapsed states move the control. Other states keep its current
		// location.
		switch (state) {
		case EXPANDED:
			control.setLocation(expanded);
			break;
		case PINNED_COLLAPSED:
			control.setLocation(collapsed);
			break;
		case COLLAPSED:
			control.setLocation(collapsed);
			break;
		case HIDDEN:
			break;
		case DETACHED:
			break;
		case PINNED_EXPANDED:
			break;
		}
	}
	
	/**
	 * Duplicates are ignored, so a listener is notified once per expand.
	 */
	public void addStateListener(SlideStateListener listener){
		if(!listeners.contains(listener))
			listeners.add(listener);
	}

}

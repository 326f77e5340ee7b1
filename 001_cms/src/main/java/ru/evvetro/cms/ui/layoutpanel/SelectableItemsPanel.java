package ru.evvetro.cms.ui.layoutpanel;

import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import ru.evvetro.cms.design.LayoutPanelDesignSettings;
import ru.evvetro.cms.ui.button.CButton;
import ru.evvetro.cms.ui.button.PinCBtnRenderer;

// todo пересмотреть на предмет устранения рендеринга при смене элементов.
public abstract class SelectableItemsPanel extends Composite implements SelectionListener, PaintListener {

	/**
	 * Контейнер для элементов, внутри которого происходит скрол.
	 */
	private Composite innerItemsContainer;

	/**
	 * Список элементов панели.
	 */
	private final List<SelectableItem> items = new LinkedList<SelectableItem>();

	/**
	 * Левая кнопка.
	 */
	private CButton leftButton;
	/**
	 * Правая кнопка.
	 */
	private CButton rightButton;

	/**
	 * Последние габариты панели.
	 */
	private Rectangle lastSize = new Rectangle(0, 0, 0, 0);

	/**
	 * Конструктор.
	 * @param parent - родительский компоет.
	 * @param style - флаги стиля.
	 */
	public SelectableItemsPanel(Composite parent, int style) {
		super(parent, style);
		setBackground(LayoutPanelDesignSettings.PANEL_BG_COLOR);
		// init must run before the paint listener is added, because paintControl uses the arrows
		// and the container.
		init(this);
		addPaintListener(this);
	}

	/**
	 * Получить список элементов панели.
	 * @return список элементов.
	 */
	protected List<SelectableItem> getItems() {
		return items;
	}

	/**
	 * Получить контрол, внутри которого размещаются кнопки ячеек.
	 * @return контрол.
	 */
	protected Composite getInnerItemsContainer() {
		return innerItemsContainer;
	}

	/**
	 * Создание контролов.
	 * @param parent - родительский контрол.
	 */
	protected void init(Composite parent) {
		// Three columns: left arrow, item container, right arrow. Creation order below decides
		// which control lands in which column.
		GridLayout gridLayout = new GridLayout(3, false);
		gridLayout.verticalSpacing = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		parent.setLayout(gridLayout);

		// Создание кнопочки "<".
		createLeftArrow(parent);

		// Создание контейнера для кнопок.
		innerItemsContainer = new Composite(parent, SWT.NONE);
		GridData contData = new GridData(SWT.FILL, SWT.FILL, true, true);
		innerItemsContainer.setLayoutData(contData);
		innerItemsContainer.setBackground(parent.getBackground());
		RowLayout layout = new RowLayout();
		layout.marginTop = 0;
		layout.marginBottom = 0;
		layout.spacing = 5;
		// No wrapping keeps all items in one row. Scrolling works by hiding items at the front of
		// the row.
		layout.wrap = false;
		innerItemsContainer.setLayout(layout);

		// Создание кнопочки ">".
		createRightArrow(parent);
	}

	/**
	 * Создание кнопки скрола влево.
	 * @param parent - родительский компонент.
	 */
	protected void createLeftArrow(Composite parent) {
		leftButton = new CButton(parent, SWT.PUSH);
		leftButton.setImages(LayoutPanelDesignSettings.getLeftArrowImage_Normal(),
				LayoutPanelDesignSettings.getLeftArrowImage_Normal(),
				LayoutPanelDesignSettings.getLeftArrowImage_Normal());
		leftButton.setDisabledImage(LayoutPanelDesignSettings.getLeftArrowImage_Normal());
		leftButton.setCursor(getDisplay().getSystemCursor(SWT.CURSOR_HAND));
		leftButton.setButtonRenderer(PinCBtnRenderer.getInstance());

		GridData leftData = new GridData(SWT.FILL, SWT.CENTER, false, true);
		leftButton.setLayoutData(leftData);

		leftButton.addSelectionListener(this);
	}

	/**
	 * Правая кнопка скрола.
	 * @param parent - ссылка на родительский компонент.
	 */
	protected void createRightArrow(Composite parent) {
		rightButton = new CButton(parent, SWT.PUSH);
		rightButton.setImages(LayoutPanelDesignSettings.getRightArrowImage_Normal(),
				LayoutPanelDesignSettings.getRightArrowImage_Normal(),
				LayoutPanelDesignSettings.getRightArrowImage_Normal());
		rightButton.setDisabledImage(LayoutPanelDesignSettings.getRightArrowImage_Normal());
		rightButton.setCursor(getDisplay().getSystemCursor(SWT.CURSOR_HAND));
		rightButton.setButtonRenderer(PinCBtnRenderer.getInstance());

		GridData rightData = new GridData(SWT.FILL, SWT.CENTER, false, true);
		rightButton.setLayoutData(rightData);

		rightButton.addSelectionListener(this);
	}

	/**
	 * Пересчитать состояние чпонок скрола.
	 */
	protected void invalidateNavigationButtons() {
		// Если листинг пуст, кнопочки должны быть неактивны.
		if (items.size() == 0) {
			leftButton.setEnabled(false);
			rightButton.setEnabled(false);
		}
		else {
			// Расчет кнопочки '<'.
			if (getFirstVisibleCell().equals(items.get(0))) {
				leftButton.setEnabled(false);
			}
			else {
				leftButton.setEnabled(true);
			}

			// Расчет кнопочки '>'.
			// Габариты панели.
			Point preferredSize = getInnerItemsContainer().computeSize(SWT.DEFAULT, SWT.DEFAULT);

			// Fit test. Example: client width 500 with 20-pixel arrows leaves 460. A container
			// wanting 450 fits, so '>' is disabled. Hidden items are excluded, so the preferred
			// width shrinks as the user scrolls right.
			if (preferredSize.x < lastSize.width - leftButton.getBounds().width - rightButton.getBounds().width) {
				rightButton.setEnabled(false);
			}
			else {
				rightButton.setEnabled(true);
			}
		}
	}

	@Override
	public void paintControl(PaintEvent e) {
		// Recomputes only when the client area changes. lastSize starts as an empty rectangle, so
		// the first paint always recomputes.
		if (lastSize.equals(getClientArea())) {
			return;
		}

		lastSize = getClientArea();

		Point preferredSize = getInnerItemsContainer().computeSize(SWT.DEFAULT, SWT.DEFAULT);

		if (preferredSize.x < lastSize.width - leftButton.getBounds().width - rightButton.getBounds().width) {
			leftButton.setVisible(false);
			// Everything fits, so both arrows are hidden, not just disabled.
			rightButton.setVisible(false);
		}
		else {
			leftButton.setVisible(true);
			rightButton.setVisible(true);
		}

		invalidateNavigationButtons();
	}

	/**
	 * Обработчик нажатия на кнопку '<'.
	 */
	protected void leftArrowPressed() {
		// Reveals the hidden item next to the first visible one. Hidden items are assumed to form
		// a prefix of the list.
		SelectableItem cell = getLastInvisibleCell();

		// Если кнопок не найдено, то скрол влево не возможен.
		if (cell == null) {
			return;
		}

		makeItemVisible(cell, true);

		invalidateNavigationButtons();
	}

	/**
	 * Обработчик нажатия на кнопку '>'.
	 */
	protected void rightArrowPressed() {
		// Scrolling right hides the first visible item. If none is visible, the last item is
		// hidden. null only comes back for an empty list.
		SelectableItem cell = getFirstVisibleCell();

		// Если кнопок не найдено, то скрол вправо не возможен.
		if (cell == null) {
			return;
		}

		makeItemVisible(cell, false);

		invalidateNavigationButtons();
	}

	/**
	 * Получить последнюю не видимую в данный момент ячейку.
	 * @return - последняя не видимая слева ячейка.
	 */
	private SelectableItem getLastInvisibleCell() {
		// Returns null when the list is empty or its first item is visible.
		ListIterator<SelectableItem> it = getItems().listIterator();

		// Ссылка на предыдущую обрабатываемую ячейку.
		SelectableItem prevCell = null;

		while (it.hasNext()) {
			SelectableItem cell = it.next();
			if (cell.isVisible()) {
				// Предыдущая ячейка - последняя не видимая слева.
				break;
			}

			prevCell = cell;
		}

		return prevCell;
	}

	/**
	 * Получение первой видимой в данный момент ячейки.
	 * @return - первая видимая ячейка.
	 */
	private SelectableItem getFirstVisibleCell() {
		// If no item is visible, this returns the last item, not null.
		ListIterator<SelectableItem> it = getItems().listIterator();

		SelectableItem cell = null;

		while (it.hasNext()) {
			cell = it.next();

			if (cell.isVisible()) {
				break;
			}
		}

		return cell;
	}

	/**
	 * Сделать выбранную ячейку видимой/невидимой.
	 * @param cell - ячейка.
	 * @param visible - флаг видимости.
	 */
	private void makeItemVisible(SelectableItem cell, boolean visible) {
		// exclude makes the layout release the space. setVisible alone would leave a gap. Items
		// added via add() carry RowData, so the first branch applies.
		cell.setVisible(visible);

		if (cell.getLayoutData() instanceof RowData) {
			RowData rowData = (RowData) cell.getLayoutData();
			rowData.exclude = !visible;
		}
		else if (cell.getLayoutData() instanceof GridData) {
			GridData gridData = (GridData) cell.getLayoutData();
			gridData.exclude = !visible;
		}

		getInnerItemsContainer().layout();
	}

	/**
	 * Добавляет элемент в список.
	 * @param item - новый элемент.
	 */
	protected void add(SelectableItem item) {
		// checkWidget throws if called off the UI thread or after dispose. No layout is done and
		// the arrows are not updated here; the caller must do that.
		checkWidget();
		items.add(item);

		// Задание параметров layout-а.
		item.setLayoutData(new RowData(LayoutPanelDesignSettings.ITEM_SIZE.x, LayoutPanelDesignSettings.ITEM_SIZE.y));
	}

	/**
	 * Удаляет элемент из списка.
	 * @param item - удаляемый элемент.
	 */
	protected void remove(SelectableItem item) {
		checkWidget();

		// TODO проверка на совпадение дочернего с добавляемым.
		if (item == null) {
			// A null item is ignored.
			return;
		}

		// Убираем ячейку из списка.
		items.remove(item);

		// Удаление ячейки.
		item.dispose();

		// Разметка панели.
		getInnerItemsContainer().layout();

		// Блокировка/разблокировка кнопок сдвига списка.
		invalidateNavigationButtons();
	}

	/**
	 * Снять выбор со всех элементов, кроме указанного.
	 * @param item - элемент-исключение.
	 */
	protected void deselectItemsExceptOne(SelectableItem item) {
		for (SelectableItem it : items) {
			// Passing null deselects every item. notify is false, so no Selection events are sent.
			if (it.equals(item)) {
				continue;
			}

			it.setSelection(false, false);
		}
	}

	/**
	 * Удаляет весь список целиком.
	 */
	protected void clear() {
		if (items.isEmpty()) {
			// The early return comes before checkWidget, so clearing an empty panel never throws,
			// even when it is disposed.
			return;
		}

		checkWidget();

		items.clear();

		// Удаление контролов.
		for (Control c : getInnerItemsContainer().getChildren()) {
			// Disposes every child of the container, including any control that was never added to
			// items.
			c.dispose();
		}

		// Разметка панели.
		getInnerItemsContainer().layout();

		// With items now empty, this disables both arrows.
		invalidateNavigationButtons();
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {

	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Only arrow presses are handled; other widgets sharing this listener are ignored.
		if (e.widget.equals(leftButton)) {
			leftArrowPressed();
		}
		else if (e.widget.equals(rightButton)) {
			rightArrowPressed();
		}
	}

	@Override
	public void dispose() {
		removePaintListener(this);

		// The arrows are still alive here because super.dispose() has not run yet.
		leftButton.removeSelectionListener(this);
		rightButton.removeSelectionListener(this);
		items.clear();

		super.dispose();
	}
}

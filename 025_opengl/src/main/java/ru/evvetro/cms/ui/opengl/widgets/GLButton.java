package ru.evvetro.cms.ui.opengl.widgets;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionListener;

import ru.evvetro.cms.ui.opengl.resources.GLRectangle;
import ru.evvetro.cms.ui.opengl.resources.Mask;
import ru.evvetro.cms.ui.opengl.texture.TextureModule;

/**
 * <code>GLButton</code> - кнопка с тремя стандартными состояниями: нажатие,
 * отпускание, наведение.GLButton позволяет обрабатывать нажатие на себе с
 * помощью SelectionListener
 * 
 */
public class GLButton extends GLControl {

	/**
	 * текстура кнопки в положении "отпущена"
	 */
	protected TextureModule stand;
	/**
	 * текстура кнопки в положении "нажата"
	 */
	protected TextureModule press;
	/**
	 * текстура кнопки после "наведение курсора"
	 */
	protected TextureModule over;
	/**
	 * маска - текстура с коэффициентами прозрачности. может использоваться пр
	 * необходимости неквадратных кнопок
	 */
	protected Mask mask;
	/**
	 * слушатели нажатий на кнопку
	 */
	private List<SelectionListener> selectionListeners = new ArrayList<SelectionListener>(
			2);

	/**
	 * Конструктор создаёт неинициализированный объект кнопки
	 * 
	 * @param parent
	 *            родительский композит
	 */
	public GLButton(GLComposite parent) {
		super(parent);
	}

	/**
	 * Конструктор <code>GLButton</code> устанавливает родительский композит и
	 * задаёт текстуры для стандартных состояний кнопки.
	 * 
	 * @param parent
	 *            родительский композит
	 * @param stand
	 *            текстура кнопки в положении "отпущена"
	 * @param press
	 *            текстура кнопки в положении "нажата"
	 * @param over
	 *            текстура кнопки после "наведения курсора"
	 */
	public GLButton(GLComposite parent, TextureModule stand,
			TextureModule press, TextureModule over) {
		super(parent);
		this.stand = stand;
		this.press = press;
		this.over = over;
		setTextureModule(stand);
	}

	/**
	 * Обработчик события "курсор ушёл с кнопки"
	 */
	@Override
	public void mouseExit(MouseEvent e) {
		setTextureModule(stand);
		super.mouseExit(e);
	}

	/**
	 * Обработчик события "курсор залез на кнопку"
	 */
	@Override
	public void mouseEnter(MouseEvent e) {
		setTextureModule(over);
		super.mouseEnter(e);
	}

	/**
	 * Обработчик события "клик на кнопке"
	 */
	@Override
	public void mouseDown(MouseEvent e) {
		setTextureModule(press);
		super.mouseDown(e);
	}

	/**
	 * Обработчик события "клик отпущен над кнопкой"
	 */
	@Override
	public void mouseUp(MouseEvent e) {
		if (textureModule == press) {
			if (!contains(e.x, e.y)) {
				setTextureModule(stand);
			} else {
				setTextureModule(over);
				widgetSelected(e);
			}
		}
		super.mouseUp(e);
	}

	/**
	 * оповещение слушателей GLButton о нажатии
	 */
	protected void widgetSelected(MouseEvent e) {
		List<SelectionListener> selectionListenersCopy = new ArrayList<SelectionListener>(
				selectionListeners);
		for (SelectionListener listener : selectionListenersCopy) {
			listener.widgetSelected(null);
		}
	}

	/**
	 * @return <code>true</code> если точка p(x,y) в границах маски актива кнопки
	 */
	@Override
	public boolean contains(int x, int y) {
		if (!super.contains(x, y)) {
			return false;
		}

		if (mask == null) {
			setTextureModule(over);
			return true;
		}

		GLRectangle absoluteBounds = getAbsoluteBounds();
		double tx = (x - absoluteBounds.x) / absoluteBounds.width;
		double ty = (y - absoluteBounds.y) / absoluteBounds.height;
		if (mask.get(tx, ty) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * SelectionListener - слушатель нажатий
	 * 
	 * @param listener
	 *            The listener to register
	 */
	public void addSelectionListener(SelectionListener listener) {
		selectionListeners.add(listener);
	}

	/**
	 * SelectionListener - слушатель нажатий
	 * 
	 * @param listener
	 *            The listener to remove
	 */
	public void removeSelectionListener(SelectionListener listener) {
		selectionListeners.remove(listener);
	}

	/**
	 * удаление всех SelectionListener
	 * 
	 * @see #removeSelectionListener(SelectionListener listener)
	 */
	public void removeSelectionListeners() {
		selectionListeners.clear();
	}

	@Override
	protected void render(int ms, GLRectangle absoluteBounds) {
		super.render(ms, absoluteBounds);
	}

	/**
	 * @return текстура кнопки в положении "отпущена"
	 */
	public TextureModule getStand() {
		return stand;
	}

	/**
	 * @param stand
	 *            текстура кнопки в положении "отпущена"
	 */
	public void setStand(TextureModule stand) {
		this.stand = stand;
	}

	/**
	 * @return текстура кнопки в положении "нажата"
	 */
	public TextureModule getPress() {
		return press;
	}

	/**
	 * @param press
	 *            текстура кнопки в положении "нажата"
	 */
	public void setPress(TextureModule press) {
		this.press = press;
	}

	/**
	 * @return текстура кнопки в положении "наведён курсор"
	 */
	public TextureModule getOver() {
		return over;
	}

	/**
	 * @param over
	 *            текстура кнопки в положении "наведён курсор"
	 */
	public void setOver(TextureModule over) {
		this.over = over;
	}

}

package ru.evvetro.cms.ui.opengl.widgets;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionListener;

import ru.evvetro.cms.ui.opengl.resources.GLRectangle;
import ru.evvetro.cms.ui.opengl.resources.Mask;
import ru.evvetro.cms.ui.opengl.texture.TextureModule;

/**
 * GLButtonOneTexture - кнопка с тремя стандартными состояниями: нажатие,
 * отпускание, наведение. GLButtonOneTexture позволяет обрабатывать нажатие на
 * себе с помощью SelectionListener. GLButtonOneTexture может использовать более
 * одной кнопки в одной текстуре.
 * 
 * 
 */
public class GLButtonOneTexture extends GLControl {
	/**
	 * службы рендера - текстура кнопок
	 */
	private TextureModule texture;
	/**
	 * область текстуры кнопки в положении "отпущена"
	 */
	private GLRectangle normal;
	/**
	 * область текстуры кнопки после "наведения курсора"
	 */
	private GLRectangle over;
	/**
	 * область текстуры кнопки в положении "нажата"
	 */
	private GLRectangle clicked;
	/**
	 * маска - текстура с коэффициентами прозрачности. может использоваться пр
	 * необходимости неквадратных кнопок
	 */
	private Mask mask;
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
	 * @param texture
	 *            текстура кнопок
	 */
	public GLButtonOneTexture(GLComposite parent, TextureModule texture) {
		super(parent);
		normal = new GLRectangle();
		over = new GLRectangle();
		clicked = new GLRectangle();
		this.texture = texture;
	}

	public void setStates(GLRectangle normal, GLRectangle over,
			GLRectangle clicked) {
		this.normal = normal.clone();
		this.over = over.clone();
		this.clicked = clicked.clone();
		setTextureBounds(normal);
		setTextureModule(texture);
	}

	/**
	 * Обработчик события "курсор ушёл с кнопки"
	 */
	@Override
	public void mouseExit(MouseEvent e) {
		setTextureBounds(normal);
		super.mouseExit(e);
	}

	/**
	 * Обработчик события "курсор залез на кнопку"
	 */
	@Override
	public void mouseEnter(MouseEvent e) {
		setTextureBounds(over);
		super.mouseEnter(e);
	}

	/**
	 * Обработчик события "клик на кнопке"
	 */
	@Override
	public void mouseDown(MouseEvent e) {
		setTextureBounds(clicked);
		super.mouseDown(e);
	}

	/**
	 * Обработчик события "клик отпущен над кнопкой"
	 */
	@Override
	public void mouseUp(MouseEvent e) {
		if (!contains(e.x, e.y)) {
			setTextureBounds(normal);
		} else {
			setTextureBounds(over);
			widgetSelected(e);
		}
		super.mouseUp(e);
	}

	/**
	 * оповещение слушателей GLButtonOneTexture о нажатии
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
			setTextureBounds(over);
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

	@Override
	public void dispose() {
		super.dispose();
		selectionListeners.clear();
	}
}

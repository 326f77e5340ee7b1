package ru.evvetro.cms.ui.opengl.widgets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.ui.opengl.font.FontManager;
import ru.evvetro.cms.ui.opengl.resources.GLRectangle;

/**
 * <code>GLLabel</code> - поле текста
 * <p>
 * 
 * Задается шрифт и текст для вывода.<br>
 * Для подготовки шрифта и вывода надписи используется <code>FontManager</code>
 * 
 * @see GLWidget
 * @see FontManager
 */
public class GLLabel extends GLWidget {
	static private final Logger logger = LoggerFactory.getLogger(GLLabel.class);

	/**
	 * текст
	 */
	private String text;
	/**
	 * шрифт
	 */
	private FontManager fontManager;

	/**
	 * Конструктор <code>GLLabel</code>
	 * 
	 * @param parent
	 *            родительский композит
	 */
	public GLLabel(GLComposite parent) {
		super(parent);
	}

	/**
	 * Рендер текста
	 */
	@Override
	protected void render(int ms, GLRectangle absoluteBounds) {
		// Does not call the base render, so only the text is drawn. Nothing is drawn while the
		// font or the text is null. The position passed is the bottom-left corner of the bounds.
		try {
			if (fontManager != null && text != null) {
				fontManager.drawString((float) absoluteBounds.x,
						(float) (absoluteBounds.y + absoluteBounds.height), text);
			}
		} catch (OutOfMemoryError e) {
			// Logged and then rethrown, so the error still propagates to the caller.
			logger.error("OutOfMemoryError", e);
			throw e;
		}
	}

	/**
	 * @param fontManager
	 *            устанавливает новый FontManager и обновляет рендер
	 * @see FontManager
	 */
	public void setFontManager(FontManager fontManager) {
		this.fontManager = fontManager;
		// Redraws on every call, even if the value is unchanged.
		swtControl.updateGL();
	}
	/**
	 * @return  текущий текст
	 */
	public String getText() {
		return text;
	}

	/**
	 * @param text
	 *            устанавливает текст и обновляет рендер
	 */
	public void setText(String text) {
		this.text = text;
		swtControl.updateGL();
	}

	/**
	 * @return  <code>FontManager</code> имеющий информацию о шрифте
	 * @see FontManager
	 */
	public FontManager getFontManager() {
		return fontManager;
	}

	/**
	 * длина текста при текущем шрифте
	 * 
	 * @return длина текста
	 */
	public double getTextWidth() {
		// Throws NullPointerException while no FontManager is set.
		return fontManager.getTextWidth(text);
	}

	/**
	 * высота шрифта
	 * 
	 * @return высота шрифта
	 */
	public double getTextHeight() {
		return fontManager.getFontHeight();
	}
}

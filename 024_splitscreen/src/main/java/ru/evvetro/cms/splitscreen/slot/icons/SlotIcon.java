package ru.evvetro.cms.splitscreen.slot.icons;

import org.eclipse.swt.graphics.ImageData;

import ru.evvetro.cms.splitscreen.resources.ResourceManager;
import ru.evvetro.cms.splitscreen.slot.impl.SlotImpl;
import ru.evvetro.cms.ui.opengl.resources.GLRectangle;
import ru.evvetro.cms.ui.opengl.texture.TextureModule;

/**
 * An icon on a slot: a texture module plus the rectangle of it to show.
 */
public abstract class SlotIcon {

	private TextureModule textureModule;
	private GLRectangle field;

	/**
	 * Создает иконку на слоте из изображения по пути.
	 * 
	 * @param slot
	 *            слот
	 * @param id
	 *            идентификатор
	 * @param path
	 *            путь к самому изображению
	 */
	public SlotIcon(SlotImpl slot, String id, String path) {
		ResourceManager resourceManager = slot.getSplitScreen()
				.getResourceManager();
		// Registers the image under id with the split screen's ResourceManager. The region is then
		// set to 0, 0, 1, 1.
		textureModule = resourceManager.addTexture(id, path);
		field = new GLRectangle(0, 0, 1, 1);
	}

	/**
	 * Создает иконку на слоте из изображения.
	 * 
	 * @param slot
	 *            слот
	 * @param id
	 *            идентификатор
	 * @param imageData
	 *            само изображение
	 */
	public SlotIcon(SlotImpl slot, String id, ImageData imageData) {
		ResourceManager resourceManager = slot.getSplitScreen()
				.getResourceManager();
		textureModule = resourceManager.addTexture(id, imageData);
		field = new GLRectangle(0, 0, 1, 1);
	}

	/**
	 * Создает иконку на слоте из данной текстуры и данной области текстуры.
	 * 
	 * @param module
	 *            текстура
	 * @param field
	 *            область интереса
	 */
	public SlotIcon(TextureModule module, GLRectangle field) {
		// The rectangle is kept by reference, so a later change to it also changes this icon.
		this.textureModule = module;
		this.field = field;
	}

	public TextureModule getTextureModule() {
		return textureModule;
	}

	public GLRectangle getField() {
		return field;
	}

}

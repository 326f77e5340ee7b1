package ru.evvetro.cms.splitscreen.slot.states;

import ru.evvetro.cms.splitscreen.slot.Slot;
import ru.evvetro.cms.splitscreen.slot.states.compositors.CommonInfoStateCompositor;
import ru.evvetro.cms.ui.opengl.texture.TextureModule;
import ru.evvetro.cms.ui.opengl.widgets.GLLabel;
import ru.evvetro.cms.ui.opengl.widgets.GLWidget;

/**
 * Базовый класс для состояний ErrorState, WaitState, NoRecordState.
 */
public abstract class CommonInfoState extends NotEmptyState {

	/**
	 * Текстура для иконок.
	 */
	protected TextureModule texture;

	/**
	 * Иконка состояния.
	 */
	private GLWidget icon;

	/**
	 * Информация по поводу данного состояния.
	 */
	private GLLabel lInfo;

	/**
	 * Текст сообщения.
	 */
	private String info;

	/**
	 * Создает состояние с данным сообщением.
	 * 
	 * @param info
	 *            сообщение.
	 */
	public CommonInfoState(String info) {
		this.info = info;
	}

	@Override
	public void apply() {
		// super.apply creates the channel label and close button and adds NotEmptyStateCompositor,
		// so the info compositor is added after it.
		super.apply();

		icon = createIcon(slot);

		lInfo = new GLLabel(slot.getComposite());
		lInfo.setFontManager(slot.getSplitScreen().getDeviceChannelFont());
		lInfo.setText(info);

		// Every state icon gets the same 76 by 76 size, set before compose lays it out.
		icon.setSize(76, 76);

		addCompositor(new CommonInfoStateCompositor(this));
		compose();
	}

	/**
	 * Создает иконку для данного состояния на передаваемом слоте.
	 * 
	 * @param slot
	 * @return
	 */
	public abstract GLWidget createIcon(Slot slot);

	/**
	 * Установить информацию состояния.
	 * 
	 * @param info
	 */
	public void setInfo(String info) {
		// Valid only after apply, since lInfo is null before it. The info field is not changed
		// here.
		lInfo.setText(info);
		compose();
	}

	@Override
	public void release() {
		// Disposes icon and label after super.release has released all compositors, including the
		// info one.
		super.release();
		icon.dispose();
		lInfo.dispose();
	}

	public GLWidget getIcon() {
		return icon;
	}

	public GLLabel getInfo() {
		return lInfo;
	}
}

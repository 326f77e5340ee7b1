package ru.evvetro.cms.rcp.title;

import org.eclipse.swt.widgets.Control;

import ru.evvetro.cms.ui.factories.CompositeFactory;

/**
 * Title bar area for extra content. removeContent disposes whatever createContent put there.
 */
public interface TitleBarContainer {

	/**
	 * create extra content in the title bar
	 * 
	 * @param factory
	 *            factory creating the content
	 * @return created control
	 */
	public abstract Control createContent(CompositeFactory factory);

	/**
	 * remove extra content from the title bar
	 */
	public abstract void removeContent();

}

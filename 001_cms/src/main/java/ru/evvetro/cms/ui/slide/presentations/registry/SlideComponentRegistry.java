/*
 * Builds the list of slide components from the configuration elements contributed to one extension
 * point. For each element, the class named by its "class" attribute is instantiated and cast to a
 * presentation. It is then initialised against the given shell in the collapsed state and wrapped
 * in a descriptor. The list is built once, from the constructor, and the getter returns that same
 * list object.
 */
package ru.evvetro.cms.ui.slide.presentations.registry;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.ui.slide.presentations.SlideComponentPresentation;
import ru.evvetro.cms.ui.slide.presentations.SlideState;

public class SlideComponentRegistry {
	private static final Logger logger = LoggerFactory.getLogger(SlideComponentRegistry.class);
	
	private static final String SLIDECOMPONENTS_EXT_ID = "ru.evvetro.cms.ui.slidecomponent";

	private List<SlideComponentDescriptor> descriptors;

	public SlideComponentRegistry(Shell shell) {
		initializeFromExtensions(shell);
	}

	private void initializeFromExtensions(Shell shell) {
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IConfigurationElement[] elements = registry
				.getConfigurationElementsFor(SLIDECOMPONENTS_EXT_ID);

		descriptors = new ArrayList<SlideComponentDescriptor>();

		for (IConfigurationElement element : elements) {
			try {
				SlideComponentPresentation prsentation = (SlideComponentPresentation) element
						.createExecutableExtension("class");
				// Initialising before adding means each listed presentation is already bound to
				// the shell and starts collapsed.
				prsentation.init(shell, SlideState.COLLAPSED);
				descriptors
						.add(new SlideComponentDescriptor(prsentation));
			} catch (CoreException e) {
				logger.error(
						"Error while creating slidecomponent registry entry",
						e);
			}
		}
	}

	public List<SlideComponentDescriptor> getDecriptors() {
		return descriptors;
	}
}

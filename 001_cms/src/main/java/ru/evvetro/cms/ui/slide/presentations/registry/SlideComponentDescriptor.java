/*
 * Wraps one slide component presentation as a registry entry; the presentation given at
 * construction is returned as is by the getter.
 */
package ru.evvetro.cms.ui.slide.presentations.registry;

import ru.evvetro.cms.ui.slide.presentations.SlideComponentPresentation;

public class SlideComponentDescriptor {
	private SlideComponentPresentation prsentation;

	public SlideComponentDescriptor(SlideComponentPresentation slideComponentPresentation) {
		this.prsentation = slideComponentPresentation;
	}

	public SlideComponentPresentation getPresentation() {
		return prsentation;
	}

}

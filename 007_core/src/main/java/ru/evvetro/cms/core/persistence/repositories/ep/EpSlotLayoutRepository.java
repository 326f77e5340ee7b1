/*
 * Lazily loads slot layouts from the slot layout extension point on the first getById or getAll
 * call and keeps them in a list. Each extension's class attribute is instantiated as a SlotLayout
 * and given its live-view and playback access flags; registry failures surface as
 * SelectPersistenceException.
 */
package ru.evvetro.cms.core.persistence.repositories.ep;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.core.data.SlotLayout;
import ru.evvetro.cms.core.exceptions.persistence.SelectPersistenceException;
import ru.evvetro.cms.core.persistence.repositories.SlotLayoutRepository;

public class EpSlotLayoutRepository implements SlotLayoutRepository {
	private static Logger logger = LoggerFactory.getLogger(EpSlotLayoutRepository.class);
	private static final String SLOT_LAYOUT_ID = "ru.evvetro.cms.slotlayout";
	private static final String SLOT_LAYOUT_ACCESS_LIVEVIEW = "isShowLiveView";
	private static final String SLOT_LAYOUT_ACCESS_PLAYBACK = "isShowPlayback";
	private static final String EXCEPTION_MESSAGE_EXTRACT = "EXTRACTION_FAILED_DATA";

	/**
	 * Null until extract runs; afterwards holds every extracted layout in the order the registry
	 * returns them.
	 */
	private List<SlotLayout> slotLayouts = null;
	private boolean isExtracted = false;
	
	@Override
	public SlotLayout getById(String slotLayoutId) throws SelectPersistenceException {
		try {
			if(!isExtracted) {
				extract();
			}
			// Linear search; when no id matches, null is returned rather than an exception.
			for(SlotLayout slotLayout : slotLayouts) {
				if(slotLayout.getID().equals(slotLayoutId)) {
					logger.trace("SlotLayout found. id:{}.", slotLayoutId);
					return slotLayout;
				} 
			}
			logger.trace("SlotLayout not found. id:{}.", slotLayoutId);
			return null;
		} catch (CoreException e) {
			throw new SelectPersistenceException(EXCEPTION_MESSAGE_EXTRACT, e);
		}
	}

	@Override
	public List<SlotLayout> getAll() throws SelectPersistenceException {
		try {
			if(!isExtracted) {
				extract();
			}
			logger.trace("Requested all SlotLayout");
			// Returns the repository's own list, not a copy, so changes made by a caller are seen
			// by later getById calls.
			return slotLayouts;
		} catch (CoreException e) {
			throw new SelectPersistenceException(EXCEPTION_MESSAGE_EXTRACT, e);
		}
	}

	private void extract() throws CoreException {
		// A fresh list on each run: if createExecutableExtension throws part-way, isExtracted
		// stays false and the next call starts again from an empty list.
		slotLayouts = new ArrayList<>();
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IConfigurationElement[] entries = registry.getConfigurationElementsFor(SLOT_LAYOUT_ID);
		for (IConfigurationElement e : entries) {
			// The cast fails with ClassCastException if the class named by the attribute is not a
			// SlotLayout.
			SlotLayout slotLayout = (SlotLayout) e.createExecutableExtension("class");
			slotLayout.setAccessForLiveView(Boolean.valueOf(e.getAttribute(SLOT_LAYOUT_ACCESS_LIVEVIEW)));
			slotLayout.setAccessForPlayback(Boolean.valueOf(e.getAttribute(SLOT_LAYOUT_ACCESS_PLAYBACK)));
			slotLayouts.add(slotLayout);
		}
		logger.trace("Slots data was extracted");
		isExtracted = true;
	}
}

/*
 * Serves slot layouts from an EpSlotLayoutRepository. It offers lookup by id and two filtered
 * lists: layouts flagged for live view and layouts flagged for playback. Each
 * SelectPersistenceException from the repository is rewrapped as CanNotGetSlotLayoutException with
 * the same message. Both list methods call getAll on every request and build a new list, so a
 * layout with both flags appears in both results.
 */
package ru.evvetro.cms.core.services.impl;

import java.util.ArrayList;
import java.util.List;

import ru.evvetro.cms.core.data.SlotLayout;
import ru.evvetro.cms.core.exceptions.persistence.SelectPersistenceException;
import ru.evvetro.cms.core.exceptions.service.slotlayout.CanNotGetSlotLayoutException;
import ru.evvetro.cms.core.persistence.repositories.SlotLayoutRepository;
import ru.evvetro.cms.core.persistence.repositories.ep.EpSlotLayoutRepository;
import ru.evvetro.cms.core.services.SlotLayoutRegistry;

public class SlotLayoutRegistryImpl implements SlotLayoutRegistry {

    /**
     * Assigned once in the constructor and used by every lookup.
     */
    private SlotLayoutRepository slotLayoutRepository = null;

    public SlotLayoutRegistryImpl() {
        slotLayoutRepository = new EpSlotLayoutRepository();
    }

    /* (non-Javadoc)
     * @see ru.evvetro.cms.core.services.SlotLayoutRegistry#getById(java.lang.String)
     */
    @Override
    public SlotLayout getById(String id) throws CanNotGetSlotLayoutException {
        try {
            // Whatever the repository returns for the id is passed through unchanged.
            return slotLayoutRepository.getById(id);
        } catch (SelectPersistenceException e) {
            throw new CanNotGetSlotLayoutException("Unable to get the slot layout", e);
        }
    }

    /* (non-Javadoc)
     * @see ru.evvetro.cms.core.services.SlotLayoutRegistry#getAllForLiveview()
     */
    @Override
    public List<SlotLayout> getAllForLiveview() throws CanNotGetSlotLayoutException {
        try {
            // The capacity of 5 only sizes the list at first; it grows if more layouts qualify.
            List<SlotLayout> result = new ArrayList<SlotLayout>(5);
            for(SlotLayout slotLayout : slotLayoutRepository.getAll()) {
                if (slotLayout.getAccessForLiveView()) {
                    result.add(slotLayout);
                }
            }
            return result;
        } catch (SelectPersistenceException e) {
            throw new CanNotGetSlotLayoutException("Unable to get the slot layout", e);
        }
    }

    /* (non-Javadoc)
     * @see ru.evvetro.cms.core.services.SlotLayoutRegistry#getAllForPlayback()
     */
    @Override
    public List<SlotLayout> getAllForPlayback() throws CanNotGetSlotLayoutException {
        try {
            // Same filter as the live view list, but on the playback access flag; the result is a
            // new list on each call.
            List<SlotLayout> result = new ArrayList<SlotLayout>(5);
            for(SlotLayout slotLayout : slotLayoutRepository.getAll()) {
                if (slotLayout.getAccessForPlayback()) {
                    result.add(slotLayout);
                }
            }
            return result;
        } catch (SelectPersistenceException e) {
            throw new CanNotGetSlotLayoutException("Unable to get the slot layout", e);
        }
    }
}

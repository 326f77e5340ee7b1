/*
 * Declares read-only lookup of slot layouts. Layouts are found by string id, or listed separately
 * for liveview and for playback.
 */
package ru.evvetro.cms.core.services;

import java.util.List;

import ru.evvetro.cms.core.data.SlotLayout;
import ru.evvetro.cms.core.exceptions.service.slotlayout.CanNotGetSlotLayoutException;

public interface SlotLayoutRegistry {

    SlotLayout getById(String id) throws CanNotGetSlotLayoutException;

    List<SlotLayout> getAllForLiveview() throws CanNotGetSlotLayoutException;

    List<SlotLayout> getAllForPlayback() throws CanNotGetSlotLayoutException;
}

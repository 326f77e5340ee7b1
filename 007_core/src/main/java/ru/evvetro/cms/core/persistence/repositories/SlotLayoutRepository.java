/*
 * Read-only lookup of slot layouts: fetch one by string id, or all of them as an ordered list.
 */
package ru.evvetro.cms.core.persistence.repositories;

import java.util.List;

import ru.evvetro.cms.core.data.SlotLayout;
import ru.evvetro.cms.core.exceptions.persistence.SelectPersistenceException;

public interface SlotLayoutRepository {
	public SlotLayout getById(String id) throws SelectPersistenceException;
	public List<SlotLayout> getAll() throws SelectPersistenceException;
}

/*
 * Holds entities of one type in memory, guarded by the instance lock, so a repository can load its
 * table once and then answer reads from the set. The set stays null until something first creates
 * it, and isExtracted reports whether that has happened. The repositories use isExtracted to
 * decide whether to run their full-table query.
 */
package ru.evvetro.cms.core.persistence.repositories.jdbc;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.core.data.persistence.Entity;

public class Cache<T extends Entity> {
	
	private static Logger logger = LoggerFactory.getLogger(Cache.class);
	
	/**
	 * Null means nothing is loaded yet. Any call to add, removeAll or getAll creates the set,
	 * after which isExtracted returns true.
	 */
	private Set<T> entities = null;

	private void initialize() {
		entities = new HashSet<T>();
	}
	
	public synchronized void add(T entity) {
		if (entities == null) {
			initialize();
		}
		entities.add(entity);
		if(logger.isTraceEnabled()){
			logger.trace("Add to cache. type: {}, id:{}.", entity.getClass().getName(), entity.getId());
		}
	}
	
	/**
	 * Scans linearly by id. Returns null both when nothing is loaded and when no entity has that
	 * id.
	 */
	public synchronized T get(int id) {
		if (entities == null) {
			return null;
		}
		for (T entity : entities) {
			if (entity.getId() == id) {
				if(logger.isTraceEnabled()){
					logger.trace("Get from cache. type: {}, id: {}.", entity.getClass().getName(), entity.getId());
				}
				return entity;
			}
		}
		return null;
	}

	public synchronized boolean remove(int id) {
		if (entities == null) {
			return false;
		}
		for (T entity : entities) {
			if (entity.getId() == id) {
				// Returning right after the removal keeps the loop from advancing over the
				// modified set.
				entities.remove(entity);
				if (logger.isTraceEnabled()) {
					logger.trace("Remove from cache. type: {}, id:{}.", entity.getClass().getName(), id);
				}
				return true;
			}
		}
		return false;
	}

	public synchronized void removeAll(Collection<T> entitiesToRemove) {
		if (entities == null) {
			initialize();
		}
		entities.removeAll(entitiesToRemove);
	}

	public synchronized Collection<T> getAll() {
		if (entities == null) {
			initialize();
		}
		return new HashSet<>(entities);
	}

	public boolean isExtracted() {
		if (entities != null) {
			return true;
		}
		return false;
	}
	
	
}

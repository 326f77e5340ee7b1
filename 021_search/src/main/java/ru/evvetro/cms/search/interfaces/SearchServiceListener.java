/*
 * Callback told once, through finished, that a whole search run has ended.
 */
package ru.evvetro.cms.search.interfaces;

public interface SearchServiceListener {
    
	public void finished();

}

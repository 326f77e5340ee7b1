/*
 * Creates memory pools and keeps a registry of demultiplexers, with each method synchronized on
 * the class. createMemoryPool builds a new pool of the given size on each call.
 */
package ru.evvetro.cms.core.statistic;

import java.util.ArrayList;
import java.util.List;

import ru.evvetro.cms.core.api.demultiplexer.AbstractDemultiplexer;
import ru.evvetro.cms.core.api.pool.MemoryPool;

public class StatisticProvidersFactory {

	private static List<MemoryPool> memoryPools;
	private static List<AbstractDemultiplexer> demultiplexers = new ArrayList<>();

	public synchronized static MemoryPool createMemoryPool(Object owner, int size) {
		return new MemoryPool(size);
	}
	
	public synchronized static void addDemultiplexer(AbstractDemultiplexer demultiplexer) {
		demultiplexers.add(demultiplexer);
	}
}

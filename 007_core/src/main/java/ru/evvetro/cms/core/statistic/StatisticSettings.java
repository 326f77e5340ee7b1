package ru.evvetro.cms.core.statistic;

public class StatisticSettings {

	/**
	 * Compile-time switch for statistics collection, currently off.
	 */
	public static final boolean collect = false;
	
}

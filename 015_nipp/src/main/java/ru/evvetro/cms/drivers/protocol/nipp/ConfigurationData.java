/*
 * Holds a UTC time shift together with per-VSM configurations; the array is stored as passed in,
 * and the getter returns that same array.
 */
package ru.evvetro.cms.drivers.protocol.nipp;

import ru.evvetro.cms.drivers.protocol.nipp.data.VsmConfiguration;

public final class ConfigurationData {
	
	private final int utcTimeShift;
	private final VsmConfiguration[] vsmConfigurations;
	
	
	public ConfigurationData(final int utcTimeShift, final VsmConfiguration[] vsmConfigurations) {
	
		assert vsmConfigurations != null;
		this.utcTimeShift = utcTimeShift;
		this.vsmConfigurations = vsmConfigurations;
	}
	
	
	public int getUtcTimeShift() {
		
		return utcTimeShift;
	}
	
	
	public VsmConfiguration[] getVsmConfigurations() {
		
		return vsmConfigurations;
	}
	
	
	public int nVsmConfigurations() {
		
		return vsmConfigurations.length;
	}
	
	
	/**
	 * An index at or past the array length raises IllegalArgumentException; with three
	 * configurations, index 3 is rejected while index 2 returns the last entry.
	 */
	public VsmConfiguration getVsmConfiguration(final int idx) {
		
		if (idx >= vsmConfigurations.length) {
			throw new IllegalArgumentException("invalid index");
		}
		return vsmConfigurations[idx];
	}
}

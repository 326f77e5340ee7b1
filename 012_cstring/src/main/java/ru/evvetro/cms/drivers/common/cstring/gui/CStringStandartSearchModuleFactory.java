/*
 * Creates C-String archive search modules, giving each one the factory's playback provider and the
 * protocol object kept since construction, so every module from one factory shares that protocol.
 */
package ru.evvetro.cms.drivers.common.cstring.gui;

import ru.evvetro.cms.archive.search.modules.StandartArchiveSearchModule;
import ru.evvetro.cms.archive.search.modules.StandartArchiveSearchModuleFactory;
import ru.evvetro.cms.core.interfaces.playback.PlaybackProvider;
import ru.evvetro.cms.drivers.common.cstring.protocolImpl.CStringProtocolImpl;

public class CStringStandartSearchModuleFactory extends StandartArchiveSearchModuleFactory {

	private CStringProtocolImpl protocolImpl;
	public CStringStandartSearchModuleFactory(PlaybackProvider playbackProvider, CStringProtocolImpl protocolImpl) {
		super(playbackProvider);
		this.protocolImpl = protocolImpl;
	}

	@Override
	public StandartArchiveSearchModule createModule() {
		return new CStringStandardSearchModule(getPlaybackProvider(), protocolImpl);
	}

}

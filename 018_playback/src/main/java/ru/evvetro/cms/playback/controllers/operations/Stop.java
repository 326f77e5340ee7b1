/*
 * Bound to its button, each press stops playback unconditionally, with no toggle and no record
 * check.
 */
package ru.evvetro.cms.playback.controllers.operations;

import org.mihalis.opal.obutton.OButton;

import ru.evvetro.cms.core.data.archive.PlaybackStateControl;

public class Stop extends PlaybackOperation {

	public Stop(OButton provider, PlaybackStateControl state) {
		super(provider, state);
	}

	@Override
	public void action(PlaybackStateControl state) {
		state.stop();		
	}
	
}

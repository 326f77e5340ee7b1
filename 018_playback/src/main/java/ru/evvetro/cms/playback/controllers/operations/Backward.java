/*
 * Toggles reverse playback for the button it is bound to: a press while already playing backward
 * stops playback, and otherwise starts backward playback.
 */
package ru.evvetro.cms.playback.controllers.operations;

import org.mihalis.opal.obutton.OButton;

import ru.evvetro.cms.core.data.archive.PlaybackStateControl;
import ru.evvetro.cms.core.exceptions.base.RecordAbsentException;

public class Backward extends PlaybackOperation {

	public Backward(OButton provider, PlaybackStateControl state) {
		super(provider, state);
	}

	@Override
	public void action(PlaybackStateControl controller) throws RecordAbsentException {
		if(controller.getState().equals(PlaybackStateControl.State.BACKWARD))
			controller.stop();
		else 
			controller.backward();	
	}
}

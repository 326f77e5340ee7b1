/*
 * Toggles forward playback: a press while playing forward stops, and otherwise starts forward
 * playback. The check reads the argument but acts on the field, and both are the same object when
 * the button triggers it.
 */
package ru.evvetro.cms.playback.controllers.operations;

import org.mihalis.opal.obutton.OButton;

import ru.evvetro.cms.core.data.archive.PlaybackStateControl;
import ru.evvetro.cms.core.exceptions.base.RecordAbsentException;

public class Play extends PlaybackOperation {

	public Play(OButton provider, PlaybackStateControl state) {
		super(provider, state);
	}

	@Override
	public void action(PlaybackStateControl controller) throws RecordAbsentException {
		if(controller.getState().equals(PlaybackStateControl.State.FORWARD))
		{
			state.stop();
		}
		else
		{		
			state.forward();
		}
	}

}

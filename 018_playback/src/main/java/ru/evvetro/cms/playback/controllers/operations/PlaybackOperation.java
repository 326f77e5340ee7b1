/*
 * Binds one button to one PlaybackStateControl, so that each press runs the subclass's action
 * under the progress service's busy cursor. A RecordAbsentException from the action is wrapped to
 * pass through the IRunnable signature, then unwrapped to show the record-absent dialog. Other
 * failures are logged.
 */
package ru.evvetro.cms.playback.controllers.operations;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.mihalis.opal.obutton.OButton;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.core.data.archive.PlaybackStateControl;
import ru.evvetro.cms.core.exceptions.base.RecordAbsentException;
import ru.evvetro.cms.playback.Activator;
import ru.evvetro.cms.playback.view.dialogs.RecordAbsentDialog;
import ru.evvetro.cms.ui.services.IRunnable;
import ru.evvetro.cms.ui.services.ProgressService;

/**
 * Операции над воспроизведением (Play, Stop, Backward и др)
 */
public abstract class PlaybackOperation {

	private static final Logger logger = LoggerFactory.getLogger(PlaybackOperation.class);
	private static final ProgressService service = Activator.getProgressService();
	protected PlaybackStateControl state;
	
	public PlaybackOperation(OButton provider, PlaybackStateControl state) {
		this.state = state;
		provider.addSelectionListener(new SelectionAdapter() {				
			@Override
			public void widgetSelected(SelectionEvent e) {
				notifyPlaybackControlListeners();		
			}
		});	
	}

	/**
	 * Subclasses must override this, because the base version throws.
	 */
	public void action(PlaybackStateControl controller) throws RecordAbsentException {
		throw new UnsupportedOperationException("Not yet implemented");
	}
	
	public void notifyPlaybackControlListeners() {
		try {
			service.busyCursorWhile(new IRunnable() {
				@Override
				public void run() throws InvocationTargetException, InterruptedException {
					try {
						action(state);
					} catch (RecordAbsentException e) {
						// IRunnable.run may throw only these two checked types, so the exception
						// travels wrapped and is recognized below by its cause.
						throw new InvocationTargetException(e);
					}
				}
			});
		}
		catch (InvocationTargetException e) {
			if(e.getCause() instanceof RecordAbsentException) {
				RecordAbsentDialog.show();
			}
			else {
				logger.error("While operation ", e);
			}
		}
		catch (InterruptedException e) {
			// Interruption is only logged at debug level and is not rethrown.
			logger.debug("While operation ",e);
		}
	}

}

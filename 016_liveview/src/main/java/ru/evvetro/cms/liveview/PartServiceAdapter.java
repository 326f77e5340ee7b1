/*
 * Adapts workbench part events to two no-argument hooks, partActivated and partClosed, which
 * subclasses override. The final listener methods call a hook only when the event's part has the
 * site id given to the constructor.
 */
package ru.evvetro.cms.liveview;

import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPart;

public class PartServiceAdapter implements IPartListener {
	
	private final String PART_ID;
	
	public PartServiceAdapter (String partId) {
		this.PART_ID = partId;		
	}
	
	protected void partClosed() {		
	}
	
	protected void partActivated () {
	}

	@Override
	public final void partActivated(IWorkbenchPart part) {
		if (part.getSite().getId().equals(PART_ID))
			this.partActivated();
	}

	@Override
	public void partBroughtToTop(IWorkbenchPart part) {
	}

	@Override
	public final void partClosed(IWorkbenchPart part) {
		if (part.getSite().getId().equals(PART_ID)) {
			partClosed();
		}
	}

	@Override
	public void partDeactivated(IWorkbenchPart part) {
	}

	@Override
	public void partOpened(IWorkbenchPart part) {
	}

}

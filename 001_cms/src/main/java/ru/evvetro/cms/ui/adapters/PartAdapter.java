/*
 * Lets a subclass react only to activation and deactivation of the one workbench part whose ID is
 * given at construction; every other part-listener event is ignored.
 */
package ru.evvetro.cms.ui.adapters;

import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPartReference;

public abstract class PartAdapter  implements IPartListener2{
	
	private final String partId;
	
	public PartAdapter(String partId){
		this.partId = partId;
	}
	
	public String getPartId(){
		return partId;
	}
	
	
	@Override
	public void partActivated(IWorkbenchPartReference partRef) {
		// Events from parts with a different ID are dropped, so one adapter instance serves a
		// single part.
		if (partRef.getId().equals(partId)){
			partActivated();
		}
		
	}

	@Override
	public void partBroughtToTop(IWorkbenchPartReference partRef) {
		
	}

	@Override
	public void partClosed(IWorkbenchPartReference partRef) {
		
	}

	@Override
	public void partDeactivated(IWorkbenchPartReference partRef) {
		if (partRef.getId().equals(partId)){
			partDeactivated();
		}
		
	}

	@Override
	public void partOpened(IWorkbenchPartReference partRef) {
		
	}

	@Override
	public void partHidden(IWorkbenchPartReference partRef) {
		
	}

	@Override
	public void partVisible(IWorkbenchPartReference partRef) {
	}

	@Override
	public void partInputChanged(IWorkbenchPartReference partRef) {
	}
	
	
	/**
	 * Subclass hooks, called only after the ID match in the listener methods above.
	 */
	public abstract void partActivated();
	public abstract void partDeactivated();
	

}

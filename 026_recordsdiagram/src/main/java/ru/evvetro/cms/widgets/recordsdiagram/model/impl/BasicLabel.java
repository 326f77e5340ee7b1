package ru.evvetro.cms.widgets.recordsdiagram.model.impl;

import java.util.Calendar;

import ru.evvetro.cms.widgets.recordsdiagram.model.AbstractLabel;
import ru.evvetro.cms.widgets.recordsdiagram.model.DiagramModel.ModelEvents;

public class BasicLabel extends AbstractLabel {

	/**
	 * Creates new Label with defined start and end date. 
	 * 
	 * @param start the start date of the label.
	 * @param end the end date of the label.
	 * 
	 * @throws java.lang.IllegalArgumentException if one of the defined dates is {@code null}.
	 */
	public BasicLabel(Calendar start, Calendar end) throws IllegalArgumentException {
		
		// Both dates are required; later setters compare against them.
		if(start == null || end == null) {
			throw new IllegalArgumentException("Dates cannot be null.");
		}
		
		// Copies keep the caller's Calendar objects from changing this label.
		pStartDate = (Calendar) start.clone();
		pEndDate = (Calendar) end.clone();	
	}

	@Override
	public void setStart(Calendar start) throws IllegalArgumentException {
		// validate dates
		if(start.after(pEndDate)) {
			// Strict after() allows start equal to end. A null start throws NullPointerException.
			throw new IllegalArgumentException("Start date cannot be after (later than) end date.");
		}
		
		Calendar oldStart = pStartDate;
		pStartDate = (Calendar) start.clone();
		
		setChanged();
		// Observers get the previous start as the second element.
		notifyObservers(new Object[] { ModelEvents.MODIFY_START, oldStart });
	}

	@Override
	public void setEnd(Calendar end) {
		// validate dates
		if(end.before(pStartDate)) {
			throw new IllegalArgumentException("End date cannot be before (earlier than) start date.");
		}
		
		Calendar oldEnd = pEndDate;
		pEndDate = (Calendar) end.clone();
		
		setChanged();
		notifyObservers(new Object[] { ModelEvents.MODIFY_END, oldEnd });
	}

}

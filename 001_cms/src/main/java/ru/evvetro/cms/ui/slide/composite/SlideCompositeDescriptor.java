package ru.evvetro.cms.ui.slide.composite;

/**
 * Immutable record of one slidecomposite extension element. A null viewId marks a
 * perspective-level composite, shown and hidden with the perspective. A non-null viewId ties it to
 * that view within the perspective. A null perspectiveId matches no event.
 */
public class SlideCompositeDescriptor {

	/** The perspective unique identifier. */
	private final String perspectiveId;
	
	/** The view id. */
	private final String viewId;
	
	/** The panel. */
	private final SlideCompositePresentation presentation;
	
	/** The is initial expanded. */
	private final boolean expanded;
	
	/** The is resizable. */
	private final boolean isResizable;
	
	/** The position. */
	private final CompositePosition position;
	
	/** The stub size. */
	private final Integer stubSize;
	
	/**
	 * Creates the slide composite descriptor.
	 * 
	 * @param perspectiveId
	 *            the perspective id
	 * @param viewId
	 *            the view id
	 * @param presentation
	 *            the presentation
	 * @param expanded
	 *            the is expanded state after opening if false then it opened as
	 *            stub
	 * @param isResizable
	 *            the is resizable
	 * @param position
	 *            the position
	 * @param stubSize
	 *            the stub size
	 */
	public SlideCompositeDescriptor(String perspectiveId, String viewId,
			SlideCompositePresentation presentation, boolean expanded,
			boolean isResizable, CompositePosition position, Integer stubSize) {
		super();
		this.perspectiveId = perspectiveId;
		this.viewId = viewId;
		this.presentation = presentation;
		this.expanded = expanded;
		this.isResizable = isResizable;
		this.position = position;
		// stubSize stays null when the extension omits it. It is passed unchanged to the
		// presentation's initialize.
		this.stubSize = stubSize;
	}

	/**
	 * Gets the perspective unique identifier.
	 * 
	 * @return the perspective unique identifier
	 */
	public String getPerspectiveId() {
		return perspectiveId;
	}

	/**
	 * Gets the view id.
	 * 
	 * @return the view id
	 */
	public String getViewId() {
		return viewId;
	}

	/**
	 * Gets the panel.
	 * 
	 * @return the panel
	 */
	public SlideCompositePresentation getPresentation() {
		return presentation;
	}

	/**
	 * Gets the is initial expanded.
	 * 
	 * @return the is initial expanded
	 */
	public boolean isExpanded() {
		return expanded;
	}

	/**
	 * Gets the is resizable.
	 * 
	 * @return the is resizable
	 */
	public boolean isResizable() {
		return isResizable;
	}

	/**
	 * Gets the position.
	 * 
	 * @return the position
	 */
	public CompositePosition getPosition() {
		return position;
	}

	/**
	 * Gets the stub size.
	 * 
	 * @return the stub size
	 */
	public Integer getStubSize() {
		return stubSize;
	}
}

/*
 * Paints the header of every section in the model, choosing the fill from enablement and
 * selection, then writes the caption and hands each header to SectionStateView for its icons and
 * loading overlay. Clipping is set to the drawable area for the whole pass and restored with the
 * background at the end. Nothing is drawn until setModel supplies a model.
 */
package ru.evvetro.cms.widgets.recordsdiagram.view;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

import ru.evvetro.cms.widgets.recordsdiagram.model.DiagramModel;
import ru.evvetro.cms.widgets.recordsdiagram.model.Section;
import ru.evvetro.cms.widgets.recordsdiagram.model.internal.SectionStatePersister;
import ru.evvetro.cms.widgets.recordsdiagram.model.internal.TrackAndSectionSelector;
import ru.evvetro.cms.widgets.recordsdiagram.util.DiagramProperties;
import ru.evvetro.cms.widgets.recordsdiagram.util.ResourceManager;
import ru.evvetro.cms.widgets.recordsdiagram.util.SectionProcessor;

/**
 * Visible device headers in the diagram.
 */
public class SectionView {

	/**
	 * When either color is null, disabled or selected headers are left unfilled rather than
	 * falling back to the section color.
	 */
	private Color mSelectedSectionHeaderBgColor;
	private Color mDisabledSectionBgColor;
	/* Color of section text */
	private Color sectionTextColor;
	
	/*
	 * Service properties
	 */
	private final DiagramProperties mDiagramProperties;
	private final SectionProcessor mSectionProcessor;
	private final TrackAndSectionSelector mTrackAndSectionSelector;
	private DiagramModel mDiagramModel;
	private final SectionStateView mSectionStateView;
	private final ResourceManager resourceManager;
	
	
	/**
	 * Constructor.
	 */	
	public SectionView(DiagramProperties diagramProperties,
			SectionProcessor sectionProcessor,
			TrackAndSectionSelector trackAndSectionSelector,
			SectionStatePersister sectionStatePersister,
			ResourceManager resourceManager) {
		this.mDiagramProperties = diagramProperties;
		this.mSectionProcessor = sectionProcessor;
		this.mTrackAndSectionSelector = trackAndSectionSelector;
		this.resourceManager = resourceManager;
		// The state view is created here and gets the same properties, processor, persister and
		// resource manager.
		this.mSectionStateView = new SectionStateView(mDiagramProperties,
				mSectionProcessor, sectionStatePersister, resourceManager);
	}

	/**
	 * Sets the diagram model.
	 * 
	 * @param model
	 *            diagram model.
	 */
	public void setModel(DiagramModel model) {
		this.mDiagramModel = model;
	}

	/**
	 * Sets the background color of the selected section.
	 * 
	 * @param selectedSectionHeaderBgColor
	 *            the selectedSectionHeaderBgColor to set
	 */
	public void setSelectedSectionHeaderBgColor(Color selectedSectionHeaderBgColor) {
		this.mSelectedSectionHeaderBgColor = selectedSectionHeaderBgColor;
	}

	/**
	 * Sets the background color for a disabled section.
	 * 
	 */
	public void setDisabledSectionHeaderColor(Color disabledColor) {
		this.mDisabledSectionBgColor = disabledColor;
	}

	/**
	 * Sets the text color for a section.
	 * 
	 */
	public void setSectionTextColor(Color sectionTextColor) {
		this.sectionTextColor = sectionTextColor;
	}
	
	/**
	 * Draws drawable area of the section
	 * 
	 * @param gc
	 *            graphics context.
	 * @param drawableArea
	 *            drawable area.
	 */
	public void draw(GC gc, Rectangle drawableArea) {
		if (mDiagramModel == null)
			return;

		Rectangle headerRect = null;
		Color sectionHeaderBgColor, oldColor = gc.getBackground();
		Rectangle oldClip = gc.getClipping();

		gc.setClipping(drawableArea);

		int n = mDiagramModel.getSectionCount();
		// Every section is visited with no visibility check here; the clipping keeps output inside
		// the drawable area.
		for (int i = 0; i < n; i++) {
			Section section = mDiagramModel.getSection(i);

			headerRect = mSectionProcessor.getSectionHeaderArea(drawableArea, i);

			// Disabled takes precedence over selected, and selected over the normal color from
			// getSectionColor(i, n).
			if (!section.isEnabled()) {
				if (mDisabledSectionBgColor != null) {
					gc.setBackground(mDisabledSectionBgColor);
					gc.fillRectangle(headerRect);
				}
			}
			else if (mTrackAndSectionSelector.contains(section)) {
				if (mSelectedSectionHeaderBgColor != null) {
					gc.setBackground(mSelectedSectionHeaderBgColor);
					gc.fillRectangle(headerRect);
				}
			}
			else {

				sectionHeaderBgColor = resourceManager.getSectionColor(i, n);

				gc.setBackground(sectionHeaderBgColor);
				gc.fillRectangle(headerRect);
			}

			Point containingRect = gc.textExtent(section.getCaption());
			Rectangle deviceIconArea = mSectionProcessor.getDeviceIconArea(headerRect);
			
			Color oldForeground = null;
			
			// The foreground is swapped only when a text color is set, and restored right after
			// the caption.
			if (sectionTextColor != null) {
				oldForeground = gc.getForeground();
				gc.setForeground(sectionTextColor);
			}
			
			// The caption starts 6 px right of the device icon area and is vertically centered,
			// with Math.abs keeping the offset non-negative; the true flag draws it transparently
			// over the header fill.
			gc.drawText(section.getCaption(),
					deviceIconArea.x + deviceIconArea.width + 6,
					headerRect.y + Math.abs(headerRect.height - containingRect.y) / 2, true);
			
			if (sectionTextColor != null && oldForeground != null) {
				gc.setForeground(oldForeground);
			}
			
			// State icons, then the device icon, then the loading overlay over the section body;
			// the overlay's returned rectangle is ignored.
			mSectionStateView.drawSectionStateIcons(gc, section, headerRect);
			mSectionStateView.drawSectionDeviceStateIcon(gc, section, headerRect);
			mSectionStateView.drawSectionLoadingArea(gc, i, section);
		}

		gc.setBackground(oldColor);
		gc.setClipping(oldClip);
	}
}

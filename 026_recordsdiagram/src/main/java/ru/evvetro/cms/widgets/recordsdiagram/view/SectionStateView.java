/*
 * Draws each section's state in its header and body: a collapse or expand arrow, reload and
 * disconnect buttons, a device-state icon, and a white overlay over the section while it loads or
 * after an error. The state is looked up per section through the SectionStatePersister, positions
 * come from SectionProcessor, and images and colors come from ResourceManager. Every method draws
 * into the caller's GC, and only the loading overlay changes and then restores its background and
 * clipping.
 */
package ru.evvetro.cms.widgets.recordsdiagram.view;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

import ru.evvetro.cms.widgets.recordsdiagram.i18n.Messages;
import ru.evvetro.cms.widgets.recordsdiagram.model.Section;
import ru.evvetro.cms.widgets.recordsdiagram.model.internal.SectionState;
import ru.evvetro.cms.widgets.recordsdiagram.model.internal.SectionStatePersister;
import ru.evvetro.cms.widgets.recordsdiagram.util.DiagramProperties;
import ru.evvetro.cms.widgets.recordsdiagram.util.ResourceManager;
import ru.evvetro.cms.widgets.recordsdiagram.util.SectionProcessor;

/**
 * View of section states.
 */
public class SectionStateView {
	
	private final DiagramProperties mDiagramProperties;
	private final SectionProcessor mSectionProcessor;
	private final ResourceManager mResourceManager;
	private final SectionStatePersister mSectionStatePersister;

	/**
	 * Protected, so it is built inside this package; SectionView creates one in its constructor
	 * and shares its processor and resource manager.
	 */
	protected SectionStateView(DiagramProperties diagramProperties,
			SectionProcessor sectionProcessor,
			SectionStatePersister sectionStatePersister,
			ResourceManager resourceManager) {
		mDiagramProperties = diagramProperties;
		mSectionProcessor = sectionProcessor;
		mSectionStatePersister = sectionStatePersister;
		mResourceManager = resourceManager;
	}

	/**
	 * Draws the icons of the section state.
	 * 
	 * @param gc
	 * @param section
	 * @param headerRect
	 */
	protected void drawSectionStateIcons(GC gc, Section section, Rectangle headerRect) {
		// A section with no stored state gets no icons at all.
		SectionState sectionState = mSectionStatePersister.getSectionState(section);
		if (sectionState == null)
			return;

		// A collapsed section shows only the right arrow; an expanded one shows the down arrow and
		// possibly the reload and disconnect buttons.
		if (sectionState.isCollapsed()) {
			Image image = mResourceManager.getRightArrow();

			if (image == null)
				return;

			Rectangle src = image.getBounds();
			Rectangle dest = mSectionProcessor.getCollapseButtonArea(headerRect);

			// The arrow is scaled to fill the whole collapse button area, while the other icons
			// are centered at their natural size.
			gc.drawImage(image, src.x, src.y, src.width, src.height, dest.x,
					dest.y, dest.width, dest.height);
		}
		else {
			Image image = mResourceManager.getDownArrow();

			if (image == null)
				return;

			Rectangle src = image.getBounds();
			Rectangle dest = mSectionProcessor.getCollapseButtonArea(headerRect);

			gc.drawImage(image, src.x, src.y, src.width, src.height, dest.x,
					dest.y, dest.width, dest.height);

			// Reload appears only when the section is not loading, and disconnect only when it is
			// also not in error; a missing reload icon returns early and so also skips disconnect.
			if (!sectionState.isLoading()) {
				image = mResourceManager.getReloadIcon();

				if (image == null)
					return;

				src = image.getBounds();
				dest = mSectionProcessor.getReloadButtonArea(headerRect);
				drawImageInCenter(gc, image, src, dest);

				if (!sectionState.isError()) {
					image = mResourceManager.getDisconnectIcon();

					if (image == null)
						return;

					src = image.getBounds();
					dest = mSectionProcessor.getDisconnectButtonArea(headerRect);
					drawImageInCenter(gc, image, src, dest);
				}
			}
		}
	}
	
	
	/**
	 * Draws the icon of a state of device.
	 * 
	 * @param gc
	 * @param section
	 * @param headerRect
	 */
	protected void drawSectionDeviceStateIcon(GC gc, Section section,
			Rectangle headerRect) {
		// The resource manager picks the icon for the section; null means nothing is drawn.
		Image image = mResourceManager.getDeviceStateIcon(section);

		if (image == null)
			return;

		Rectangle src = image.getBounds();
		Rectangle dest = mSectionProcessor.getDeviceIconArea(headerRect);

		drawImageInCenter(gc, image, src, dest);
	}

	/**
	 * Draws image in the center of the supplied rectangle. But if the supplied
	 * rectangle is smaller than the image size, draws partially.
	 * 
	 * @param gc
	 *            graphic context.
	 * @param image
	 *            drawn image.
	 * @param imgRect
	 *            image source region.
	 * @param destRect
	 *            destination region.
	 */
	private void drawImageInCenter(GC gc, Image image, Rectangle imgRect,
			Rectangle destRect) {
		// Offsets stay 0 when the destination is not larger, so the image starts at its corner at
		// full size and the clipping cuts off the excess; e.g. destination width 20 and image
		// width 16 give hOffset 2.
		int hOffset = 0;
		int vOffset = 0;

		if (destRect.width > imgRect.width) {
			hOffset = (destRect.width - imgRect.width) / 2;
		}

		if (destRect.height > imgRect.height) {
			vOffset = (destRect.height - imgRect.height) / 2;
		}

		gc.drawImage(image, imgRect.x, imgRect.y, imgRect.width, imgRect.height,
				destRect.x + hOffset, destRect.y + vOffset, imgRect.width,
				imgRect.height);
	}

	/**
	 * Draw the loading area in the section.
	 * 
	 * @param gc
	 *            graphics context.
	 * @param sectionIdx
	 *            section index.
	 * @param section
	 *            section
	 * @return drawn rectangle.
	 */
	protected Rectangle drawSectionLoadingArea(GC gc, int sectionIdx,
			Section section) {
		// Returns null whenever nothing is drawn: no state, collapsed, neither loading nor error,
		// no loading area, or an area outside the current clipping.
		SectionState sectionState = mSectionStatePersister.getSectionState(section);
		if (sectionState == null)
			return null;

		if (sectionState.isCollapsed()) {
			return null;
		}

		if (!sectionState.isLoading() && !sectionState.isError()) {
			return null;
		}

		Rectangle loadingArea = mSectionProcessor.getSectionLoadingArea(sectionIdx);

		if (loadingArea == null)
			return null;

		Color oldColor = gc.getBackground();
		Rectangle oldClipping = gc.getClipping();
		// The overlay is limited to the caller's clipping and the clipping is narrowed to this
		// intersection, so the fill of the whole loading area cannot spill outside it.
		Rectangle intersection = oldClipping.intersection(loadingArea);

		if (intersection.isEmpty())
			return null;

		gc.setBackground(mResourceManager.getColor(SWT.COLOR_WHITE));
		gc.setClipping(intersection);
		gc.fillRectangle(loadingArea);

		String loadingText = Messages.SectionStateView_loading;

		if (sectionState.isLoading()) {
			Point containingRect = gc.textExtent(loadingText);

			// The text is centered in the part of the area right of the track header width, and
			// Math.abs keeps the offset non-negative when the text is wider; e.g. width 300,
			// header 100, text 60 gives x + 100 + 70.
			gc.drawText(
					loadingText,
					loadingArea.x
							+ mDiagramProperties.getTrackHeaderWidth()
							+ Math.abs((loadingArea.width - mDiagramProperties
									.getTrackHeaderWidth() - containingRect.x)) / 2,
					loadingArea.y + Math.abs(loadingArea.height - containingRect.y) / 2);
		}
		else if (sectionState.isError()) {
			// By default the error message starts right of the icon plus two gaps; a message that
			// fits is centered in the width less icon and gaps, e.g. 300 - 16 - 10 - 100 = 174,
			// halved to 87, gives startX = x + 87.
			int gap = 5;
			Image errorIcon = mResourceManager.getErrorIcon();
			Rectangle errorIconBounds = errorIcon.getBounds();
			int startX = loadingArea.x + errorIconBounds.width + 2 * gap;

			if (sectionState.getErrorMessage() != null) {
				Point containingRect = gc.textExtent(sectionState
						.getErrorMessage());
				if (containingRect.x < loadingArea.width - errorIconBounds.width - 2 * gap) {
					startX = loadingArea.x
							+ Math.abs((loadingArea.width - errorIconBounds.width - 2 * gap - containingRect.x)) / 2;
				}

				gc.drawText(sectionState.getErrorMessage(), startX,
						loadingArea.y
								+ Math.abs(loadingArea.height - containingRect.y) / 2);
			}

			// The error icon sits one gap left of startX over the full area height, so
			// drawImageInCenter centers it vertically; it is drawn even when there is no message.
			Rectangle errorIconArea = new Rectangle(startX
					- errorIconBounds.width - gap, loadingArea.y,
					errorIconBounds.width, loadingArea.height);

			drawImageInCenter(gc, errorIcon, errorIconBounds, errorIconArea);
		}

		// The top border uses the current foreground color; clipping and background are restored
		// only on this path, after all drawing.
		gc.drawLine(loadingArea.x, loadingArea.y, loadingArea.x
				+ loadingArea.width, loadingArea.y);
		gc.setBackground(oldColor);
		gc.setClipping(oldClipping);

		return loadingArea;
	}

}

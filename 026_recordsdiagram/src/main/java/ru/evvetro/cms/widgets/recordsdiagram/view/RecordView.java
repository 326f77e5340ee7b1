package ru.evvetro.cms.widgets.recordsdiagram.view;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

import ru.evvetro.cms.widgets.recordsdiagram.model.DiagramModel;
import ru.evvetro.cms.widgets.recordsdiagram.model.Label;
import ru.evvetro.cms.widgets.recordsdiagram.model.Record;
import ru.evvetro.cms.widgets.recordsdiagram.model.Section;
import ru.evvetro.cms.widgets.recordsdiagram.model.Track;
import ru.evvetro.cms.widgets.recordsdiagram.util.DiagramProperties;
import ru.evvetro.cms.widgets.recordsdiagram.util.ResourceManager;
import ru.evvetro.cms.widgets.recordsdiagram.util.ScaleProcessor;
import ru.evvetro.cms.widgets.recordsdiagram.util.SectionProcessor;

/**
 * Responsible for drawing of records, labels and favorites for all tracks in visible
 * area of diagram.
 * 
 */
public class RecordView {

	/*
	 * Background colors.
	 */
	private Color mLabelBgColor;
	/**
	 * In fillLabelRect a gradient is used instead of mLabelBgColor, but setLabelColor clears it,
	 * so the last of the two setters wins.
	 */
	private Color[] mLabelGradient;
	private Color mFavoriteBgColor;

	/*
	 * Service properties.
	 */
	private final DiagramProperties mDiagramProperties;
	private final ScaleProcessor mScaleProcessor;
	private final SectionProcessor mSectionProcessor;
	private DiagramModel mDiagramModel;
	private final ResourceManager mResourceManager;


	/**
	 * Constructor.
	 */	
	public RecordView(DiagramProperties diagramProperties,
			ScaleProcessor scaleProcessor, SectionProcessor sectionProcessor,
			ResourceManager resourceManager) {
		mDiagramProperties = diagramProperties;
		mScaleProcessor = scaleProcessor;
		mSectionProcessor = sectionProcessor;
		mResourceManager = resourceManager;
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
	 * Sets the label background color.
	 * 
	 * @param color
	 *            background color.
	 */
	public void setLabelColor(Color color) {
		this.mLabelBgColor = color;
		this.mLabelGradient = null;
	}

	/**
	 * Sets the label gradient. If labels color is not set, use gradient, else
	 * use solid color.
	 * 
	 * @param gradient
	 *            color array for gradient.
	 */
	public void setLabelGradient(Color[] gradient) {
		this.mLabelGradient = gradient;
	}

	/**
	 * Sets the favorite color.
	 * 
	 * @param color
	 *            the favoriteBgColor to set
	 */
	public void setFavoriteColor(Color color) {
		this.mFavoriteBgColor = color;
	}


	/**
	 * Draws all records, labels and favorites in visible track.
	 * 
	 * @param gc
	 *            graphics context.
	 * @param drawableArea
	 *            drawable area.
	 */
	public void draw(GC gc, Rectangle drawableArea) {
		// Nothing is drawn until a model has been set.
		if (mDiagramModel == null)
			return;

		boolean exceeds = false;
		int sectionCount;
		Rectangle contentRect;
		Rectangle oldClip = gc.getClipping();

		sectionCount = mDiagramModel.getSectionCount();

		// The walk ends once a track lies wholly below the drawable area. This relies on track
		// areas growing in y with section and track index.
		for (int i = 0; i < sectionCount && !exceeds; i++) {
			Section section = mDiagramModel.getSection(i);

			// Section invisible
			if (section.getMinTrackDate() == null
					// all the events of section after right diagram border
					|| section.getMinTrackDate().after(
							mScaleProcessor.getCurrentEndDate())
					// all the events of section before left diagram border
					|| section.getMaxTrackDate().before(
							mScaleProcessor.getCurrentStartDate())) {
				continue;
			}


			for (int j = 0; j < section.getTrackCount(); j++) {
				Track track = section.getTrack(j);

				// track is invisible
				if (track.getMinDate() == null
						// first event of track after right diagram border
						|| track.getMinDate().after(
								mScaleProcessor.getCurrentEndDate())
						// last event of track before left diagram border
						|| track.getMaxDate().before(
								mScaleProcessor.getCurrentStartDate())) {
					continue;
				}

				// Entry 1 of the returned areas is the track content rectangle. A null result
				// means the track has no area and is skipped.
				Rectangle[] areas = mSectionProcessor.getTrackAreas(
						drawableArea, i, j);

				if (areas == null)
					continue;

				contentRect = areas[1];

				// Tracks above the visible area are only skipped. Only a track below the bottom
				// edge ends the walk.
				if (!drawableArea.intersects(contentRect)) {
					if (contentRect.y > drawableArea.y + drawableArea.height) {
						// all the following sections are invisible
						exceeds = true;
						break;
					}
				}
				else {
					Rectangle clippingRect;

					// Clipping to the track keeps records from bleeding into neighbouring tracks.
					// A partly visible track is clipped to its visible part.
					if (drawableArea.contains(contentRect.x, contentRect.y)
							&& drawableArea.contains(
									contentRect.x + contentRect.width,
									contentRect.y + contentRect.height)) {
						clippingRect = contentRect;
					}
					else {
						clippingRect = drawableArea.intersection(contentRect);
					}

					gc.setClipping(clippingRect);
					// The colour depends on the section index and section count, so all tracks of
					// one section share it.
					Color recordBgColor = mResourceManager.getRecordColor(i,
							sectionCount);
					// The order matters: favorites paint over labels, and labels paint over
					// records.
					drawRecords(gc, contentRect, track, recordBgColor);
					drawLabels(gc, contentRect, track);
					drawFavorites(gc, contentRect, track);
				}
			}
		}

		gc.setClipping(oldClip);
	}


	/**
	 * Draws records in track.
	 */
	protected void drawRecords(GC gc, Rectangle trackContentRect, Track track, Color recordBgColor) {
		int separatorLine = mDiagramProperties.getTrackSeparatorLineHeight();
		// Precedence makes this height minus half the separator. Example: height 20 and separator
		// 4 give 18, offset 2 down. A separator of 3 gives an offset of 1 by integer division.
		int recordHeight = mDiagramProperties.getTrackHeight() - separatorLine
				/ 2;

		// fillRecordRect changes the background for each record, so it is restored once after the
		// loop.
		Color oldBgColor = gc.getBackground();

		for (Record record : track.getRecords(
				mScaleProcessor.getCurrentStartDate(),
				mScaleProcessor.getCurrentEndDate())) {
			// Both edges are clamped to the content rectangle.
			int x1 = (int) Math.max(mScaleProcessor.abscissaForDate(
					record.getStart(), false), trackContentRect.x);
			int x2 = (int) Math.min(mScaleProcessor.abscissaForDate(
					record.getEnd(), true),
					trackContentRect.x + trackContentRect.width);

			// Records starting right of the content are skipped.
			if (x1 > trackContentRect.x + trackContentRect.width) {
				continue;
			}
			fillRecordRect(gc, record, x1, trackContentRect.y + separatorLine / 2,
					Math.abs(x2 - x1), recordHeight, recordBgColor);
		}
		gc.setBackground(oldBgColor);
	}

	/**
	 * Draws labels in track.
	 */
	protected void drawLabels(GC gc, Rectangle trackContentRect, Track track) {
		int separatorLine = mDiagramProperties.getTrackSeparatorLineHeight();
		int recordHeight = mDiagramProperties.getTrackHeight() - separatorLine
				/ 2;

		for (Label label : track.getLabels(
				mScaleProcessor.getCurrentStartDate(),
				mScaleProcessor.getCurrentEndDate())) {
			int x1 = (int) Math.max(mScaleProcessor.abscissaForDate(label.getStart()),
					trackContentRect.x);
			int x2 = (int) Math.min(mScaleProcessor.abscissaForDate(label.getEnd()),
					trackContentRect.x + trackContentRect.width);

			// Zero-width labels are widened to one pixel so point-in-time labels stay visible.
			if (x1 == x2) {
				x2++;
			}
			fillLabelRect(gc, x1, trackContentRect.y + separatorLine / 2, Math.abs(x2 - x1),
					recordHeight, label);
		}
	}

	/**
	 * Draws favorites in track.
	 */
	protected void drawFavorites(GC gc, Rectangle trackContentRect, Track track) {
		int separatorLine = mDiagramProperties.getTrackSeparatorLineHeight();
		int recordHeight = mDiagramProperties.getTrackHeight() - separatorLine
				/ 2;

		for (Label favorite : track.getFavorites(
				mScaleProcessor.getCurrentStartDate(),
				mScaleProcessor.getCurrentEndDate())) {
			int x1 = (int) Math.max(mScaleProcessor.abscissaForDate(favorite
					.getStart()), trackContentRect.x);
			int x2 = (int) Math.min(
					mScaleProcessor.abscissaForDate(favorite.getEnd()),
					trackContentRect.x + trackContentRect.width);

			// Zero-width favorites are widened to one pixel as well.
			if (x1 == x2) {
				x2++;
			}
			fillFavoriteRect(gc,x1, trackContentRect.y + separatorLine / 2, Math.abs(x2 - x1),
					recordHeight, favorite);
		}
	}


	/**
	 * Draws record rectangle with direct providing the coordinates and color.
	 */
	protected void fillRecordRect(GC gc, Record record, int x, int y, int width, int height, Color recordBgColor) {
		gc.setBackground(recordBgColor);
		gc.fillRectangle(x, y, width, height);
	}

	/**
	 * Draws label rectangle with direct providing the coordinates and color.
	 */
	protected void fillLabelRect(GC gc, int x, int y, int width, int height,
			Label label) {
		// The label's own colour comes first, then the gradient, then the solid label colour. If
		// none is set, the caller's background is used.
		Color oldBColor = gc.getBackground();

		if (label.getColor() != null) {
			gc.setBackground(label.getColor());
			gc.fillRectangle(x, y, width, height);
		}
		else if (mLabelGradient != null) {
			Color oldFColor = gc.getForeground();

			gc.setForeground(mLabelGradient[0]);
			gc.setBackground(mLabelGradient[1]);
			gc.fillGradientRectangle(x, y, width, height, true);
			gc.setForeground(oldFColor);
		}
		else {
			if (mLabelBgColor != null)
				gc.setBackground(mLabelBgColor);

			gc.fillRectangle(x, y, width, height);
		}

		gc.setBackground(oldBColor);
	}

	/**
	 * Draws favorite rectangle with direct providing the coordinates and
	 * color.
	 */
	protected void fillFavoriteRect(GC gc, int x, int y, int width, int height,
			Label label) {
		// The favorite's own colour comes first, then the favorite colour. If neither is set, the
		// caller's background is used.
		Color oldBColor = gc.getBackground();
		if (label.getColor() != null) {
			gc.setBackground(label.getColor());
			gc.fillRectangle(x, y, width, height);
		}
		else {
			if (mFavoriteBgColor != null)
				gc.setBackground(mFavoriteBgColor);

			gc.fillRectangle(x, y, width, height);
		}

		gc.setBackground(oldBColor);
	}

}

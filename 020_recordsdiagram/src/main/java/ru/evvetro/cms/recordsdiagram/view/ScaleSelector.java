/*
 * Horizontal row of clickable labels, one per step of a Scaler, that shows and changes the
 * diagram's current scale. setScaler must run before any mouse event or update, because the
 * handlers dereference the scaler; it subscribes this pane as an Observer and builds the labels. A
 * click on a non-current label restyles every label and passes that label's step to the scaler.
 * update restyles the labels from the scaler's current step, so changes made elsewhere also show.
 * Hover tints only labels that are not current.
 */
package ru.evvetro.cms.recordsdiagram.view;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;

import ru.evvetro.cms.design.DesignSettings;
import ru.evvetro.cms.design.DiagramDesignSettings;
import ru.evvetro.cms.widgets.recordsdiagram.model.internal.Scaler;
import ru.evvetro.cms.widgets.recordsdiagram.model.internal.ScalerStep;

public class ScaleSelector extends Composite implements MouseListener, MouseTrackListener, Observer {
	private Scaler scaler;
	private final List<CLabel> scaleItems = new ArrayList<CLabel>();
	/**
	 * Kept so that labels can go back to the pane's background when they stop being current or
	 * hovered.
	 */
	private final Color bgColor;

	public ScaleSelector(Composite parent, int style) {
		super(parent, style);
		RowLayout rl = new RowLayout();
		rl.marginBottom=0;
		rl.marginTop=0;
		rl.spacing = 4;
		setLayout(rl);
		bgColor = DiagramDesignSettings.BG_COLOR;
		setBackground(bgColor);
	    // INHERIT_FORCE makes the child labels draw the pane background unless they set their own.
	    setBackgroundMode(SWT.INHERIT_FORCE);
	}
	
	
	/**
	 * Each call creates another full set of labels and adds the observer again, so calling it once
	 * keeps exactly one label per step.
	 */
	public void setScaler(final Scaler scaler) {
		this.scaler = scaler;
		this.scaler.addObserver(this);
		populateScaleSelectorPane(this);
	}
	
	
	protected void populateScaleSelectorPane(final Composite scaleSelectorPane) {
		final List<ScalerStep> steps = new ArrayList<ScalerStep>(this.scaler.getScalerSteps());
		// The list is a copy, so reversing it leaves the scaler's own list untouched; the last
		// step appears leftmost.
		Collections.reverse( steps );
		for (final ScalerStep step:steps) {
			final CLabel scalerItem = new CLabel(scaleSelectorPane, SWT.NONE);
			scalerItem.setRightMargin(5);
			scalerItem.setLeftMargin(5);
			
			if (step.equals(this.scaler.getCurrentScalerStep()))
			{
				scalerItem.setFont(DesignSettings.BOLD_FONT);
				scalerItem.setBackground(DiagramDesignSettings.SCALER_ITEM_ACTIVE_BG_COLOR);
			}
			
			scalerItem.setText(step.getLabel());
			// The step is stored as widget data, which the mouse handlers and update use to find
			// which step a label represents.
			scalerItem.setData(step);
			final RowData rd = new RowData();
			scalerItem.setLayoutData(rd);
			scalerItem.addMouseListener(this);
			scalerItem.addMouseTrackListener(this);
			scalerItem.setCursor(getDisplay().getSystemCursor(SWT.CURSOR_HAND));
			
			this.scaleItems.add(scalerItem);
		}
	}

	
	@Override
	public void mouseDoubleClick(final MouseEvent e) {
	}

	@Override
	public void mouseDown(final MouseEvent e) {
		// Clicks on the current step are ignored. Otherwise the labels are restyled here directly
		// before the scaler is told about the new step.
		if (e.widget instanceof CLabel && e.widget.getData() instanceof ScalerStep && !this.scaler.getCurrentScalerStep().equals(e.widget.getData())) {
			for (final CLabel item : scaleItems) {
				if (!item.equals(e.widget)) {
					item.setFont(DesignSettings.DEFAULT_FONT);
					item.setBackground(this.bgColor);
				} else {
					item.setFont(DesignSettings.BOLD_FONT);
					item.setBackground(DiagramDesignSettings.SCALER_ITEM_ACTIVE_BG_COLOR);
				}
			}

			this.scaler.setCurrentScalerStep((ScalerStep) e.widget.getData());
		}
	}

	@Override
	public void mouseUp(final MouseEvent e) {
	}

	@Override
	public void mouseEnter(final MouseEvent e) {
		if (e.widget instanceof CLabel) {
			final CLabel item = (CLabel) e.widget;
			// No hover tint is applied to the current step, so its active colour stays.
			if (e.widget.getData() instanceof ScalerStep && !this.scaler.getCurrentScalerStep().equals(e.widget.getData())) {
					item.setBackground(DiagramDesignSettings.SCALER_ITEM_HOVER_BG_COLOR);
			}
		}
	}

	@Override
	public void mouseExit(final MouseEvent e) {
		if (e.widget instanceof CLabel) {
			final CLabel item = (CLabel) e.widget;
			if (e.widget.getData() instanceof ScalerStep && !this.scaler.getCurrentScalerStep().equals(e.widget.getData())) {
					item.setBackground(this.bgColor);
			}
		}
	}

	@Override
	public void mouseHover(final MouseEvent e) {
	}

	
	@Override
	public void dispose() {
		for (final CLabel item : this.scaleItems)
			item.removeMouseListener(this);	
		
		this.scaleItems.clear();
		// Unsubscribing stops the scaler from calling update on a disposed widget.
		this.scaler.deleteObserver(this);
		super.dispose();
	}
	
	
	@Override
	public void update(final Observable o, final Object arg) {
		if (o instanceof Scaler) {
			for (final CLabel item : scaleItems) {
				if (!item.getData().equals(this.scaler.getCurrentScalerStep())) {
					item.setFont(DesignSettings.DEFAULT_FONT);
					item.setBackground(this.bgColor);
				} else {
					item.setFont(DesignSettings.BOLD_FONT);
					item.setBackground(DiagramDesignSettings.SCALER_ITEM_ACTIVE_BG_COLOR);
				}
			}
				
		}
	}
}

/*
 * Shows a row of clickable speed labels, one for each value passed to setSpeed. The current speed
 * is drawn bold on an active background, and other labels get a hover colour under the pointer. A
 * click, or a call to selectSpeed, redraws every label and passes the new speed to the
 * PlayerControlBar. selectIncrementSpeed and selectDecrementSpeed move to the next or previous
 * entry in list order. setSpeed has to run before any mouse or selection method, since selected
 * starts as null.
 */
package ru.evvetro.cms.playback.view;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;

import ru.evvetro.cms.design.DesignSettings;
import ru.evvetro.cms.design.DiagramDesignSettings;
import ru.evvetro.cms.design.PlaybackControlDesignSettings;
import ru.evvetro.cms.playback.view.components.PlayerControlBar;

public class SpeedSelector extends Composite implements MouseListener, MouseTrackListener{
	
	private final List<CLabel> scaleItems = new ArrayList<CLabel>();
	/**
	 * Created with this widget's display and released in dispose.
	 */
	private final Cursor handCursor = new Cursor(getDisplay(), SWT.CURSOR_HAND);
	
	protected static final int GAP = 4;
	
	private final Color bgColor;
	/**
	 * setSpeed keeps the list object it is given, and getSpeeds returns that same list.
	 */
	private List<Double> speeds = new ArrayList<Double>();
	private Double selected;
	
	private final PlayerControlBar playerControlBar;
	
	public SpeedSelector(Composite parent, int style, PlayerControlBar playerControlBar) {
		super(parent,style);
		
		this.playerControlBar = playerControlBar;
		
		RowLayout rowLayout = new RowLayout();
		rowLayout.marginBottom = 0;
		rowLayout.marginTop = 0;
		rowLayout.spacing = SpeedSelector.GAP;
		
		this.setLayout(rowLayout);
		
		bgColor = PlaybackControlDesignSettings.BG_COLOR;
		
		this.setBackground(bgColor);
		this.setBackgroundMode(SWT.INHERIT_FORCE);
		
	}
	
	public void setSpeed(List<Double> speeds, double selected){
		this.speeds = speeds;
		// Boxed to Double; selection is later matched with Double.equals, so it must equal a list
		// value exactly, for example 2.0 against 2.0.
		this.selected = selected;
		
		populateScaleSelectorPane(this);
		
	}
	
	public List<Double> getSpeeds(){
		return speeds;
	}
	
	protected void populateScaleSelectorPane(Composite parent){
		// Labels from an earlier setSpeed call are disposed first, so repeated calls do not pile
		// up labels.
		for(CLabel label : scaleItems){
			label.dispose();
		}
		scaleItems.clear();
		
		GC gc = new GC(this);
		gc.setFont(DesignSettings.BOLD_FONT);
		// Every label gets the width of "32x" in bold plus GAP, so the row does not shift when a
		// label turns bold; if "32x" measures 22 pixels, each label is 26 wide.
		int weightLabel = gc.textExtent("32x").x;
		
		gc.dispose();
		

		for(Double step : speeds){
			CLabel scalerItem = new CLabel(parent, SWT.CENTER);
			scalerItem.setRightMargin(5);
			scalerItem.setLeftMargin(5);
			if(step.equals(this.selected)){
				scalerItem.setFont(DesignSettings.BOLD_FONT);
				scalerItem.setBackground(DiagramDesignSettings.SCALER_ITEM_ACTIVE_BG_COLOR);
			}
			// intValue truncates, so a speed of 0.5 would be labelled "0x" and 1.5 "1x".
			scalerItem.setText(String.valueOf(step.intValue()) + "x");
			
			
			// The Double kept as widget data is what the mouse handlers and selectSpeed use to
			// find a label's speed.
			scalerItem.setData(step);
			scalerItem.setLayout(new FillLayout(SWT.CENTER));
			RowData layoutData = new RowData();
			layoutData.width = weightLabel + GAP ;
			
			scalerItem.setLayoutData(layoutData);
			scalerItem.addMouseListener(this);
			scalerItem.addMouseTrackListener(this);
			scalerItem.setCursor(handCursor);
			
			scaleItems.add(scalerItem);
		}
	}

	@Override
	public void mouseDoubleClick(MouseEvent e) {
		
	}

	@Override
	public void mouseDown(MouseEvent e) {
		if(e.widget instanceof CLabel && e.widget.getData() instanceof Double){
			
				
				// Clicking the speed that is already selected does nothing and is not sent to the
				// control bar.
				if(!selected.equals(e.widget.getData())){
				
					for(CLabel item : scaleItems){
						if(!item.equals(e.widget)){
							item.setFont(DesignSettings.DEFAULT_FONT);
							item.setBackground(bgColor);
						}else{
							item.setFont(DesignSettings.BOLD_FONT);
							item.setBackground(DiagramDesignSettings.SCALER_ITEM_ACTIVE_BG_COLOR);
						}
					}
					
					selected = (Double)e.widget.getData();
					
					playerControlBar.selectSpeed(selected);
					
				}
		}
		
	}
	
	/**
	 * Highlights the given speed and passes it to the control bar.
	 * @param speed
	 */
	public void selectSpeed(Double speed){
		// A label is matched by its data; if the speed is not in the list, every label is drawn
		// unselected, but the speed is still stored and sent on.
		if(!selected.equals(speed)){
			
			for(CLabel item : scaleItems){
				if(!item.getData().equals(speed)){
					item.setFont(DesignSettings.DEFAULT_FONT);
					item.setBackground(bgColor);
				}else{
					item.setFont(DesignSettings.BOLD_FONT);
					item.setBackground(DiagramDesignSettings.SCALER_ITEM_ACTIVE_BG_COLOR);
				}
			}
			
			selected = speed;
			
			playerControlBar.selectSpeed(selected);
			
		}
	}
	
	public void selectIncrementSpeed() {
		// indexOf gives -1 when the selected speed is not in the list, so increment then picks the
		// first entry. At the last entry the index reaches size(), and nothing changes.
		int i = speeds.indexOf(selected);
		i++;
		if(i<speeds.size()){
			selectSpeed(speeds.get(i));
		}
	}
	
	public void selectDecrementSpeed() {
		int i = speeds.indexOf(selected);
		i--;
		// From the first entry, or from a speed not in the list (index -2), decrement does
		// nothing.
		if(i>=0){
			selectSpeed(speeds.get(i));
		}
	}

	@Override
	public void mouseUp(MouseEvent e) {
		
	}

	@Override
	public void mouseEnter(MouseEvent e) {
		if(e.widget instanceof CLabel ){
			CLabel item = (CLabel)e.widget;
			// Only labels that are not selected get the hover colour, so the active background
			// stays.
			if(e.widget.getData() instanceof Double && !selected.equals(e.widget.getData())){
				item.setBackground(DiagramDesignSettings.SCALER_ITEM_HOVER_BG_COLOR);
			}
			
		}
		
	}

	@Override
	public void mouseExit(MouseEvent e) {
		if(e.widget instanceof CLabel ){
			CLabel item = (CLabel)e.widget;
			// Restores the plain background only on labels that are not selected, matching
			// mouseEnter.
			if(e.widget.getData() instanceof Double  && !selected.equals(e.widget.getData()) ){
				item.setBackground(bgColor);
		
			}
		}
		
	}

	@Override
	public void mouseHover(MouseEvent e) {
		
	}
	
	@Override
	public void dispose() {
		for(CLabel item : scaleItems){
			item.removeMouseListener(this);
			
		}
		scaleItems.clear();
		// The hand cursor was created by this widget, so it is released here.
		handCursor.dispose();
		super.dispose();
	}

}

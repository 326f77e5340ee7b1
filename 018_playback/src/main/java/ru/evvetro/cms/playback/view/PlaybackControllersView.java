/*
 * Builds a thin view that holds the playback control bar in a two-column grid with no margins or
 * spacing. createPartControl sets the layout first and then adds four cells in order, so the grid
 * fills row by row. The bar is connected to the playback state and controller that the playback
 * factory returns for a fixed id. It is added as a state listener when created and removed in
 * dispose. The workbench asks getAdapter for an ISizeProvider, which sizes the view from the bar's
 * preferred size.
 */
package ru.evvetro.cms.playback.view;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.ISizeProvider;
import org.eclipse.ui.part.ViewPart;

import ru.evvetro.cms.core.data.archive.PlaybackStateControl;
import ru.evvetro.cms.design.PlaybackControlDesignSettings;
import ru.evvetro.cms.playback.Activator;
import ru.evvetro.cms.playback.controllers.PlaybackController;
import ru.evvetro.cms.playback.view.components.PlayerControlBar;

public class PlaybackControllersView extends ViewPart {
	
	public static final String VIEW_ID = "ru.evvetro.cms.views.playbackcontrollers";
	
	/**
	 * Same key that PlaybackView uses, so both views fetch their state and controller from the
	 * factory under one id.
	 */
	private static final String PLAYBACKSTATE_ID = "ru.evvetro.cms.playback.state.basic";
	
	private PlayerControlBar playerControlBar;
	
	private PlaybackController playbackController;
	
	private PlaybackStateControl playbackState;
	
	
	private Composite topRightComposite;
	private Composite mockComposite;
	
	private GridData topRightGridData;
	private GridData bottomRightGridData;
	
	
	@Override
	public void createPartControl(Composite parent) {
		
		configureLayout(parent);
		
		createContent(parent);
		
	}
	
	private void configureLayout(Composite parent){
		
		// Cells fill in creation order: row one holds the top-left strip and the top-right cell,
		// row two holds the control bar and the collapsed mock cell.
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		
		layout.verticalSpacing = 0;
		layout.horizontalSpacing = 0;
		
		parent.setLayout(layout);
	
	}


	private void createContent(Composite parent) {
		Composite topLeftComposite = new Composite(parent,SWT.NONE);
		topLeftComposite.setBackground(PlaybackControlDesignSettings.TOP_LEFT_COMPOSITE_COLOR);
		GridData topLeftGridData = new GridData();
		// A 3-pixel coloured strip above the bar. With FILL and no width hint, it takes the width
		// of the first column, which the control bar below sets.
		topLeftGridData.heightHint = 3;
		topLeftGridData.horizontalAlignment = SWT.FILL;

		topLeftComposite.setLayoutData(topLeftGridData);
		
		topRightComposite = new Composite(parent,SWT.NONE);
		topRightComposite.setBackground(PlaybackControlDesignSettings.TOP_RIGHT_COMPOSITE_COLOR);
		topRightGridData = new GridData();
		// Zero hints together with setVisible(false) keep the right column collapsed, so it takes
		// no width or height.
		topRightGridData.widthHint = 0;
		topRightGridData.heightHint = 0;
		topRightComposite.setLayoutData(topRightGridData);
		topRightComposite.setVisible(false);
		
		// Must be the third child created so the bar lands in the first column of the second row;
		// adding it earlier would move the cells around.
		createPlayerController(parent);
	
		
		createExpandButton(parent);
		
	}
	

	
	private void createExpandButton(Composite parent){
		GridLayout mockGridLayout = new GridLayout();
		mockGridLayout.marginHeight = 0;
		mockGridLayout.marginWidth = 0;
		mockComposite = new Composite(parent,SWT.NONE);
		mockComposite.setLayout(mockGridLayout);
		mockComposite.setVisible(false);
		bottomRightGridData = new GridData();
		bottomRightGridData.widthHint = 0;
		bottomRightGridData.heightHint = 0;
		// Zero size hints keep this hidden cell from widening the second column or raising the
		// second row.
		mockComposite.setLayoutData(bottomRightGridData);
		Composite mock2Composite = new Composite(mockComposite,SWT.NONE);
		mock2Composite.setLayout(mockGridLayout);
	}
	
	
	
	private void createPlayerController(Composite parent){
		// The state is fetched first because the PlayerControlBar constructor needs it.
		playbackState = Activator.getPlaybackFactory().getPlaybackState(PLAYBACKSTATE_ID);
		playerControlBar = new PlayerControlBar(parent, SWT.NONE,playbackState);
		playbackState.addStateListener(playerControlBar);
		playbackController = Activator.getPlaybackFactory().getPlaybackController(PLAYBACKSTATE_ID);
		playerControlBar.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,false));
		// Hands the bar to the controller so that controller can reach the controls shown in this
		// view.
		playbackController.setControlBar(playerControlBar);
	}

	@Override
	public void setFocus() {
	}
	
	@Override
	public Object getAdapter(@SuppressWarnings("rawtypes") Class adapter) {
		if (ISizeProvider.class == adapter) {
			return new ISizeProvider() {
				@Override
				public int getSizeFlags(boolean width) {
					// Tells the workbench that this view has both a minimum and a maximum size and
					// may fill.
					return SWT.MIN | SWT.MAX | SWT.FILL;
				}
				
				@Override
				public int computePreferredSize(boolean width, int availableParallel,
						int availablePerpendicular, int preferredResult) {
					Point size = playerControlBar.computeSize(SWT.DEFAULT, SWT.DEFAULT);
					// Ignores the available space and returns the bar's natural size plus 10
					// pixels on the axis asked for; a bar measuring 400x30 gives 40 for height and
					// 410 for width.
					return !width?size.y+10:size.x+10;
				}
			};
		}
		return super.getAdapter(adapter);
	}
	
	@Override
	public void dispose() {
		// Unregistered before the widgets are disposed, so the state no longer calls into the bar
		// once the view is gone.
		playbackState.removeStateListener(playerControlBar);
		super.dispose();
	}
	
}

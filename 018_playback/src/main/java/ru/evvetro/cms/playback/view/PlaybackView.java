/*
 * Main playback view: a VideoView fills the view, and the playback state and controller come from
 * the playback factory under a fixed id. The video view is registered with the controller as its
 * split screen. The shared playback panel is docked under the video view at creation if its dock
 * flag is already set, or later when it is dragged near the bottom edge. Channels dropped as text
 * onto the video view are placed into the slot under the pointer. A PlaybackTask registered with
 * the task manager advances the state while playing. Part, breadcrumb and title-bar hooks are
 * added at creation and in viewSelected, and removed in dispose and viewDeselected.
 */
package ru.evvetro.cms.playback.view;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.util.Geometry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.DragCursors;
import org.eclipse.ui.internal.dnd.AbstractDropTarget;
import org.eclipse.ui.internal.dnd.DragUtil;
import org.eclipse.ui.internal.dnd.IDragOverListener;
import org.eclipse.ui.internal.dnd.IDropTarget;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.views.IViewDescriptor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.core.data.archive.PlaybackStateControl;
import ru.evvetro.cms.playback.Activator;
import ru.evvetro.cms.playback.controllers.PlaybackController;
import ru.evvetro.cms.playback.panel.PlaybackPanel;
import ru.evvetro.cms.playback.title.LiveTitleFactory;
import ru.evvetro.cms.playback.view.components.VideoView;
import ru.evvetro.cms.playback.view.tasks.SetChannelsToView;
import ru.evvetro.cms.rcp.interfaces.Task;
import ru.evvetro.cms.ui.dndstorage.DNDStorage;
import ru.evvetro.cms.ui.factories.CompositeFactory;
import ru.evvetro.cms.ui.services.BreadcrumbListener;

public class PlaybackView extends ViewPart implements BreadcrumbListener {
	
	private static final Logger logger = LoggerFactory.getLogger(PlaybackView.class);
	
	private static final String PLAYBACKSTATE_ID = "ru.evvetro.cms.playback.state.basic";
	
	private PlaybackStateControl playbackState;
	
	private VideoView videoView;
	
	private PlaybackController playbackController;
	
	private PlaybackTask playbackTask;
	
	private PartListener partListener;
	
	private CompositeFactory factory;
	
	private Composite parent = null;
	
	/*
	 * The drag listener that watches playback panel drags
	 * over the parent composite
	 */
	private IDragOverListener dragTarget = null;
	
	/*
	 * The drop target last returned by the dragTarget.
	 */
	protected PlaybackViewDropTarget dropTarget = null;
	
	@Override
	public void createPartControl(Composite parent) {
	
		// Stored first because createControllers and the drag listener read the field, not the
		// parameter.
		this.parent = parent;
		
		playbackState = Activator.getPlaybackFactory().getPlaybackState(PLAYBACKSTATE_ID);
		
		// Created before initLayout and createControllers, which set its layout data and register
		// it as the split screen.
		videoView = new VideoView(parent,SWT.BORDER);
		
		initLayout(parent);
		
		createControllers();

		//create dnd drop
		Transfer[] types = new Transfer[] {TextTransfer.getInstance()};
		// Workbench-internal drag listener for the PlaybackPanel over the whole view; it is
		// separate from the SWT drop target below, which takes channel drops on the video view
		// only.
		dragTarget = new PlaybackViewDragTarget();
		DragUtil.addDragTarget(parent, dragTarget);
		
		// Only move drops of plain text are accepted; the text is used as a DNDStorage key in
		// setChannelsToPlayback.
		DropTarget target = new DropTarget(videoView, DND.DROP_MOVE);
		target.setTransfer(types);
		target.addDropListener(new VideoViewDropTarget());
		
	
		playbackTask = new PlaybackTask(parent.getDisplay());
		// Both the stepping task and the video view's animation task run through the shared task
		// manager and are removed again in dispose.
		Activator.getTaskManager().addTask(playbackTask);
		Activator.getTaskManager().addTask(videoView.animationTask);
		
		// The view site id lets the listener pick out events for this view alone.
		partListener = new PartListener(getViewSite().getId(), videoView,playbackController,playbackState);
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getPartService().addPartListener(partListener);
				
		Activator.getBreadcrumbService().addListener(this);
		
	}
	
	private void createControllers() {
		playbackController = Activator.getPlaybackFactory().getPlaybackController(PLAYBACKSTATE_ID);
		playbackController.addSplitScreen(videoView);

		PlaybackPanel playbackPanel = Activator.getPlaybackFactory().getPlaybackPanel();

		// Docks at startup when the panel's flag already says it is docked, so the panel appears
		// below the video view straight away.
		if (playbackPanel.getIsDock()) {
			dockPlaybackPanel(playbackPanel, parent);
		}
	}
	
	private void initLayout(Composite parent) {
				
		// fillDefaults gives one column, so a docked panel root added later sits in a row below
		// the video view.
		GridLayoutFactory.fillDefaults().spacing(0, 0).applyTo(parent);
		
		videoView.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true));
	}
	
	@Override
	public void setFocus() {
	}
	
	public PlaybackController getPlaybackController() {
		return playbackController;
	}
	
	public void setPlaybackController(PlaybackController playbackController) {
		this.playbackController = playbackController;
	}
	
	@Override
	public void dispose() {
		
		Activator.getBreadcrumbService().removeListener(this);
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getPartService().removePartListener(partListener);
		
		Activator.getTaskManager().removeTask(playbackTask);
		Activator.getTaskManager().removeTask(videoView.animationTask);
		super.dispose();
	}

	public class PlaybackTask extends Task {
		
		public PlaybackTask(Display display) {
			super(display);
		}
		
		/**
		 * Toggles between 0 and 1 on each run, so nextStep is called on every second run only:
		 * runs 1 and 3 step, runs 2 and 4 do not.
		 */
		private int t = 0;
	
		@Override
		public void run() {		
			// Steps only while the workbench window still has a shell.
			if(getSite().getWorkbenchWindow().getShell()!=null && t == 0) playbackState.nextStep();
			t = (t+1)%2;
		}
		
		@Override
		public boolean isActive() {
			// The task counts as active only while the state is FORWARD or BACKWARD.
			if(playbackState.getState().equals(PlaybackStateControl.State.FORWARD) || playbackState.getState().equals(PlaybackStateControl.State.BACKWARD))return true;
			else return false;
		}
	}
	
	
	@Override
	public void perspectiveDeselected(IPerspectiveDescriptor perspective) {
		
	}
	
	@Override
	public void perspectiveSelected(IPerspectiveDescriptor perspective) {
	}
	
	@Override
	public void viewSelected(IPerspectiveDescriptor perspective,IViewDescriptor view) {
		// The null check keeps a second title factory from being built while one is already
		// installed.
		if(view.getId().equals(getViewSite().getId()) && factory == null){
			factory = new LiveTitleFactory(playbackController);
			Activator.getTitleBarContainer().createContent(factory);
		}
		
	}
	
	@Override
	public void viewDeselected(IPerspectiveDescriptor perspective,IViewDescriptor view) {
		if(view.getId().equals(getViewSite().getId()) && factory != null){
			
			// Removal is deferred with asyncExec, and factory is cleared only when the runnable
			// runs, so a viewSelected before then still sees the old factory and creates nothing.
			Display.getDefault().asyncExec(new Runnable() {
				
				@Override
				public void run() {
					     Activator.getTitleBarContainer().removeContent();
					     factory.dispose();
					     factory = null;
				}
			});
			

			}
		
		}
	
	private void setChannelsToPlayback(DropTargetEvent event, DropTarget target){
		
		//Drop of channel(s) onto a slot of the video view
		
		Control control = target.getControl();
					
					// Drop coordinates are in display space; they are converted to the control's
					// own space before the slot lookup.
					Point p = control.toControl(event.x,event.y);
					
					// The dropped text serves as a DNDStorage key, and the value stored there is
					// cast to an array of channels.
					Object[] channels = (Object[])DNDStorage.get((String)event.data);
					
					SetChannelsToView task = new SetChannelsToView(videoView,playbackController);
					task.setSelectionItems(channels);
					task.setSlot(videoView.getSlot(p.x, p.y));
					
					try {
						// The task runs under a busy cursor; any exception is logged and not
						// rethrown, so a failed drop leaves the view as it was.
						Activator.getProgressService().busyCursorWhile(task);
					} catch (Exception e) {
						logger.error("Error while dropping channels",e);
					}
				
			}
	
	private class VideoViewDropTarget extends DropTargetAdapter {
		@Override
		public void drop(DropTargetEvent event) {
			
			setChannelsToPlayback(event, (DropTarget)event.widget);
		}
		
		@Override
		public void dragLeave(DropTargetEvent event) {
			 videoView.dragLeave();
		}
		
		@Override
		public void dragOver(DropTargetEvent event) {
			
			// Converts to local coordinates so the video view can mark the slot under the pointer.
			Point p = ((DropTarget)event.widget).getControl().toControl(event.x, event.y);
			videoView.dragOver(p.x,p.y);
		}
	}
	

	private class PlaybackViewDragTarget implements IDragOverListener {
		
		@Override
		public IDropTarget drag(Control currentControl, Object draggedObject, Point position,Rectangle dragRectangle) {
			
			//Only the playback panel can be docked here
			if (!(draggedObject instanceof PlaybackPanel))
				return null;
			
			PlaybackPanel playbackPanel = (PlaybackPanel)draggedObject;
			
			Rectangle targetBounds = DragUtil.getDisplayBounds(parent);
			
			//Check which side of the parent composite is closest
			int side = Geometry.getClosestSide(targetBounds, position);
			
			int distance = Geometry.getDistanceFromEdge(targetBounds, position, side);
			
			//Only return a drop target if the position is close to the bottom edge
			if (distance < playbackPanel.getSize().y && side == SWT.BOTTOM){
				
				// An already docked panel gets no target, so it cannot be docked twice.
				if(!playbackPanel.getIsDock()){
					// The side doubles as the cursor code, which getCursor maps to a drag cursor.
					int cursor = side;
					
					return createDropTarget(playbackPanel,side,cursor,parent);
				}
			}
			
			return null;
		}
		
	}
	
	private PlaybackViewDropTarget createDropTarget(PlaybackPanel sourcePart, int side, int cursor, Composite targetPart) {
		// One drop target instance is kept and updated on each drag instead of building a new one
		// every time the pointer moves.
		if (dropTarget == null) {
			dropTarget = new PlaybackViewDropTarget(sourcePart, side, cursor, targetPart);
		} else {
			dropTarget.setTarget(sourcePart, side, cursor, targetPart);
		}
		return dropTarget;
	}
	
	
	private void dockPlaybackPanel(PlaybackPanel playbackPanel, Composite targetComposite){
		// The local name hides the field; this is the panel's root composite, not the view's
		// parent.
		Composite parent = playbackPanel.getRoot();
		// The root and its current shell are hidden before the root is moved into the target
		// composite and shown again there.
		parent.setVisible(false);
		parent.getShell().setVisible(false);
		parent.setParent(targetComposite);
		GridData panelGridData = new GridData(SWT.FILL,SWT.CENTER,true,false);
		parent.setLayoutData(panelGridData);
		
		parent.setVisible(true);
		// Setting the dock flag makes later drags over this view return no drop target.
		playbackPanel.setDock(true);
		
		// Without layout() the grid would not place the reparented root below the video view until
		// the next resize.
		targetComposite.layout();
		
		
	}
	
	
	private class PlaybackViewDropTarget extends AbstractDropTarget {
		
		
		/* The side (SWT.TOP, SWT.LEFT, etc) of the targetPart to drop relative to. */
		private int side;
		
		/* The cursor to show when dragging over this drop target */
		private int cursor;
		
		/* The control that is being dropped on. */
		private Composite targetComposite;
		
		private PlaybackPanel playbackPanel;
		
		public PlaybackViewDropTarget(PlaybackPanel playbackPanel, int side, int cursor, Composite targetComposite) {
			setTarget(playbackPanel, side, cursor, targetComposite);
		}
		
		public void setTarget(PlaybackPanel playbackPanel, int side, int swtDirectionConstant, Composite targetComposite) {
			
			this.side = side;
			this.targetComposite = targetComposite;
			this.playbackPanel = playbackPanel;
			
			cursor = swtDirectionConstant;
		}
		
		
		@Override
		public void drop() {
			// A side of SWT.NONE means nothing is docked on drop.
			if (side != SWT.NONE) {
				dockPlaybackPanel(playbackPanel, targetComposite);
			} 
		}
		
		@Override
		public Cursor getCursor() {
			return DragCursors.getCursor(DragCursors.positionToDragCursor(cursor));
		}
		
	}
	
}

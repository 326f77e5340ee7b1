/*
 * Builds the playback control panel inside a tool shell owned by the parent shell and lets the
 * user drag it between docked and floating modes. The constructor creates that shell, registers a
 * drag target, builds a two-column grid (player bar plus a thin right column holding an expand
 * button), and marks the panel docked, which collapses the right column. Dragging a control in the
 * panel drags the panel itself; the drag target accepts it away from the bottom edge of the active
 * workbench window, and the drop moves root into the floating shell and switches to undocked mode.
 * A dispose listener releases the image, the drag listeners and the state listener.
 */
package ru.evvetro.cms.playback.panel;

import org.eclipse.jface.util.Geometry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.DragCursors;
import org.eclipse.ui.internal.dnd.AbstractDropTarget;
import org.eclipse.ui.internal.dnd.DragUtil;
import org.eclipse.ui.internal.dnd.IDragOverListener;
import org.eclipse.ui.internal.dnd.IDropTarget;
import org.eclipse.ui.presentations.PresentationUtil;
import org.mihalis.opal.obutton.OButton;

import ru.evvetro.cms.core.data.archive.PlaybackStateControl;
import ru.evvetro.cms.design.PlaybackControlDesignSettings;
import ru.evvetro.cms.playback.Activator;
import ru.evvetro.cms.playback.controllers.PlaybackController;
import ru.evvetro.cms.playback.view.components.PlayerControlBar;
import ru.evvetro.cms.ui.button.CButton;

public class PlaybackPanel {
    private static final String PLAYBACKSTATE_ID = "ru.evvetro.cms.playback.state.basic";

    private Composite root;
    /**
     * Starts false so the constructor's setDock(true) passes the change check in showHideExpand
     * and really collapses the right column.
     */
    private boolean isDock = false;
    private PlayerControlBar playerControlBar;
    private PlaybackController playbackController;
    private PlaybackStateControl playbackState;
    private CButton expand;
    private Image expandImg;

    private Composite topRightComposite;

    private Composite mockComposite;
    private GridData topRightGridData;
    private GridData bottomRightGridData;
    private final Shell windowShell;
    private final Shell parentShell;
    private PaneDragListener paneDragListener;
    protected ActualDropTarget dropTarget;
    private final IDragOverListener dragTarget;
    /**
     * Holds the most recently constructed panel; getInstance returns null until a constructor has
     * run.
     */
    private static PlaybackPanel playbackPanel;

    public static PlaybackPanel getInstance() {
        return playbackPanel;
    }

    public PlaybackPanel(Shell shell) {
        playbackPanel = this;
        parentShell = shell;
        // Hosts root when floating and is the shell that drops reposition.
        windowShell = new Shell(shell, SWT.TOOL);
        windowShell.setBackground(shell.getBackground());
        windowShell.setBackgroundMode(shell.getBackgroundMode());
        windowShell.setLayout(new FillLayout());

        dragTarget = new PlaybackPanelDragTarget();
        // Passing null registers the listener without tying it to one control.
        DragUtil.addDragTarget(null, dragTarget);

        createPanel(windowShell);
        // Docked mode is set before sizing, so computeSize measures the layout with the right
        // column already at zero size.
        setDock(true);
        windowShell.setSize(windowShell.computeSize(SWT.DEFAULT, SWT.DEFAULT));
        windowShell.open();
    }

    private void createPanel(Composite parent) {
        root = new Composite(parent, SWT.NONE);
        createPartControl(root);
        paneDragListener = new PaneDragListener();
        // Recursive, so every existing child except OButton controls becomes a drag handle for the
        // whole panel.
        attachListeners(root, paneDragListener, true);
    }

    public void createPartControl(Composite root) {
        configureLayout(root);
        createContent(root);
        root.addDisposeListener(new PlaybackControllersViewDisposeListener());
    }

    private void configureLayout(Composite parent) {
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.verticalSpacing = 0;
        layout.horizontalSpacing = 0;
        parent.setLayout(layout);
    }

    private void createContent(Composite parent) {
        Composite topLeftComposite = new Composite(parent, SWT.NONE);
        topLeftComposite.setBackground(PlaybackControlDesignSettings.TOP_LEFT_COMPOSITE_COLOR);
        GridData topLeftGridData = new GridData();
        // 3-pixel strip over the player bar's column; its partner in the right column is 8×3.
        topLeftGridData.heightHint = 3;
        topLeftGridData.horizontalAlignment = GridData.FILL;
        topLeftComposite.setLayoutData(topLeftGridData);

        topRightComposite = new Composite(parent, SWT.NONE);
        topRightComposite.setBackground(PlaybackControlDesignSettings.TOP_RIGHT_COMPOSITE_COLOR);
        topRightGridData = new GridData();
        topRightGridData.widthHint = 8;
        topRightGridData.heightHint = 3;
        topRightComposite.setLayoutData(topRightGridData);
        topRightComposite.setVisible(true);

        createPlayerController(parent);
        createExpandButton(parent);
    }

    private void createExpandButton(Composite parent) {
        expandImg = Activator.imageDescriptorFromPlugin("ru.evvetro.cms.playback", "icons/playback_panel_expand.png").createImage();
        mockComposite = new Composite(parent, SWT.NONE);
        // 8×68 cell for the expand button; showHideExpand zeroes these sizes when docking and
        // restores them when undocking.
        bottomRightGridData = new GridData(8, 68);
        mockComposite.setLayoutData(bottomRightGridData);
        mockComposite.setLayout(new FillLayout());

        expand = new CButton(mockComposite, SWT.PUSH);
        expand.setImages(expandImg, expandImg, expandImg);
    }

    private void createPlayerController(Composite parent) {
        // State and controller are both fetched under PLAYBACKSTATE_ID; the bar listens to the
        // state and is handed to the controller, which links the three.
        playbackState = Activator.getPlaybackFactory().getPlaybackState(PLAYBACKSTATE_ID);
        playerControlBar = new PlayerControlBar(parent, SWT.NONE, playbackState);
        playbackState.addStateListener(playerControlBar);
        playbackController = Activator.getPlaybackFactory().getPlaybackController(PLAYBACKSTATE_ID);
        playerControlBar.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        playbackController.setControlBar(playerControlBar);
    }

    public void setVisible(boolean visible) {
        // While docked the call does nothing; only the floating shell is shown or hidden.
        if (!isDock) {
            windowShell.setVisible(visible);
        }
    }

    /**
     * @return Point player panel size
     */
    public Point getSize() {
        return root.getSize();
    }

    public Composite getRoot() {
        // A disposed root is rebuilt inside windowShell with fresh drag listeners. isDock is
        // assigned directly because the new controls are already created in the undocked layout,
        // with the right column at 8 pixels and the expand button visible.
        if (root.isDisposed()) {
            createPanel(windowShell);
            isDock = false;
        }
        return root;
    }

    public void setDock(boolean isDock) {
        // showHideExpand ignores a call that doesn't change the mode.
        showHideExpand(isDock);
    }

    public boolean getIsDock() {
        return isDock;
    }

    private void showHideExpand(boolean isDock) {
        // Docked hides the right-column controls and zeroes their hints; undocked shows them and
        // restores 8×3 and 8×68. The new hints apply only on the next layout, which this method
        // does not trigger.
        if (this.isDock != isDock) {
            this.isDock = isDock;
            topRightComposite.setVisible(!isDock);
            mockComposite.setVisible(!isDock);
            expand.setVisible(!isDock);
            if (isDock) {
                topRightGridData.widthHint = 0;
                topRightGridData.heightHint = 0;
                bottomRightGridData.widthHint = 0;
                bottomRightGridData.heightHint = 0;
            } else {
                topRightGridData.widthHint = 8;
                topRightGridData.heightHint = 3;
                bottomRightGridData.widthHint = 8;
                bottomRightGridData.heightHint = 68;
            }
        }
    }

    private void attachListeners(Control theControl, Listener dragListener, boolean recursive) {
        // An OButton is skipped together with its children, so none of them gets the drag
        // listener.
        if (theControl instanceof OButton) {
            return;
        }
        PresentationUtil.addDragListener(theControl, dragListener);

        if (recursive && (theControl instanceof Composite)) {
            Composite composite = (Composite) theControl;

            Control[] children = composite.getChildren();

            for (int i = 0; i < children.length; i++) {
                Control control = children[i];
                attachListeners(control, dragListener, recursive);
            }
        }
    }

    private void detachListeners(Control theControl, Listener dragListener, boolean recursive) {
        // Walks the same control tree as attachListeners to remove the listener.
        PresentationUtil.removeDragListener(theControl, dragListener);

        if (recursive && (theControl instanceof Composite)) {
            Composite composite = (Composite) theControl;

            Control[] children = composite.getChildren();

            for (int i = 0; i < children.length; i++) {
                Control control = children[i];
                detachListeners(control, dragListener, recursive);
            }
        }
    }

    private class PlaybackControllersViewDisposeListener implements DisposeListener {

        public void widgetDisposed(DisposeEvent e) {
            // The image was created in createExpandButton and belongs to this panel.
            if (expandImg != null && !expandImg.isDisposed()) {
                expandImg.dispose();
            }
            // Skipped if root is already disposed; nulling the field means the detach happens at
            // most once.
            if (!root.isDisposed() && paneDragListener != null) {
                detachListeners(root, paneDragListener, true);
                paneDragListener = null;
            }
            // Pairs with the addStateListener call in createPlayerController.
            playbackState.removeStateListener(playerControlBar);
        }
    }

    private class PaneDragListener implements Listener {

        public void handleEvent(Event event) {
            Point initialLocation = new Point(event.x, event.y);
            Rectangle bounds = null;
            // The shell used to convert root's bounds to display coordinates depends on mode:
            // parentShell when docked, windowShell when floating.
            if (isDock) {
                bounds = Geometry.toDisplay(parentShell, root.getBounds());
            } else {
                bounds = Geometry.toDisplay(windowShell, root.getBounds());
            }
            // The panel itself is the dragged object, which is what PlaybackPanelDragTarget checks
            // for.
            DragUtil.performDrag(PlaybackPanel.this, bounds, initialLocation, false);
        }
    }

    private class PlaybackPanelDragTarget implements IDragOverListener {
        public IDropTarget drag(Control currentControl, Object draggedObject,
                                Point position, Rectangle dragRectangle) {

            // Drags of anything other than a PlaybackPanel get no drop target here.
            if (!(draggedObject instanceof PlaybackPanel)) {
                return null;
            }

            Rectangle targetBounds = DragUtil.getDisplayBounds(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
            int side = Geometry.getClosestSide(targetBounds, position);

            int distance = Geometry.getDistanceFromEdge(targetBounds, position, side);

            // Rejects only the band near the bottom edge: closest side is bottom and distance is
            // at most half the floating shell's height. With a shell 80 pixels high the threshold
            // is 40, so a pointer 30 pixels above the window's bottom returns null and 50 pixels
            // above returns the target.
            if (distance > windowShell.getSize().y / 2 || side != SWT.BOTTOM) {
                // One drop target is created lazily and reused, refreshed with the current shell
                // and rectangle on each call.
                if (dropTarget == null) {
                    dropTarget = new ActualDropTarget(windowShell, dragRectangle);
                } else {
                    dropTarget.setTarget(windowShell, dragRectangle);
                }
                return dropTarget;
            } else {
                return null;
            }
        }
    }

    private final class ActualDropTarget extends AbstractDropTarget {
        private Shell shell;
        private Rectangle dragRectangle;

        private ActualDropTarget(Shell shell, Rectangle dragRectangle) {
            setTarget(shell, dragRectangle);
        }

        private void setTarget(Shell shell, Rectangle dragRectangle) {
            this.shell = shell;
            this.dragRectangle = dragRectangle;
        }

        public void drop() {
            // Docked: root is reparented into windowShell, then both the old parent and the new
            // shell are laid out again.
            if (isDock) {
                root.setVisible(false);
                // Saved before reparenting so the old parent can be laid out without root.
                Composite oldShell = root.getParent();
                root.setParent(windowShell);

                root.setVisible(true);
                windowShell.setVisible(true);

                windowShell.layout();
                oldShell.layout();
                // x is clamped at 0; y is used as given.
                shell.setLocation((dragRectangle.x > 0 ? dragRectangle.x : 0), dragRectangle.y);
                // Layout data is cleared because root's new parent, windowShell, uses a
                // FillLayout.
                root.setLayoutData(null);
                // Restores the right column; the following layout and pack size the shell to the
                // expanded content.
                setDock(false);
                root.layout();
                windowShell.pack();
            } else {
                // Already floating: the shell just moves to the drag rectangle, without the x
                // clamp.
                shell.setLocation(dragRectangle.x, dragRectangle.y);
            }

        }

        public Cursor getCursor() {
            return DragCursors.getCursor(6);
        }
    }
}

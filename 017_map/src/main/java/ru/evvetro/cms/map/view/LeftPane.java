/*
 * Left pane of the map view: a scrollable live-devices tree whose selection can be dragged onto
 * the map. initialize builds the tree, a resize listener and a drag source; clear tears all three
 * down, after which the pane can be initialized again. A single inner listener object does two
 * jobs. As the resize handler, it keeps the tree as wide as the pane. As the drag listener, it
 * turns selected devices and channels into MapDndEntity objects that are handed over through
 * DNDStorage.
 */
package ru.evvetro.cms.map.view;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

import ru.evvetro.cms.core.data.persistence.DeviceMapObject;
import ru.evvetro.cms.core.data.persistence.DeviceRegistryEntry;
import ru.evvetro.cms.core.interfaces.device.Device;
import ru.evvetro.cms.core.interfaces.live.LiveChannel;
import ru.evvetro.cms.core.interfaces.live.LiveChannelsProvider;
import ru.evvetro.cms.core.interfaces.playback.PlaybackProvider;
import ru.evvetro.cms.design.DevicesTreeDesignSettings;
import ru.evvetro.cms.liveview.api.LiveChannelsProviderProxy;
import ru.evvetro.cms.liveview.devices.view.LiveDevicesTreeView;
import ru.evvetro.cms.map.Activator;
import ru.evvetro.cms.map.device.ctrl.MapDndEntity;
import ru.evvetro.cms.ui.composite.MDScrolledComposite;
import ru.evvetro.cms.ui.dndstorage.DNDStorage;

public class LeftPane extends Composite {

    private final MDScrolledComposite scrolledArea;
    /**
     * Null until initialize runs and null again after clear. The inner listener reads it without a
     * check, so the listener must be registered only while the tree is set.
     */
    private LiveDevicesTreeView devicesTree;

    private MainControlListener mainControlListener;
    private DragSource dragSource;

    public LeftPane(Composite parent) {
        super(parent, SWT.NONE);
        GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 10;
        layout.marginHeight = 10;
        setLayout(layout);
        setBackgroundMode(SWT.INHERIT_FORCE);
        setBackground(DevicesTreeDesignSettings.TREE_BG_COLOR);

        scrolledArea = new MDScrolledComposite(this, SWT.V_SCROLL | SWT.H_SCROLL);
        scrolledArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    }

    private void createDragSupport() {
        // The data crosses as text: dragSetData puts the value returned by DNDStorage.set into the
        // event.
        Transfer[] types = new Transfer[] { TextTransfer.getInstance() };

        // SWT allows a control only one DragSource, so a source left from an earlier call is
        // disposed before the new one is made.
        if (dragSource != null && !dragSource.isDisposed()) {
            dragSource.dispose();
        }
        
        dragSource = new DragSource(devicesTree, DND.DROP_COPY | DND.DROP_MOVE);
        dragSource.setTransfer(types);
        dragSource.addDragListener(mainControlListener);
    }
    
    protected void initialize() {
        // Returns at once if the tree already exists, so repeated activation events do not rebuild
        // it.
        if(devicesTree != null) return;
        
        devicesTree = new LiveDevicesTreeView(scrolledArea, null, null);
        scrolledArea.setContent(devicesTree);
        devicesTree.setModel(Activator.getLiveProviderRegistry());
        devicesTree.updateMDScrolledComposite();
        
        // Detaches a listener left from an earlier initialize before replacing it, so that only
        // one resize and drag handler stays registered.
        if(mainControlListener != null) {
            removeControlListener(mainControlListener);
            if (dragSource != null) {
                dragSource.removeDragListener(mainControlListener);
            }
        }
        
        mainControlListener = new MainControlListener();
        addControlListener(mainControlListener);
        
        createDragSupport();
    }
    
    protected void clear() {
        // The listener is removed first because controlResized reads devicesTree, which is set to
        // null below; without this, a later resize would hit a null tree.
        if(mainControlListener != null) {
            removeControlListener(mainControlListener);
            if (dragSource != null) {
                dragSource.removeDragListener(mainControlListener);
                if(!dragSource.isDisposed()) {
                    dragSource.dispose();
                }
                dragSource = null;
            }
            mainControlListener = null;
        }
        if (devicesTree != null && !devicesTree.isDisposed()) {
            // The scrolled area drops its content before the tree is disposed. The field then goes
            // null so that initialize will build a fresh tree.
            scrolledArea.setContent(null);
            devicesTree.dispose();
            devicesTree = null;
        }
    }
    
    @Override
    public void dispose() {
        // Releases the drag source and the tree before the composite itself.
        clear();
        super.dispose();
    }
    
    private final class MainControlListener implements ControlListener, DragSourceListener {
        
        /**
         * Filled by prepareSelection at drag start and read by dragSetData. Null means nothing
         * draggable is selected.
         */
        private Object[] selected;
        
        @Override
        public void controlMoved(ControlEvent e) {
        }

        @Override
        public void controlResized(ControlEvent e) {
            // The pane width less 20 for the 10-pixel margin on each side, then less the vertical
            // bar when it is shown. For example, a 200-wide pane with a 15-wide bar gives the tree
            // 165. The height stays the tree's preferred height, so only the width follows the
            // pane.
            int width = ((Composite)(Object)e.widget).getBounds().width - 20;
            if(scrolledArea.getCVerticalBar() != null && scrolledArea.getCVerticalBar().isVisible()) {
                width -= scrolledArea.getCVerticalBar().getBounds().width;
            }
            int height = devicesTree.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
            devicesTree.setSize(width, height);
            devicesTree.layout();
        }
        
        private void prepareSelection() {
            // Reset first so that a drag with an unusable selection never reuses the previous
            // drag's entities.
            selected = null;
            Object[] col = devicesTree.getSelection();
            if (col == null) {
                return;
            }

            Set<Object> sel = new HashSet<Object>();
            for (Object obj : col) {
                if (obj instanceof LiveChannelsProvider) {
                    // A provider counts as a camera unless it is a proxy whose origin device also
                    // provides playback, in which case it is a registrator.
                    DeviceMapObject.Type type = DeviceMapObject.Type.CAMERA;
                    DeviceRegistryEntry entry = null;
                    if (obj instanceof LiveChannelsProviderProxy) {
                        LiveChannelsProvider originDevice = ((LiveChannelsProviderProxy) obj).getOriginDevice();
                        if (originDevice instanceof PlaybackProvider) {
                            type = DeviceMapObject.Type.REGISTRATOR;
                        }
                        // A proxy supplies its own registry entry; otherwise the object is looked
                        // up in the registry as a Device.
                        entry = ((LiveChannelsProviderProxy) obj).getOriginRegistryEntry();
                    }
                    if (entry == null) {
                        entry = Activator.getLiveProviderRegistry().getDeviceRegistryEntry((Device) obj);
                    }
                    // Whole-device entities carry no channel id.
                    MapDndEntity dndEntity = new MapDndEntity(entry.getName(), entry.getId(), null, type);
                    sel.add(dndEntity);
                } else if (obj instanceof LiveChannel) {
                    LiveChannel liveChannel = (LiveChannel)obj;
                    DeviceRegistryEntry entry = Activator.getLiveProviderRegistry().getDeviceRegistryEntry(liveChannel.getDevice());
                    // A single channel is named device then channel, so channel Cam1 on device
                    // Gate gives Gate/Cam1. It always counts as a camera and carries the channel
                    // id.
                    MapDndEntity dndEntity = new MapDndEntity(entry.getName() + "/" + liveChannel.getName(), entry.getId(),
                            liveChannel.getId(), DeviceMapObject.Type.CAMERA);
                    sel.add(dndEntity);
                }
            }

            // Objects of any other type are skipped; if none qualify, selected stays null.
            if (!sel.isEmpty()) {
                selected = sel.toArray();
            }
        }

        @Override
        public void dragStart(DragSourceEvent event) {
            prepareSelection();
            if (selected == null) {
                // Cancels the drag when nothing in the selection can be placed on the map.
                event.doit = false;
            }
        }

        @Override
        public void dragSetData(DragSourceEvent event) {
            if (selected != null) {
                event.data = DNDStorage.set(selected);
            }
        }

        @Override
        public void dragFinished(DragSourceEvent event) {
        }
        
    }
}

/*
 * Builds a slide-out panel holding a row of toolbar buttons above a scrollable live-device tree.
 * The panel's widgets are built once in createControl, but the tree, its resize listener and its
 * drag source exist only while the slide is shown: eventAfterShow creates them and eventAfterHide
 * disposes them. A single inner listener handles both resizing and dragging. It keeps the tree's
 * width in step with the panel, and it fades the slide while tree items are dragged out as text.
 */
package ru.evvetro.cms.liveview.devices;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.design.DesignSettings;
import ru.evvetro.cms.design.DevicesTreeDesignSettings;
import ru.evvetro.cms.liveview.Activator;
import ru.evvetro.cms.liveview.devices.view.LiveDevicesTreeView;
import ru.evvetro.cms.liveview.video.LiveViewWindow;
import ru.evvetro.cms.ui.button.CButton;
import ru.evvetro.cms.ui.button.PinCBtnRenderer;
import ru.evvetro.cms.ui.composite.MDScrolledComposite;
import ru.evvetro.cms.ui.dndstorage.DNDStorage;
import ru.evvetro.cms.ui.slide.composite.SlideCompositePresentation;

public class LiveDevicesSlideComposite extends SlideCompositePresentation {
	private static Logger logger = LoggerFactory
			.getLogger(LiveDevicesSlideComposite.class);

	private static final String OPEN_NEW_WINDOW = "OPEN";

	private static final String REFRESH = "REFRESH";

	private static final String DISCONNECT = "DISCONNECT";

	private static final String PIN_VIEW = "PIN_VIEW";
	
	/**
	 * Created in createControl; refresh and disconnect are later handed to the tree view, and
	 * btPin toggles the slide's pinned state.
	 */
	private CButton addVideoWindow, refresh, disconnect, allAudioOff, btPin;
	private MDScrolledComposite devicesTreeScrolledArea;
	private LiveDevicesTreeView devicesTree;
	
	/**
	 * Non-null only while the tree is live; it is both the resize listener on main and the drag
	 * listener on dragSource.
	 */
	private MainControlListener mainControlListener;
	
	private DragSource dragSource;

	private Composite main;
	
	@Override
	protected Control createControl(Composite parent) {
		main = new Composite(parent, SWT.NONE);
		main.setBackground(DevicesTreeDesignSettings.TREE_BG_COLOR);
		
		addVideoWindow = new CButton(main, SWT.PUSH);
		addVideoWindow.setImage(DevicesTreeDesignSettings.getNewWindowImage());
		addVideoWindow.setButtonRenderer(PinCBtnRenderer.getInstance());
		addVideoWindow.setToolTipText(OPEN_NEW_WINDOW);
		addVideoWindow.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				new LiveViewWindow();
			}
		});

		refresh = new CButton(main, SWT.PUSH);
		refresh.setImage(DevicesTreeDesignSettings.getRefreshImage());
		refresh.setButtonRenderer(PinCBtnRenderer.getInstance());
		refresh.setToolTipText(REFRESH);
			
		disconnect = new CButton(main, SWT.PUSH);
		disconnect.setImage(DevicesTreeDesignSettings.getDisconnectAllImage());
		// The disabled image is the same as the enabled one, so the disabled state is not drawn
		// differently; the button starts disabled.
		disconnect.setDisabledImage(DevicesTreeDesignSettings.getDisconnectAllImage());
		disconnect.setButtonRenderer(PinCBtnRenderer.getInstance());
		disconnect.setToolTipText(DISCONNECT);
		disconnect.setEnabled(false);
		
		allAudioOff = new CButton(main, SWT.PUSH);
		allAudioOff.setImage(DevicesTreeDesignSettings.getAudioOffImage());
		allAudioOff.setButtonRenderer(PinCBtnRenderer.getInstance());
		allAudioOff.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Activator.getAudioService().turnOffAll();
			}
		});
		
		btPin = new CButton(main, SWT.TOGGLE);
		btPin.setImages(	DesignSettings.getPinImage(), 
							DesignSettings.getPinImage(), 
							DesignSettings.getPinImage());
		btPin.setSelectedImages(DesignSettings.getUnpinImage(), 
								DesignSettings.getUnpinImage(), 
								DesignSettings.getUnpinImage());
		btPin.setButtonRenderer(PinCBtnRenderer.getInstance());
		btPin.setToolTipText(PIN_VIEW);
		// The toggle starts in step with the slide's current pinned state.
		btPin.setSelection(isPinned());
							
		devicesTreeScrolledArea = new MDScrolledComposite(main, SWT.V_SCROLL);
		devicesTreeScrolledArea.setBackgroundMode(SWT.INHERIT_FORCE);
		devicesTreeScrolledArea.setBackground(DevicesTreeDesignSettings.TREE_BG_COLOR);
		// Runs only after every child of main exists, because makeLayout derives the column count
		// from the number of children.
		makeLayout(parent);
		
		// Added after layout, so pin() runs only on user clicks and not while the initial
		// selection is applied.
		btPin.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				pin();				
			}
		});
		
		return main;
	}

	@Override
	public void eventAfterShow() {
		initDevicesTree();
	}

	@Override
	public void eventAfterHide() {
		clear();
	}

	private void makeLayout(Composite parent) {
		// The parent is split into two columns with no spacing, and main fills its cell.
		getRootComposite().setSizeComp(300);
		parent.setLayout(GridLayoutFactory
				.fillDefaults().spacing(0, 0).numColumns(2).create());
		
		main.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// one column per button; the scrolled tree area spans the whole row below
		int numOfColumns = main.getChildren().length-1;
		GridLayout mainLayout = new GridLayout(numOfColumns, false);
		mainLayout.horizontalSpacing = 3;
		mainLayout.verticalSpacing = 10;
		mainLayout.marginWidth = 10;
		mainLayout.marginHeight = 10;
		main.setLayout(mainLayout);
		
		GridData gdBtns = new GridData(SWT.FILL, SWT.FILL, false, false);
		// Buttons are square, sized to the new-window image's width.
		gdBtns.widthHint = DevicesTreeDesignSettings.getNewWindowImage().getBounds().width;
		gdBtns.heightHint = gdBtns.widthHint;
		
		addVideoWindow.setLayoutData(gdBtns);
		refresh.setLayoutData(gdBtns);
		disconnect.setLayoutData(gdBtns);
		
		// Grabbing horizontal space while aligning right pushes the pin button to the far end of
		// the row.
		GridData pinGridData = new GridData(SWT.RIGHT, SWT.FILL, true, false);
		pinGridData.widthHint = gdBtns.widthHint;
		pinGridData.heightHint = gdBtns.widthHint;
		
		btPin.setLayoutData(pinGridData);
		
		GridData devicesGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		devicesGridData.horizontalSpan = numOfColumns;
		devicesTreeScrolledArea.setLayoutData(devicesGridData);
		
	}
		
	/**
	 * Rebuilds the tree's drag source, which offers the tree's selection as a text move.
	 */
	private void createDragSupport() {
		Transfer[] types = new Transfer[] { TextTransfer.getInstance() };

		// SWT allows only one DragSource per control, so an earlier, still-live source has to be
		// disposed before a new one is created.
		if (dragSource != null) {
			if (!dragSource.isDisposed()) {
				dragSource.dispose();
			}
		}

		dragSource = new DragSource(devicesTree, DND.DROP_MOVE);
		dragSource.setTransfer(types);
		dragSource.addDragListener(mainControlListener);
	}
	
	/**
	 * Does nothing while a tree already exists. Otherwise it builds the tree, binds it to the live
	 * provider registry, and replaces any leftover listener and drag source with fresh ones.
	 */
	private void initDevicesTree() {
		if (devicesTree != null)
			return;
		devicesTree = new LiveDevicesTreeView(devicesTreeScrolledArea, refresh, disconnect);
		devicesTreeScrolledArea.setContent(devicesTree);
		devicesTree.setModel(Activator.getLiveProviderRegistry());
		devicesTree.updateMDScrolledComposite();
		if (mainControlListener != null) {
			main.removeControlListener(mainControlListener);
			if(dragSource != null) {
				dragSource.removeDragListener(mainControlListener);
			}
		}
		mainControlListener = new MainControlListener();
		main.addControlListener(mainControlListener);
		createDragSupport();		
	}
	
	/**
	 * Undoes initDevicesTree. The drag source is removed before the tree, and the scrolled area's
	 * content is cleared before the tree is disposed, so that no widget is left pointing at a
	 * disposed control. It is safe to call repeatedly.
	 */
	private void clear() {
		if (mainControlListener != null) {
			main.removeControlListener(mainControlListener);
			if (dragSource != null) {
				dragSource.removeDragListener(mainControlListener);
				if (!dragSource.isDisposed()) {
					dragSource.dispose();
				}
				dragSource = null;
			}
			this.mainControlListener = null;
		}
		if (devicesTree != null && !devicesTree.isDisposed()) {
			devicesTreeScrolledArea.setContent(null);
			devicesTree.dispose();
			devicesTree=null;
		}
	}
	
	private final class MainControlListener implements ControlListener, DragSourceListener {
		/**
		 * The tree selection captured at drag start and reused when the drag data is requested.
		 */
		private Object[] selected;

		public void controlMoved(ControlEvent e) {
		}

		/**
		 * Gives the tree the full width inside main's layout, less any visible vertical scrollbar,
		 * and its own preferred height, so the scrolled area scrolls vertically and not
		 * horizontally.
		 */
		public void controlResized(ControlEvent e) {
			// subtract the left and right margins of the main layout
			int width = main.getBounds().width - 20;
			if (devicesTreeScrolledArea.getCVerticalBar() != null 
					&& devicesTreeScrolledArea.getCVerticalBar().isVisible()) {
				width -= devicesTreeScrolledArea.getCVerticalBar().getBounds().width;
			}
			int height = devicesTree.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
			devicesTree.setSize(width, height);
			devicesTree.layout();
		}

		@Override
		public void dragStart(DragSourceEvent event) {
			selected = devicesTree.getSelection();
			logger.trace("SELECTION. Count: {}, {}", selected == null ? 0
					: selected.length, selected);
			// A null selection cancels the drag; otherwise the slide fades until dragFinished
			// makes it reappear.
			if (selected == null) {
				event.doit = false;
			} else{ 
				LiveDevicesSlideComposite.this.doFade();
			}
		}

		@Override
		public void dragSetData(DragSourceEvent event) {
			if (selected != null) {
				// The selection is put in DNDStorage, and what set returns becomes the text
				// payload of the transfer.
				event.data = DNDStorage.set(selected);
			}
		}

		@Override
		public void dragFinished(DragSourceEvent event) {
			// Runs whether the drop succeeded or not, so the slide always comes back after a drag.
			LiveDevicesSlideComposite.this.doAppear();
		}

	}
	
}

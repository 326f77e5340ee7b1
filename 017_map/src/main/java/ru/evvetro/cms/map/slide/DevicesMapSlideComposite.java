/*
 * Provides a slide panel with a button bar beside a read-only map folder. createControl builds the
 * bar, then the folder, and registers an inner drag controller with the folder. Each time the
 * slide is shown, the folder is reloaded and its first tab selected, which attaches the controller
 * to that tab's canvas. When a drag starts, the controller turns the selected map objects into
 * live providers or live channels. It then hands them to DNDStorage when the drop data is
 * requested.
 */
package ru.evvetro.cms.map.slide;

import java.util.Collection;
import java.util.HashSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import ru.evvetro.cms.core.data.persistence.DeviceMapObject;
import ru.evvetro.cms.core.data.persistence.DeviceRegistryEntry;
import ru.evvetro.cms.core.interfaces.live.LiveChannel;
import ru.evvetro.cms.core.interfaces.live.LiveChannelsProvider;
import ru.evvetro.cms.design.DesignSettings;
import ru.evvetro.cms.design.DevicesTreeDesignSettings;
import ru.evvetro.cms.map.Activator;
import ru.evvetro.cms.map.folder.export.ReadOnlyDeviceMapFolder;
import ru.evvetro.cms.ui.button.CButton;
import ru.evvetro.cms.ui.button.PinCBtnRenderer;
import ru.evvetro.cms.ui.dndstorage.DNDStorage;
import ru.evvetro.cms.ui.slide.composite.SlideCompositePresentation;

public class DevicesMapSlideComposite extends SlideCompositePresentation {
	private CButton btPin;
	private CButton addVideoWindow;
	private GridData gdPin;
	private Composite root;

	private ReadOnlyDeviceMapFolder mapFolder;

	private DeviceMapSlideController deviceMapSlideController;

	@Override
	protected Control createControl(Composite parent) {
		root = new Composite(parent, SWT.NONE);
		// Two columns: the button bar on the left and the map folder on the right.
		GridLayout glRoot = new GridLayout(2, false);
		glRoot.marginWidth = 0;
		glRoot.marginHeight = 0;
		glRoot.verticalSpacing = 0;
		glRoot.horizontalSpacing = 0;
		root.setLayout(glRoot);
		getRootComposite().setSizeComp(400);
		root.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// create button bar
		createButtonBar(root);

		mapFolder = new ReadOnlyDeviceMapFolder(root, Activator.getMapService());
		mapFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		deviceMapSlideController = new DeviceMapSlideController();
		// The folder constructor already selected a tab with no listeners registered, so the
		// controller is first attached at eventAfterShow or at a tab switch.
		mapFolder.addDragListener(deviceMapSlideController);

		return root;
	}
	private void createButtonBar(Composite parent) {
		Composite cmpButtonBar = new Composite(parent, SWT.NONE);
		GridLayout glButtonBar = new GridLayout(1, false);
		cmpButtonBar.setLayout(glButtonBar);
		cmpButtonBar.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, true));

		btPin = new CButton(cmpButtonBar, SWT.TOGGLE);
		btPin.setButtonRenderer(PinCBtnRenderer.getInstance());
		btPin.setImages(DesignSettings.getPinImage(), DesignSettings.getPinImage(), DesignSettings.getPinImage());
		btPin.setSelectedImages(DesignSettings.getUnpinImage(), DesignSettings.getUnpinImage(), DesignSettings.getUnpinImage());
		// The toggle state starts out matching the current pin state.
		btPin.setSelection(isPinned());
		gdPin = new GridData(SWT.LEFT, SWT.FILL, false, false);
		btPin.setLayoutData(gdPin);
		btPin.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				pin();
			}
		});

		addVideoWindow = new CButton(cmpButtonBar, SWT.PUSH);
		addVideoWindow.setImage(DevicesTreeDesignSettings.getNewWindowImage());
		addVideoWindow.setSelectedImage(DevicesTreeDesignSettings.getCloseWindowImage());
		addVideoWindow.setButtonRenderer(PinCBtnRenderer.getInstance());
		addVideoWindow.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
		addVideoWindow.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				detachOrAttach();
				if(isDetached())
					addVideoWindow.setImage(DevicesTreeDesignSettings.getCloseWindowImage());
				else
					addVideoWindow.setImage(DevicesTreeDesignSettings.getNewWindowImage());

				// Setting exclude and making the button invisible removes the pin from the layout
				// while the slide is detached; root.layout then applies the change.
				gdPin.exclude = isDetached();
				btPin.setVisible(!isDetached());
				btPin.setLayoutData(gdPin);
				btPin.setSelection(isPinned());
				root.layout();
			}
		});
	}
	@Override
	public void eventAfterShow() {
		// Reloading followed by setActiveFirst re-attaches the drag controller to the freshly
		// built canvas of the first tab.
		mapFolder.refillFolder();
		mapFolder.setActiveFirst();
	}

	private class DeviceMapSlideController implements DragSourceListener {

		/**
		 * Filled by dragStart and read by dragSetData; null means there is nothing to drag.
		 */
		private Object[] selected;

		@Override
		public void dragFinished(DragSourceEvent event) {
		}

		@Override
		public void dragStart(DragSourceEvent event) {
			DeviceMapObject[] selection = mapFolder.getSelection();
			if (selection == null) {
				// A drag with no selected objects is cancelled.
				event.doit = false;
				return;
			}
			// This is a set, so an equal provider or channel produced by two map objects is kept
			// only once.
			Collection<Object> sel = new HashSet<>();
			for (DeviceMapObject dmo : selection) {
				try {
					DeviceRegistryEntry entry = Activator.getLiveProviderRegistry().getById(dmo.getDeviceId());
					// Map objects whose device is not in the registry are skipped.
					if (entry != null) {
						LiveChannelsProvider provider = (LiveChannelsProvider) Activator.getLiveProviderRegistry().getDevice(entry);
						// An object without a channel id contributes its whole provider. An object
						// with a channel id contributes only that channel, and nothing if the
						// channel is not found.
						if (dmo.getChannelId() == null) {
							sel.add(provider);
						} else {
							LiveChannel liveChannelById = provider.getLiveChannelById(dmo.getChannelId());
							if (liveChannelById != null) {
								sel.add(liveChannelById);
							}
						}
					}
				} catch (Exception e) {
					// A failure on one object skips only that object; the remaining objects are
					// still resolved.
					e.printStackTrace();
				}
			}

			if (!sel.isEmpty()) {
				selected = sel.toArray();
			} else {
				selected = null;
			}

			// The drag is cancelled when nothing could be resolved, for example when every
			// selected object's device is missing from the registry.
			if (selected == null) {
				event.doit = false;
			}
		}

		@Override
		public void dragSetData(DragSourceEvent event) {
			// When nothing was resolved, the event data is left unset.
			if (selected != null) {
				event.data = DNDStorage.set(selected);
			}
		}

	}
}

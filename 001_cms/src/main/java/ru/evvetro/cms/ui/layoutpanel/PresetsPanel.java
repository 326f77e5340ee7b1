/*
 * Shows presets from a PresetRegistry as a horizontal row of clickable items followed by a
 * trailing "Save" item, and reports clicks to a PresetsPanelListener. setModel must be called to
 * fill the row: it releases any previous registry, builds one item per preset whose slot layout
 * can be resolved, subscribes to the registry, then appends the Save item. Item events reach
 * handleEvent, which maps an item back to its Preset through presetItems. Registry callbacks add
 * or remove items, and removal is queued onto the UI thread.
 */
package ru.evvetro.cms.ui.layoutpanel;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.core.data.SlotLayout;
import ru.evvetro.cms.core.data.persistence.Preset;
import ru.evvetro.cms.core.exceptions.service.preset.CanNotGetPresetException;
import ru.evvetro.cms.core.exceptions.service.slotlayout.CanNotGetSlotLayoutException;
import ru.evvetro.cms.core.services.PresetRegistry;
import ru.evvetro.cms.core.services.SlotLayoutRegistry;
import ru.evvetro.cms.design.LayoutPanelDesignSettings;

/**
 * Панель со списком пресетов.
 */
public class PresetsPanel extends SelectableItemsPanel implements Listener, PresetRegistry.PresetListener {

	private static final Logger logger = LoggerFactory.getLogger(PresetsPanel.class);

	/**
	 * Text of the trailing item that asks the listener to save a new preset.
	 */
	private static final String SAVE_NEW_PRESET = "Save";

	/**
	 * Соответствие элементов управления и хранимых данных.
	 */
	private final Map<PresetSelectableItem, Preset> presetItems = new HashMap<PresetSelectableItem, Preset>();

	/**
	 * The Save item; preset items added later are moved in front of it so it stays at the end of
	 * the row.
	 */
	private NewPresetItem newPresetItem;

	/**
	 * Обработчик событий панели.
	 */
	private PresetsPanelListener listener;

	/**
	 * Both registries are null until setModel and again after clear or dispose release them.
	 */
	private PresetRegistry presetRegistry;

	private SlotLayoutRegistry layoutRegistry;

	/**
	 * Контроллер списка пресетов.
	 * @param parent - родительский контрол.
	 * @param style - стиль.
	 */
	public PresetsPanel(Composite parent, int style) {
		super(parent, style);
	}

	/**
	 * Первоначальная заливка данных.
	 * @param presetRegistry - реестр пресетов.
	 * @param layoutRegistry - реестр сеток.
	 */
	public void setModel(PresetRegistry presetRegistry, SlotLayoutRegistry layoutRegistry) {
		// Очистка контрола.
		clear();

		// Assigned after clear(), because clear() unsubscribes from and nulls whatever registry
		// was stored before.
		this.presetRegistry = presetRegistry;
		this.layoutRegistry = layoutRegistry;

		// Добавление всех уже существующих пресетов.
		try {
			Collection<Preset> presets = presetRegistry.getAll();

			for (Preset preset : presets) {
				// A preset whose layout lookup fails is logged and left out; the rest of the list
				// is still built.
				try {
					// Получение отображаемой раскладки.
					SlotLayout layout = this.layoutRegistry.getById(preset.getSlotLayoutId());
					addPresetItem(preset, layout);
				}
				catch (CanNotGetSlotLayoutException e) {
					//TODO возможно удалить пресет из списка.
					logger.warn("Cannot get requested layout. LayoutId: " + preset.getSlotLayoutId(), e);
				}
			}

			// Подписка на обновление данных.
			this.presetRegistry.addPresetListener(this);
		}
		catch (CanNotGetPresetException e) {
			// If getAll fails the panel is not subscribed to the registry, but the Save item is
			// still added below.
			logger.warn("Cannot fetch presets", e);
		}

		// Добавление возможности сохранить новый пресет.
		addNewPresetItem();

		// Relayout the inner container so RowLayout positions the newly created items.
		getInnerItemsContainer().layout();
	}

	private void addPresetItem(Preset preset, SlotLayout slotLayout) {
		Point itemSize = LayoutPanelDesignSettings.INNER_RECT_SIZE;

		// Кнопка выбора пресета.
		PresetSelectableItem item = new PresetSelectableItem(getInnerItemsContainer(), preset, slotLayout.clone(
				itemSize.x, itemSize.y));

		item.setText(preset.getName());

		// Добавление элемента списка.
		if (newPresetItem != null) {
			// On the first setModel pass newPresetItem is still null, so items are appended in
			// registry order; afterwards moveAbove puts each new item before Save.
			item.moveAbove(newPresetItem);
		}

		// add() puts the item in the base panel's list and gives it fixed RowData; presetItems
		// keeps the link from item to Preset for event handling.
		add(item);
		presetItems.put(item, preset);

		// Both event types are routed to handleEvent; releaseRegistriesAndItems removes these same
		// listeners.
		item.addListener(SWT.Selection, this);
		item.addListener(SWT.Close, this);
	}

	private void addNewPresetItem() {
		newPresetItem = new NewPresetItem(getInnerItemsContainer());
		newPresetItem.setText(SAVE_NEW_PRESET);
		add(newPresetItem);
		newPresetItem.addListener(SWT.Selection, this);
	}

	/**
	 * Устновить слушатель событий данной панели.
	 * @param listener - слушатель.
	 */
	public void setListener(PresetsPanelListener listener) {
		this.listener = listener;
	}

	@Override
	public void handleEvent(Event event) {
		switch (event.type) {
			case SWT.Selection:
				// SelectableItem sets event.item to itself when it fires Selection, which is what
				// these type checks rely on; events are dropped while no listener is set.
				if (event.item instanceof PresetSelectableItem) {
					PresetSelectableItem item = (PresetSelectableItem) event.item;

					if (listener != null) {
						listener.presetSelected(presetItems.get(item));
					}
				}
				else if (event.item instanceof NewPresetItem) {
					if (listener != null) {
						listener.newPresetSelected();
					}
				}
				break;
			case SWT.Close:
				// A Close event only asks the listener to delete the preset; the item stays until
				// the registry reports the deletion through deletePreset.
				if (event.item instanceof PresetSelectableItem) {
					PresetSelectableItem item = (PresetSelectableItem) event.item;

					if (listener != null) {
						listener.deletePreset(presetItems.get(item));
					}
				}
				break;
		}
	}

	@Override
	protected void clear() {
		// Registry listeners and item handlers are released first; the base clear then disposes
		// the item controls.
		releaseRegistriesAndItems();
		super.clear();
	}

	@Override
	public void deletePreset(final Preset preset) {
		// getDisplay() throws on a disposed widget, so callbacks arriving after disposal are
		// ignored; asyncExec runs the removal later on the UI thread.
		if (isDisposed() == false) {
			getDisplay().asyncExec(new Runnable() {
				@Override
				public void run() {
					// Поиск удаляемого элемента в списке.
					PresetSelectableItem presetSelectableItem = null;

					// Lookup is by Preset.equals over the map values; the loop does not stop, so
					// if several items hold equal presets the last one met in HashMap order is
					// chosen.
					for (Map.Entry<PresetSelectableItem, Preset> entry : presetItems.entrySet()) {
						if (entry.getValue().equals(preset)) {
							presetSelectableItem = entry.getKey();
						}
					}

					// Удаление элемена списка.
					if (presetSelectableItem != null) {
						// The item is taken out of the base list, disposed and unmapped, then the
						// row is laid out again to close the gap.
						getItems().remove(presetSelectableItem);
						presetSelectableItem.dispose();
						presetItems.remove(presetSelectableItem);
						getInnerItemsContainer().layout();
					}
				}
			});
		}
	}

	@Override
	public void addedPreset(Preset preset) {
		try {
			// The new item lands before the Save item via addPresetItem; a layout lookup failure
			// leaves the preset out of the list.
			addPresetItem(preset, layoutRegistry.getById(preset.getSlotLayoutId()));
			getInnerItemsContainer().layout();
		}
		catch (CanNotGetSlotLayoutException e) {
			//TODO добавить логирование и обработку.
			e.printStackTrace();
		}
	}

	/**
	 * Changes to an existing preset do not update the row; an item keeps the name it was created
	 * with.
	 */
	@Override
	public void changedPreset(Preset preset) {

	}

	private void releaseRegistriesAndItems() {
		// Only handlers are removed here; the controls are disposed by the base clear or dispose.
		for (PresetSelectableItem item : presetItems.keySet()) {
			item.removeListener(SWT.Selection, this);
			item.removeListener(SWT.Close, this);
		}

		presetItems.clear();

		// The null check makes repeated calls harmless, for example clear() from setModel followed
		// later by dispose().
		if (presetRegistry != null) {
			presetRegistry.removePresetListener(this);
			presetRegistry = null;
		}

		layoutRegistry = null;
	}

	@Override
	public void dispose() {
		// Unsubscribe before the widget is disposed so the registry stops calling into it.
		releaseRegistriesAndItems();
		super.dispose();
	}
}

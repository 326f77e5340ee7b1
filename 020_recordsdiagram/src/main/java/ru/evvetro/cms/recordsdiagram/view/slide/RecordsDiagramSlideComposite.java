/*
 * Builds the records diagram slide: a three-column grid that holds the diagram, custom scroll bars
 * and filler areas, plus a logo pane that is placed by hand over the diagram's top-left corner.
 * That pane holds a pin toggle, a date picker that moves the diagram's start date, and a scale
 * selector. A DiagramController receives diagram and section events, together with the playback
 * state and the calendar. The controller resets the model before each show and listens for
 * favorites only between show and hide. Dragging selected sections or tracks exports their data
 * objects.
 */
package ru.evvetro.cms.recordsdiagram.view.slide;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

import ru.evvetro.cms.core.data.archive.PlaybackStateControl;
import ru.evvetro.cms.design.DiagramDesignSettings;
import ru.evvetro.cms.recordsdiagram.Activator;
import ru.evvetro.cms.recordsdiagram.controllers.DeviceConnectionListener;
import ru.evvetro.cms.recordsdiagram.controllers.DiagramController;
import ru.evvetro.cms.recordsdiagram.view.ScaleSelector;
import ru.evvetro.cms.recordsdiagram.view.colorscheme.StandartScheme;
import ru.evvetro.cms.ui.button.CButton;
import ru.evvetro.cms.ui.button.PinCBtnRenderer;
import ru.evvetro.cms.ui.calendar.MDCalendar;
import ru.evvetro.cms.ui.dndstorage.DNDStorage;
import ru.evvetro.cms.ui.scrollbar.CScrollBar;
import ru.evvetro.cms.ui.scrollbar.impl.LabelBtnScrollBar;
import ru.evvetro.cms.ui.slide.composite.SlideCompositePresentation;
import ru.evvetro.cms.widgets.recordsdiagram.RecordsDiagram;
import ru.evvetro.cms.widgets.recordsdiagram.model.Section;
import ru.evvetro.cms.widgets.recordsdiagram.model.Track;

public class RecordsDiagramSlideComposite extends SlideCompositePresentation {
	private static final String PLAYBACKSTATE_ID = "ru.evvetro.cms.playback.state.basic";

	/**
	 * A single instance is shared between the controller and the calendar's month listener.
	 */
	private final DeviceConnectionListener deviceConnectionListener = new DeviceConnectionListener();
	private DiagramController diagramController;
	private RecordsDiagram diagram;
	private MDCalendar dateTime;

	public static final int GAP = 4;

	

	@Override
	protected Control createControl(Composite par) {

		PlaybackStateControl playbackState = Activator.getPlaybackFactory().getPlaybackState(PLAYBACKSTATE_ID);

		// The slide size is a quarter of the primary monitor's height, for example 270 on a
		// monitor 1080 pixels high.
		getRootComposite().setSizeComp(par.getDisplay().getPrimaryMonitor().getBounds().height / 4);

		final Composite root = new Composite(par, SWT.NONE);
		// Cells fill row by row: the diagram takes two columns and two rows, and the top stub and
		// vertical scroll bar stack in column three. The last row holds the track-header stub, the
		// horizontal bar and the corner gap.
		GridLayoutFactory.fillDefaults().numColumns(3).spacing(0, 0).applyTo(root);

		final Composite diagramContainer = new Composite(root, SWT.NONE);
		diagramContainer.setLayout(new FillLayout());

		final GridData dcData = new GridData(SWT.FILL, SWT.FILL, true, true);
		dcData.horizontalSpan = 2;
		dcData.verticalSpan = 2;
		diagramContainer.setLayoutData(dcData);

		Composite topScrollStubArea = new Composite(root, SWT.NONE);
		topScrollStubArea.setBackground(DiagramDesignSettings.BG_COLOR);

		final CScrollBar vScrollBar = new LabelBtnScrollBar(root, SWT.NONE, true);
		vScrollBar.setVisible(false); // установка невидимости до того как она
										// будет использоваться

		Composite trackHeaderStubArea = new Composite(root, SWT.NONE);
		trackHeaderStubArea.setBackground(DiagramDesignSettings.BG_COLOR);

		final CScrollBar hScrollBar = new LabelBtnScrollBar(root, SWT.NONE, false);
		hScrollBar.setMinThumbSize(80);

		final Composite gapBetweenScrolls = new Composite(root, SWT.NONE);
		gapBetweenScrolls.setBackground(DiagramDesignSettings.BG_COLOR);

		// The diagram is created before the sizing below because header width and time-scale
		// height come from its properties.
		diagram = new RecordsDiagram(diagramContainer, SWT.NONE, vScrollBar, hScrollBar);
		diagram.setColorScheme(new StandartScheme());
		diagram.setBackground(DiagramDesignSettings.BG_COLOR);

		int headerWidth = diagram.getProperties().getTrackHeaderWidth();
		int scrollbarHeight = hScrollBar.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
		int scrollbarWidth = vScrollBar.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;

		// расставляем компоненты и задаём им размеры
		final GridData tssaData = new GridData(SWT.FILL, SWT.FILL, false, false);
		tssaData.widthHint = scrollbarWidth;
		// Matching the time-scale height makes the vertical scroll bar begin below the time scale,
		// level with the tracks.
		tssaData.heightHint = diagram.getProperties().getTimeScaleHeight();
		topScrollStubArea.setLayoutData(tssaData);

		final GridData vData = new GridData(SWT.FILL, SWT.FILL, false, true);
		vScrollBar.setLayoutData(vData);

		final GridData thsData = new GridData(SWT.FILL, SWT.FILL, false, false);
		// The stub is as wide as the track headers, so the horizontal bar lines up under the track
		// content.
		thsData.widthHint = headerWidth;
		thsData.heightHint = scrollbarHeight;
		trackHeaderStubArea.setLayoutData(thsData);

		final GridData hData = new GridData(SWT.FILL, SWT.FILL, true, false);
		hScrollBar.setLayoutData(hData);

		final GridData gbsData = new GridData(SWT.FILL, SWT.FILL, false, false);
		gbsData.widthHint = scrollbarWidth;
		gbsData.heightHint = scrollbarHeight;
		gapBetweenScrolls.setLayoutData(gbsData);

		// логотип области
		createOverlappedLogoArea(root, diagram);

		// обработчики событий в элементах диаграммы
		diagramController = new DiagramController(deviceConnectionListener, diagram);
		diagramController.setPlaybackState(playbackState);
		// dateTime is set only by createOverlappedLogoArea, which runs just above; calling it
		// after this line would hand the controller null.
		diagramController.setMDCalendar(dateTime);
		diagram.addDiagramEventListener(diagramController);
		diagram.addSectionListener(diagramController);

		return root;
	}

	@Override
	public void eventBeforeShow() {
		// The model is rebuilt every time before the slide is shown.
		diagramController.resetModel();
	}

	@Override
	public void eventAfterShow() {
		// Paired with the removal in eventAfterHide, so favorites changes reach the controller
		// only while the slide is visible.
		Activator.getFavoritesService().addFavoritesListener(diagramController);
	}

	@Override
	public void eventAfterHide() {
		Activator.getFavoritesService().removeFavoritesListener(diagramController);
	}

	private void createOverlappedLogoArea(final Composite parent, final RecordsDiagram diagram) {
		// создаём и размещаем многослойный регион
		final Composite overlappedLogoPane = new Composite(parent, SWT.NONE);

		overlappedLogoPane.setBackgroundMode(SWT.INHERIT_FORCE);
		overlappedLogoPane.setBackground(DiagramDesignSettings.BG_COLOR);

		// создаём отступ по краям панели и располагаем
		// элементы
		// в ней сеткой с конкретным количеством столбцов

		int numColumns = 2;
		// With two columns, the pin button and the calendar share the first row, and the scale
		// selector below spans both.
		GridLayoutFactory.fillDefaults().spacing(0, GAP).numColumns(numColumns).margins(GAP, GAP).applyTo(overlappedLogoPane);

		// создаём кнопку закрепления
		final CButton bPin = new CButton(overlappedLogoPane, SWT.TOGGLE);
		bPin.setImage(DiagramDesignSettings.getPinImage());
		bPin.setSelectedImage(DiagramDesignSettings.getUnpinImage());
		bPin.setButtonRenderer(PinCBtnRenderer.getInstance());
		final GridData bGridData = new GridData(SWT.FILL, SWT.TOP, false, false);
		bPin.setLayoutData(bGridData);
		// The toggle starts selected, so it shows its selected image first.
		bPin.setSelection(true);
		bPin.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				pin();
			}
		});

		// создаём календарь
		dateTime = new MDCalendar(overlappedLogoPane, SWT.DATE | SWT.DROP_DOWN);
		final GridData dGridData = new GridData(SWT.RIGHT, SWT.TOP, false, false);
		dateTime.setLayoutData(dGridData);
		dateTime.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(final Event event) {
				// меняем начальную дату диаграммы на выбранную
				if (event.widget.equals(dateTime) && event.type == SWT.Selection) {
					final Calendar selectedDay = Calendar.getInstance();
					// Hours, minutes, seconds and then milliseconds are zeroed, so the diagram
					// starts at 00:00:00.000 of the chosen day.
					selectedDay.set(dateTime.getYear(), dateTime.getMonth(), dateTime.getDay(), 0, 0, 0);
					selectedDay.set(Calendar.MILLISECOND, 0);
					diagram.setStartDate(selectedDay);
				}
			}
		});
		dateTime.setMonthListener(deviceConnectionListener);

		// создаём селектор масштаба диаграммы
		final GridData scaleGridData = new GridData(SWT.RIGHT, SWT.FILL, true, true);
		scaleGridData.horizontalSpan = numColumns;
		final ScaleSelector scaleSelector = new ScaleSelector(overlappedLogoPane, SWT.NONE);
		scaleSelector.setLayoutData(scaleGridData);
		scaleSelector.setScaler(diagram.getScaler());

		final GridData gridData = new GridData(-1, -1, false, false);
		// Excluded from the grid, so the pane occupies no cell and keeps the bounds set below.
		gridData.exclude = true; // исключаем компонент из компоновки
		overlappedLogoPane.setLayoutData(gridData);

		// Placed at the root's top-left, over the corner where the track headers meet the time
		// scale, GAP narrower than the header.
		overlappedLogoPane.setBounds(0, 0, diagram.getProperties().getTrackHeaderWidth() - GAP, diagram.getProperties().getTimeScaleHeight());
		// moveAbove(null) puts the pane on top of its siblings, so it is drawn over the diagram
		// rather than under it.
		overlappedLogoPane.moveAbove(null);

		final Transfer[] types = new Transfer[] { TextTransfer.getInstance() };
		// The whole diagram acts as the drag source, offering only a move operation over a text
		// transfer.
		final DragSource source = new DragSource(diagram, DND.DROP_MOVE);
		source.setTransfer(types);
		source.addDragListener(new DevicesDragSource());
	}

	private class DevicesDragSource extends DragSourceAdapter {
		/**
		 * Rebuilt at each drag start: section data first, then track data.
		 */
		private List<Object> selected;

		public void dragStart(final DragSourceEvent event) {
			selected = new ArrayList<Object>();
			for (final Section section : diagram.getSelectedSections()) {
				selected.add(section.getData());
			}

			for (final Track track : diagram.getSelectedTracks()) {
				selected.add(track.getData());
			}

			// Cancelling when nothing is selected prevents an empty drag from starting.
			if (selected.isEmpty())
				event.doit = false;
		}

		public void dragSetData(final DragSourceEvent event) {
			// TextTransfer carries text, so the objects themselves are not sent; DNDStorage.set
			// receives them, and its result becomes the transferred data.
			if (selected != null)
				event.data = DNDStorage.set(selected.toArray());
		}
	}
}

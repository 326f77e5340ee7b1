/*
 * A custom SWT canvas that draws a time diagram: a logo corner, a time scale, track and section
 * rows with a grid and records, and a time marker. The constructor builds one set of shared
 * helpers (properties, scaler, area calculator, scale and section processors, section state
 * persister) and passes them to every view and controller, so they all see one scroll and zoom
 * state. The widget observes the scaler, marker, selector, state persister and an observable
 * model, and update repaints only the area each change touches. setModel passes a new model to all
 * collaborators, and the dispose listener undoes all the wiring when the widget is disposed.
 */
package ru.evvetro.cms.widgets.recordsdiagram;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.design.DiagramDesignSettings;
import ru.evvetro.cms.ui.scrollbar.CScrollBar;
import ru.evvetro.cms.widgets.recordsdiagram.DiagramColorScheme.UIElement;
import ru.evvetro.cms.widgets.recordsdiagram.cont.AlignAfterZoomPolicyMenuController;
import ru.evvetro.cms.widgets.recordsdiagram.cont.HScrollPolicyMenuController;
import ru.evvetro.cms.widgets.recordsdiagram.cont.MouseController;
import ru.evvetro.cms.widgets.recordsdiagram.cont.ScalerMenuController;
import ru.evvetro.cms.widgets.recordsdiagram.cont.ScrollBarController;
import ru.evvetro.cms.widgets.recordsdiagram.cont.ZoomPolicyMenuController;
import ru.evvetro.cms.widgets.recordsdiagram.i18n.Messages;
import ru.evvetro.cms.widgets.recordsdiagram.model.DiagramModel;
import ru.evvetro.cms.widgets.recordsdiagram.model.Section;
import ru.evvetro.cms.widgets.recordsdiagram.model.Track;
import ru.evvetro.cms.widgets.recordsdiagram.model.internal.Marker;
import ru.evvetro.cms.widgets.recordsdiagram.model.internal.Scaler;
import ru.evvetro.cms.widgets.recordsdiagram.model.internal.ScalerStep;
import ru.evvetro.cms.widgets.recordsdiagram.model.internal.SectionStatePersister;
import ru.evvetro.cms.widgets.recordsdiagram.model.internal.TrackAndSectionSelector;
import ru.evvetro.cms.widgets.recordsdiagram.policy.AlignAfterZoomPolicy;
import ru.evvetro.cms.widgets.recordsdiagram.policy.ZoomPolicy;
import ru.evvetro.cms.widgets.recordsdiagram.util.DiagramProperties;
import ru.evvetro.cms.widgets.recordsdiagram.util.MatchUtil;
import ru.evvetro.cms.widgets.recordsdiagram.util.ResourceManager;
import ru.evvetro.cms.widgets.recordsdiagram.util.ScaleProcessor;
import ru.evvetro.cms.widgets.recordsdiagram.util.SectionProcessor;
import ru.evvetro.cms.widgets.recordsdiagram.view.GridView;
import ru.evvetro.cms.widgets.recordsdiagram.view.LogoView;
import ru.evvetro.cms.widgets.recordsdiagram.view.RecordView;
import ru.evvetro.cms.widgets.recordsdiagram.view.SectionView;
import ru.evvetro.cms.widgets.recordsdiagram.view.TimeMarkerView;
import ru.evvetro.cms.widgets.recordsdiagram.view.TimeScaleView;
import ru.evvetro.cms.widgets.recordsdiagram.view.TrackView;

/**
 * Canvas that owns the helpers, views and controllers of one diagram and is notified through
 * Observer.update by the objects it observes.
 */
public class RecordsDiagram extends Canvas implements Observer {
    
    private static final Logger logger = LoggerFactory.getLogger(RecordsDiagram.class);
    
    /**
     * Null until setModel is first called; setDeviceIcon dereferences it, so it needs a model set
     * first.
     */
    private DiagramModel mDiagramModel;
    
    /**
     * Shared helpers built once in the constructor and handed by reference to views, controllers
     * and to each other.
     */
    private final Scaler mScaler;
    private final MatchUtil mMatchUtil;
    private final ScaleProcessor mScaleProcessor;
    private final SectionProcessor mSectionProcessor;
    
    /**
     * Holds the marker date and its cached x positions; these must be renewed through
     * renewXPositions whenever the scale start or step changes.
     */
    private final Marker mMarker;
    
    /**
     * Shared with views and controllers; the scroll-policy popup menu also changes it.
     */
    private final DiagramProperties mDiagramProperties;
    
    /**
     * Views painted by onPaint; their order there sets which layer covers which.
     */
    private final LogoView mLogoView;
    private final TimeScaleView mTimeScaleView;
    private final GridView mGridView;
    private final TimeMarkerView mTimeMarkerView;
    private final SectionView mSectionView;
    private final TrackView mTrackView;
    private final RecordView mRecordView;
    /**
     * Not final because initializeListeners creates them after the constructor has assigned the
     * final fields.
     */
    private MouseController mMouseController;
    private ScrollBarController mScrollBarController;
    
    /**
     * Tracks and sections managing
     */
    private final TrackAndSectionSelector mTrackAndSectionSelector;
    
    /**
     * The same list object is passed to the scale processor, the state persister and the mouse
     * controller, so listeners added here reach all of them; add and remove lock on the list
     * itself.
     */
    private final List<DiagramEventListener> mDiagramEventListeners = new ArrayList<DiagramEventListener>();
    
    /**
     * Shared with the section state persister by reference, like the diagram event listeners.
     */
    private final List<SectionListener> mSectionListeners = new ArrayList<SectionListener>();
    
    private final SectionStatePersister mSectionStatePersister;
    
    /**
     * Holds per-section device icons set through setDeviceIcon; disposed with the widget.
     */
    private final ResourceManager mResourceManager;
    
    /**
     * Stays null until the first setColorScheme call, which lets that first call, made from the
     * constructor, skip its redraw.
     */
    private DiagramColorScheme mColorScheme;
    
    /**
     * Scroll bars supplied by the caller: the horizontal one drives the time scale through
     * ScaleProcessor, the vertical one the rows through SectionProcessor and MouseController.
     */
    private final CScrollBar vScrollBar;
    private final CScrollBar hScrollBar;

    /**
     * Read by prepareScaleForZoom to choose the new start date before a step change.
     */
    private ZoomPolicy zoomPolicy = ZoomPolicy.MARKER_IN_CENTER;
    
    /**
     * Read by update when the Scaler notifies, to decide whether the start date is rounded to the
     * new step.
     */
    private AlignAfterZoomPolicy alignAfterZoomPolicy = AlignAfterZoomPolicy.LEFT_ALIGNED;
    
    /**
     * Construction order is fixed by dependencies: scroll bars first because the processors read
     * them through the getters, then properties, helpers, views, and a marker positioned against
     * the ready scale processor. Colors are applied once the views exist, and observers are
     * registered last, so update never runs on a half-built widget.
     */
    public RecordsDiagram(final Composite parent, final int style, final CScrollBar aVerticalScrollBar, final CScrollBar aHorizontalScrollBar) {
        // The caller's style is widened with SWT.DOUBLE_BUFFERED so the many partial redraws do
        // not flicker.
        super(parent, style | SWT.DOUBLE_BUFFERED | 0x10);
        
        this.vScrollBar = aVerticalScrollBar;
        this.hScrollBar = aHorizontalScrollBar;
        
        mDiagramProperties = new DiagramProperties();
        
        if (logger.isDebugEnabled()) {
            logger.debug("Display bounds: {}, dpi: {}", getDisplay().getBounds(), getDisplay().getDPI());
        }
        
        mScaler = new Scaler(this);
        mMatchUtil = new MatchUtil(this, mDiagramProperties);
        mScaleProcessor = new ScaleProcessor(mScaler, getCHorizontalBar(), mDiagramProperties, mMatchUtil, mDiagramEventListeners);
        mSectionStatePersister = new SectionStatePersister(mSectionListeners, mDiagramEventListeners, mScaleProcessor);
        mSectionProcessor = new SectionProcessor(getCVerticalBar(), mDiagramProperties, mMatchUtil, mSectionStatePersister);
        
        mResourceManager = new ResourceManager();
        
        mTrackAndSectionSelector = new TrackAndSectionSelector();
        
        mLogoView = new LogoView();
        mGridView = new GridView(mSectionProcessor);
        mSectionView = new SectionView(mDiagramProperties, mSectionProcessor, mTrackAndSectionSelector, mSectionStatePersister, mResourceManager);
        mTrackView = new TrackView(mDiagramProperties, mSectionProcessor, mTrackAndSectionSelector);
        mRecordView = new RecordView(mDiagramProperties, mScaleProcessor, mSectionProcessor, mResourceManager);
        
        // The marker starts at the current time, and its x positions are computed at once so the
        // first paint matches the initial scale.
        mMarker = new Marker(new GregorianCalendar());
        mMarker.renewXPositions(mScaleProcessor);
        mTimeMarkerView = new TimeMarkerView(mDiagramProperties, mMarker, mSectionProcessor);
        mTimeScaleView = new TimeScaleView(mDiagramProperties, mScaleProcessor, mMarker, DiagramDesignSettings.MAJOR_TIME_SCALE_FONT);
        
        // mColorScheme is still null here, so this call only configures the views and does not
        // redraw.
        setColorScheme(new DiagramColorScheme());
        
        initializeListeners();
        
        createPopupMenu();
        
        // From here on, changes in these four objects reach update.
        mScaler.addObserver(this);
        mMarker.addObserver(this);
        mTrackAndSectionSelector.addObserver(this);
        mSectionStatePersister.addObserver(this);
    }
    
    /**
     * The background color is also used as the marker hint color of the time scale view.
     */
    @Override
    public void setBackground(Color color) {
    	super.setBackground(color);
    	// mTimeScaleView is final, so it can be null only while the constructor has not yet
    	// assigned it; the check covers calls made in that window.
    	if (mTimeScaleView != null)
    		mTimeScaleView.setMarkerHintColor(color);
    }

    /**
     * Turns the scheme's RGB for the element into a Color through the static ResourceManager
     * lookup.
     */
    private Color getColor(UIElement element, DiagramColorScheme colorScheme) {
        return ResourceManager.getColor(colorScheme.getColor(element));
    }
    
    /**
     * Returns null when the scheme does not use a gradient for the element; otherwise the first
     * two RGB entries of the scheme's gradient become a two-color array. setColorScheme calls it
     * only after useGradient returned true.
     */
    private Color[] getGradient(UIElement element, DiagramColorScheme colorScheme) {
        if (!colorScheme.useGradient(element)) {
            return null;
        }
        RGB iColor1 = colorScheme.getGradient(element)[0];
        RGB iColor2 = colorScheme.getGradient(element)[1];
        return new Color[] {
                ResourceManager.getColor(iColor1),
                ResourceManager.getColor(iColor2),
        };
    }
    
    /**
     * Builds the context menu with four cascade submenus: scale, zoom policy, align-after-zoom
     * policy and horizontal scroll policy. Each submenu is filled by a controller built on the
     * scaler, on this diagram or on the shared properties; the controllers are not kept in fields.
     */
    protected void createPopupMenu() {
        final Menu menu = new Menu(this);
        
        final MenuItem menuItem = new MenuItem(menu, SWT.CASCADE);
        menuItem.setText(Messages.RecordsDiagram_createPopupMenu_scale);
        Menu scalerMenu = new Menu(menuItem);
        new ScalerMenuController(scalerMenu, mScaler);
        menuItem.setMenu(scalerMenu);
        
        final MenuItem zoomMenuItem = new MenuItem(menu, SWT.CASCADE);
        zoomMenuItem.setText(Messages.RecordsDiagram_createPopupMenu_zoomPolicy);
        Menu zoomMenu = new Menu(zoomMenuItem);
        new ZoomPolicyMenuController(zoomMenu, this);
        zoomMenuItem.setMenu(zoomMenu);
        
        final MenuItem aazMenuItem = new MenuItem(menu, SWT.CASCADE);
        aazMenuItem.setText(Messages.RecordsDiagram_createPopupMenu_aazPolicy);
        Menu aazMenu = new Menu(aazMenuItem);
        new AlignAfterZoomPolicyMenuController(aazMenu, this);
        aazMenuItem.setMenu(aazMenu);
        
        final MenuItem scrollPolicyMenuItem = new MenuItem(menu, SWT.CASCADE);
        scrollPolicyMenuItem.setText(Messages.RecordsDiagram_createPopupMenu_scrollPolicy);
        Menu scrollPolicyMenu = new Menu(scrollPolicyMenuItem);
        new HScrollPolicyMenuController(scrollPolicyMenu, mDiagramProperties);
        scrollPolicyMenuItem.setMenu(scrollPolicyMenu);
        
        setMenu(menu);
    }
    
    /**
     * Sends paint and resize events to onPaint and onResize, creates the mouse and scroll bar
     * controllers on the shared helpers, and installs a dispose listener that reverses all of it.
     * It runs from the constructor after every view exists.
     */
    protected void initializeListeners() {
        PaintListener aPaintListener = new PaintListener() {
            
            public void paintControl(PaintEvent e) {
                onPaint(e);
            }
        };
        
        ControlListener aControlListener = new ControlListener() {
            
            public void controlResized(ControlEvent e) {
                onResize(e);
            }
            
            public void controlMoved(ControlEvent e) {
            }
        };
        
        // One controller object serves as wheel, button, move and track listener, and gets the
        // vertical scroll bar directly in addition to the helpers.
        mMouseController = new MouseController(mDiagramProperties, mScaleProcessor, mSectionProcessor, mSectionStatePersister, mScaler, mMarker, mMatchUtil, mTrackAndSectionSelector, mDiagramEventListeners, vScrollBar);
        mScrollBarController = new ScrollBarController(this, mScaleProcessor, mSectionProcessor, mMarker, mMatchUtil);
        
        DisposeListener aDisposeListener = new DisposeListener() {
            
            // Teardown order: the model and listener lists are released first, then every listener
            // is detached from the widget, observation stops, and the helpers and views are
            // disposed last.
            public void widgetDisposed(DisposeEvent e) {
            
                logger.debug("DISPOSED");
                
                if (mDiagramModel != null) {
                    // deleteObservers drops every observer of the model, not only this widget,
                    // unlike setModel, which removes just this one.
                    if (mDiagramModel instanceof Observable) {
                        ((Observable) mDiagramModel).deleteObservers();
                    }
                    mDiagramModel.dispose();
                }
                
                mDiagramEventListeners.clear();
                mSectionListeners.clear();
                
                removePaintListener(aPaintListener);
                removeControlListener(aControlListener);
                removeMouseWheelListener(mMouseController);
                removeMouseListener(mMouseController);
                removeMouseMoveListener(mMouseController);
                removeMouseTrackListener(mMouseController);
                // Inside the anonymous listener, this is the dispose listener itself, so it
                // removes itself.
                removeDisposeListener(this);
                
                // RecordsDiagram.this is needed here because plain this is the listener.
                mTrackAndSectionSelector.deleteObserver(RecordsDiagram.this);
                mScaler.deleteObserver(RecordsDiagram.this);
                mMarker.deleteObserver(RecordsDiagram.this);
                mSectionStatePersister.deleteObserver(RecordsDiagram.this);
                
                mScrollBarController.dispose();
                mMouseController.dispose();
                mMatchUtil.dispose();
                mScaleProcessor.dispose();
                mSectionProcessor.dispose();
                mTimeMarkerView.dispose();
                mResourceManager.dispose();
            }
        };
        
        addPaintListener(aPaintListener);
        addControlListener(aControlListener);
        
        addMouseWheelListener(mMouseController);
        addMouseListener(mMouseController);
        addMouseMoveListener(mMouseController);
        addMouseTrackListener(mMouseController);
        
        addDisposeListener(aDisposeListener);
    }
    
    /**
     * Paints layers in a fixed order, each later layer covering the earlier ones: logo, time
     * scale, then tracks, grid, records and section headers, and the marker on top. Each layer
     * gets its own rectangle from MatchUtil, and the grid reuses the minor and major tick lists of
     * the time scale view so its lines line up with the scale.
     */
    protected synchronized void onPaint(PaintEvent event) {
        final GC gc = event.gc;
        
        if (logger.isDebugEnabled()) {
            logger.debug("Client area: {}", getClientArea());
        }
        
        /**
         * Logo
         */
        Rectangle rectangle = mMatchUtil.getAreaForLogo();
        if (logger.isDebugEnabled()) {
            logger.debug("Area for logo: {}", rectangle);
        }
        mLogoView.draw(gc, rectangle);
        
        /**
         * Scale
         */
        rectangle = mMatchUtil.getAreaForScale();
        if (logger.isDebugEnabled()) {
            logger.debug("Area for scale: {}", rectangle);
        }
        mTimeScaleView.draw(gc, rectangle);
        
        // Until the section processor reports it is initialized, the row layers are skipped, while
        // logo, scale and marker are still painted.
        if (mSectionProcessor.isInitialized()) {
            /**
             * Sections
             */
            rectangle = mMatchUtil.getAreaForSections();
            if (logger.isDebugEnabled()) {
                logger.debug("Area for sections: {}", rectangle);
            }
            mTrackView.draw(gc, rectangle);
            mGridView.draw(gc, rectangle, mTimeScaleView.getMinorScaleTicks(), mTimeScaleView.getMajorScaleTicks());
            mRecordView.draw(gc, rectangle);
            mSectionView.draw(gc, rectangle);
        }
        
        /**
         * Marker
         */
        rectangle = mMatchUtil.getAreaForSections();
        mTimeMarkerView.draw(gc, rectangle);
    }
    
    /**
     * On resize only the vertical scroll bar is recomputed; the horizontal scale keeps its start
     * date.
     */
    @SuppressWarnings("unused")
    protected synchronized void onResize(ControlEvent e) {
        if (logger.isDebugEnabled()) {
            logger.debug("RESIZED. Client area: {}", getClientArea());
        }
        
        mSectionProcessor.refreshVScrollbar();
    }
    
    /**
     * Setting the same instance again does nothing, and null replacing null is caught by the same
     * check. For a new model, the old one loses this observer and is disposed, so callers must not
     * reuse it. The new model then goes to the section processor, selector and views, the state
     * persister renews its state, and the whole widget is redrawn. A null model fails the
     * instanceof checks, so nothing is observed.
     */
    public void setModel(DiagramModel diagramModel) {
        
        if (diagramModel == mDiagramModel) {
            return;
        }
        
        if (mDiagramModel != null) {
            if (mDiagramModel instanceof Observable) {
                ((Observable) mDiagramModel).deleteObserver(this);
            }
            mDiagramModel.dispose();
        }
        
        mDiagramModel = diagramModel;
        
        mSectionProcessor.setModel(mDiagramModel);
        mTrackAndSectionSelector.setModel(mDiagramModel);
        mSectionView.setModel(mDiagramModel);
        mTrackView.setModel(mDiagramModel);
        mRecordView.setModel(mDiagramModel);
        mTimeMarkerView.setModel(mDiagramModel);
        
        // Section states are renewed after all views have the new model and before observation
        // starts, so no model event arrives with stale state.
        mSectionStatePersister.renew(mDiagramModel);
        
        if (mDiagramModel instanceof Observable) {
            ((Observable) mDiagramModel).addObserver(this);
        }
        
        redraw();
    }
    
    /**
     * Moves the marker to a date and throws IllegalArgumentException on null. While the user drags
     * the marker, calls are ignored so the drag is not overridden.
     */
    public void setMarkerPosition(Calendar position) throws IllegalStateException, IllegalArgumentException {
        if (position == null) {
            throw new IllegalArgumentException("Marker position cannot be null.");
        }
        
        if (mMarker.isInDragMode()) {
            return;
        }
        
        // определим, можно ли не перерисовывать
        long newXPos = mScaleProcessor.abscissaForDate(position);
        // Same pixel column: the stored time, cut to whole seconds on a clone so the marker's own
        // date is untouched, is compared with the new time, and true is passed only when they
        // differ by more than a second. For example, a stored 12:00:00.700 becomes 12:00:00.000; a
        // new 12:00:00.900 differs by 900 ms and passes false, while 12:00:01.500 differs by 1500
        // ms and passes true.
        if (newXPos == mMarker.getCurrentXPosition()) {
            Calendar cal = (Calendar) mMarker.getCurrentPosition().clone();
            cal.set(Calendar.MILLISECOND, 0);
            if (Math.abs(cal.getTimeInMillis() - position.getTimeInMillis()) > 1000) {
                mMarker.setCurrentPosition(position, true);
            } else {
                mMarker.setCurrentPosition(position, false);
            }
            // TODO хранить в маркере текущее x-позицию, а не пересчитывать во ScaleProcessor   
        } else {
            // New pixel column: the date is stored with false, the cached x positions are
            // recomputed from the scale processor, and the same date is stored again with true, so
            // the true call comes only after the cache matches the scale.
            mMarker.setCurrentPosition(position, false);
            mMarker.renewXPositions(mScaleProcessor);
            mMarker.setCurrentPosition(position, true);
        }
    }
    
    /**
     * Like setMarkerPosition, but first scrolls the scale when the date is off screen. A date
     * before the visible start, or one whose x lies past the right edge of the marker area, makes
     * the scale restart at that date aligned left to the pending scaler step, or to the current
     * step if none is pending. The scroll is bracketed by the before and after notifications to
     * the horizontal scroll bar listeners. A date exactly on the right edge does not scroll,
     * because the test is strictly greater.
     */
    public void setMarkerPositionAsViewable(Calendar position) throws IllegalStateException, IllegalArgumentException {
        if (position == null) {
            throw new IllegalArgumentException("Marker position cannot be null.");
        }
        
        if (mMarker.isInDragMode()) {
            return;
        }
        
        if (position.before(mScaleProcessor.getCurrentStartDate())) {
            mScaleProcessor.notifyHScrollBarListenersBefore();
            if (mScaler.getNextScalerStep() != null) {
                mScaleProcessor.setStartDate(ScaleProcessor.getLeftAlignedStartDate(position, mScaler.getNextScalerStep()));
            } else {
                mScaleProcessor.setStartDate(ScaleProcessor.getLeftAlignedStartDate(position, mScaler.getCurrentScalerStep()));
            }
            mScaleProcessor.refreshScale();
            setMarkerPosition(position);
            mScaleProcessor.notifyHScrollBarListenersAfter();
        } else {
            // определим, следует ли сдвигать шкалу в начало
            long newXPos = mScaleProcessor.abscissaForDate(position);
            Rectangle rect = mMatchUtil.getAreaForMarker();
            if (newXPos > rect.x + rect.width) {
                mScaleProcessor.notifyHScrollBarListenersBefore();
                if (mScaler.getNextScalerStep() != null) {
                    mScaleProcessor.setStartDate(ScaleProcessor.getLeftAlignedStartDate(position, mScaler.getNextScalerStep()));
                } else {
                    mScaleProcessor.setStartDate(ScaleProcessor.getLeftAlignedStartDate(position, mScaler.getCurrentScalerStep()));
                }
                mScaleProcessor.refreshScale();
                setMarkerPosition(position);
                mScaleProcessor.notifyHScrollBarListenersAfter();
            } else {
                setMarkerPosition(position);
            }
        }
    }
    
    /**
     * Moves the visible range to start at the given date: the scale is refreshed, then the
     * marker's x positions are renewed, all between the before and after scroll notifications.
     * Only the scale and sections area is repainted. There is no null check here.
     */
    public void setStartDate(Calendar startDate) {
        mScaleProcessor.notifyHScrollBarListenersBefore();
        mScaleProcessor.setStartDate(startDate);
        mScaleProcessor.refreshScale();
        mMarker.renewXPositions(mScaleProcessor);
        mScaleProcessor.notifyHScrollBarListenersAfter();
        Rectangle rect = mMatchUtil.getAreaForScaleWithSections();
        redraw(rect.x, rect.y, rect.width, rect.height, true);
    }
    
    public Scaler getScaler() {
        return mScaler;
    }
    
    /**
     * Both selection getters return whatever the selector returns.
     */
    public Collection<Section> getSelectedSections() {
        return mTrackAndSectionSelector.getSelectedSections();
    }
    
    public Collection<Track> getSelectedTracks() {
        return mTrackAndSectionSelector.getSelectedTracks();
    }
    
    /**
     * No duplicate check: a listener added twice is stored twice, and each remove takes out one
     * entry.
     */
    public void addDiagramEventListener(DiagramEventListener diagramEventListener) {
        synchronized (mDiagramEventListeners) {
            mDiagramEventListeners.add(diagramEventListener);
        }
    }
    
    public void removeDiagramEventListener(DiagramEventListener diagramEventListener) {
        synchronized (mDiagramEventListeners) {
            mDiagramEventListeners.remove(diagramEventListener);
        }
    }
    
    /**
     * Same locking and duplicate rules as for diagram event listeners.
     */
    public void addSectionListener(SectionListener sectionListener) {
        synchronized (mSectionListeners) {
            mSectionListeners.add(sectionListener);
        }
    }
    
    public void removeSectionListener(SectionListener sectionListener) {
        synchronized (mSectionListeners) {
            mSectionListeners.remove(sectionListener);
        }
    }
    
    /**
     * A null scheme is ignored and the old colors stay. Every UIElement value is visited, and each
     * one is pushed to the views that use it, as a gradient where the scheme asks for one and as a
     * plain color otherwise. Values with no case are skipped. A redraw happens only when a scheme
     * was already set, so the constructor's first call only configures the views.
     */
    public void setColorScheme(DiagramColorScheme colorScheme) {
        if (colorScheme == null) {
            return;
        }
        
        for (final UIElement element : UIElement.values()) {
            switch (element) {
                case LOGO:
                    if (colorScheme.useGradient(element)) {
                        mLogoView.setLogoGradient(getGradient(element, colorScheme));
                    } else {
                        mLogoView.setBgColor(getColor(element, colorScheme));
                    }
                    break;
                case TIME_SCALE_MAJOR:
                    if (colorScheme.useGradient(element)) {
                        mTimeScaleView.setTimeScaleMajorGradient(getGradient(element, colorScheme));
                    } else {
                        mTimeScaleView.setMajorBgColor(getColor(element, colorScheme));
                    }
                    break;
                case TIME_SCALE_MINOR:
                    if (colorScheme.useGradient(element)) {
                        mTimeScaleView.setTimeScaleMinorGradient(getGradient(element, colorScheme));
                    } else {
                        mTimeScaleView.setMinorBgColor(getColor(element, colorScheme));
                    }
                    break;
                case TIME_SCALE_OTHER:
                    if (colorScheme.useGradient(element)) {
                        mTimeScaleView.setTimeScaleOtherGradient(getGradient(element, colorScheme));
                    } else {
                        mTimeScaleView.setOtherBgColor(getColor(element, colorScheme));
                    }
                    break;
                // This one color serves both the minor time tick labels and the section header
                // text.
                case TIME_SCALE_MINOR_FONT_COLOR:
                    mTimeScaleView.setMinorTimeTickColor(getColor(element, colorScheme));
                    mSectionView.setSectionTextColor(getColor(element, colorScheme));
                    break;
                case LABEL:
                    if (colorScheme.useGradient(element)) {
                        mRecordView.setLabelGradient(getGradient(element, colorScheme));
                    } else {
                        mRecordView.setLabelColor(getColor(element, colorScheme));
                    }
                    break;
                case FAVORITE:
                    mRecordView.setFavoriteColor(getColor(element, colorScheme));
                    break;
                // No break here: the track header color also falls through into the separator line
                // and the color under the scale. The TRACK_SEPARATOR_LINE element then sets those
                // two again, so whichever of the two elements comes later in UIElement.values()
                // decides them.
                case TRACK_HEADER:
                    if (colorScheme.useGradient(element)) {
                        mTrackView.setTrackHeaderGradient(getGradient(element, colorScheme));    
                    } else {
                        mTrackView.setTrackHeaderColor(getColor(element, colorScheme));
                    }
                    // falls through to the separator line colors
                case TRACK_SEPARATOR_LINE:
                    mTrackView.setTrackSeparatorLineColor(getColor(element, colorScheme));
                    mTimeScaleView.setColorUnderScale(getColor(element, colorScheme));
                    break;
                case DISABLED_TRACK:
                    mTrackView.setDisabledTrackColor(getColor(element, colorScheme));
                    break;
                case SELECTED_TRACK_HEADER:
                    mTrackView.setSelectedTrackHeaderColor(getColor(element, colorScheme));
                    break;
                case TRACK_CONTENT:
                    mTrackView.setTrackContentColor(getColor(element, colorScheme));
                    break;
                case SELECTED_TRACK_CONTENT:
                    mTrackView.setSelectedTrackContentColor(getColor(element, colorScheme));
                    break;
                case DISABLED_SECTION_HEADER:
                    mSectionView.setDisabledSectionHeaderColor(getColor(element, colorScheme));
                    break;
                case SELECTED_SECTION_HEADER:
                    mSectionView.setSelectedSectionHeaderBgColor(getColor(element, colorScheme));
                    break;
                // The grid cases name their constants outright; these equal the loop element in
                // each case.
                case MAJOR_GRID_LINE:
                    mGridView.setMajorLineColor(getColor(UIElement.MAJOR_GRID_LINE, colorScheme));
                    break;
                case MINOR_GRID_LINE:
                    mGridView.setMinorLineColor(getColor(UIElement.MINOR_GRID_LINE, colorScheme));
                    break;
                default:
                    break;
            }
        }
        
        if (mColorScheme != null) {
            redraw();
        }
        
        mColorScheme = colorScheme;
    }
    
    public DiagramProperties getProperties() {
        return mDiagramProperties;
    }
    
    /**
     * Sets the start date a step change should use, before the Scaler switches steps; a null step
     * does nothing. Only the before notification is sent here; the refresh, the marker update and
     * the after notification come from update when the Scaler notifies.
     */
    public void prepareScaleForZoom(final ScalerStep newStep) {
        if (newStep == null) {
            return;
        }
        
        mScaleProcessor.notifyHScrollBarListenersBefore();
        
        switch (zoomPolicy) {
            // Left-aligned zoom keeps the current start date and lets the range grow or shrink to
            // the right.
            case LEFT_ALIGNED:
                break;
            
            case CENTER_ALIGNED:
                // Both ends are halved before adding so the sum of two epoch millisecond values
                // cannot overflow a long. For example, start 1000 and end 5000 give a midpoint of
                // 3000; a new step of 2000 ms moves the start to 2000, so the new range 2000 to
                // 4000 keeps 3000 in its middle. When both values are odd, the midpoint comes out
                // 1 ms low.
                long median = (mScaleProcessor.getCurrentEndDate().getTimeInMillis() / 2) + (mScaleProcessor.getCurrentStartDate().getTimeInMillis() / 2);
                median -= newStep.getLongitudeInMillis() / 2;
                Calendar newLeftDate = Calendar.getInstance();
                newLeftDate.setTimeInMillis(median);
                mScaleProcessor.setStartDate(newLeftDate);
                break;
            
            default:
            // Also the default: the marker date minus half the new step length becomes the start,
            // centering the marker. The clone keeps the marker's own date unchanged.
            case MARKER_IN_CENTER:
                Calendar curPos = (Calendar) mMarker.getCurrentPosition().clone();
                ScaleProcessor.addMillisToDate(curPos, -newStep.getLongitudeInMillis() / 2);
                mScaleProcessor.setStartDate(curPos);
                break;
        }
    }

    /**
     * Handles notifications by the type of sender, and each branch repaints only the area that can
     * change. Model events arrive as an Object array, and each element is cast to
     * DiagramModel.ModelEvents, so any other element type raises ClassCastException. Flags are
     * gathered over the whole batch, so the scroll bar refresh and the selection check run once
     * per batch rather than once per event. Any other argument type skips the loop and just
     * redraws the whole widget.
     */
    @Override
    public void update(final Observable aObservable, final Object aArg) {
        
        if (aObservable instanceof DiagramModel) {
            
            boolean modifiedVertically = false;
            boolean canCauseSelection = false;
            
            if (aArg instanceof Object[]) {
                
                Object[] array = (Object[]) aArg;
                
                for (Object object : array) {
                    
                    DiagramModel.ModelEvents event = (DiagramModel.ModelEvents) object;
                    
                    if (logger.isTraceEnabled()) {
                        logger.trace("Incoming MODEL EVENT: {}", event.name());
                    }
                    
                    switch (event) {
                        case ADD_SECTION:
                            // ADD_SECTION revalidates section states with false and REMOVE_SECTION
                            // with true; both change the row layout.
                            mSectionStatePersister.revalidate(mDiagramModel, false);
                            modifiedVertically = true;
                            break;
                        
                        case ADD_TRACK:
                            modifiedVertically = true;
                            break;
                        
                        case REMOVE_SECTION:
                            mSectionStatePersister.revalidate(mDiagramModel, true); // TODO оптимизировать
                            canCauseSelection = true;
                            modifiedVertically = true;
                            break;
                        
                        // Removing tracks or sections may leave selected items that no longer
                        // exist, so the selection is checked again after the loop.
                        case REMOVE_TRACK:
                            canCauseSelection = true;
                            modifiedVertically = true;
                            break;
                        
                        // A disabled section affects selection but not row heights, so only the
                        // selection flag is set.
                        case DISABLE_SECTION:
                            canCauseSelection = true;
                            break;
                        
                        default:
                            break;
                    }
                }
            }
            
            if (modifiedVertically) {
                mSectionProcessor.refreshVScrollbar();
            }
            
            if (canCauseSelection) {
                mTrackAndSectionSelector.revalidateSelection();
            }
            
            redraw(); // вообще надо обновлять только заданную часть экрана
            
        } else if (aObservable instanceof Scaler) {
            
            // With left alignment after zoom, the start date is rounded to the pending step, if
            // there is one, before the scale is rebuilt. The refresh, the marker update and the
            // after notification here close the change that prepareScaleForZoom opened.
            if (alignAfterZoomPolicy.equals(AlignAfterZoomPolicy.LEFT_ALIGNED) && mScaler.hasNextScalerStep()) {
                mScaleProcessor.setStartDate(ScaleProcessor.roundDate(mScaleProcessor.getCurrentStartDate(), mScaler.getNextScalerStep()));
            }
            mScaleProcessor.refreshScale();
            mMarker.renewXPositions(mScaleProcessor);
            mScaleProcessor.notifyHScrollBarListenersAfter();
            Rectangle rect = mMatchUtil.getAreaForScaleWithSections();
            redraw(rect.x, rect.y, rect.width, rect.height, true);
            
        } else if (aObservable instanceof Marker) {
            
            // The marker moved: its line crosses the rows and its label sits on the scale, so both
            // areas are repainted.
            Rectangle rect = mMatchUtil.getAreaForScaleWithSections();
            redraw(rect.x, rect.y, rect.width, rect.height, true);
            
        } else if (aObservable instanceof TrackAndSectionSelector) {
            
            // A change in selection affects only row highlighting, so only the sections area is
            // repainted.
            Rectangle rect = mMatchUtil.getAreaForSections();
            redraw(rect.x, rect.y, rect.width, rect.height, true);
            
        } else if (aObservable instanceof SectionStatePersister) {
            
            // Section state changes can change the total row height, so the vertical scroll bar is
            // recomputed before the repaint.
            mSectionProcessor.refreshVScrollbar();
            Rectangle rect = mMatchUtil.getAreaForSections();
            redraw(rect.x, rect.y, rect.width, rect.height, true);
        }
    }
    
    public CScrollBar getCHorizontalBar() {
        return hScrollBar;
    }
    
    public CScrollBar getCVerticalBar() {
        return vScrollBar;
    }

    /**
     * Stores an icon for a section and repaints only that section's header. A section that is not
     * in the current model is ignored and its icon is not stored. A model must already be set.
     */
    public void setDeviceIcon(Section section, Image image) {
        int indexOf = mDiagramModel.indexOf(section);
        if (indexOf == -1) {
            return;
        }
        mResourceManager.setDeviceStateIcon(section, image);
        Rectangle rect = mSectionProcessor.getSectionHeaderArea(indexOf);
        redraw(rect.x, rect.y, rect.width, rect.height, true);
    }

    /**
     * prepareScaleForZoom switches on this value, so it must be non-null by the time a zoom
     * happens.
     */
    public void setZoomPolicy(ZoomPolicy policy) {
        this.zoomPolicy = policy;
    }
    
    public ZoomPolicy getZoomPolicy() {
        return this.zoomPolicy;
    }
    
    /**
     * update calls equals on this value when the Scaler notifies, so it must be non-null.
     */
    public void setAlignAfterZoomPolicy(final AlignAfterZoomPolicy policy) {
        this.alignAfterZoomPolicy = policy;
    }
    
    public AlignAfterZoomPolicy getAlignAfterZoomPolicy() {
        return this.alignAfterZoomPolicy;
    }
}

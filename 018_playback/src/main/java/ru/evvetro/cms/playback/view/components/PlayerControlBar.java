/*
 * Builds the playback control strip (fast reverse, backward, play and fast forward round buttons,
 * a speed selector and a time label) and keeps it in step with a PlaybackStateControl by acting as
 * its PlaybackStateListener. State, speed and time notifications can come from other threads, so
 * each one is posted to the SWT display before any widget is touched. A state change swaps the
 * play and backward images and records the last non-stop direction. Speed changes then recompute
 * which neighbouring speeds the two fast buttons offer, in that direction's order. A speed the
 * user picks flows back through selectSpeed into the same state object under a busy cursor.
 */
package ru.evvetro.cms.playback.view.components;

import java.lang.reflect.InvocationTargetException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.mihalis.opal.obutton.OButton;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.core.data.archive.PlaybackStateControl;
import ru.evvetro.cms.core.data.archive.PlaybackStateControl.State;
import ru.evvetro.cms.core.exceptions.base.RecordAbsentException;
import ru.evvetro.cms.core.interfaces.playback.PlaybackStateListener;
import ru.evvetro.cms.design.PlaybackControlDesignSettings;
import ru.evvetro.cms.playback.Activator;
import ru.evvetro.cms.playback.controllers.PlaybackController;
import ru.evvetro.cms.playback.panel.PlaybackPanel;
import ru.evvetro.cms.playback.view.SpeedSelector;
import ru.evvetro.cms.playback.view.dialogs.RecordAbsentDialog;
import ru.evvetro.cms.ui.services.IRunnable;
import ru.evvetro.cms.ui.services.ProgressService;

public class PlayerControlBar extends Composite implements PlaybackStateListener {
    private static final Logger logger = LoggerFactory.getLogger(PlayerControlBar.class);
    /**
     * Appended to the whole-number part of a speed for the fast-button labels, so 4.0 becomes "4x"
     * and 2.5 becomes "2x".
     */
    private static final String FACTOR = "x";

    private final PlaybackStateControl state;
    /**
     * Set only on FORWARD or BACKWARD; STOP leaves it unchanged, so while stopped the fast buttons
     * still follow the direction playback last ran in.
     */
    private PlaybackStateControl.State lastPlaybackDirection = State.FORWARD;
    /**
     * Controllers are only stored and handed out here; this class never calls them.
     */
    private final List<PlaybackController> playbackControlListeners;

    private Label lbFastReverse;
    private Label lbFastPlay;
    private OButton btFastReverse;
    private OButton btBackward;
    private OButton btForward;
    private OButton btFastPlay;
    private final PlayerControlFactory factory;
    private SpeedSelector speedSelector;
    private Label pbTime;
    /**
     * Grid data for the time label; minimumWidth is sized once from a sample time, and exclude is
     * set by updateControls while stopped and cleared otherwise.
     */
    private final GridData pbGridData = new GridData(SWT.CENTER, SWT.CENTER, true, true);
    /**
     * One time-of-day formatter in the default locale, shared by every bar because the field is
     * static.
     */
    private static DateFormat dtf = SimpleDateFormat.getTimeInstance();
    /**
     * Time in milliseconds last written to the time label; it starts at 0, so the first
     * notification far from the epoch always updates the label.
     */
    private long lastTime = 0;

    public PlayerControlBar(Composite parent, int style, PlaybackStateControl state) {
        // Double buffering is OR-ed into the caller's style so the frequent repaints from state
        // and time updates are drawn off screen first.
        super(parent, style | SWT.DOUBLE_BUFFERED);
        playbackControlListeners = new ArrayList<PlaybackController>(2);
        this.state = state;
        // The factory must exist before createPlaybackPanel, because createButtons builds every
        // button through it.
        factory = new PlayerControlFactory();
        createPlaybackPanel(parent);
    }

    private void createPlaybackPanel(Composite parent)
    {
        setBackground(PlaybackControlDesignSettings.BG_COLOR);
        // INHERIT_FORCE makes all child widgets paint with the bar's background colour.
        setBackgroundMode(SWT.INHERIT_FORCE);
        RowLayout layout = new RowLayout();
        layout.marginLeft = 14;
        layout.marginRight = 14;
        layout.center = true;
        setLayout(layout);
        // Buttons are created first, so the row layout places them to the left of the speed
        // selector and time label.
        createButtons();

        // Create composite for speed selector with zero margins
        Composite cmpSpeedSelector = createCompositeForButton();

        GridLayout gridLayout = new GridLayout();
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        gridLayout.verticalSpacing = 0;
        gridLayout.horizontalSpacing = 0;
        gridLayout.marginTop = 0;
        cmpSpeedSelector.setLayout(gridLayout);

        speedSelector = new SpeedSelector(cmpSpeedSelector, SWT.NONE, this);
        speedSelector.setData(new GridData(SWT.CENTER, SWT.CENTER, true, true));

        pbTime = new Label(this, SWT.NONE);
        // A GC measures the formatted sample time so the label keeps room for a full time; the GC
        // holds a native resource and is disposed right after.
        GC gc = new GC(getDisplay());

        pbGridData.minimumWidth = gc.textExtent(dtf.format(new Date(2222, 12, 22, 12, 22, 22))).x;
        pbTime.setData(pbGridData);
        gc.dispose();

    }

    private Composite createCompositeForButton() {
        Composite composite = new Composite(this, SWT.NONE);
        GridLayout gridLayout1 = new GridLayout();
        gridLayout1.marginWidth = 0;
        gridLayout1.marginHeight = 0;
        gridLayout1.verticalSpacing = 0;
        gridLayout1.horizontalSpacing = 0;
        composite.setLayout(gridLayout1);
        return composite;
    }

    /**
     * Same zero-margin grid as createCompositeForButton but with a 15-pixel top margin; it holds
     * the two fast buttons, each with its speed label below.
     */
    private Composite createCompositeForButtonWithLabel() {
        Composite composite = new Composite(this, SWT.NONE);
        GridLayout gridLayout1 = new GridLayout();
        gridLayout1.marginWidth = 0;
        gridLayout1.marginHeight = 0;
        gridLayout1.verticalSpacing = 0;
        gridLayout1.horizontalSpacing = 0;
        gridLayout1.marginTop = 15;
        composite.setLayout(gridLayout1);
        return composite;
    }

    private void createButtons()
    {
        final Composite cmpFastReverse = createCompositeForButtonWithLabel();
        btFastReverse = factory.createFastReverseButton(cmpFastReverse);
        btFastReverse.setEnabled(false);
        // The meaning follows direction: after BACKWARD playback fast reverse moves to the next
        // speed up, otherwise it steps the speed down.
        btFastReverse.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                if (lastPlaybackDirection.equals(State.BACKWARD)) {
                    speedSelector.selectIncrementSpeed();
                } else {
                    speedSelector.selectDecrementSpeed();
                }
            }

        });
        lbFastReverse = new Label(cmpFastReverse, SWT.NONE);
        lbFastReverse.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
        lbFastReverse.setForeground(PlaybackControlDesignSettings.FG_COLOR);
        // Clips the button's painting and clicks to a circle of radius 14 centred at (16, 16),
        // built by circle().
        Region regionFastReverse = new Region(getDisplay());
        regionFastReverse.add(circle(14, 16, 16));
        btFastReverse.setRegion(regionFastReverse);

        final Composite cmpBackward = createCompositeForButton();
        btBackward = factory.createBackwardButton(cmpBackward);
        btBackward.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
        btBackward.setEnabled(false);
        Region regionBackward = new Region(getDisplay());
        regionBackward.add(circle(14, 16, 16));
        btBackward.setRegion(regionBackward);

        final Composite cmpForward = createCompositeForButton();
        btForward = factory.createPlayButton(cmpForward);
        btForward.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
        btForward.setEnabled(false);
        Region regionForward = new Region(getDisplay());
        // The play button gets a larger circle, radius 23 centred at (24, 23).
        regionForward.add(circle(23, 24, 23));
        btForward.setRegion(regionForward);

        final Composite cmpFastPlay = createCompositeForButtonWithLabel();
        btFastPlay = factory.createFastPlayButton(cmpFastPlay);
        btFastPlay.setEnabled(false);
        // Mirror of fast reverse: after FORWARD playback this steps the speed up, after BACKWARD
        // it steps down.
        btFastPlay.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                if (lastPlaybackDirection.equals(State.FORWARD)) {
                    speedSelector.selectIncrementSpeed();
                } else {
                    speedSelector.selectDecrementSpeed();
                }
            }

        });
        lbFastPlay = new Label(cmpFastPlay, SWT.NONE);
        lbFastPlay.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
        lbFastPlay.setForeground(PlaybackControlDesignSettings.FG_COLOR);
        Region regionFastPlay = new Region(getDisplay());
        regionFastPlay.add(circle(14, 16, 16));
        btFastPlay.setRegion(regionFastPlay);
    }

    /**
     * Uses syncExec, so the notifying thread waits until the UI update is done; a disposed bar
     * ignores the call.
     */
    public void notifyStateChanged(final PlaybackStateControl playbackState, final PlaybackStateControl.State newState) {
        getDisplay().syncExec(new Runnable() {

            @Override
            public void run() {
                if (isDisposed())
                    return;
                switch (newState) {
                case FORWARD:
                    // in forward playback display pause button instead of play
                    factory.setStopImage(btForward);
                    factory.setPlayReverseImage(btBackward);
                    lastPlaybackDirection = newState;
                    break;
                case BACKWARD:
                    // in backward playback display play button instead of pause
                    factory.setPlayImage(btForward);
                    factory.setStopReverseImage(btBackward);
                    lastPlaybackDirection = newState;
                    break;
                case STOP:
                    // in stop mode always display play
                    factory.setPlayImage(btForward);
                    factory.setPlayReverseImage(btBackward);
                    break;

                default:
                    break;
                }
                // The fast controls are refreshed with the state's current speed after the images
                // change.
                updateControls(newState, playbackState.getSpeed());

                btBackward.redraw();
                btForward.redraw();
            }
        });
    }

    public void addPlaybackControlListener(PlaybackController playbackController) {
        playbackControlListeners.add(playbackController);
    }

    /**
     * Returns the live list, so changes made by callers affect this bar.
     */
    public List<PlaybackController> getPlaybackControlListeners() {
        return playbackControlListeners;
    }

    public OButton getPlay() {
        return btForward;
    }

    public OButton getBackward() {
        return btBackward;
    }

    /**
     * isDisposed is checked before getDisplay, which throws on a disposed widget; the rest runs
     * later on the UI thread.
     */
    public void setSpeeds(final List<Double> speeds, final double selectedSpeed) {
        // EntrySource --> UI Thread
        if (isDisposed())
            return;
        getDisplay().asyncExec(new Runnable() {

            @Override
            public void run() {
                if (speedSelector.isDisposed())
                    return;
                speedSelector.setSpeed(speeds, selectedSpeed);
                // An empty list disables all four buttons and clears both labels; a non-empty list
                // enables the direction buttons and posts notifySpeedChanged to set the fast
                // buttons.
                boolean isEnable = !speeds.isEmpty();
                btBackward.setEnabled(isEnable);
                btForward.setEnabled(isEnable);
                if (!isEnable) {
                    btFastReverse.setEnabled(false);
                    btFastPlay.setEnabled(false);
                    lbFastPlay.setText("");
                    lbFastReverse.setText("");
                } else {
                    notifySpeedChanged(state, selectedSpeed);
                }
                speedSelector.layout();
                // When the panel floats, its shell is packed to fit the rebuilt selector; when
                // docked, only this bar is laid out again.
                if (!PlaybackPanel.getInstance().getIsDock()) {
                    speedSelector.getShell().pack();
                } else {
                    layout();
                }

            }
        });

    }

    /**
     * Called with a speed chosen in the SpeedSelector, which receives this bar when it is built;
     * the value is narrowed to float for state.setSpeed.
     */
    public void selectSpeed(final Double speed) {
        ProgressService progressService = Activator.getProgressService();
        try {
            progressService.busyCursorWhile(new IRunnable() {

                @Override
                public void run() throws InvocationTargetException, InterruptedException {
                    try {
                        state.setSpeed(speed.floatValue());
                    } catch (RecordAbsentException e) {
                        logger.error("Error while set speed", e);
                    }
                }

            });
        } catch (InvocationTargetException e) {
            // A RecordAbsentException that arrives wrapped in the InvocationTargetException opens
            // the absent-record dialog; any other cause is only logged.
            if (e.getTargetException() instanceof RecordAbsentException) {
                RecordAbsentDialog.show();
            } else {
                logger.error("Error while change speed", e);
            }
        } catch (InterruptedException e) {
            logger.error("Error while change speed", e);
        }

    }

    @Override
    public void notifyTimeChanged(final PlaybackStateControl playbackState) {
        // Entry --> UI Thread
        getDisplay().asyncExec(new Runnable() {
            @Override
            public void run() {
                if (pbTime.isDisposed())
                    return;
                // Refreshes only when the time moved more than one second either way, so reverse
                // playback updates too; with lastTime 10000, 10800 is skipped and 11200 is shown
                // and stored.
                if (Math.abs(playbackState.getTime() - lastTime) > 1000) {
                    boolean empty = pbTime.getText().isEmpty();
                    pbTime.setText(dtf.format(new Date(playbackState.getTime())));
                    lastTime = playbackState.getTime();

                    // The label's first text changes its preferred size, so the parent is laid out
                    // again only then.
                    if (empty) {
                        pbTime.getParent().layout();
                    }
                }
            }
        });

    }

    @Override
    public void notifyGo(PlaybackStateControl playbackState, long time, long nextTime) {
        // we are use notifyTimeChanged
        notifyTimeChanged(playbackState);
    }

    /**
     * The playback state is read when the posted task runs, but the speed is the value passed in.
     */
    public void notifySpeedChanged(final PlaybackStateControl playbackState, final double speed) {
        getDisplay().asyncExec(new Runnable() {
            @Override
            public void run() {
                updateControls(playbackState.getState(), speed);
            }
        });

    }

    private void updateControls(State currentState, double speed) {
        if (isDisposed())
            return;
        // This local shadows the state field; it holds the direction whose order the speed list is
        // read in.
        State state;
        // While stopped, neighbours are read in the last direction played.
        if (currentState.equals(State.STOP)) {
            state = lastPlaybackDirection;
            pbGridData.exclude = true;
        } else {
            state = currentState;
            pbGridData.exclude = false;
        }
        // The selector's list is copied so reversing it does not change the selector's own order.
        List<Double> speeds = new ArrayList<Double>(speedSelector.getSpeeds());
        // reverse if needed
        if (state.equals(State.BACKWARD))
            Collections.reverse(speeds);
        // indexOf compares with Double.equals, so the speed must match an entry exactly; no match
        // gives -1 and clears both fast controls.
        int i = speeds.indexOf(speed);
        // With speeds [1, 2, 4, 8] forward and speed 1, i is 0: fast reverse is off and fast play
        // shows "2x".
        if (i == 0) {
            btFastReverse.setEnabled(false);
            lbFastReverse.setText("");
            if (i + 1 < speeds.size()) {
                btFastPlay.setEnabled(true);
                lbFastPlay.setText(String.valueOf(speeds.get(i + 1).intValue()) + FACTOR);
            } else {
                btFastPlay.setEnabled(false);
                lbFastPlay.setText("");
            }
        } else if (i != -1 && i == speeds.size() - 1) {
            lbFastReverse.setText(String.valueOf(speeds.get(i - 1).intValue()) + FACTOR);
            btFastReverse.setEnabled(true);
            lbFastPlay.setText("");
            btFastPlay.setEnabled(false);
        } else if (i == -1) {
            lbFastReverse.setText("");
            lbFastPlay.setText("");
            btFastReverse.setEnabled(false);
            btFastPlay.setEnabled(false);
        } else {
            lbFastReverse.setText(String.valueOf(speeds.get(i - 1).intValue()) + FACTOR);
            lbFastPlay.setText(String.valueOf(speeds.get(i + 1).intValue()) + FACTOR);
            btFastReverse.setEnabled(true);
            btFastPlay.setEnabled(true);
        }
        // Label text widths changed, so both holders and the bar are laid out again.
        lbFastReverse.getParent().layout();
        lbFastPlay.getParent().layout();
        layout();

    }

    @Override
    public void notifyAvaibleSpeeds(List<Double> avaibleSpeeds) {
        // New speeds arrive with the state's current speed as the selected one.
        setSpeeds(avaibleSpeeds, state.getSpeed());
    }

    /**
     * Returns a polygon of 4r + 2 points, written as 8r + 4 ints, around (offsetX, offsetY); for
     * each x from -r to r, y is the integer square root of r*r - x*x. The lower arc is written
     * from the front and the mirrored upper arc from the back. With r 14 and offsets 16, x = -14
     * gives (2, 16), and x = 0 gives (16, 30) below and (16, 2) above.
     */
    static int[] circle(int r, int offsetX, int offsetY) {
        int[] polygon = new int[8 * r + 4];
        for (int i = 0; i < 2 * r + 1; i++) {
            int x = i - r;
            int y = (int) Math.sqrt(r * r - x * x);
            polygon[2 * i] = offsetX + x;
            polygon[2 * i + 1] = offsetY + y;
            polygon[8 * r - 2 * i - 2] = offsetX + x;
            polygon[8 * r - 2 * i - 1] = offsetY - y;
        }
        return polygon;
    }
}

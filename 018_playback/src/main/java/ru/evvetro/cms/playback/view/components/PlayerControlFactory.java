/*
 * Creates the four round transport buttons as CButton push buttons drawn by ButtonRenderer, and
 * swaps the image sets on existing buttons when playback toggles between play and stop. Each
 * create method attaches a fresh renderer and loads normal, hover, pressed and disabled images
 * from PlaybackControlDesignSettings. The backward and play buttons get their first images from
 * the same setters PlayerControlBar calls on state changes, so the starting look matches the
 * stopped state.
 */
package ru.evvetro.cms.playback.view.components;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.mihalis.opal.obutton.OButton;

import ru.evvetro.cms.design.PlaybackControlDesignSettings;
import ru.evvetro.cms.design.TitleDesignSettings;
import ru.evvetro.cms.ui.button.AbstractCButtonRenderer;
import ru.evvetro.cms.ui.button.CButton;

public class PlayerControlFactory {

    /**
     * The fast buttons keep these images for their lifetime; only their enabled state changes
     * later.
     */
    public OButton createFastReverseButton(Composite parent) {
        CButton button = new CButton(parent, SWT.PUSH);
        button.setButtonRenderer(new ButtonRenderer());
        button.setImages(PlaybackControlDesignSettings.getReverseFastNormalImage(),
                         PlaybackControlDesignSettings.getReverseFastHoverImage(),
                         PlaybackControlDesignSettings.getReverseFastDownImage());
        button.setDisabledImage(PlaybackControlDesignSettings.getReverseFastDisableImage());
        return button;
    }

    public OButton createBackwardButton(Composite parent) {
        CButton button = new CButton(parent, SWT.PUSH);
        button.setButtonRenderer(new ButtonRenderer());
        setPlayReverseImage(button);
        return button;
    }

    public OButton createPlayButton(Composite parent) {
        CButton button = new CButton(parent, SWT.PUSH);
        button.setButtonRenderer(new ButtonRenderer());
        setPlayImage(button);
        return button;
    }

    public OButton createFastPlayButton(Composite parent) {
        CButton button = new CButton(parent, SWT.PUSH);
        button.setButtonRenderer(new ButtonRenderer());
        button.setImages(PlaybackControlDesignSettings.getFastNormalImage(),
                         PlaybackControlDesignSettings.getFastHoverImage(),
                         PlaybackControlDesignSettings.getFastDownImage());
        button.setDisabledImage(PlaybackControlDesignSettings.getFastDisableImage());
        return button;
    }


    /**
     * setImages and setDisabledImage belong to CButton, so other OButton types are skipped, and so
     * are disposed buttons.
     */
    public void setPlayImage(OButton button) {
        if (!(button instanceof CButton) || button.isDisposed()) return;
        ((CButton) button).setImages(PlaybackControlDesignSettings.getPlayNormalImage(),
                                     PlaybackControlDesignSettings.getPlayHowerImage(),
                                     PlaybackControlDesignSettings.getPlayDownImage());
        ((CButton) button).setDisabledImage(PlaybackControlDesignSettings.getPlayDisableImage());
    }

    /**
     * Shown on the play button during forward playback, where it acts as pause.
     */
    public void setStopImage(OButton button) {
        if (!(button instanceof CButton) || button.isDisposed()) return;
        ((CButton) button).setImages(PlaybackControlDesignSettings.getStopNormalImage(),
                                     PlaybackControlDesignSettings.getStopHoverImage(),
                                     PlaybackControlDesignSettings.getStopDownImage());
        ((CButton) button).setDisabledImage(PlaybackControlDesignSettings.getStopDisableImage());
    }

    /**
     * The backward button's image at creation and in FORWARD and STOP states.
     */
    public void setPlayReverseImage(OButton button) {
        if (!(button instanceof CButton) || button.isDisposed()) return;
        ((CButton) button).setImages(PlaybackControlDesignSettings.getReverseNormalImage(),
                                     PlaybackControlDesignSettings.getReverseHoverImage(),
                                     PlaybackControlDesignSettings.getReverseDownImage());
        ((CButton) button).setDisabledImage(PlaybackControlDesignSettings.getReverseDisableImage());
    }

    /**
     * Unlike the other setters, this one checks only the button type before replacing the images;
     * it is used on the backward button during reverse playback.
     */
    public void setStopReverseImage(OButton button) {
        if (!(button instanceof CButton)) return;
        ((CButton) button).setImages(PlaybackControlDesignSettings.getReverseStopNormalImage(),
                                     PlaybackControlDesignSettings.getReverseStopHoverImage(),
                                     PlaybackControlDesignSettings.getReverseStopDownImage());
        ((CButton) button).setDisabledImage(PlaybackControlDesignSettings.getReverseStopDisableImage());
    }

    /**
     * All four unselected states return the bar's background colour, so the buttons blend into the
     * bar and state shows only through their images; only the selected states use MD_DOWN.
     */
    public class ButtonRenderer extends AbstractCButtonRenderer {

        @Override
        protected Color getNormal(OButton btn) {
            return PlaybackControlDesignSettings.BG_COLOR;
        }

        @Override
        protected Color getHover(OButton btn) {
            return PlaybackControlDesignSettings.BG_COLOR;
        }

        @Override
        protected Color getDisabled(OButton btn) {
            return PlaybackControlDesignSettings.BG_COLOR;
        }

        @Override
        protected Color getDown(OButton btn) {
            return PlaybackControlDesignSettings.BG_COLOR;
        }

        @Override
        protected Color getSelectedNormal(OButton btn) {
            return TitleDesignSettings.MD_DOWN;
        }

        @Override
        protected Color getSelectedHover(OButton btn) {
            return TitleDesignSettings.MD_DOWN;
        }


    }
}

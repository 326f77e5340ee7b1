/*
 * Full-size "search in progress" panel: an animated image, a caption and a Stop button centred in
 * the parent. doAnimation(true) shows the current frame of the shared big waiting animation and
 * subscribes to its frame callbacks. doAnimation(false) unsubscribes, releases the animation and
 * clears the image. The isLaunched flag records whether the panel holds the animation, so frames
 * are ignored after stopping and disposal releases only what was acquired.
 */
package ru.evvetro.cms.archive.search.view.widgets.result;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import ru.evvetro.cms.archive.search.Activator;
import ru.evvetro.cms.design.ArchiveDesignSettings;
import ru.evvetro.cms.design.DesignSettings;
import ru.evvetro.cms.ui.button.CButton;
import ru.evvetro.cms.ui.button.SearchCBtnRendererMaroon;
import ru.evvetro.cms.ui.resources.AnimationImage;
import ru.evvetro.cms.ui.resources.AnimationListener;

public class SearchInProgressBig extends Composite implements AnimationListener,
    SelectionListener, DisposeListener {

    private CLabel progressImg;

    private CButton stopButton;
    /**
     * True between doAnimation(true) and doAnimation(false); guards frame updates and the release
     * on dispose.
     */
    private boolean isLaunched = false;

    public SearchInProgressBig(Composite parent, int style) {
        super(parent, style);
        addDisposeListener(this);

        GridLayout layout = new GridLayout(1, false);
        layout.verticalSpacing = 0;
        layout.horizontalSpacing = 0;
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        setLayout(layout);
        createContent(this);
    }

    /**
     * Protected, like getAnimation and releaseAnimation, so a subclass can replace the content or
     * the animation source.
     */
    protected void createContent(Composite parent) {
        Composite contentArea = new Composite(parent, SWT.NONE);
        // CENTER alignment with grab in both directions keeps the block of image, caption and
        // button centred however large the parent is.
        GridData gridData = new GridData(SWT.CENTER, SWT.CENTER, true, true);
        contentArea.setLayoutData(gridData);
        GridLayout layout = new GridLayout(1, false);
        layout.verticalSpacing = ArchiveDesignSettings.BIG_ANIMATION_V_SPACING;
        contentArea.setLayout(layout);

        progressImg = new CLabel(contentArea, SWT.NONE);
        GridData imgData = new GridData(SWT.CENTER,
            SWT.FILL, true, true);
        progressImg.setLayoutData(imgData);

        Label text = new Label(contentArea, SWT.NONE);
        text.setForeground(ArchiveDesignSettings.TEXT_COLOR);
        text.setFont(DesignSettings.HEADER_FONT);
        text.setText("Search in progress...");
        GridData textData = new GridData(SWT.CENTER,
            SWT.FILL, true, true);
        text.setLayoutData(textData);

        stopButton = new CButton(contentArea, SWT.PUSH);
        stopButton.setForeground(ArchiveDesignSettings.TEXT_COLOR);
        stopButton.setFont(DesignSettings.BOLD_FONT);
        stopButton.setButtonRenderer(SearchCBtnRendererMaroon.getInstance());
        stopButton.setText("Stop");
        GridData stopData = new GridData(SWT.CENTER,
                SWT.FILL, true, true);
        stopButton.setLayoutData(stopData);
        stopButton.addSelectionListener(this);
    }

    public void doAnimation(boolean start) {
        // The flag is set before touching the animation, so a frame arriving after a stop is
        // already ignored by nextImage.
        isLaunched = start;
        if (start) {
            // The first frame is set and laid out before subscribing, so the label is already
            // sized for the image when frames start arriving.
            progressImg.setImage(getAnimation().getImage());
            layout();
            getAnimation().addAnimationListener(this);
        } else {
            getAnimation().removeAnimationListener(this);
            releaseAnimation();
            progressImg.setImage(null); // the released frames are disposed with the animation
        }
    }

    @Override
    public void nextImage(AnimationImage animation, Image image) {
        // The disposed check keeps a late frame from reaching a label that is already gone.
        if (!progressImg.isDisposed() && isLaunched) {
            progressImg.setImage(image);
        }
    }

    /**
     * Fetched again on each call; every doAnimation(false) or launched dispose pairs it with one
     * releaseAnimation.
     */
    protected AnimationImage getAnimation() {
        return ArchiveDesignSettings.getBigWaitingAnimation();
    }

    protected void releaseAnimation() {
        ArchiveDesignSettings.releaseBigWaitingAnimation();
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Only the Stop button registers this listener, and the check restricts stopping the
        // search to it.
        if (e.widget.equals(stopButton)) {
            Activator.getArchiveSearchController().stopSearch();
        }
    }

    @Override
    public void widgetDefaultSelected(SelectionEvent e) {
        // do nothing for now
    }

    @Override
    public void widgetDisposed(DisposeEvent e) { // also when the view closes: SWT then calls no dispose() of its widgets
        // Releases only while launched, so a panel already stopped through doAnimation(false) does
        // not release a second time.
        if (isLaunched) {
            getAnimation().removeAnimationListener(this);
            releaseAnimation();
        }
        stopButton.removeSelectionListener(this);
    }

}

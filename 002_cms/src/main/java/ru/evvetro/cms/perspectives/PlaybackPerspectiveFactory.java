/*
 * Lays out the playback perspective by hiding the editor area and placing the playback view above
 * it with ratio 1.0, so the view fills the page.
 */
package ru.evvetro.cms.perspectives;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class PlaybackPerspectiveFactory implements IPerspectiveFactory {

    @Override
    public void createInitialLayout(IPageLayout layout) {
        layout.setEditorAreaVisible(false);
        layout.addView("ru.evvetro.cms.views.playback",IPageLayout.TOP, 1.0f, IPageLayout.ID_EDITOR_AREA);
    }
}

/*
 * A split-screen video area built on the given parent, with its slots arranged by SlotLayout4x4.
 */
package ru.evvetro.cms.playback.view.components;

import org.eclipse.swt.widgets.Composite;

import ru.evvetro.cms.splitscreen.SplitScreen;
import ru.evvetro.cms.splitscreen.layouts.SlotLayout4x4;

public class VideoView extends SplitScreen
{
    public VideoView(Composite parent, int style)
    {
        super(parent, new SlotLayout4x4());
    }
}

/*
 * Callback through which an AnimationImage hands each newly current frame image to observers.
 */
package ru.evvetro.cms.ui.resources;

import org.eclipse.swt.graphics.Image;

public interface AnimationListener {
    void nextImage(AnimationImage animation, Image nextImage);
}

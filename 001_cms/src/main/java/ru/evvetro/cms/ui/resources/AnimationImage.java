/*
 * Holds the frames of an animation as SWT images kept in the JFace image registry and steps
 * through them as a Task. Frames come from one of two sources. The first is an animated image
 * stream, whose frames are composed on an off-screen image using each frame's disposal method. The
 * second is a list of image files found in an OSGi bundle or next to a class. Each frame is stored
 * under a key made of this object's toString plus its index, and cacheImages reads all keys back
 * into the images array used by run and getImage. Each run call may advance to the next frame and
 * hand it to the AnimationListeners. start, pause and stop only change the flag reported by
 * isActive, and dispose removes the registry entries.
 */
package ru.evvetro.cms.ui.resources;

import java.io.InputStream;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.Bundle;

import ru.evvetro.cms.rcp.interfaces.Task;

public class AnimationImage extends Task {

    private Image[] images;
    /**
     * Index of the current frame; during construction it also counts the frames loaded so far.
     */
    private int imageNumber = 0;
    private int numOfFrames = 0;
    /**
     * Counts run calls; only every denominator-th call advances the frame.
     */
    private int pause = 0;
    private Integer denominator = 1; // used to calculate rem of pause/denominator, to get next image
    private Image image;
    /**
     * Surface on which the frames of an animated stream are composed, sized to the stream's
     * logical screen.
     */
    private Image offScreenImage;
    /**
     * Changed under this object's lock by start, pause and stop, and read through isActive.
     */
    private boolean isPlaying;
    /**
     * volatile so that a dispose on another thread, such as finalization, is seen by isDisposed.
     */
    private volatile boolean isDisposed = false;

    private final String imageIdentifier; // for cache, get image from registry

    /**
     * Replaced rather than modified by add and remove, so run keeps iterating the set it read.
     */
    private Set<AnimationListener> listeners = new HashSet<>();

    /*
     * Read images, calculates all the apperance of all the images and cache it for future use.
     */
    public AnimationImage(Display display, InputStream ios, boolean isPlaying) {
        super(display);
        // Registry keys are this prefix followed by the frame index; for example, index 3 appends
        // "3".
        imageIdentifier = this.toString();

        ImageLoader loader = new ImageLoader();

        ImageData[] imageDataArray = loader.load(ios);

        offScreenImage = new Image(getDisplay(), loader.logicalScreenWidth, loader.logicalScreenHeight);

        GC offScreenImageGC = new GC(offScreenImage);
        // Frame 0 is drawn at its own offset onto the off-screen image, and its raw image, not a
        // composed copy, is registered as frame 0.
        image = new Image(getDisplay(), imageDataArray[imageNumber]);
        offScreenImageGC.drawImage(image, 0, 0, imageDataArray[imageNumber].width, imageDataArray[imageNumber].height, imageDataArray[imageNumber].x, imageDataArray[imageNumber].y, imageDataArray[imageNumber].width, imageDataArray[imageNumber].height);

        Color bgColor = null;
        // A background colour exists only when the stream defines a background pixel, where -1
        // means none. It is taken from frame 0's palette and used for DM_FILL_BACKGROUND.
        if (loader.backgroundPixel != -1) {
            bgColor = new Color(getDisplay(), imageDataArray[imageNumber].palette.getRGB(loader.backgroundPixel));
        }

        JFaceResources.getImageRegistry().put(imageIdentifier.concat(String.valueOf(imageNumber)), image);

        prepareAllFramesFromRawData(imageDataArray, offScreenImageGC, bgColor);

        // **********************************************************
        // Cache all the images
        // **********************************************************
        numOfFrames = imageDataArray.length;
        // Frames were registered under indices 0 to length-1, so cacheImages can read them all
        // back; the first frame then becomes current.
        cacheImages();

        imageNumber = 0;
        image = images[imageNumber];
        this.isPlaying = isPlaying;
    }

    /**
     * Composes frames 1 to n-1. Before frame i+1 is drawn, frame i's area is restored according to
     * its disposal method; frame i+1 is then drawn at its offset, and a copy of the whole
     * off-screen image is registered under index i+1. For 3 frames the loop runs with indices 0
     * and 1 and stops at 2. A background colour, if any, is disposed at the end.
     */
    private final void prepareAllFramesFromRawData(ImageData[] imageDataArray, GC offScreenImageGC, Color bgColor) {
        while (imageNumber != imageDataArray.length - 1) {
            switch (imageDataArray[imageNumber].disposalMethod) {
                case SWT.DM_FILL_BACKGROUND:
                    if (bgColor != null) {
                        offScreenImageGC.setBackground(bgColor);
                        offScreenImageGC.fillRectangle(imageDataArray[imageNumber].x, imageDataArray[imageNumber].y, imageDataArray[imageNumber].width, imageDataArray[imageNumber].height);
                    }
                    break;
                case SWT.DM_FILL_PREVIOUS:
                    offScreenImageGC.drawImage(image, 0, 0, imageDataArray[imageNumber].width, imageDataArray[imageNumber].height, imageDataArray[imageNumber].x, imageDataArray[imageNumber].y, imageDataArray[imageNumber].width, imageDataArray[imageNumber].height);
                    break;
            }

            imageNumber = (imageNumber + 1) % imageDataArray.length;
            // The raw image of frame 0 is itself registered and must stay, so it is not disposed
            // when moving to frame 1. Raw images from index 1 on are only drawing sources, because
            // copies are registered, and they are released on the next step.
            if (imageNumber > 1) {
                image.dispose();
            }
            image = new Image(getDisplay(), imageDataArray[imageNumber]);
            offScreenImageGC.drawImage(image, 0, 0, imageDataArray[imageNumber].width, imageDataArray[imageNumber].height, imageDataArray[imageNumber].x, imageDataArray[imageNumber].y, imageDataArray[imageNumber].width, imageDataArray[imageNumber].height);

            // A separate copy is needed because the off-screen image keeps changing as later
            // frames are drawn on it.
            Image copy = new Image(getDisplay(), offScreenImage.getImageData());

            String key = imageIdentifier.concat(String.valueOf(imageNumber));
            JFaceResources.getImageRegistry().put(key, copy);

        }

        // Releases the last raw frame image; with a single frame imageNumber is still 0 and the
        // image is the registered one, so it is kept.
        if (imageNumber > 0) {
            image.dispose();
        }

        if (bgColor != null) {
            bgColor.dispose();
        }
    }

    private void cacheImages() {
        // With no frames the images array stays null; otherwise each index is looked up in the
        // JFace registry under the keys used when the frames were stored.
        if (numOfFrames < 1) {
            return;
        }
        images = new Image[numOfFrames];
        for (int i = 0; i < numOfFrames; i++) {
            String key = imageIdentifier.concat(String.valueOf(i));
            images[i] = JFaceResources.getImage(key);
        }
    }

    /**
     * Loads one frame per file name found in the bundle. Names that are not found, or yield no
     * descriptor, are skipped without using an index, so keys stay contiguous from 0 and the
     * loaded count becomes numOfFrames. createImage(true) substitutes JFace's missing-image
     * picture when a file cannot be decoded. A null bundle gives zero frames.
     */
    public AnimationImage(Display display, Bundle aBundle, String[] afileNames, boolean isPlaying) {
        super(display);
        imageIdentifier = this.toString();

        if (aBundle != null) {

            for (String hIconFileName : afileNames) {
                final URL hURLIcon = FileLocator.find(aBundle, new Path(hIconFileName), null);
                if (hURLIcon != null) {
                    final ImageDescriptor hResultId = ImageDescriptor.createFromURL(hURLIcon);

                    if (hResultId != null) {
                        image = hResultId.createImage(true);

                        JFaceResources.getImageRegistry().put(imageIdentifier.concat(String.valueOf(imageNumber)), image
                        );

                        imageNumber++;
                    }
                }

            }
        }

        numOfFrames = imageNumber;
        cacheImages();
        imageNumber = 0;
        this.isPlaying = isPlaying;
    }

    /**
     * Same as the bundle variant, but each file name is resolved relative to the given class
     * through ImageDescriptor.createFromFile.
     */
    public AnimationImage(Display display, Class<?> clazz, String[] fileNames, boolean isPlaying) {
        super(display);
        imageIdentifier = this.toString();

        if (clazz != null) {
            for (String filename : fileNames) {
                ImageDescriptor desc = ImageDescriptor.createFromFile(clazz, filename);
                if (desc != null) {
                    image = desc.createImage(true);
                    JFaceResources.getImageRegistry().put(imageIdentifier.concat(String.valueOf(imageNumber)), image);
                    imageNumber++;
                }
            }
        }

        numOfFrames = imageNumber;
        cacheImages();
        imageNumber = 0;
        this.isPlaying = isPlaying;
    }

    @Override
    public void run() {
        // pause counts every call, and the frame advances only when its value before the increment
        // is a multiple of denominator; with denominator 3, calls 1, 4 and 7 advance and the
        // others return at once.
        if ((pause++ % denominator) != 0) {
            return;
        }

        // The index wraps with modulo, so after the last frame run returns to frame 0, and each
        // listener receives the new image. This method does not itself check isPlaying.
        imageNumber = (imageNumber + 1) % numOfFrames;
        image = images[imageNumber];
        if (!listeners.isEmpty()) {
            for (AnimationListener l : listeners) {
                l.nextImage(this, image);
            }
            return;
        }
    }

    public synchronized void stop() {
        isPlaying = false;
        // Resets the index too, so the next advance moves to index 1; the current image field is
        // left unchanged.
        imageNumber = 0;
    }

    public synchronized void pause() {
        isPlaying = false;
    }

    public synchronized void start() {
        isPlaying = true;
    }

    public Image getImage() {
        return image;
    }

    public int getImageCount() {
        return numOfFrames;
    }

    public Image getImage(int id) {
        // id must lie between 0 and getImageCount() - 1.
        return images[id];
    }

    public void setDenominator(Integer denominator) {
        // Values of 0 or below are ignored, since 0 would make the modulo in run divide by zero.
        if (denominator > 0) {
            this.denominator = denominator;
        }
    }

    @Override
    public synchronized boolean isActive() {
        return isPlaying;
    }

    public void addAnimationListener(AnimationListener listener) {
        // A new set is built and swapped in, so a run call iterating the old set is not disturbed;
        // adding a listener that is already present has no effect.
        Set<AnimationListener> newListeners = new HashSet<>(listeners);
        newListeners.add(listener);
        listeners = newListeners;
    }

    public void removeAnimationListener(AnimationListener listener) {
        Set<AnimationListener> newListeners = new HashSet<>(listeners);
        newListeners.remove(listener);
        listeners = newListeners;
    }

    public boolean isDisposed() {
        return isDisposed;
    }

    public void dispose() {
        // Runs only once. Playback is stopped and listeners cleared, then every frame key is
        // removed from the registry while the display is still alive. isDisposed is set in
        // finally, so an exception during removal still marks the animation disposed.
        if (!isDisposed) {
            stop();
            listeners.clear();
            try {
                if (!getDisplay().isDisposed()) {
                    for (int i = 0; i < numOfFrames; i++) {
                        String key = imageIdentifier.concat(String.valueOf(i));
                        JFaceResources.getImageRegistry().remove(key);
                    }
                }
            } finally {
                isDisposed = true;
            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // Calls dispose when the object is collected without having been disposed explicitly.
        if (!isDisposed) {
            dispose();
        }
        super.finalize();
    }
}

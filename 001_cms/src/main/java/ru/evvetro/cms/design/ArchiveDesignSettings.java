/*
 * Supplies the colors, spacing values, icons and two looping waiting animations used by the
 * archive screens. Colors come through DesignSettings.getColor and icons through
 * DesignSettings.getImage, so each is created once and then served from the shared JFace
 * registries. The two animations are lazily built singletons guarded by the class lock. A get call
 * builds the frame path list once, creates the AnimationImage and registers it with the
 * activator's task manager. The matching release call unregisters it and clears the field, so the
 * next get builds a fresh instance.
 */
package ru.evvetro.cms.design;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

import ru.evvetro.cms.ui.Activator;
import ru.evvetro.cms.ui.resources.AnimationImage;

public class ArchiveDesignSettings {
	public final static Color CRITERIA_PANEL_BG = DesignSettings.getColor(212, 212, 212);
	public final static Color SUBSTRATE_BG = DesignSettings.getColor(143, 143, 143);
	public final static Color CRITERION_BG = DesignSettings.getColor(186, 186, 186);
	public final static Color RESULTS_PANEL_BG = DesignSettings.getColor(27, 27, 27);
	
	public final static Color TEXT_COLOR = DesignSettings.getColor(255, 255, 255);
	public final static Color BTN_MAROON_NORMAL_COLOR = DesignSettings.getColor(155, 37, 63);
	/**
	 * The selected state reuses the normal Color instance, so a selected maroon button is drawn
	 * exactly like an unselected one.
	 */
	public final static Color BTN_MAROON_SELECTED_COLOR = BTN_MAROON_NORMAL_COLOR;
	public final static Color BTN_MAROON_HOVER_COLOR = DesignSettings.getColor(136, 25, 44);
	public final static Color BTN_MAROON_DISABLED_COLOR = DesignSettings.getColor(197, 197, 197);
	public final static Color BUTTON_FONT_COLOR = DesignSettings.getColor(237, 237, 237);
	public final static Color BUTTON_DISABLED_FONT_COLOR = DesignSettings.getColor(86, 86, 86);
	
	public final static int MARGIN = 20;
	public final static int CRITERIA_MARGIN = 10;
	
	public final static int CRITERION_HEADER_MIN_WIDTH = 240;
	
	public final static int SPACING_BETWEEN_RESULTS = 15;
	public final static int BIG_ANIMATION_V_SPACING = 20;
	public final static int SMALL_ANIMATION_H_SPACING = 12;
	public final static int SMALL_ANIMATION_VS_CONTENT_V_SPACE = 25;
	
	public final static int TEXT_FIELD_MARGIN = 3;
	
	/**
	 * Prefixing every key with this class's name keeps these entries apart from those of other
	 * settings classes that share the same JFace image registry.
	 */
	private final static String PREFIX  = ArchiveDesignSettings.class.getName();
	private final static String THUMBS_KEY  = PREFIX + ".thumbsImage";
	private final static String ADD_CRITERIA_KEY  = PREFIX + ".addCriteriaImage";
	private final static String CLEAR_ALL_KEY  = PREFIX + ".clearAllImage";
	private final static String CLOSE_CRITERION_KEY  = PREFIX + ".closeCriterionImage";
	private final static String MINIMIZE_CRITERION_KEY  = PREFIX + ".miniCriterionImage";
	private final static String MAXIMIZE_CRITERION_KEY  = PREFIX + ".maxiCriterionImage";
	private final static String PREVIOUS_KEY = PREFIX + ".prevImage";
	private final static String NEXT_KEY = PREFIX + ".nextImage";
	private final static String ADD_FAVOR_KEY = PREFIX + ".addFavorImage";
	private final static String REMOVE_FAVOR_KEY = PREFIX + ".removeFavorImage";
	private final static String PLAYBACK_PLAY_KEY = PREFIX + ".playImage";
	private final static String THUMB_MOTION_KEY = PREFIX + ".motion";
	private final static String THUMB_DI_KEY = PREFIX + ".di";
	private final static String THUMB_DO_KEY = PREFIX + ".do";
	
	/**
	 * Each image getter pairs its own registry key with a bundle-relative icon path. The first
	 * call loads and registers the image, and later calls return that same registered Image.
	 */
	public static Image getThumbsImage() {
		return DesignSettings.getImage(THUMBS_KEY, "icons/archive/thumbs.png");
	}
	
	public static Image getAddCriteriaImage() {
		return DesignSettings.getImage(ADD_CRITERIA_KEY, "icons/archive/addCriterion.png");
	}
	
	public static Image getClearAllImage() {
		return DesignSettings.getImage(CLEAR_ALL_KEY, "icons/archive/deleteAllCriterions.png");
	}
	
	public static Image getCloseCriterionImage() {
		return DesignSettings.getImage(CLOSE_CRITERION_KEY, "icons/archive/closeCriterion.png");
	}
	
	public static Image getMinimizeCriterionImage() {
		return DesignSettings.getImage(MINIMIZE_CRITERION_KEY, "icons/archive/minimizeCriterion.png");
	}
	
	public static Image getMaximizeCriterionImage() {
		return DesignSettings.getImage(MAXIMIZE_CRITERION_KEY, "icons/archive/maximizeCriterion.png");
	}
	
	public static Image getPreviousImage() {
		return DesignSettings.getImage(PREVIOUS_KEY, "icons/archive/previous.png");
	}
	
	public static Image getNextImage() {
		return DesignSettings.getImage(NEXT_KEY, "icons/archive/next.png");
	}
	
	public static Image getAddToFavorImage() {
		return DesignSettings.getImage(ADD_FAVOR_KEY, "icons/archive/addToFavor.png");
	}
	
	public static Image getRemoveFromFavorImage() {
		return DesignSettings.getImage(REMOVE_FAVOR_KEY, "icons/archive/removeFromFavor.png");
	}
	
	public static Image getPlaybackPlayImage() {
		return DesignSettings.getImage(PLAYBACK_PLAY_KEY, "icons/archive/thumb/playback_play.png");
	}
	
	public static Image getThumbMotionImage() {
		return DesignSettings.getImage(THUMB_MOTION_KEY, "icons/archive/thumb/motion.png");
	}
	
	public static Image getThumbDIImage() {
		return DesignSettings.getImage(THUMB_DI_KEY, "icons/archive/thumb/di.png");
	}
	
	public static Image getThumbDOImage() {
		return DesignSettings.getImage(THUMB_DO_KEY, "icons/archive/thumb/do.png");
	}

	/**
	 * Returns the shared large waiting animation, creating it on first use or after it has been
	 * disposed. Callers get the same instance until releaseBigWaitingAnimation is called.
	 */
	public static synchronized AnimationImage getBigWaitingAnimation() {
		// The frame list is built once and kept even after a release. For example, frame 1 maps to
		// index 0 as "icons/archive/wait/1.png", and frame 144 maps to index 143 as
		// "icons/archive/wait/144.png".
		if (bigWaitingIcons == null) {
			int first = 1;
			int last = 144;
			int count = last - first + 1;
			bigWaitingIcons = new String[count];
			for (int i = first; i <= last; i++) {
				bigWaitingIcons[i - first] = path + String.valueOf(i) + ".png";
			}
		}
		// A missing instance is created and registered with the task manager.
		if (bigWaitingImage == null) {
			bigWaitingImage = new AnimationImage(Display.getDefault(), Activator.getDefault().getBundle(), bigWaitingIcons, true);
			bigWaitingImage.setDenominator(4);
			Activator.getTaskManager().addTask(bigWaitingImage);
		} else if (bigWaitingImage.isDisposed()) {
			Activator.getTaskManager().removeTask(bigWaitingImage);
			bigWaitingImage = new AnimationImage(Display.getDefault(), Activator.getDefault().getBundle(), bigWaitingIcons, true);
			bigWaitingImage.setDenominator(2);
			Activator.getTaskManager().addTask(bigWaitingImage);
		}
		return bigWaitingImage;
	}

	/**
	 * Does nothing when no animation exists. Otherwise it unregisters the animation and drops the
	 * reference, without disposing the image here. Any caller still holding the old instance keeps
	 * it, while the next get returns a new one.
	 */
	public static synchronized void releaseBigWaitingAnimation() {
		if (bigWaitingImage == null) return;
		Activator.getTaskManager().removeTask(bigWaitingImage);
		bigWaitingImage = null;
	}
	
	/**
	 * Same scheme as the large animation, but with 36 frames read from the small subfolder:
	 * "icons/archive/wait/small/1.png" through "36.png".
	 */
	public static synchronized AnimationImage getSmallWaitingAnimation() {
		if (smallWaitingIcons == null) {
			int first = 1;
			int last = 36;
			int count = last - first + 1;
			smallWaitingIcons = new String[count];
			for (int i = first; i <= last; i++) {
				smallWaitingIcons[i - first] = smallPath + String.valueOf(i) + ".png";
			}
		}
		if (smallWaitingImage == null) {
			smallWaitingImage = new AnimationImage(Display.getDefault(), Activator.getDefault().getBundle(), smallWaitingIcons, true);
			smallWaitingImage.setDenominator(2);
			Activator.getTaskManager().addTask(smallWaitingImage);
		} else if (smallWaitingImage.isDisposed()) {
			Activator.getTaskManager().removeTask(smallWaitingImage);
			smallWaitingImage = new AnimationImage(Display.getDefault(), Activator.getDefault().getBundle(), smallWaitingIcons, true);
			smallWaitingImage.setDenominator(2);
			Activator.getTaskManager().addTask(smallWaitingImage);
		}
		return smallWaitingImage;
	}

	/**
	 * Mirror of releaseBigWaitingAnimation for the small animation.
	 */
	public static synchronized void releaseSmallWaitingAnimation() {
		if (smallWaitingImage == null) return;
		Activator.getTaskManager().removeTask(smallWaitingImage);
		smallWaitingImage = null;
	}

	/**
	 * These animation fields are read and written only inside the synchronized static methods
	 * above, so all access goes through the class lock.
	 */
	private static AnimationImage bigWaitingImage;
	private final static String path  = "icons/archive/wait/";
	private static String[] bigWaitingIcons;
	private static AnimationImage smallWaitingImage;
	private final static String smallPath  = "icons/archive/wait/small/";
	/**
	 * An explicit null here has the same effect as the default, so the first
	 * getSmallWaitingAnimation call fills the array.
	 */
	private static String[] smallWaitingIcons = null;
}

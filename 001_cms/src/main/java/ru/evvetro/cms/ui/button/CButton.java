package ru.evvetro.cms.ui.button;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.mihalis.opal.obutton.OButton;

/**
 * CButton is a custom button, which support drawing by image presentation.
 * CButton supports SWT properties like SWT.TOGGLE and alignment SWT.LEFT, SWT.RIGHT and SWT.CENTER.
 * Also resets to default button renderer.
 * Finest drawing is controlled by AbstractCButtonRenderer.
 *
 */
public class CButton extends OButton {
	
	protected Image normal, hover, down, selectedNormal, selectedHover, disabled;
	protected Point imgSize;
	
	protected int vAlignment = SWT.CENTER;
	
	/**
	 * Starts with the shared default renderer, a 0x0 image size and centered alignment.
	 */
	public CButton(Composite parent, int style) {
		super(parent, style);
		super.setButtonRenderer(DefaultCButtonRenderer.getInstance());
		this.imgSize = new Point(0,0);
		this.setAlignment(SWT.CENTER);
	}
	
	/**
	 * Sets an image in all states for this button
	 * 
	 * 
	 * 
	 * @param image
	 */
	public void setImage(Image image) {
		// Toggle buttons also get the image for the selected states; otherwise a selected button
		// would draw no image.
		setImages(image, image, image);
		if ((this.getStyle() & SWT.TOGGLE) == SWT.TOGGLE) {
			setSelectedImages(image,image,image);
		}
	}
	
	/**
	 * Sets images for the non-selected mode.
	 *
	 * 
	 * 
	 * Sets images in three states:
	 * - normal
	 * - on mouse hover
	 * - on press drawing
	 * @param normal Image drawed when mouse is out
	 * @param hover Drawed when mouse over
	 * @param down Drawed in mouse down mode
	 */
	public void setImages(Image normal, Image hover, Image down) {
		checkWidget();
		// A disposed image raises SWT.ERROR_INVALID_ARGUMENT. Null is accepted and means no image
		// for that state.
		this.normal = checkImage(normal);
		this.hover = checkImage(hover);
		this.down = checkImage(down);
		setImageSize();
	}
	
	/**
	 * Sets one image for all selected states; ignored unless the button has SWT.TOGGLE style.
	 * 
	 * @param image Drawed in selected mode
	 */
	public void setSelectedImage(Image image) {
		// Non-toggle buttons ignore this call.
		if ((this.getStyle() & SWT.TOGGLE) == 0) {
			return;
		}
		setSelectedImages(image,image,image);
	}
	
	/**
	 * Sets images for the selected mode.
	 * 
	 * Sets images in two states:
	 * - selected normal (for non-hover mode)
	 * - selected + hover (on mouse hover)
	 * @param normal Drawed when mouse is out
	 * @param hover Drawed when mouse is over
	 * @param down Not used
	 */
	public void setSelectedImages(Image normal, Image hover, Image down) {
		checkWidget();
		// The down image is ignored. A pressed toggle button draws one of the hover images
		// instead.
		this.selectedNormal = checkImage(normal);
		this.selectedHover = checkImage(hover);
		setImageSize();
	}
	
	/**
	 * Sets an image for disabled mode
	 * @param disabled Drawed when the button is disabled
	 */
	public void setDisabledImage(Image disabled) {
		checkWidget();
		this.disabled = disabled;
		setImageSize();
	}
	
	private Image checkImage (Image image) {
        if (image != null && image.isDisposed ()) SWT.error (SWT.ERROR_INVALID_ARGUMENT);
        return image;
    }
	
	/**
	 * Recomputed from all six state images on every setter. Nulls are skipped, so a button with no
	 * images has a 0x0 size.
	 */
	private void setImageSize() {
		
		Image[] imgs = {normal, hover, down, selectedNormal, selectedHover, disabled};
		imgSize = new Point(0,0);
		for (Image img : imgs) {
			if (img != null) {
				imgSize.x = Math.max(imgSize.x, img.getBounds().width);
				imgSize.y = Math.max(imgSize.y, img.getBounds().height);
			}
		}
	}
	
	/**
	 * Sets vertical aligment of drawing
	 * @param vAlignment
	 */
	public void setVAlignment(int vAlignment) {
		this.vAlignment = vAlignment;
	}
	
	/**
	 * Gets the vertical position constant for this button: SWT.TOP, SWT.BOTTOM or SWT.CENTER
	 * @return vertical position constant
	 */
	public int getVAlignment() {
		return this.vAlignment;
	}
	
	public Image getNormalImage() {
		return this.normal;
	}
	
	public Image getHoverImage() {
		return this.hover;
	}
	
	public Image getDownImage() {
		return this.down;
	}
	
	public Image getSelectedNormalImage() {
		return this.selectedNormal;
	}
	
	public Image getSelectedHoverImage() {
		return this.selectedHover;
	}
	
	public Image getDisabledImage() {
		return this.disabled;
	}
	
	/**
	 * Returns the stored Point itself, not a copy.
	 */
	public Point getImageSize() {
		return this.imgSize;
	}
	
	/**
	 * Redraws so the look for the new state shows at once.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		this.redraw();
	}
	
	@Override
	public void setSelection(boolean arg0) {
		super.setSelection(arg0);
		this.redraw();
	}
}

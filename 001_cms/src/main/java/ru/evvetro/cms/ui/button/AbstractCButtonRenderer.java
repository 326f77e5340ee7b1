package ru.evvetro.cms.ui.button;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.mihalis.opal.obutton.ButtonRenderer;
import org.mihalis.opal.obutton.OButton;

/**
 * 
 * A custom button renderer that fills a state color and draws the state image and text
 * 
 */
public abstract class AbstractCButtonRenderer implements ButtonRenderer {

	public AbstractCButtonRenderer() {
	}




	/**
	 * Casts to CButton, so this renderer must only be set on CButton instances. Negative hints,
	 * SWT.DEFAULT included, are clamped to 0 before sizes are added. Example with both hints
	 * defaulted, left and right margins of 5, a 16x16 image, 40x15 text and a gap of 4: width is
	 * 4+10+16+40 = 70 and height is top+bottom+16.
	 */
	@Override
	public Point computeSize(OButton button, int wHint, int hHint,
			boolean changed) {
		
		 CButton cbtn = (CButton)button;
		 
		// hint are the preferred sizes
		Point rslt = new Point(wHint, hHint);
		
		// negative hints are treated as zero
		
		if (rslt.x<0)rslt.x=0;
		if (rslt.y<0)rslt.y=0;
		
		// if wHint and hHint are set then simply return rslt
		if (wHint != SWT.DEFAULT && hHint != SWT.DEFAULT) {
			return rslt;
		}
		
		
		Point txtSize = new Point(0,0);
		
		// accounting for text if present
		if (cbtn.getText()!=null) {
			// A temporary GC measures the text in the button's font and is disposed right away.
			GC gc = new GC(button);
			gc.setFont(button.getFont());
			txtSize = gc.textExtent(button.getText());
			gc.dispose();
			rslt.x+=getImageToText();
		}
		
		// accounting for margins, image and text if needed
		if (wHint == SWT.DEFAULT) {
			rslt.x +=getLeftMargin()+getRightMargin();
			// Uses the largest image over all states, so the size stays the same when the state
			// image changes.
			rslt.x+=cbtn.getImageSize().x;
			rslt.x+=txtSize.x;
		}
		if (hHint == SWT.DEFAULT) {
			rslt.y = getTopMargin()+getBottomMargin();
			rslt.y+=Math.max(txtSize.y, cbtn.getImageSize().y);
		}
	
		return rslt;
	}

	/**
	 * A selected toggle button uses the selected-hover color and image.
	 */
	@Override
	public void drawButtonWhenMouseHover(GC gc, OButton button) {
		CButton cBtn = (CButton) button;
		if ((button.getStyle() & SWT.TOGGLE) != 0 && button.getSelection()) {
			drawButton(gc, cBtn,getSelectedHover(cBtn),cBtn.getSelectedHoverImage());
		} else {
			drawButton(gc, cBtn, getHover(cBtn), cBtn.getHoverImage());
		}
	}

	@Override
	public void drawButtonWhenDisabled(GC gc, OButton button) {
		CButton cBtn = (CButton) button;
		drawButton(gc, cBtn, getDisabled(cBtn), cBtn.getDisabledImage());
	}

	@Override
	public void drawButtonWhenSelected(GC gc, OButton button) {
		CButton cBtn = (CButton) button;
		drawButton(gc, cBtn, this.getSelectedNormal(cBtn),cBtn.getSelectedNormalImage());
	}

	/**
	 * A pressed toggle button shows the hover look of the opposite selection state. Other buttons
	 * use the down color and image.
	 */
	@Override
	public void drawButtonWhenClicked(GC gc, OButton button) {
		CButton cBtn = (CButton) button;
		
		if ((button.getStyle() & SWT.TOGGLE) != 0) {
			if (button.getSelection()) {
				drawButton(gc, cBtn, getHover(cBtn), cBtn.getHoverImage());
			} else {
				drawButton(gc, cBtn, getSelectedHover(cBtn), cBtn.getSelectedHoverImage());
			}
		} else {
			drawButton(gc, cBtn, getDown(cBtn), cBtn.getDownImage());
		}
	}

	@Override
	public void drawButton(GC gc, OButton button) {
		CButton cBtn = (CButton) button;
		drawButton(gc, cBtn, getNormal(cBtn), cBtn.getNormalImage());
	}

	/**
	 * Nothing to release. The shown subclasses return colors held by settings classes or by the
	 * button.
	 */
	@Override
	public void dispose() {

	}
	
	/**
	 * Subclass implementation should return normal color
	 * @param btn Button
	 * @return Color for normal state (null for default)
	 */
	protected abstract Color getNormal(OButton btn);
	
	/**
	 * Subclass implementation should return hover color
	 * @param btn Button
	 * @return Color for mouse hover state (null for default)
	 */
	protected abstract Color getHover(OButton btn);
	
	/**
	 * Subclass implementation should return disabled state color
	 * @param btn Button
	 * @return Color for disabled state (null for default)
	 */
	protected abstract Color getDisabled(OButton btn);
	
	/**
	 * Subclass implementation should return color for pressed state
	 * @param btn Button
	 * @return Color for pressed state (null for default)
	 */
	protected abstract Color getDown(OButton btn);
	
	/**
	 * Subclass implementation should return color for selected mode drawing
	 * @param btn Button
	 * @return Color for selected mode (null for default)
	 */
	protected abstract Color getSelectedNormal(OButton btn);
	
	/**
	 * Subclass implementation should return color for selected mode drawing when hovering by mouse
	 * @param btn Button
	 * @return Color for selected + hover mode (null for default)
	 */
	
	protected abstract Color getSelectedHover(OButton btn);
	
	/**
	 * Get left margin of the paint area
	 * @return Left margin in pixels
	 */
	protected int getLeftMargin() {return 0;};
	
	/**
	 * Get right margin of the paint area
	 * @return Right margin in pixels
	 */
	protected int getRightMargin() {return 0;};
	
	/**
	 * Get top margin of the paint area
	 * @return Top margin in pixels
	 */
	protected int getTopMargin() {return 0;};
	
	/**
	 * Get bottom margin of the paint area
	 * @return Bottom margin in pixels
	 */
	protected int getBottomMargin() {return 0;};
	
	/**
	 * Gap in pixels between image and text. It is applied only when the button has text.
	 */
	protected int getImageToText() {return 0;}
	
	/**
	 * Shared painting routine for every state. A null color falls back to the widget background.
	 */
	protected void drawButton(GC gc, CButton btn, Color color, Image image) {
		Point btnSize = btn.getSize();
		
		
		
		if (color != null) {
			gc.setBackground(color);
		} else {
			gc.setBackground(btn.getBackground());
		}
		
		// Example: a 100-pixel-wide button with margins of 5 gives x=5 and width 91, covering
		// 5..95. The right margin fill below starts at 96, just past this area.
		Rectangle paintArea = new Rectangle(this.getLeftMargin(),this.getTopMargin(),btnSize.x - (getLeftMargin()+getRightMargin())+1,btnSize.y - (getTopMargin()+getBottomMargin()));
		
		// When the margins take up the whole button, nothing is painted, margins included.
		if (paintArea.width<1 || paintArea.height<1) {
			return;
		}
		
		gc.fillRectangle(paintArea);
		
		Point txtSize = new Point(0,0);
		
		if (btn.getText()!=null) {
			// Measured with the GC's current font. The gap is folded into the text width so that
			// the combined block includes it.
			txtSize = gc.textExtent(btn.getText());
			txtSize.x+=getImageToText();
		}
		
		Point imgSize = new Point(0,0);
		
		if (image != null) {
			imgSize.x = image.getBounds().width;
			imgSize.y = image.getBounds().height;
		}
		
		Point imgAndTxtSize = new Point(imgSize.x+txtSize.x, Math.max(txtSize.y, imgSize.y));
		
		Point imgPos = new Point(0,0);
		Point txtPos = new Point(0,0);
		
		///// horizontal alignment
		
		switch (btn.getAlignment()) {
			case SWT.CENTER: {
				
				imgPos.x = (paintArea.width - imgAndTxtSize.x)/2 + paintArea.x;
				
				break;
			}
			case SWT.LEFT: {
				imgPos.x = paintArea.x;
				
				break;
			}
			case SWT.RIGHT: {
				imgPos.x = paintArea.width - imgAndTxtSize.x + paintArea.x;
				
				break;
			}
		}
		
		// Text always starts after the image plus the gap, whatever the alignment.
		txtPos.x = imgPos.x + imgSize.x + getImageToText();
		
		//// vertical aligment

	
		
		switch (btn.getVAlignment()) {
			// TOP centers image and text against each other in a block pinned to the top of the
			// paint area, and BOTTOM mirrors this at the bottom. CENTER centers each one on its
			// own. Other values leave y at 0.
			case SWT.TOP: {
				imgPos.y = (imgAndTxtSize.y - imgSize.y)/2+paintArea.y;
				txtPos.y = (imgAndTxtSize.y - txtSize.y)/2+paintArea.y;
				
				break;
			}
			case SWT.BOTTOM: {
				imgPos.y = paintArea.y + paintArea.height - (imgAndTxtSize.y - imgSize.y)/2-imgSize.y;
				txtPos.y = paintArea.y + paintArea.height - (imgAndTxtSize.y - txtSize.y)/2-txtSize.y;
				
				break;
			}
			case SWT.CENTER: {
				imgPos.y = (paintArea.height - imgSize.y)/2+paintArea.y;
				txtPos.y = (paintArea.height - txtSize.y)/2+paintArea.y;
				
				break;
			}
		}
		
		if (image!=null) {
			gc.drawImage(image, imgPos.x, imgPos.y);
		}
		
		if (btn.getText()!=null) {
			gc.drawText(btn.getText(), txtPos.x, txtPos.y);
		}
		
		// repaint the margins with the background color, covering anything drawn over them
		gc.fillRectangle(0,0,btnSize.x,this.getTopMargin());
		gc.fillRectangle(0,btnSize.y-this.getBottomMargin(), btnSize.x, this.getBottomMargin());
		
		// The GC background is still the state color set above, so these fills use it.
		gc.fillRectangle(0, 0, this.getLeftMargin(), btnSize.y);
		gc.fillRectangle(btnSize.x - this.getRightMargin()+1, 0,getRightMargin(), btnSize.y);
	}
	
}

/*
 * Checks that MDScrolledComposite shows its CScrollBar only while the content is taller than the
 * viewport, and that wheel events and page clicks move the content by the bar's selection. Content
 * is resized after open(), so every setSize on it must by itself update bar visibility, content
 * width and offset.
 */
package ru.evvetro.cms.ui.composite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.junit.Test;

import ru.evvetro.cms.ui.SwtTest;
import ru.evvetro.cms.ui.scrollbar.CScrollBar;

public class MDScrolledCompositeTest extends SwtTest {

	@Test
	public void tallContentGetsTheBarAndScrollsWithTheWheel() {
		MDScrolledComposite scrolled = new MDScrolledComposite(shell, SWT.V_SCROLL);
		scrolled.setExpandHorizontal(true);
		Composite content = new Composite(scrolled, SWT.NONE);
		Label row = new Label(content, SWT.NONE);
		scrolled.setContent(content);
		open(200, 150);
		int width = scrolled.getClientArea().width;
		// 1000 px of content in a 150 px high shell forces the bar to appear.
		content.setSize(50, 1000);
		CScrollBar bar = scrolled.getCVerticalBar();
		assertTrue(bar.isVisible());
		// With horizontal expansion on, the content width is the client width minus the bar's
		// width.
		assertEquals(width - bar.getSize().x, content.getSize().x);
		// Sent to a child label rather than to the composite, so the wheel must be picked up from
		// inside the content.
		send(row, SWT.MouseVerticalWheel, 1, 1); // count -3: scroll down
		assertTrue(bar.getSelection() > 0);
		// The content is moved up by exactly the bar's selection.
		assertEquals(-bar.getSelection(), content.getLocation().y);
		// Shrinking below the viewport hides the bar, resets the offset to 0 and gives back the
		// full width.
		content.setSize(50, 20);
		assertFalse(bar.isVisible());
		assertEquals(0, content.getLocation().y);
		assertEquals(width, content.getSize().x);
	}

	@Test
	public void clickOnThePageAreaDoesNotClampALaterSelection() {
		MDScrolledComposite scrolled = new MDScrolledComposite(shell, SWT.V_SCROLL);
		Composite content = new Composite(scrolled, SWT.NONE);
		Label row = new Label(content, SWT.NONE);
		scrolled.setContent(content);
		open(200, 150);
		content.setSize(50, 1000);
		CScrollBar bar = scrolled.getCVerticalBar();
		send(row, SWT.MouseVerticalWheel, 1, 1);
		// The bar's last child is taken as its page-down area.
		Control pageDown = bar.getChildren()[bar.getChildren().length - 1];
		click(pageDown, 1, 1);
		// After the content shrinks and regrows, selection and offset must restart at 0, not at a
		// value kept from the page click.
		content.setSize(50, 20);
		content.setSize(50, 1000);
		assertEquals(0, bar.getSelection());
		assertEquals(0, content.getLocation().y);
	}
}

/*
 * Holds one content control and moves it to minus the bar selections to scroll it. layoutContent
 * runs on resize of this composite or the content and on setContent and setExpandHorizontal; it
 * decides which bars show, sizes them to the content's extent and places the content. The
 * content's own size comes from its owner, except its width when expandHorizontal is on. Wheel
 * events are caught by a display filter added in the constructor and removed on dispose.
 */
package ru.evvetro.cms.ui.composite;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

import ru.evvetro.cms.ui.scrollbar.CScrollBar;
import ru.evvetro.cms.ui.scrollbar.impl.LabelBtnScrollBar;

/**
 * Like SWT's ScrolledComposite, with the design's scroll bars ({@link CScrollBar}): SWT.V_SCROLL and SWT.H_SCROLL
 * give a bar each, shown while the content (sized by its owner) does not fit. The mouse wheel over the content
 * scrolls it.
 */
public class MDScrolledComposite extends Composite {
	private final CScrollBar vBar, hBar;
	private Control content;
	private boolean expandHorizontal;
	/**
	 * Guards against re-entry, since content.setSize fires the content's Resize, which calls
	 * layoutContent again.
	 */
	private boolean inLayout;
	/**
	 * One listener serves Resize of this composite and the content, Dispose, and the display-wide
	 * wheel filter.
	 */
	private final Listener listener = new Listener() {
		public void handleEvent(Event e) {
			if (e.type == SWT.MouseVerticalWheel) {
				// The filter sees wheel events from the whole display, so only those from this
				// composite or its descendants are passed to the vertical bar.
				if (vBar != null && e.widget instanceof Control && isAncestorOf((Control) e.widget)) vBar.mouseWheel(new MouseEvent(e));
			} else if (e.type == SWT.Dispose) {
				// The display filter would otherwise outlive this composite.
				getDisplay().removeFilter(SWT.MouseVerticalWheel, this);
			} else {
				layoutContent();
			}
		}
	};

	public MDScrolledComposite(Composite parent, int style) {
		// Native scroll styles are stripped so the Composite gets no native bars next to the
		// CScrollBars.
		super(parent, style & ~(SWT.H_SCROLL | SWT.V_SCROLL));
		vBar = (style & SWT.V_SCROLL) != 0 ? createBar(true) : null;
		hBar = (style & SWT.H_SCROLL) != 0 ? createBar(false) : null;
		addListener(SWT.Resize, listener);
		addListener(SWT.Dispose, listener);
		getDisplay().addFilter(SWT.MouseVerticalWheel, listener);
	}

	private CScrollBar createBar(boolean vertical) {
		CScrollBar bar = new LabelBtnScrollBar(this, SWT.NONE, vertical);
		bar.setVisible(false);
		bar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				scrollContent();
			}
		});
		return bar;
	}

	private boolean isAncestorOf(Control control) {
		for (Control c = control; c != null; c = c.getParent()) {
			if (c == this) return true;
		}
		return false;
	}

	public CScrollBar getCVerticalBar() {
		return vBar;
	}

	public void setExpandHorizontal(boolean expand) {
		this.expandHorizontal = expand;
		layoutContent();
	}

	public void setContent(Control content) {
		// The old content's Resize listener is dropped so it no longer lays out this composite; a
		// disposed control is skipped.
		if (this.content != null && !this.content.isDisposed()) this.content.removeListener(SWT.Resize, listener);
		this.content = content;
		if (content != null) content.addListener(SWT.Resize, listener);
		layoutContent();
	}

	/** Shows the bars the content needs, sizes them to its extent and places the content at their selection. */
	private void layoutContent() {
		if (inLayout || content == null || content.isDisposed()) return;
		inLayout = true;
		try {
			Rectangle area = getClientArea();
			Point size = content.getSize();
			int barV = vBar == null ? 0 : vBar.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
			int barH = hBar == null ? 0 : hBar.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
			boolean needV = false, needH = false;
			int width = area.width;
			// Area 200 by 100, bars 10 and content 205 by 95: the first pass finds no vertical bar
			// (95 fits 100) but a horizontal one (205 > 200); the second sees 95 > 90, adds the
			// vertical bar and narrows width to 190.
			for (int i = 0; i < 2; i++) { // a shown bar narrows the area, so the other may be needed too
				needV = vBar != null && size.y > area.height - (needH ? barH : 0);
				width = area.width - (needV ? barV : 0);
				// With expandHorizontal the content width equals the visible width, so no
				// horizontal bar is shown.
				if (expandHorizontal) size.x = Math.max(0, width);
				needH = hBar != null && size.x > width;
			}
			int height = area.height - (needH ? barH : 0);
			// Resizing only on a change avoids a needless Resize event from the content.
			if (!size.equals(content.getSize())) content.setSize(size);
			// The vertical bar sits on the right edge and stops above the horizontal bar; its
			// thumb and page are the visible height.
			setBar(vBar, needV, area.width - barV, 0, barV, height, size.y, height);
			setBar(hBar, needH, 0, area.height - barH, width, barH, size.x, width);
			scrollContent();
		} finally {
			inLayout = false;
		}
	}

	private static void setBar(CScrollBar bar, boolean visible, int x, int y, int width, int height, int extent, int page) {
		if (bar == null) return;
		bar.setVisible(visible);
		if (!visible) {
			// A hidden bar is reset so it starts at 0 when shown again.
			bar.setSelection(0);
			return;
		}
		bar.setBounds(x, y, width, height);
		bar.setMaximum(extent);
		bar.setThumb(page);
		bar.setPageIncrement(page);
		bar.setIncrement(10);
		bar.setSelection(bar.getSelection());
	}

	private void scrollContent() {
		if (content != null && !content.isDisposed()) {
			// A hidden or absent bar gives offset 0 on that axis.
			content.setLocation(hBar == null || !hBar.getVisible() ? 0 : -hBar.getSelection(),
					vBar == null || !vBar.getVisible() ? 0 : -vBar.getSelection());
		}
	}
}

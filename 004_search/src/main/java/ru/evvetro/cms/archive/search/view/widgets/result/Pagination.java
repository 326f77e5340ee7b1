/*
 * Draws a one-row page selector: a previous arrow and label, a strip of numbered page labels, then
 * a next label and arrow. Pages are numbered from 1; pageNum starts at 0, and the whole composite
 * stays hidden until setPageCount receives a positive count. setPageCount rebuilds the number
 * strip and setCurrentPageNum restyles it, but neither notifies anyone. Only user clicks on the
 * arrows or numbers report a page to the PaginationListener.
 */
package ru.evvetro.cms.archive.search.view.widgets.result;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import ru.evvetro.cms.design.ArchiveDesignSettings;
import ru.evvetro.cms.design.DesignSettings;
import ru.evvetro.cms.ui.button.CButton;

public class Pagination extends Composite implements MouseListener,
		SelectionListener {

	public interface PaginationListener {
		public void pageSelected(int selectedPage);
	}

	private int pageNum;

	private int pageCount;

	private CButton toLeft;

	private CButton toRight;

	private CButton toLeftLabel;

	private CButton toRightLabel;

	private Composite pageNumbers;

	/**
	 * This system cursor is owned by the Display, shared by every clickable part and never
	 * disposed here; a null cursor marks a part as inactive.
	 */
	private final Cursor handCursor = getDisplay().getSystemCursor(SWT.CURSOR_HAND);

	private PaginationListener listener;

	public Pagination(Composite parent) {
		super(parent, SWT.NONE);
		pageCount = 0;
		pageNum = 0;
		RowLayout layout = new RowLayout();
		setLayout(layout);
		layout.center = true;
		layout.wrap = false;
		createControls(this);
	}

	protected void createControls(Composite parent) {
		toLeft = new CButton(parent, SWT.PUSH);
		toLeft.setImage(ArchiveDesignSettings.getPreviousImage());
		toLeft.setCursor(handCursor);

		toLeftLabel = new CButton(parent, SWT.PUSH);
		toLeftLabel.setText("Previous");
		toLeftLabel.setForeground(ArchiveDesignSettings.TEXT_COLOR);
		toLeftLabel.setCursor(handCursor);

		pageNumbers = new Composite(parent, SWT.NONE);
		RowLayout layout = new RowLayout();
		layout.marginBottom = 0;
		layout.marginTop = 0;
		layout.marginRight = 0;
		layout.marginLeft = 0;
		layout.marginWidth = 15;
		pageNumbers.setLayout(layout);

		toRightLabel = new CButton(parent, SWT.NONE);
		toRightLabel.setText("Next");
		toRightLabel.setForeground(ArchiveDesignSettings.TEXT_COLOR);
		toRightLabel.setCursor(handCursor);

		toRight = new CButton(parent, SWT.PUSH);
		toRight.setImage(ArchiveDesignSettings.getNextImage());
		toRight.setCursor(handCursor);

		toLeft.addSelectionListener(this);
		toLeftLabel.addSelectionListener(this);
		toRight.addSelectionListener(this);
		toRightLabel.addSelectionListener(this);
		setVisible(false);
	}

	public int getCurrentPageNum() {
		return pageNum;
	}

	public void setCurrentPageNum(int newPageNum) {
		pageNum = newPageNum;
		for (Control c: pageNumbers.getChildren()) {
			// Only children whose data is an Integer page number are restyled, and the current
			// page turns bold without the hand cursor.
			if (c.getData() != null && c.getData() instanceof Integer) {
				Integer pNum = (Integer) c.getData();
				if (pNum.intValue() == pageNum) {
					c.setFont(DesignSettings.BOLD_FONT);
					c.setCursor(null);
				} else {
					c.setFont(DesignSettings.DEFAULT_FONT);
					c.setCursor(handCursor);
				}
			}
		}
		// newPageNum is not range-checked. With pageCount 3 and page 1 the previous controls lose
		// the hand cursor, and at page 3 the next controls do.
		if (pageNum < 2) {
			toLeft.setCursor(null);
			toLeftLabel.setCursor(null);
		} else {
			toLeft.setCursor(handCursor);
			toLeftLabel.setCursor(handCursor);
		}
		if (pageNum == getPageCount()) {
			toRight.setCursor(null);
			toRightLabel.setCursor(null);
		} else {
			toRight.setCursor(handCursor);
			toRightLabel.setCursor(handCursor);
		}
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int newPageCount) {
		if (newPageCount == pageCount)
			return;
		// Shrinking disposes every number label and resets pageCount to 0 so the loop rebuilds
		// from 1, clamping the current page; growing keeps the existing labels. For example, 3 to
		// 5 adds labels 4 and 5, while 5 to 2 rebuilds labels 1 and 2 and moves page 4 to 2.
		if (newPageCount < pageCount) {
			removeMouseListeners(true);
			pageCount = 0;
			if (pageNum > newPageCount)
				pageNum = newPageCount;
		}
		for (int i = pageCount + 1; i <= newPageCount; i++) {
			CLabel pageButton = new CLabel(pageNumbers, SWT.NONE);
			pageButton.setForeground(ArchiveDesignSettings.TEXT_COLOR);
			pageButton.setText(String.valueOf(i));
			// The page number is stored as the label's data; setCurrentPageNum and mouseDown read
			// it back.
			pageButton.setData(i);
			pageButton.addMouseListener(this);
			pageButton.setLayoutData(new RowData());
		}
		pageCount = newPageCount;
		if (pageCount > 0)
			setVisible(true);
		else
			setVisible(false);
		setCurrentPageNum(pageNum);
		layout();
	}

	private void removeMouseListeners(boolean dispose) {
		for (Control c: pageNumbers.getChildren())
			if (c instanceof CLabel) {
				((CLabel) c).removeMouseListener(this);
				if (dispose)
					c.dispose();
			}
	}

	public void setPaginationListener(PaginationListener listener) {
		this.listener = listener;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		if (e.widget.equals(toLeft) || e.widget.equals(toLeftLabel)) {
			if (pageNum > 1) {
				// Arrows move one page within 1..pageCount and then notify; at either end a click
				// does nothing.
				setCurrentPageNum(--pageNum);
				if (listener != null)
					listener.pageSelected(pageNum);
			}
		} else if (e.widget.equals(toRight) || e.widget.equals(toRightLabel)) {
			if (pageNum < pageCount) {
				setCurrentPageNum(++pageNum);
				if (listener != null)
					listener.pageSelected(pageNum);
			}
		}
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
	}

	@Override
	public void mouseDoubleClick(MouseEvent e) {
	}

	@Override
	public void mouseDown(MouseEvent e) {
		if (e.widget.getData() != null
				&& e.widget.getData() instanceof Integer) {
			Integer possPageNum = (Integer) e.widget.getData();
			// Clicks on the current page, or on a number outside 1..pageCount, are ignored.
			if (possPageNum.intValue() == pageNum)
				return;
			if (possPageNum.intValue() <= pageCount
					&& possPageNum.intValue() > 0) {
				setCurrentPageNum(possPageNum);
				if (listener != null)
					listener.pageSelected(pageNum);
			}
		}
	}

	@Override
	public void mouseUp(MouseEvent e) {
	}

	@Override
	public void dispose() {
		// This runs only when dispose() is called on this Pagination itself; disposing an ancestor
		// releases it without calling this override. The labels are left for super.dispose() to
		// dispose with the other children.
		listener = null;
		removeMouseListeners(false);
		toLeft.removeSelectionListener(this);
		toLeftLabel.removeSelectionListener(this);
		toRight.removeSelectionListener(this);
		toRightLabel.removeSelectionListener(this);
		super.dispose();
	}
}

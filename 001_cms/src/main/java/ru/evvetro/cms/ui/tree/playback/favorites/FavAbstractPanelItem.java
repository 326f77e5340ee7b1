/*
 * Builds a selectable row widget for the favorites tree. The constructor calls createHeaderArea,
 * which asks subclass hooks for an indent, an expand/collapse, a description and a buttons area,
 * and lays out the non-null ones in one GridLayout row. The item registers itself as mouse,
 * mouse-track and dispose listener on the indent and description areas. A press there reaches
 * mouseDown, which calls setSelection, and that fires Selection and DefaultSelection events on the
 * item. Text goes to a CLabel in the description area, and images are ignored. The hooks run
 * inside the super constructor, so any subclass field they assign must have no initializer, or the
 * initializer would overwrite the value afterwards.
 */
package ru.evvetro.cms.ui.tree.playback.favorites;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;

import ru.evvetro.cms.ui.tree.MDPanelItem;

public abstract class FavAbstractPanelItem extends Composite implements MDPanelItem, MouseListener, MouseTrackListener, DisposeListener {
	
	/**
	 * Created by createDescriptionArea. It stays null if a subclass replaces that area without
	 * calling super, so setText and getText check it.
	 */
	private CLabel label;
	
	/**
	 * Checked by setSelection; when it is false, mouse presses and setSelection calls send no
	 * events.
	 */
	private boolean isSelectable = true;
	
	private final Composite headerArea;
	
	/**
	 * Holds the last width passed to setHorizontalIndentation, even when hIndent is absent.
	 */
	private int leftIndent = 0;
	
	/**
	 * A spacer label whose widthHint is the indentation in pixels.
	 */
	private Label hIndent;

	protected FavAbstractPanelItem(Composite parent, int style) {
		super(parent, style);
		// INHERIT_FORCE makes child controls draw with this composite's background, so one
		// setBackground call recolors the whole row.
		setBackgroundMode(SWT.INHERIT_FORCE);
		
		// A one-column grid: the header is the first row, and any controls later created with this
		// item as parent, such as a node's child items, stack below it.
		GridLayout layout = new GridLayout();
		layout.verticalSpacing = 0;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		
		headerArea = createHeaderArea(this);	
		if (headerArea != null) {
			GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
			headerArea.setLayoutData(data);
		}	
		
		// super.setLayout bypasses the overridden setLayout, which always throws, so this is the
		// only place where the layout gets set.
		super.setLayout(layout);
	}

	@Override
	public final void setLayout(Layout layout) {
		throw new RuntimeException("Layout for panel item is unmodifiable");
	}
	
	/**
	 * Each non-null area adds one column, so a subclass drops a column by returning null. For
	 * example, a node item yields indent, expand and description (3 columns), and a child item
	 * yields indent, description and buttons (3 columns).
	 */
	protected Composite createHeaderArea(Composite parent) {
		Composite header = new Composite(parent, SWT.NONE);
		
		GridLayout layout = new GridLayout();
		int columns = 0;
		
		Composite newArea = createIndentArea(header);
		if (newArea != null) {
			columns++;
			GridData gridData = new GridData(SWT.FILL, SWT.FILL, false, true);
			newArea.setLayoutData(gridData);
			// Listeners reach the area and every descendant it has at this moment; controls added
			// later get none.
			addMouseListenerRecursively(newArea, this);
			addMouseTrackListenerRecursively(newArea, this);
			addDisposeListenerRecursively(newArea, this);
		}
		
		// This area and the buttons area get no listeners here, so a subclass must wire its own
		// controls in them.
		newArea = createExpandCollapseArea(header);
		if (newArea != null) {
			columns++;
			GridData gridData = new GridData(SWT.FILL, SWT.CENTER, false, true);
			newArea.setLayoutData(gridData);
		}
		
		newArea = createDescriptionArea(header);
		if (newArea != null) {
			columns++;
			GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, true);
			newArea.setLayoutData(gridData);
			addMouseListenerRecursively(newArea, this);
			addMouseTrackListenerRecursively(newArea, this);
			addDisposeListenerRecursively(newArea, this);
		}
		
		newArea = createButtonsArea(header);
		if (newArea != null) {
			columns++;
			GridData gridData = new GridData(SWT.FILL, SWT.CENTER, false, true);
			newArea.setLayoutData(gridData);
		}
		
		layout.numColumns = columns;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.horizontalSpacing = 0;
		layout.marginRight = 6;
		header.setLayout(layout);
		return header;
	}
	
	protected Composite createIndentArea (Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.horizontalSpacing = 0;
		container.setLayout(layout);
		hIndent = new Label(container, SWT.NONE);
		GridData hIndentData = new GridData(SWT.FILL, SWT.FILL, false, false);
		// The hint starts at zero, so an unindented row adds no space; setHorizontalIndentation
		// changes it.
		hIndentData.widthHint = 0;
		hIndent.setLayoutData(hIndentData);
		return container;
	}
	
	protected abstract Composite createExpandCollapseArea(Composite parent);
	
	protected Composite createDescriptionArea(Composite parent) {
		Composite descArea = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;	
		layout.marginBottom = 4;
		layout.marginTop = 4;
		descArea.setLayout(layout);
		
		label = new CLabel(descArea, SWT.NONE);
		GridData labelGridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		label.setLayoutData(labelGridData);
	
		// A null font leaves the label on its default font.
		Font font = descriptionAreaFont();
		if (font != null) {
			label.setFont(font);
		}
		
		return descArea;
	}
	
	protected abstract Composite createButtonsArea(Composite parent);

	/**
	 * Only the description label's font changes; the other areas keep theirs.
	 */
	@Override
	public void setFont(Font font) {
		label.setFont(font);
	}
	
	public void setHorizontalIndentation(int indent) {
		// Example: an indent of 20 sets the spacer's widthHint to 20, so the description column
		// shifts right by 20 pixels, and layout(false) then repositions the row.
		leftIndent = indent;
		if (hIndent != null && hIndent.getLayoutData() instanceof GridData) {
			GridData gridData = (GridData) hIndent.getLayoutData();
			gridData.widthHint = leftIndent;
			layout(false);
		}
	}
	
	protected int getHorizontalIndentation() {
		return leftIndent;
	}
	
	protected Font descriptionAreaFont() {
		return null;
	}

	/**
	 * Sets panel item selectable
	 * @param selectable <code>boolean</code> is item selectable
	 */
	protected void setSelectable(boolean selectable) {
		if (isSelectable != selectable) {
			isSelectable = selectable;
		}
	}
	
	/**
	 * Specifies either if panel item is selectable or not
	 * @return <code>boolean</code> true if item could be selected
	 */
	public boolean isSelectable() {
		return isSelectable;
	}
	
	
	/**
	 * Changes current item state 
	 * @param selection <code>boolean</code>
	 * @param stateMask <code>int</code> SWT modifiers mask
	 */
	public void setSelection(boolean selection, int stateMask) {
		// The public path always notifies listeners.
		setSelection(selection, true, stateMask);
	}
	
	/**
	 * Changes current item selection state.
	 * @param selection <code>boolean</code> selection state
	 * @param notify <code>boolean</code> if true - sends notify event
	 * @param stateMask <code>int</code> SWT modifiers mask
	 */
	protected void setSelection(boolean selection, boolean notify, int stateMask) {
		// The only effect of this method is the two events below, which carry the item and the
		// modifier mask.
		if (!isSelectable()) {
			return;
		}
		
		if (notify) {
			Event event = new Event();
			event.item = this;
			event.stateMask = stateMask;
			
			// Both events share one Event object, so listeners see the same item and stateMask
			// each time.
			notifyListeners(SWT.Selection, event);
			notifyListeners(SWT.DefaultSelection, event);
		}
	}
	
	@Override
	public final void setImage(Image image) {
	}

	@Override
	public final Image getImage() {
		return null;
	}
	
	@Override
	public void setText(String text) {
		if (label != null) {
			label.setText(text);
		}
	}
	
	@Override
	public String getText() {
		if (label != null) {
			return label.getText();
		}
		
		return null;
	}	
	
	@Override
	public void mouseDoubleClick(MouseEvent e) {
		// The double click is re-sent from the item itself, so listeners on the item need not
		// watch the inner controls.
		Event event = new Event();
		event.item = this;
		notifyListeners(SWT.MouseDoubleClick, event);
	}

	@Override
	public void mouseDown(MouseEvent e) {
		// Any press on a listened area selects the item, and the modifier keys are passed on so
		// that listeners can react to, for example, a Ctrl-click.
		setSelection(true, e.stateMask);
	}

	@Override
	public void mouseUp(MouseEvent e) {
		
	}

	@Override
	public void mouseEnter(MouseEvent e) {
		
	}

	@Override
	public void mouseExit(MouseEvent e) {
		
	}

	@Override
	public void mouseHover(MouseEvent e) {
		
	}
	

	@Override
	public void widgetDisposed(DisposeEvent e) {
		// This runs for each disposed control that got the listener through the recursive helpers,
		// and detaches the item from that control.
		if (e.widget instanceof Control) {
			((Control)e.widget).removeMouseListener(this);		
			((Control)e.widget).removeMouseTrackListener(this);
			((Control)e.widget).removeDisposeListener(this);
		}
	}


	/**
	 * Recursively adds mouse listener to designated control
	 * @param control {@link Control}
	 * @param mouseListener {@link MouseListener}
	 */
	public static void addMouseListenerRecursively(Control control, MouseListener mouseListener) {
		// Depth-first: the control is handled first, then each child's subtree, and a control that
		// is not a Composite ends the recursion.
		control.addMouseListener(mouseListener);
		if (control instanceof Composite) {
			for (Control c : ((Composite)control).getChildren()) {
				addMouseListenerRecursively(c, mouseListener);
			}
		} 
	}
	
	/**
	 * Recursively adds mouse track listener to designated control.
	 * @param control {@link Control}
	 * @param listener {@link MouseTrackListener}
	 */
	public static void addMouseTrackListenerRecursively(Control control, MouseTrackListener listener) {
		control.addMouseTrackListener(listener);
		
		if (control instanceof Composite) {
			for (Control c : ((Composite) control).getChildren()) {
				addMouseTrackListenerRecursively(c, listener);
			}
		}
	}
	
	/**
	 * Recursively adds dispose listener to designated control.
	 * @param control
	 * @param disposeListener
	 */
	public static void addDisposeListenerRecursively(Control control, DisposeListener disposeListener) {
		control.addDisposeListener(disposeListener);
		
		if (control instanceof Composite) {
			for (Control c : ((Composite) control).getChildren()) {
				addDisposeListenerRecursively(c, disposeListener);
			}
		}
	}
}

/*
 * A composite used as one row of the devices tree. Its header has a coloured vertical strip with
 * an indent, an optional expand/collapse area, an image-and-text description and an optional
 * buttons area. Each part comes from an overridable factory. The constructor builds the header, so
 * subclass factories run during superclass construction, before any subclass field initialisers.
 * The row listens for mouse events on the strip and description areas. A press that is not a drag
 * toggles selection, which recolours the row and fires Selection then DefaultSelection. Hover
 * changes the background until the pointer leaves, when the selection colours come back.
 */
package ru.evvetro.cms.ui.tree;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;

import ru.evvetro.cms.design.DevicesTreeDesignSettings;

public abstract class MDAbstractPanelItem extends Composite implements
		MDPanelItem, MouseListener, MouseTrackListener, DisposeListener {

	private Label imageLabel;
	private Label label;
	/**
	 * When false, selection changes and hover recolouring are both ignored.
	 */
	private boolean isSelectable = true;
	private boolean isSelected = false;
	private final Composite headerArea;

	private int leftIndent = 0; // the number of pixels defining how much the
								// control will be indented
	private Label vStrip;
	private Label hIndent;

	/**
	 * The layout is kept in a local and installed last, through super, because this class's own
	 * setLayout always throws.
	 */
	protected MDAbstractPanelItem(Composite parent, int style) {
		super(parent, style);
		// INHERIT_FORCE makes the child labels and composites show this row's background, so one
		// setBackground call recolours the whole row.
		setBackgroundMode(SWT.INHERIT_FORCE);
		GridLayout layout = new GridLayout(1, false);
		layout.verticalSpacing = 0;
		layout.marginHeight = 0;
		layout.marginWidth = 0;

		headerArea = createHeaderArea(this);
		// A subclass overriding createHeaderArea may return null, in which case no layout data is
		// set.
		if (headerArea != null) {
			GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
			data.heightHint = DevicesTreeDesignSettings.DEVICE_CHANNEL_HEIGHT;
			headerArea.setLayoutData(data);
		}

		super.setLayout(layout);
	}

	@Override
	final public void setLayout(Layout layout) {
		throw new RuntimeException("Layout for panel item is unmodifiable");
	}

	/**
	 * Columns are counted as areas are created, so a factory returning null simply removes its
	 * column. A channel row, for example, returns null for the expand and buttons areas, leaving
	 * two columns. Only the strip and description areas get this row's listeners; the expand and
	 * buttons areas handle their own input. The recursive helpers reach only the children that
	 * exist at this moment.
	 */
	protected Composite createHeaderArea(Composite parent) {
		Composite header = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		int columns = 0;
		Composite newArea = createVStripWithIndentArea(header);
		if (newArea != null) {
			columns++;
			GridData gridData = new GridData(SWT.FILL, SWT.FILL, false, true);
			newArea.setLayoutData(gridData);
			addMouseListenerRecursively(newArea, this);
			addMouseTrackListenerRecursively(newArea, this);
			// The dispose listener lets each of these controls detach this row's listeners when it
			// is disposed.
			addDisposeListenerRecursively(newArea, this);
		}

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

	/**
	 * Two columns: a strip fixed at 2 pixels wide and an indent label whose width hint starts at 0
	 * and is changed by setHorizontalIndentation.
	 */
	protected Composite createVStripWithIndentArea(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.horizontalSpacing = 0;
		container.setLayout(layout);

		vStrip = new Label(container, SWT.NONE);
		vStrip.setBackground(DevicesTreeDesignSettings.VSTRIP_NORMAL_BG_COLOR);
		GridData vStripData = new GridData(SWT.FILL, SWT.FILL, false, true);
		vStripData.widthHint = 2;
		vStrip.setLayoutData(vStripData);

		hIndent = new Label(container, SWT.NONE);
		GridData hIndentData = new GridData(SWT.FILL, SWT.FILL, false, false);
		hIndentData.widthHint = 0;
		hIndent.setLayoutData(hIndentData);

		return container;
	}

	protected abstract Composite createExpandCollapseArea(Composite parent);

	/**
	 * The image label sits before the text label, which grabs the spare width; a non-null font
	 * from descriptionAreaFont is applied to the text only.
	 */
	protected Composite createDescriptionArea(Composite parent) {
		Composite descArea = new Composite(parent, SWT.NONE);

		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.marginBottom = 4;
		layout.marginTop = 4;
		layout.horizontalSpacing = 4;
		descArea.setLayout(layout);

		imageLabel = new Label(descArea, SWT.NONE);
		GridData imgLabelData = new GridData(SWT.FILL, SWT.FILL, false, false);
		imageLabel.setLayoutData(imgLabelData);

		label = new Label(descArea, SWT.NONE);
		GridData labelGridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		label.setLayoutData(labelGridData);

		Font font = descriptionAreaFont();
		if (font != null) {
			label.setFont(font);
		}
		return descArea;
	}

	protected abstract Composite createButtonsArea(Composite parent);

	/**
	 * Sets the number of pixels of indentation that the control will be offset
	 * from the left
	 * 
	 * @param indent
	 *            the number of pixels of indentation
	 */
	public void setHorizontalIndentation(int indent) {
		// The value is stored even when there is no indent label, for example when
		// createVStripWithIndentArea is overridden; only then is the width left unchanged.
		leftIndent = indent;
		if (hIndent != null && hIndent.getLayoutData() instanceof GridData) {
			GridData gridData = (GridData) hIndent.getLayoutData();
			gridData.widthHint = leftIndent;
			// The row is laid out again so the new width hint is applied to the indent column.
			layout(false);
		}
	}

	/**
	 * Gets the number of pixels of indentation that the control will be offset
	 * from the left
	 * 
	 * @return the number of pixels of indentation
	 */
	protected int getHorizontalIndentation() {
		return leftIndent;
	}

	/**
	 * Needs the strip from createVStripWithIndentArea. The next actualizeBgColor call, on
	 * selection change or mouse exit, overwrites this colour.
	 */
	public void setVStripBackground(Color bgColor) {
		vStrip.setBackground(bgColor);
	}

	protected Font descriptionAreaFont() {
		return null;
	}

	protected void setSelectable(boolean selectable) {
		if (isSelectable != selectable)
			isSelectable = selectable;
	}

	public boolean isSelectable() {
		return isSelectable;
	}

	/**
	 * Public selections always notify listeners.
	 */
	public void setSelection(boolean selection, int stateMask) {
		setSelection(selection, true, stateMask);
	}

	/**
	 * Uses both the strip and the text label, so both must have been created by the default
	 * factories.
	 */
	protected void actualizeBgColor(boolean selection) {
		if (selection) {
			setBackground(DevicesTreeDesignSettings.SELECTED_BG_COLOR);
			vStrip.setBackground(DevicesTreeDesignSettings.VSTRIP_SELECTED_BG_COLOR);
			label.setForeground(DevicesTreeDesignSettings.FONT_SELECTED_COLOR);
		} else {
			setBackground(DevicesTreeDesignSettings.NORMAL_BG_COLOR);
			vStrip.setBackground(DevicesTreeDesignSettings.VSTRIP_NORMAL_BG_COLOR);
			label.setForeground(DevicesTreeDesignSettings.FONT_NORMAL_COLOR);
		}
	}

	/**
	 * The call is ignored entirely, colours included, when the item is not selectable. Recolouring
	 * happens before the equality check, so a repeat call with an unchanged state still refreshes
	 * the colours, for example clearing a hover colour. Events fire only on an actual change and
	 * only when notify is true. The stateMask is passed through so listeners can see the modifier
	 * keys held during the click.
	 */
	protected void setSelection(boolean selection, boolean notify,
			int stateMask) {
		if (!this.isSelectable())
			return;

		actualizeBgColor(selection);

		if (selection == isSelected)
			return;

		isSelected = selection;
		if (notify) {
			Event event = new Event();
			event.item = this;
			event.stateMask = stateMask;
			notifyListeners(SWT.Selection, event);
			notifyListeners(SWT.DefaultSelection, event);
		}
	}

	public boolean isSelected() {
		return isSelected;
	}

	@Override
	public void setImage(Image image) {
		if (imageLabel != null)
			imageLabel.setImage(image);
	}

	@Override
	public Image getImage() {
		if (imageLabel != null)
			return imageLabel.getImage();
		return null;
	}

	@Override
	public void setText(String text) {
		if (label != null)
			label.setText(text);
	}

	@Override
	public String getText() {
		if (label != null)
			return label.getText();
		return null;
	}

	@Override
	public void mouseDoubleClick(MouseEvent e) {
		// Forwards the double click as an item event carrying only this row, with no coordinates
		// or modifiers.
		Event event = new Event();
		event.item = this;
		notifyListeners(SWT.MouseDoubleClick, event);
	}

	@Override
	public void mouseDown(MouseEvent e) {
		// dragDetect reports whether the press turned into a drag; a plain press toggles
		// selection, while a drag leaves it unchanged.
		if (!dragDetect(e))
			setSelection(!isSelected(), e.stateMask);
	}

	@Override
	public void mouseUp(MouseEvent e) {
	}

	@Override
	public void mouseEnter(MouseEvent e) {
		if (!this.isSelectable())
			return;

		// Hover changes only the row background; the strip and text keep their selection colours.
		if (this.isSelected())
			setBackground(DevicesTreeDesignSettings.SELECTED_HOVER_BG_COLOR);
		else
			setBackground(DevicesTreeDesignSettings.NORMAL_HOVER_BG_COLOR);

	}

	@Override
	public void mouseExit(MouseEvent e) {
		if (!this.isSelectable())
			return;
		actualizeBgColor(isSelected());
	}

	@Override
	public void mouseHover(MouseEvent e) {
	}

	@Override
	public void widgetDisposed(DisposeEvent e) {
		// Only the disposed control itself is detached; its children receive their own dispose
		// events, since the helpers registered this listener on each of them.
		if (e.widget instanceof Control) {
			((Control) e.widget).removeMouseListener(this);
			((Control) e.widget).removeMouseTrackListener(this);
			((Control) e.widget).removeDisposeListener(this);
		}
	}

	/**
	 * Depth first over the children present at call time, so the listener is added to every
	 * control in the subtree.
	 */
	public static void addMouseListenerRecursively(Control control,
			MouseListener mouseListener) {
		control.addMouseListener(mouseListener);
		if (control instanceof Composite) {
			for (Control c : ((Composite) control).getChildren())
				addMouseListenerRecursively(c, mouseListener);
		}
	}

	public static void addMouseTrackListenerRecursively(Control control,
			MouseTrackListener listener) {
		control.addMouseTrackListener(listener);
		if (control instanceof Composite) {
			for (Control c : ((Composite) control).getChildren())
				addMouseTrackListenerRecursively(c, listener);
		}
	}

	public static void addDisposeListenerRecursively(Control control,
			DisposeListener disposeListener) {
		control.addDisposeListener(disposeListener);
		if (control instanceof Composite) {
			for (Control c : ((Composite) control).getChildren())
				addDisposeListenerRecursively(c, disposeListener);
		}
	}

}

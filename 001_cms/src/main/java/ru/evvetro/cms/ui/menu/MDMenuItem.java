/*
 * A custom-drawn menu entry: a Canvas placed in an MDMenu body that paints its own check, radio or
 * push image, its label and a cascade arrow, and turns mouse events into SWT selection events. The
 * style bits given at construction decide its behaviour: separators get only a paint listener,
 * while other items react to enter, exit, hover and mouse-up. Hovering highlights the item by
 * swapping its background colour. For cascade items it also opens the attached pulldown MDMenu
 * after a short delay or on hover, and leaving hides it unless the pointer moved into it. Fired
 * selection events reach the parent menu, registered as an untyped listener, as well as listeners
 * added through addSelectionListener.
 */
package ru.evvetro.cms.ui.menu;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TypedListener;

import ru.evvetro.cms.design.MenuSettings;

/**
 * Implements its own mouse track, mouse and paint listener interfaces and registers itself for
 * them, so all interactive behaviour lives in the callback methods below.
 */
public class MDMenuItem extends Canvas implements MouseTrackListener, MouseListener, PaintListener {

    /**
     * The {@link MDMenu} that is parent to this item.
     */
    private MDMenu parentMenu;

    /**
     * The {@link MDMenu} attached to this item as its pulldown {@link MDMenu}.
     */
    private MDMenu pullDownMenu;

    /**
     * The style of the {@link MDMenuItem}.
     */
    private final int style;

    /**
     * Whether separator item.
     */
    private boolean isSeparator = false;

    /**
     * The text to use as the label.
     */
    private String text;

    /**
     * The image to display on the left shoulder of the {@link MDMenuItem}.
     */
    private Image leftImage;

    /**
     * The cascade item image to display on the right shoulder of the {@link MDMenuItem}.
     */
    private final Image arrowImage = MenuSettings.getCascadeItemImage();

    /**
     * The item's selection state: as a <code>boolean</code> flag.
     */
    private boolean selection = false;

    /**
     * Whether mouse is inside this menu item.
     */
    private boolean isInside = false;

    /**
     * The width of {@link #text} in this menu item.
     */
    private int textWidth = 0;

    /**
     * Builds the item inside the parent menu's body with SWT.NO_FOCUS, so clicking it does not
     * take keyboard focus. The style must be stored before setupItem, which reads it to decide
     * which listeners to add, and the item registers with its parent only after that. The parent
     * menu is then added as a Selection listener, so every fired selection reaches it; dispose
     * removes that listener again.
     */
    public MDMenuItem(MDMenu parentMenu, int style) {
        super(parentMenu.getBody(), SWT.NO_FOCUS);
        this.parentMenu = parentMenu;
        this.style = style;
        setBackgroundMode(SWT.INHERIT_FORCE);

        setupItem();

        parentMenu.addMenuItem(this);

        addListener(SWT.Selection, this.parentMenu);
    }

    public int getStyle() {
        return style;
    }

    protected MDMenu getParentMenu() {
        return parentMenu;
    }

    /**
     * Only cascade items accept a pulldown; any other style raises ERROR_MENUITEM_NOT_CASCADE. A
     * non-null menu must be undisposed and must report the same parent menu as this item,
     * otherwise ERROR_INVALID_ARGUMENT or ERROR_INVALID_PARENT is raised. Passing null detaches
     * the current pulldown, and setting the same menu again does nothing.
     */
    public void setPullDownMenu(MDMenu menu) {
        checkWidget();
        if ((style & SWT.CASCADE) == 0) {
            SWT.error(SWT.ERROR_MENUITEM_NOT_CASCADE);
        }
        if (menu != null) {
            if (menu.isDisposed()) {
                SWT.error(SWT.ERROR_INVALID_ARGUMENT);
            }
            if (menu.getParentMenu() != getParentMenu()) {
                SWT.error(SWT.ERROR_INVALID_PARENT);
            }
        }
        if (pullDownMenu == menu) {
            return;
        }
        pullDownMenu = menu;
    }

    public MDMenu getPullDownMenu() {
        return pullDownMenu;
    }

    private void setupItem() {
        // Separators get no mouse listeners, so they never highlight, open a submenu or fire a
        // selection.
        isSeparator = ((style & SWT.SEPARATOR) == SWT.SEPARATOR);
        if (!isSeparator) {
            addMouseTrackListener(this);
            addMouseListener(this);
        }
        // all the widgets should be painted manually
        addPaintListener(this);
    }

    /**
     * Separators ignore the text. The pixel width is measured once here with a temporary GC,
     * disposed right away, and cached in textWidth for computeSize; a null text resets the width
     * to 0. The item is neither redrawn nor resized here.
     */
    public void setText(String text) {
        if (isSeparator) {
            return;
        }
        this.text = text;
        if (this.text != null) {
            GC gc = new GC(this);
            textWidth = gc.stringExtent(text).x;
            gc.dispose();
        } else {
            textWidth = 0;
        }
    }

    public String getText() {
        if (isSeparator) {
            return null;
        }
        return text;
    }

    /**
     * Only PUSH items keep a caller-supplied image; check and radio items get their left image
     * from their selection state instead, and getImage returns null for them.
     */
    public void setImage(Image image) {
        if ((style & SWT.PUSH) == SWT.PUSH) {
            this.leftImage = image;
        }
    }

    public Image getImage() {
        if ((style & SWT.PUSH) == SWT.PUSH) {
            return leftImage;
        }
        return null;
    }

    public boolean getSelection() {
        // Items without CHECK or RADIO style always report false.
        if ((style & (SWT.CHECK | SWT.RADIO)) == 0) {
            return false;
        }
        return selection;
    }

    public void setSelection(boolean selected) {
        // Ignored for styles without CHECK or RADIO and when the state would not change. If both
        // bits are set, the check behaviour is used.
        if ((style & (SWT.CHECK | SWT.RADIO)) == 0) {
            return;
        }
        if (selection == selected) {
            return;
        }

        if ((style & SWT.CHECK) == SWT.CHECK) {
            setCheckSelection(selected);
        } else if ((style & SWT.RADIO) == SWT.RADIO) {
            setRadiosSelection(selected);
        }
    }

    private void setCheckSelection(boolean selected) {
        // Selecting shows the checkbox image from MenuSettings in the left column; deselecting
        // removes the image and forces an immediate repaint with redraw plus update.
        this.selection = selected;
        if (selected) {
            leftImage = MenuSettings.getCheckboxItemImage();
        } else {
            leftImage = null;
            redraw();
            update();
        }
    }

    /**
     * Clears the selection of this radio item if it is selected.
     */
    protected void clearRadiosSelection() {
        // getSelection returns false for styles without CHECK or RADIO, so only a selected radio
        // item is cleared; update makes the repaint happen right away.
        if ((style & SWT.RADIO) == SWT.RADIO && getSelection()) {
            leftImage = null;
            this.selection = false;
            redraw();
            update();
        }
    }

    /**
     * Marks this radio item as selected.
     */
    private void setRadiosSelection(boolean selected) {
        // Deselecting goes through clearRadiosSelection. Selecting sets the radio image and then
        // reports this item to the parent menu through radioMenuItemSelected; the null check
        // covers an item whose parent reference was dropped by dispose.
        if (!selected) {
            clearRadiosSelection();
            return;
        }
        this.selection = selected;
        leftImage = MenuSettings.getRadioItemImage();
        if (parentMenu != null) {
            parentMenu.radioMenuItemSelected(this);
        }
    }

    /**
     * Notifies the listeners that the menu item has been selected.
     */
    protected boolean fireSelectionEvent(final MouseEvent mouseEvent) {
        // Copies position, time and button of the mouse-up into one Event and sends it as
        // DefaultSelection and then as Selection, so listeners for either type see the same data.
        // The result is always true.
        Event event = new Event();
        event.display = getDisplay();
        event.widget = this;
        event.type = SWT.Selection;
        event.item = this;
        event.x = mouseEvent.x;
        event.y = mouseEvent.y;
        event.time = mouseEvent.time;
        event.button = mouseEvent.button;
        notifyListeners(SWT.DefaultSelection, event);
        notifyListeners(SWT.Selection, event);
        return true;
    }

    public void addSelectionListener(SelectionListener listener) {
        // Listeners are accepted only for CHECK, RADIO or PUSH items; for other styles, such as a
        // plain cascade item or a separator, the call is silently ignored. The listener is wrapped
        // in a TypedListener so it receives typed SelectionEvents.
        if ((style & (SWT.CHECK | SWT.RADIO | SWT.PUSH)) == 0) {
            return;
        }
        checkWidget();
        if (listener == null) {
            SWT.error(SWT.ERROR_NULL_ARGUMENT);
        }
        TypedListener typedListener = new TypedListener(listener);
        addListener(SWT.Selection, typedListener);
    }

    public void removeSelectionListener(SelectionListener listener) {
        // Same style filter as addSelectionListener. The call resolves to Widget's overload that
        // takes the typed listener and drops the TypedListener wrapping it.
        if ((style & (SWT.CHECK | SWT.RADIO | SWT.PUSH)) == 0) {
            return;
        }
        removeListener(SWT.Selection, listener);
    }

    protected void clearBackground() {
        // The equality check skips a redundant setBackground call when the menu colour is already
        // in place, for example on repeated exit events.
        if (getBackground().equals(MenuSettings.MENU_BG_COLOR)) {
            return;
        }
        this.setBackground(MenuSettings.MENU_BG_COLOR);
    }

    protected void fillSelectionBackground() {
        // Applies the hover colour, again skipping the call if it is already the background.
        if (getBackground().equals(MenuSettings.MENU_ITEM_HOVER_COLOR)) {
            return;
        }
        this.setBackground(MenuSettings.MENU_ITEM_HOVER_COLOR);
    }

    /**
     * Closes pull down menu attached to this item.
     */
    protected void hidePullDownMenu() {
        // Only cascade items are affected. The item loses its highlight, the pulldown's hovered
        // item is reset with menuItemHovered(null), and the pulldown is then hidden.
        if ((style & SWT.CASCADE) == SWT.CASCADE) {
            clearBackground();
            MDMenu aPullDownMenu = getPullDownMenu();
            if (aPullDownMenu != null) {
                aPullDownMenu.menuItemHovered(null);
                aPullDownMenu.hide();
            }
        }
    }

    /**
     * Is one of this item's submenu contains the given point.
     *
     * @param x - x-coordinate
     * @param y - y-coordinate
     */
    protected boolean containsInSubMenu(int x, int y) {
        // Returns false unless this is a cascade item whose pulldown exists and is visible, so a
        // hidden submenu never claims a point; the coordinates are passed on unchanged.
        if ((style & SWT.CASCADE) == SWT.CASCADE && pullDownMenu != null && pullDownMenu.isVisible()) {
            return pullDownMenu.containsRecursively(x, y);
        }
        return false;
    }

    @Override
    public void mouseEnter(MouseEvent e) {
        // isInside is set first because the delayed task below checks it; the parent is then told
        // which item was entered and the item is highlighted.
        isInside = true;
        parentMenu.menuItemEntered(this);
        fillSelectionBackground();
        if ((style & SWT.CASCADE) == SWT.CASCADE) {
            final MDMenu menu = getPullDownMenu();
            if (menu != null) {
                // The item bounds are captured now in display coordinates, so the pulldown is
                // placed relative to where the item was when the pointer entered.
                Point leftTop = toDisplay(0, 0);
                final Rectangle menuItemRect = new Rectangle(leftTop.x, leftTop.y, getSize().x, getSize().y);
                // The pulldown opens after 300 ms on the UI thread, and only if the pointer has
                // not left the item by then, so a quick pass over the item does not open it.
                getDisplay().timerExec(300, new Runnable() {
                    @Override
                    public void run() {
                        if (isInside) {
                            menu.show(menuItemRect);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void mouseExit(MouseEvent e) {
        isInside = false;
        if ((style & SWT.CASCADE) == SWT.CASCADE) {
            MDMenu menu = getPullDownMenu();
            if (menu != null) {
                // The exit point is converted to display coordinates and tested against the
                // pulldown. Moving from the item into its open submenu keeps the submenu shown and
                // the item highlighted; any other exit hides it and clears the highlight.
                Point p = toDisplay(e.x, e.y);
                if (!menu.contains(p)) {
                    menu.hide();
                    clearBackground();
                }
            }
        } else {
            // Non-cascade items just drop the highlight.
            clearBackground();
        }
    }

    @Override
    public void mouseHover(MouseEvent e) {
        // Hover opens the pulldown at once if it is not yet visible, alongside the timer in
        // mouseEnter; the parent is told of the hover for every non-separator item.
        if ((style & SWT.CASCADE) == SWT.CASCADE) {
            MDMenu menu = getPullDownMenu();
            if (menu != null && !menu.isVisible()) {
                Point leftTop = toDisplay(0, 0);
                Rectangle menuItemRect = new Rectangle(leftTop.x, leftTop.y, getSize().x, getSize().y);
                menu.show(menuItemRect);
            }
        }
        parentMenu.menuItemHovered(this);
    }

    @Override
    public void mouseDoubleClick(MouseEvent e) {
        // nothing to do
    }

    @Override
    public void mouseDown(MouseEvent e) {
        // nothing to do
    }

    @Override
    public void mouseUp(MouseEvent e) {
        // A radio item always becomes selected and fires, even when it was already selected and
        // setSelection does nothing. A check item toggles. A push item fires without any state
        // change. Items with none of these bits, such as plain cascade items, fire nothing on
        // click.
        if ((style & SWT.RADIO) == SWT.RADIO) {
            setSelection(true);
            fireSelectionEvent(e);
        } else if ((style & SWT.CHECK) == SWT.CHECK) {
            setSelection(!getSelection());
            fireSelectionEvent(e);
        } else if ((style & SWT.PUSH) == SWT.PUSH) {
            fireSelectionEvent(e);
        }
    }

    @Override
    public void paintControl(PaintEvent e) {
        // The event widget is this item, so its client area drives the layout.
        Composite c = (Composite) e.widget;
        Rectangle area = c.getClientArea();

        GC gc = e.gc;

        if (isSeparator) {
            // Separators draw one line across the full width at half of SEPARATOR_HEIGHT, and the
            // previous foreground is restored so the GC is left as it was found.
            Color oldColor = gc.getForeground();
            gc.setForeground(MenuSettings.SEPARATOR_COLOR);
            gc.drawLine(area.x, MenuSettings.SEPARATOR_HEIGHT / 2, area.x + area.width, MenuSettings.SEPARATOR_HEIGHT / 2);
            gc.setForeground(oldColor);
        } else {
            // Draw the left icon,right icon and text.
            int height = Math.max(0, area.height - MenuSettings.MENU_ITEM_TOP_MARGIN - MenuSettings.MENU_ITEM_BOTTOM_MARGIN);
            // Columns run left to right: left margin, image column, spacing, text, spacing, arrow
            // column, right margin. The top and bottom margins shrink every column's height,
            // clamped at 0 for very small items.
            Rectangle clipRect = new Rectangle(area.x + MenuSettings.MENU_ITEM_LEFT_MARGIN, area.y + MenuSettings.MENU_ITEM_TOP_MARGIN, MenuSettings.LEFT_COLUMN_WIDTH, height);
            drawLeftPart(gc, clipRect);
            // The text column gets what is left after all fixed columns, margins and both
            // spacings, clamped at 0. This is the same sum computeSize adds around textWidth, so
            // an item laid out at its computed width gets a text column exactly textWidth wide.
            int width = Math.max(0, area.width - (MenuSettings.MENU_ITEM_LEFT_MARGIN + MenuSettings.LEFT_COLUMN_WIDTH + MenuSettings.MENU_ITEM_SPACING) - (MenuSettings.MENU_ITEM_SPACING + MenuSettings.RIGHT_COLUMN_WIDTH + MenuSettings.MENU_ITEM_RIGHT_MARGIN));
            clipRect = new Rectangle(clipRect.x + clipRect.width + MenuSettings.MENU_ITEM_SPACING, area.y + MenuSettings.MENU_ITEM_TOP_MARGIN, width, height);
            drawCenterPart(gc, clipRect);
            // The arrow column is drawn only for cascade items; for other items that space stays
            // empty.
            if ((style & SWT.CASCADE) == SWT.CASCADE) {
                clipRect = new Rectangle(clipRect.x + clipRect.width + MenuSettings.MENU_ITEM_SPACING, area.y + MenuSettings.MENU_ITEM_TOP_MARGIN, MenuSettings.RIGHT_COLUMN_WIDTH, height);
                drawRightPart(gc, clipRect);
            }
        }
    }

    /**
     * Centers the image in its column and clips to the column, so an oversized image is cut
     * instead of covering the text. For example, a 16-pixel image in a 24-pixel column starts 4
     * pixels in. The previous clip is restored afterwards.
     */
    private void drawLeftPart(GC gc, Rectangle rect) {
        if (leftImage == null) {
            return;
        }
        Rectangle oldClip = gc.getClipping();
        gc.setClipping(rect);
        Rectangle imageRect = leftImage.getBounds();
        int x = (rect.width - imageRect.width) / 2;
        int y = (rect.height - imageRect.height) / 2;
        gc.drawImage(leftImage, rect.x + x, rect.y + y);
        gc.setClipping(oldClip);
    }

    private void drawCenterPart(GC gc, Rectangle rect) {
        // The text starts at the column's left edge and is centered vertically; text wider than
        // the column is clipped at its right edge.
        if (text == null) {
            return;
        }
        Rectangle oldClip = gc.getClipping();
        gc.setClipping(rect);
        Point textSize = gc.textExtent(text);
        int y = (rect.height - textSize.y) / 2;
        gc.drawString(text, rect.x, rect.y + y);
        gc.setClipping(oldClip);
    }

    /**
     * The arrow is right-aligned in its column and centered vertically; for example, a 10-pixel
     * arrow in a 16-pixel column is offset 6 pixels.
     */
    private void drawRightPart(GC gc, Rectangle rect) {
        Rectangle oldClip = gc.getClipping();
        gc.setClipping(rect);
        Rectangle imageRect = arrowImage.getBounds();
        int x = rect.width - imageRect.width;
        int y = (rect.height - imageRect.height) / 2;
        gc.drawImage(arrowImage, rect.x + x, rect.y + y);
        gc.setClipping(oldClip);
    }

    @Override
    public Point computeSize(int wHint, int hHint) {
        // Control's two-argument version forwards to the three-argument one, so both entry points
        // follow the width rule below.
        return super.computeSize(wHint, hHint);
    }

    @Override
    public Point computeSize(int wHint, int hHint, boolean changed) {
        if (text == null) { // no text - this is the separator
            return super.computeSize(wHint, hHint, changed);
        }
        // Items with text ask for a width made of every fixed column plus the cached textWidth,
        // while the height hint passes through unchanged.
        return super.computeSize(MenuSettings.MENU_ITEM_LEFT_MARGIN + MenuSettings.LEFT_COLUMN_WIDTH + MenuSettings.MENU_ITEM_SPACING + textWidth + MenuSettings.MENU_ITEM_SPACING + MenuSettings.RIGHT_COLUMN_WIDTH + MenuSettings.MENU_ITEM_RIGHT_MARGIN, hHint, changed);
    }

    @Override
    public void dispose() {
        // Unregisters every listener added in the constructor and setupItem, including the parent
        // menu's Selection listener, and drops the parent reference before the widget itself is
        // disposed.
        removeMouseListener(this);
        removeMouseTrackListener(this);
        removePaintListener(this);
        removeListener(SWT.Selection, parentMenu);
        parentMenu = null;
        super.dispose();
    }
}

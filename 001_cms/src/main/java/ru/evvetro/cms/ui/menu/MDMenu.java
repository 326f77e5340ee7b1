package ru.evvetro.cms.ui.menu;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

import ru.evvetro.cms.design.MenuSettings;

/**
 * Menu holder.<br>
 * Contains all menu infrastructure needed for accessing all menu capabilities and properties.
 * 
 */
public class MDMenu implements Listener{
	
	/**
	 * Every constructor overwrites or keeps this default; only the two-argument public constructor
	 * changes it.
	 */
	private int style = SWT.POP_UP;
	private final Display display;
	private final Shell menuShell;
	private MDMenu parentMenu;
	/**
	 * A HashSet, so adding the same listener twice registers it once, and listeners are called in
	 * no fixed order.
	 */
	Set<MenuListener> menuListeners = new HashSet<MenuListener>();

	/**
	 * Constructs a new instance of MDMenu with no parent, thus having a Shell as a parent.
	 */
	protected MDMenu(Display display) {
		this.display = display;
		// NO_FOCUS keeps the menu shell from taking focus away from the window it opens over.
		this.menuShell = new Shell(display, SWT.NO_FOCUS | SWT.TOOL);
		prepareShellMenu();
	}
	
	/**
	 * Constructs a new MDMenu given a parent Control and a style value describing its behavior and appearance.
	 * 
	 * */
	public MDMenu(Control control, int style) {
		// Style is assigned after the shell is built, so shell creation never depends on it.
		this (control);
		this.style = style;
	}
	
	/**
	 * Constructs a new MDMenu given a parent Control.
	 */
	public MDMenu(Control control) {
		this.display = control.getDisplay();
		// The menu shell is a child of the control's shell, so SWT disposes it together with that
		// shell.
		this.menuShell = new Shell(control.getShell(), SWT.NO_FOCUS | SWT.TOOL);
		prepareShellMenu();
	}
	/**
	 * Constructs a new instance of MDMenu that is logically branching another MDMenu.
	 *
	 */
	protected MDMenu(MDMenu parentMenu) {
		// A submenu's shell is a child of its parent menu's shell.
		this(parentMenu.getBody());
		this.parentMenu = parentMenu;
		// The parent listens for Selection on this shell, so a selection here runs the parent's
		// handleEvent, which forwards it further up until the root menu.
		addListener(SWT.Selection, this.parentMenu);
	}
	/**
	 * Constructs a new MDMenu given a parent MDMenuItem.
	 */
	public MDMenu(MDMenuItem item) {
		// Creates a submenu of the item's menu; this constructor does not attach the item to the
		// result.
		this(item.getParentMenu());
	}
	
	protected MDMenu getParentMenu() {
		return parentMenu;
	}

	protected Shell getBody() {
		return menuShell;
	}
	
	private void prepareShellMenu() {
		// INHERIT_FORCE makes child items paint the menu background.
		menuShell.setBackgroundMode(SWT.INHERIT_FORCE);
		menuShell.setBackground(MenuSettings.MENU_BG_COLOR);
		// A single vertical column with no gaps or margins; fill stretches every item to the
		// widest one.
		RowLayout layout = new RowLayout(SWT.VERTICAL );
		layout.spacing = 0;
		layout.fill = true;
		layout.marginTop = 0;
		layout.marginRight = 0;
		layout.marginLeft = 0;
		layout.marginBottom = 0;
		menuShell.setLayout(layout);
		// The shell starts hidden; the first show is then a real change and fires menuShown.
		menuShell.setVisible(false);
	}
	
	protected void addMenuItem(MDMenuItem item) {
		// Items must be created with this menu as parent; otherwise SWT.error throws
		// IllegalArgumentException.
		if (item.getParentMenu() != this) SWT.error(SWT.ERROR_INVALID_PARENT);
		RowData layoutData = new RowData(MenuSettings.MENU_ITEM_MIN_WIDTH, MenuSettings.MENU_ITEM_MIN_HEIGHT);
		if ((item.getStyle() & SWT.SEPARATOR) != 0) {
			layoutData.height = MenuSettings.SEPARATOR_HEIGHT;
		}
		item.setLayoutData(layoutData);
		// The shell is repacked after every added item so its size follows the item list.
		menuShell.pack();
	}

	public boolean isVisible() {
		return menuShell.isVisible();
	}
	
	
	/**
	 * Show or hide this menu, notifying menu listeners on change.<br>
	 * 
	 */
	protected void setVisible(boolean visible) {
		// Listeners fire only on an actual change, so repeated hide or show calls send no
		// duplicate events.
		if (menuShell.isVisible() == visible) return;
		menuShell.setVisible(visible);
		notifyMenuListeners(visible);
	}
	
	public int getStyle() {
		return style;
	}
	
	/**
	 * Show this menu at the given point.<br>
	 * @param point is a point in display coordinate system
	 */
	public void show(Point point) {
		show(point.x, point.y);
	}

	/**
	 * Show this menu at the given point.<br>
	 * @param x
	 * @param y specifies a point in display coordinate system
	 */
	public void show(int x, int y) {
		// Only the primary monitor's client area is used, so a menu opened on another monitor is
		// fitted to the primary one.
		Rectangle displayRect = display.getPrimaryMonitor().getClientArea();
		menuShell.pack();
		// The point becomes a 1x1 rectangle, so the menu opens one pixel right of the point.
		menuShell.setLocation(whereToDisplayMenu(new Rectangle(x, y, 1, 1), displayRect));
		setVisible(true);
	}
	
	
	/**
	 * Make this menu visible.<br>
	 * @param menuItemRect specifies a menu item bounds in the display coordinate system
	 * */
	protected void show(Rectangle menuItemRect) {
		// An already visible menu is not moved.
		if (menuShell.isVisible()) return;
		
		Rectangle displayRect = display.getPrimaryMonitor().getClientArea();
		menuShell.pack();
		Point p = new Point(0, 0);
		// POP_UP is tested first and wins when both bits are set; with neither bit set the menu
		// appears at (0, 0).
		if ((style & SWT.POP_UP) == SWT.POP_UP) {
			p = whereToDisplayMenu(menuItemRect, displayRect);
		} else if ((style & SWT.DROP_DOWN) == SWT.DROP_DOWN) {
			p = whereToDisplayDropDownMenu(menuItemRect, displayRect);
		}
		menuShell.setLocation(p);
		
		setVisible(true);
	}
	
	/**
	 * Hide this menu.
	 */
	protected void hide() {
		setVisible(false);
	}
	
	/**
	 * Hide this menu and all its opened submenus.
	 */
	protected void hideRecursively() {
		for (Control c : menuShell.getChildren()) {
			if (c instanceof MDMenuItem) {
				MDMenuItem item = (MDMenuItem)c;
				item.hidePullDownMenu();
			}
		}
		setVisible(false);
	}
	
	
	/**
	 * Computes Point where it is best to display the menu.<br>
	 * If there is no parent MDMenu, then the point is shifted, so that the menu isn't out of the screen.<br>
	 * @param menuItemRect a bounding rectangle for the menu item, for which the menu is displayed on
	 * @param screenRect a screen bounds:<br>
	 *  for primary monitor you may take getPrimaryMonitor().getClientArea() -<br>
	 *  for multimonitor environment you may take display.getBounds()
	 * */
	private Point whereToDisplayMenu(Rectangle menuItemRect, Rectangle screenRect) {
		// Example with a screen of 0..1000 by 0..800: item at x=800, y=700, width 100 and a
		// 150x200 menu. Bottom 900 > 800, so y = 800 - 200 = 600. Right edge 1050 > 1000, so a
		// root menu gets x = 850 and a submenu opens to the left at x = 650.
		Point where = new Point(0, 0);
		
		// process vertical coordinate
		Point menuSize = menuShell.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		if (menuItemRect.y+menuSize.y > screenRect.y+screenRect.height) {
			if ((screenRect.y+screenRect.height - menuSize.y) > screenRect.y) {
				where.y = screenRect.y+screenRect.height - menuSize.y;
			} else 
				if ((menuItemRect.y + menuItemRect.height - menuSize.y) < screenRect.y) {
					where.y = screenRect.y;
				} else {
					where.y = menuItemRect.y+menuItemRect.height;
				}
		} else {
			where.y = menuItemRect.y;
		}
		
		// process horizontal coordinate
		if (menuItemRect.x+menuItemRect.width+menuSize.x  > screenRect.x + screenRect.width) {
			// Only a root menu is pinned to the right screen edge; submenus flip to the left side
			// of their item.
			if (screenRect.width - menuSize.x > 0 && parentMenu == null) {
				where.x = screenRect.x + screenRect.width - menuSize.x;
			} else
				if (menuItemRect.x - menuSize.x < screenRect.width) {
					where.x = menuItemRect.x - menuSize.x;
				} else {
					where.x = screenRect.x;
				}
		} else {
			where.x = menuItemRect.x + menuItemRect.width;
		}
		return where;
	}
	
	

	/**
	 * Computes coordinates for displaying menu as a drop-down menu.<br>
	 * @param controlRect specifies a bounds of the control this menu is attached to in the display coordinate system
	 * */
	private Point whereToDisplayDropDownMenu(Rectangle controlRect, Rectangle screenRect) {
		// The menu opens below the control, left-aligned with it, when it fits.
		Point where = new Point(0, 0);
		
		// process vertical coordinate
		Point menuSize = menuShell.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		if (controlRect.y+controlRect.height + menuSize.y > screenRect.y+screenRect.height) { // don't fits on the screen by height
			if ((controlRect.y - menuSize.y) > screenRect.y) { // move it on the top of the Control
				where.y = screenRect.y + controlRect.y - menuSize.y;
			} else { // even then it still doesn't fit into the screen
				where.y = screenRect.y+screenRect.height - menuSize.y;
			}
		} else where.y = controlRect.y+controlRect.height;
		
		
		// process horizontal coordinate
		if (controlRect.x + menuSize.x > screenRect.x + screenRect.width) {
			// Only a root menu is aligned to the right screen edge; otherwise it starts at the
			// screen's left edge.
			if (screenRect.width - menuSize.x > screenRect.x  && parentMenu == null) { // don't fits on the screen by width
				where.x = screenRect.x + screenRect.width - menuSize.x;
			} else where.x = screenRect.x;
		} else where.x = controlRect.x;  
		return where;
	}
	

	
	/**
	 * Return whether or not the given point (x, y) lies inside the bounds of this menu.
	 */
	protected boolean contains(Point cursor) {
		// Shell bounds are in display coordinates, so the point must be too.
		return menuShell.getBounds().contains(cursor);
	}
	/**
	 * Return whether or not the given point (x, y) lies inside the bounds of this menu.
	 */
	protected boolean contains(int x, int y) {
		return menuShell.getBounds().contains(x, y);
	}
	
	/**
	 * Return whether or not the given point (x, y) lies inside the bounds of this menu or any of its visible submenus.
	 */
	protected boolean containsRecursively(Point p) {
		return containsRecursively(p.x, p.y);
	}

	/**
	 * Return whether or not the given point (x, y) lies inside the bounds of this menu or any of its visible submenus.
	 */
	protected boolean containsRecursively(int x, int y) {
		if (contains(x, y)) return true;
		boolean flag = false;
		for (Control c : menuShell.getChildren()) {
			if (c instanceof MDMenuItem) {
				MDMenuItem item = (MDMenuItem)c;
				flag = item.containsInSubMenu(x, y);
				if (flag) return true;
			}
		}
		return false;
	}
	
	
	public int getItemCount() {
		// Counts every child control, not only MDMenuItem instances.
		return menuShell.getChildren().length;
	}
	
	/**
	 * Recursively close all visible submenus in hierarchical menus.
	 */
	protected void closeAllSubMenus() {
		closeAllSubMenus(null);
	}
	
	
	/**
	 * Recursively close all visible submenus in hierarchical menus, except for the submenu
	 * attached to the given exclusion MDMenuItem.<br>
	 * @param exclusion controlled MDMenuItem, the submenu of which should not be closed
	 */
	protected void closeAllSubMenus(MDMenuItem exclusion) {
		for (Control c : menuShell.getChildren()) {
			// Compared by identity; a null exclusion skips nothing.
			if (c == exclusion) continue;
			if (c instanceof MDMenuItem) {
				MDMenuItem menuItem = (MDMenuItem)c;
				// Only CASCADE items own pull-down menus that can be open.
				if ((menuItem.getStyle() & SWT.CASCADE) != 0) menuItem.hidePullDownMenu();
			}
		}
	}
	
	/**
	 * Notify parent menu that its child menu item was hovered. This will result in closing all
	 * dropdown menus except that attached to the hovered menu item.
	 * */
	protected void menuItemHovered(MDMenuItem item) {
		closeAllSubMenus(item);
	}
	
	/**
	 * Notify parent menu that its child menu item was entered using keyboard.<br>
	 * The background of all other items is cleared and the parent menu is notified.
	 * */
	protected void menuItemEntered(MDMenuItem item) {
		for (Control c : menuShell.getChildren()) {
			if (c instanceof MDMenuItem) {
				MDMenuItem menuItem = (MDMenuItem)c;
				if (!menuItem.equals(item)) menuItem.clearBackground();
			}
		}
		if (parentMenu != null) {
			parentMenu.submenuEntered(this);
		}
	}
	
	/**
	 * Highlights the cascade item whose pull-down menu is the given submenu.
	 */
	private void submenuEntered(MDMenu mdMenu) {
		for (Control c : menuShell.getChildren()) {
			if (c instanceof MDMenuItem) {
				MDMenuItem menuItem = (MDMenuItem)c;
				if ((menuItem.getStyle() & SWT.CASCADE) == SWT.CASCADE) {
					if (menuItem.getPullDownMenu() != null && menuItem.getPullDownMenu().equals(mdMenu)) {
						menuItem.fillSelectionBackground();
						submenuEntered(menuItem.getParentMenu());
					}
				}
			}
		}
	}
	
	/**
	 * Notify parent menu that its child radio menu item was selected.<br>
	 * All other radio menu items will be deselected.<br>
	 * This notification will be fired only if an argument item has a SWT.RADIO style.
	 */
	protected void radioMenuItemSelected(MDMenuItem item) {
		// Non-radio items are ignored; the selected item itself is left unchanged.
		if ((item.getStyle() & SWT.RADIO) == 0) return;
		for (Control c : menuShell.getChildren()) {
			if (c instanceof MDMenuItem) {
				MDMenuItem menuItem = (MDMenuItem)c;
				if (!c.equals(item)) menuItem.clearRadiosSelection();
			}
		}
	}
	
	/**
	 * Checks whether menu was disposed.
	 */
	public boolean isDisposed() {
		return menuShell.isDisposed();
	}
	
	protected void addListener(int eventType, Listener listener) {
		menuShell.addListener(eventType, listener);
	}
	
	protected void removeListener(int eventType, Listener listener) {
		menuShell.removeListener(eventType, listener);
	}
	
	
	/**
	 * Fires Selection on this shell, which reaches the parent through the listener added in the
	 * submenu constructor.
	 */
	private void notifyParentAboutSelection() {
		if (parentMenu != null) {
			Event event = new Event();
			event.display = menuShell.getDisplay();
			event.widget = menuShell;
			event.type = SWT.Selection;
			event.item = null;
			menuShell.notifyListeners(SWT.Selection, event);
		}
	}
	
	@Override
	public void handleEvent(Event event) {
		switch (event.type) {
		// notify parent menu about selection
		case SWT.Selection:
			// Submenus close before this menu hides so no descendant stays on screen; the parent
			// is told last.
			closeAllSubMenus();
			setVisible(false);
			notifyParentAboutSelection();
			break;
		}
	}
	
	private void notifyMenuListeners(boolean visible) {
		Event e = new Event();
		e.display = menuShell.getDisplay();
		e.widget = menuShell;
		if (visible) e.type = SWT.Show;
		else e.type = SWT.Hide;
		
		// MenuEvent needs an Event carrying a widget, so one is built from this shell.
		MenuEvent event = new MenuEvent(e);
		// Listeners must not add or remove menu listeners inside these callbacks; the HashSet
		// iterator would throw ConcurrentModificationException.
		if (visible) for (MenuListener l : menuListeners) l.menuShown(event);
		else for (MenuListener l : menuListeners) l.menuHidden(event);
	}
	
	public void addMenuListener(MenuListener listener) {
		menuListeners.add(listener);		
	}
	public void removeMenuListener(MenuListener listener) {
		menuListeners.remove(listener);
	}
	
	public void dispose() {
		// Unhooks from the parent first so the disposed shell no longer forwards selections.
		if (parentMenu != null) {
			removeListener(SWT.Selection, parentMenu);
			parentMenu = null;
		}
		// Cleared before disposal, so no menuHidden is sent on dispose.
		menuListeners.clear();
		menuShell.dispose();
	}

}

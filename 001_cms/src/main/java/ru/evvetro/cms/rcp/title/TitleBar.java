/*
 * A composite at the top of the shell with two rows. The title row holds a menu button, the
 * perspective breadcrumb, a pin button and a close button; an extras row stays excluded from
 * layout until content is added through createContent. The constructor registers the bar with
 * Activator as the title bar container and wires the pin button to the slide component. That
 * component calls setStub when pinning and receives controlResized after each extras change. Every
 * size change recomputes the bar's height for its width so the shell and slide component can place
 * it.
 */
package ru.evvetro.cms.rcp.title;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.core.commands.NotHandledException;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchCommandConstants;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.mihalis.opal.obutton.OButton;

import ru.evvetro.cms.design.TitleDesignSettings;
import ru.evvetro.cms.ui.Activator;
import ru.evvetro.cms.ui.breadcrumb.BreadcrumbControl;
import ru.evvetro.cms.ui.factories.CompositeFactory;
import ru.evvetro.cms.ui.menu.MDMenu;
import ru.evvetro.cms.ui.menu.MDMenuInvoker;
import ru.evvetro.cms.ui.menu.MDMenuItem;

public class TitleBar extends Composite implements TitleBarContainer {

	private final TitleFactory factory = new TitleFactory();
	private Composite title;
	private Composite extras;

	private OButton md;
	private OButton pin;
	private OButton close;
	/**
	 * Drives pinning; assigned after createContents, which does not use it.
	 */
	private final TitleBarSlideComponent titleBarSlideComponent;
	private PerspectiveBreadcrumbBuilder perspectiveBreadcrumbBuilder;

	public TitleBar(final Shell shell,
			TitleBarSlideComponent titleBarSlideComponent) {
		super(shell, SWT.None);
		createContents();
		// Gives the bar its preferred size before the slide component places it.
		setSize(computeSize(SWT.DEFAULT, SWT.DEFAULT));
		this.titleBarSlideComponent = titleBarSlideComponent;
		pin.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				TitleBar.this.titleBarSlideComponent.pin();
			}
		});
		// Lets other code place extra content into this bar through TitleBarContainer.
		Activator.registerTitleBarContainer(this);
	}

	private void createContents() {
		// One column with no spacing: the title row first, the extras row second, and a stub
		// appended third by setStub.
		setLayout(GridLayoutFactory.fillDefaults().spacing(0, 0)
				.equalWidth(false).create());
		title = new Composite(this, SWT.NONE);
		title.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL)
				.grab(true, false).create());

		extras = new Composite(this, SWT.NONE);
		// exclude(true) keeps the empty extras row from taking space until createContent replaces
		// this layout data.
		extras.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL)
				.grab(true, false).exclude(true).create());
		extras.setLayout(new FillLayout());

		createTitleContent(title);

		setColors();
	}

	private void createTitleContent(Composite title) {
		// Four columns filled in creation order: menu button, breadcrumb, pin, close.
		// createBreadcrumb must run between the menu button and the pin to keep that order.
		GridLayoutFactory.fillDefaults().numColumns(4).spacing(0, 0).applyTo(title);
		md = factory.createMD(title);
		md.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL)
				.hint(TitleDesignSettings.MD_WIDTH, TitleDesignSettings.HEIGHT).create());
		// The handler hooks itself to the button and its menu in its constructor, so no reference
		// is kept here.
		new MainMenuHandler(md);

		createBreadcrumb(title);

		pin = factory.createPin(title);
		pin.setSelection(true);
		pin.setLayoutData(GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER)
				.indent(10, 0).hint(TitleDesignSettings.PIN_SIZE, TitleDesignSettings.PIN_SIZE).create());
		close = factory.createClose(title);
		close.setLayoutData(GridDataFactory.fillDefaults().indent(TitleDesignSettings.PIN_TO_CLOSE, 0).hint(TitleDesignSettings.CLOSE_WIDTH, TitleDesignSettings.HEIGHT)
				.create());

	}

	private void createBreadcrumb(Composite parent) {
		// The cast requires the registered breadcrumb service to be a BreadcrumbServiceImpl. The
		// breadcrumb is built for the window that is active when the title bar is created.
		perspectiveBreadcrumbBuilder = new PerspectiveBreadcrumbBuilder(
				(BreadcrumbServiceImpl) Activator.getBreadcrumbService());
		BreadcrumbControl control = perspectiveBreadcrumbBuilder.build(parent,
				PlatformUI.getWorkbench().getActiveWorkbenchWindow());
		control.setBackground(TitleDesignSettings.COLOR);
		// The breadcrumb takes all free width between the menu button and the pin.
		GridData gdBreadcrumb = new GridData(SWT.FILL, SWT.FILL, true, true);
		gdBreadcrumb.horizontalIndent = TitleDesignSettings.LOGO_TO_BREADCRUMB;
		control.setLayoutData(gdBreadcrumb);

	}

	/**
	 * Builds the menu button's drop-down and runs a workbench command for each item, mirroring the
	 * menu's open state in the button's selection.
	 */
	private static class MainMenuHandler extends SelectionAdapter implements
			MenuListener, DisposeListener, MouseListener {

		private final OButton mdButton;
		private final ICommandService cmdService;
		final MDMenuInvoker invoker;

		public MainMenuHandler(OButton button) {
			this.mdButton = button;
			this.cmdService = (ICommandService) PlatformUI.getWorkbench()
					.getService(ICommandService.class);
			MDMenu mdMenu = new MDMenu(mdButton, SWT.DROP_DOWN);
			// Seven push items in this order, each keyed by its command id.
			addMenuItem(mdMenu, SWT.PUSH, IWorkbenchCommandConstants.WINDOW_PREFERENCES);
			addMenuItem(mdMenu, SWT.PUSH, IWorkbenchCommandConstants.HELP_HELP_CONTENTS);
			addMenuItem(mdMenu, SWT.PUSH, "org.eclipse.equinox.p2.ui.sdk.update");
			addMenuItem(mdMenu, SWT.PUSH, "org.eclipse.equinox.p2.ui.sdk.install");
			addMenuItem(mdMenu, SWT.PUSH, IWorkbenchCommandConstants.FILE_RESTART);
			addMenuItem(mdMenu, SWT.PUSH, "ru.evvetro.cms.ui.aboutHandler");
			addMenuItem(mdMenu, SWT.PUSH, IWorkbenchCommandConstants.FILE_EXIT);
			this.invoker = new MDMenuInvoker(mdButton, mdMenu);
			mdMenu.addMenuListener(this);
			mdButton.addMouseListener(this);
		}

		/**
		 * For a command id with no definition, getName throws NotDefinedException; the item is
		 * still added, only without text. The item's data is the command id that widgetSelected
		 * runs, and the handler listens for the item's selection and disposal.
		 */
		private void addMenuItem(MDMenu menu, int type, String cmdId) {
			Command cmd = cmdService.getCommand(cmdId);
			MDMenuItem item = new MDMenuItem(menu, SWT.PUSH);
			try {
				item.setText(cmd.getName());
			} catch (NotDefinedException e) {
				e.printStackTrace();
			}
			item.setData(cmdId);
			item.addSelectionListener(this);
			item.addDisposeListener(this);
		}

		@Override
		public void menuHidden(MenuEvent e) {
			mdButton.setSelection(false);
		}

		@Override
		public void menuShown(MenuEvent e) {
			mdButton.setSelection(true);
		}

		@Override
		public void widgetSelected(SelectionEvent e) {
			// Only menu items carry a command id in their data.
			if (e.widget instanceof MDMenuItem) {
				MDMenuItem item = (MDMenuItem) e.widget;
				String cmdId= (String) item.getData();
				executeCommandById(cmdId);
			}
			
		}

		@Override
		public void widgetDisposed(DisposeEvent e) {
			// Detaches the handler and clears the command id when a menu item is disposed.
			if (e.widget instanceof MDMenuItem) {
				MDMenuItem item = (MDMenuItem) e.widget;
				item.removeSelectionListener(this);
				item.removeDisposeListener(this);
				item.setData(null);
			}

		}

		@Override
		public void mouseDoubleClick(MouseEvent e) {
		}

		@Override
		public void mouseDown(MouseEvent e) {
		}

		@Override
		public void mouseUp(MouseEvent e) {
			// Button 3 is the right mouse button in SWT. It flips the button's selection, and
			// redraw followed by update repaints it at once.
			if (e.button == 3) {
				mdButton.setSelection(!mdButton.getSelection());
				mdButton.redraw();
				mdButton.update();
			}
		}
		
		/**
		 * Runs the command through the handler service with no triggering event; any failure is
		 * printed and nothing else happens.
		 */
		protected static void executeCommandById(String commandId) {
			IHandlerService handlerService = (IHandlerService) PlatformUI
					.getWorkbench().getService(IHandlerService.class);
			try {
				handlerService.executeCommand(commandId, null);
			} catch (ExecutionException ex) {
				ex.printStackTrace();
			} catch (NotDefinedException ex) {
				ex.printStackTrace();
			} catch (NotEnabledException ex) {
				ex.printStackTrace();
			} catch (NotHandledException ex) {
				ex.printStackTrace();
			}
		}

	
	}

	private void setColors() {
		title.setBackground(TitleDesignSettings.COLOR);
	}

	/**
	 * Moves the slide stub into the bar as its last row, keeps the stub's current size as the
	 * layout hint, and resizes the bar to the shell's width with the new height.
	 */
	public void setStub(Control stub) {
		stub.setParent(this);
		stub.setVisible(true);
		// moveBelow(null) puts the stub last in the child order, which GridLayout uses as the row
		// order.
		stub.moveBelow(null);
		stub.setLayoutData(GridDataFactory.fillDefaults().grab(true, false)
				.hint(stub.getSize()).create());
		setSize(computeSize(getShell().getSize().x, SWT.DEFAULT));
	}

	@Override
	public Control createContent(CompositeFactory factory) {
		Control control = factory.create(extras);
		extras.setVisible(true);
		extras.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL)
				.grab(true, false).create());
		setSize(computeSize(getSize().x, SWT.DEFAULT));
		getShell().layout(true, true);
		titleBarSlideComponent.controlResized(null);
		return control;
	}

	@Override
	public void removeContent() {
		// Does nothing when the extras row is empty, so a second call changes nothing.
		if (extras.getChildren().length > 0) {
			extras.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL)
					.grab(true, false).exclude(true).create());
			extras.setVisible(false);
			// Every child is disposed, not just the last one added.
			for (Control child : extras.getChildren()) {
				child.dispose();
			}
			setSize(computeSize(getSize().x, SWT.DEFAULT));
			getShell().layout(true, true);
			titleBarSlideComponent.controlResized(null);
		}
	}

}

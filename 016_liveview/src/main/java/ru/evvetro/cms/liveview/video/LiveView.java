/*
 * Fills its parent with a live-video area opened through LiveViewContext, and uses breadcrumb
 * events to learn when this view is shown or hidden. On the first selection it builds a title
 * factory around the controller and puts it in the shared title bar. On deselection it closes the
 * context, clears the title bar and drops the factory. The factory field marks whether the title
 * is up, so each step runs once per show/hide cycle. createPartControl must run before any
 * viewSelected, because the factory needs the controller.
 */
package ru.evvetro.cms.liveview.video;

import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.views.IViewDescriptor;

import ru.evvetro.cms.liveview.Activator;
import ru.evvetro.cms.liveview.context.LiveViewContext;
import ru.evvetro.cms.liveview.title.LiveTitleFactory;
import ru.evvetro.cms.liveview.video.controllers.LiveViewController;
import ru.evvetro.cms.ui.factories.CompositeFactory;
import ru.evvetro.cms.ui.services.BreadcrumbListener;

public class LiveView extends ViewPart implements BreadcrumbListener {

	public static final String VIEW_ID = "ru.evvetro.cms.view.live";

	private Composite composite;

	private LiveViewController liveViewController;
	
	private CompositeFactory factory; 

	public LiveView() {
	}

	@Override
	public void createPartControl(Composite parent) {
		parent.setLayout(getMainLayout());
		
		composite = parent;
		// The controller returned here is the one later handed to LiveTitleFactory, so both share
		// one split screen.
		liveViewController = LiveViewContext.getInstance().open(parent);
		// The listener is registered only after the controller exists, so viewSelected never sees
		// a null controller; dispose unregisters it.
		Activator.getBreadcrumbService().addListener(this);		
	}

	private Layout getMainLayout() {
		return new FillLayout();
	}

	public Composite getComposite() {
		return composite;
	}

	public void setFocus() {
	}

	
	@Override
	public void perspectiveDeselected(IPerspectiveDescriptor perspective) {
	}

	@Override
	public void perspectiveSelected(IPerspectiveDescriptor perspective) {
	}

	@Override
	public void viewSelected(IPerspectiveDescriptor perspective, IViewDescriptor view) {
		// The null check keeps repeated selection events from adding a second title to the title
		// bar.
		if (LiveView.VIEW_ID.equals(view.getId()) && factory == null) {			
			factory = new LiveTitleFactory(liveViewController);
			Activator.getTitleBarContainer().createContent(factory);	
		}
	}

	@Override
	public void viewDeselected(IPerspectiveDescriptor perspective, IViewDescriptor view) {		
		if (LiveView.VIEW_ID.equals(view.getId()) && factory != null) {
			LiveViewContext.getInstance().close();
			// Removal is queued on the UI thread to run later, while the factory itself is
			// disposed right away below.
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					Activator.getTitleBarContainer().removeContent();
				}
			});			
			factory.dispose();
			// Clearing the field lets the next viewSelected build a fresh title.
			factory = null;			
		}
	}
	
	@Override
	public void dispose() {		
		Activator.getBreadcrumbService().removeListener(this);
		super.dispose();
	}

}

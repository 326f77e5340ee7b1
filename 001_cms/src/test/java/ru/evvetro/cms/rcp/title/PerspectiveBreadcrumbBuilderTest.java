/*
 * Builds workbench objects as dynamic proxies that answer each method by its name, writes a task
 * manager and an access control service into Activator's static fields through reflection, and
 * runs PerspectiveBreadcrumbBuilder on the test shell. Access control allows every id not starting
 * with "hidden". The first test checks the perspective button labels, the listener calls recorded
 * in events and the count of secondary view items. The second checks that the page is switched
 * away from a denied opening perspective.
 */
package ru.evvetro.cms.rcp.title;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveRegistry;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.views.IViewDescriptor;
import org.eclipse.ui.views.IViewRegistry;
import org.junit.Test;

import ru.evvetro.cms.ac.service.AccessControlService;
import ru.evvetro.cms.ac.service.UserSession;
import ru.evvetro.cms.rcp.services.impl.TaskManagerImpl;
import ru.evvetro.cms.ui.Activator;
import ru.evvetro.cms.ui.breadcrumb.BreadcrumbControl;
import ru.evvetro.cms.ui.breadcrumb.PrimaryItem;
import ru.evvetro.cms.ui.breadcrumb.SecondaryItem;
import ru.evvetro.cms.ui.button.CButton;
import ru.evvetro.cms.ui.SwtTest;
import ru.evvetro.cms.ui.services.BreadcrumbListener;

/** The builder against a stand-in workbench: perspectives and views hidden by access control are left out,
 * and the perspective the window opened with gets its views. */
public class PerspectiveBreadcrumbBuilderTest extends SwtTest {
	/**
	 * Listener and page calls are recorded here as "method argument", and the order is asserted.
	 */
	private final List<String> events = new ArrayList<String>();

	@SuppressWarnings("unchecked")
	private static <T> T stub(Class<T> type, final Object... answers) {
		final Map<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < answers.length; i += 2) map.put((String) answers[i], answers[i + 1]);
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, new InvocationHandler() {
			public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
				Object answer = map.get(m.getName());
				if (answer instanceof InvocationHandler) return ((InvocationHandler) answer).invoke(proxy, m, args);
				if (m.getName().equals("equals")) return proxy == args[0];
				if (m.getName().equals("hashCode")) return System.identityHashCode(proxy);
				return answer != null || m.getReturnType() != boolean.class ? answer : false;
			}
		});
	}

	/**
	 * Reflection with setAccessible writes the named static field whatever its visibility; the
	 * value stays set after the test, so each test sets it again.
	 */
	private static void setStatic(String name, Object value) throws Exception {
		Field field = Activator.class.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	private static String[] labels(BreadcrumbControl breadcrumb) {
		List<String> labels = new ArrayList<String>();
		// Each breadcrumb child is taken as a PrimaryItem, and its label is the text of the first
		// CButton found under it.
		for (Control item : breadcrumb.getChildren()) labels.add(find((PrimaryItem) item, CButton.class).getText());
		return labels.toArray(new String[0]);
	}

	private IPerspectiveDescriptor perspective(String id) {
		// The label is the upper-cased id so assertions can tell labels from ids; toString returns
		// the id, which is what recorded events print.
		return stub(IPerspectiveDescriptor.class, "getId", id, "getLabel", id.toUpperCase(), "getImageDescriptor",
				ImageDescriptor.getMissingImageDescriptor(), "toString", id);
	}

	private IViewReference view(String id) {
		return stub(IViewReference.class, "getId", id, "getPartName", id.toUpperCase(), "getTitleImage",
				ImageDescriptor.getMissingImageDescriptor().createImage());
	}

	private static void hideIdsStartingWithHidden() throws Exception {
		setStatic("taskManager", new TaskManagerImpl());
		setStatic("accessControlService", stub(AccessControlService.class, "getCurrentSession",
				stub(UserSession.class, "isGlobalOperationAllowed", new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) {
						// The second argument is taken as the id being checked and must be a
						// String.
						return !((String) args[1]).startsWith("hidden");
					}
				})));
	}

	@Test
	public void listsAllowedPerspectivesAndBreadcrumbViews() throws Exception {
		hideIdsStartingWithHidden();
		final IPerspectiveDescriptor live = perspective("live");
		IPerspectiveRegistry perspectives = stub(IPerspectiveRegistry.class, "getPerspectives",
				new IPerspectiveDescriptor[] { live, perspective("hidden.p"), perspective("playback") });
		// v1 and v3 share this descriptor, whose category path is the breadcrumb menu; its
		// toString is what a viewSelected event records.
		IViewDescriptor inMenu = stub(IViewDescriptor.class, "getCategoryPath", new String[] { "ru.evvetro.cms.rcp.breadcrumbmenu" }, "toString", "inMenu");
		final Map<String, IViewDescriptor> views = new HashMap<String, IViewDescriptor>();
		views.put("v1", inMenu);
		// v2's descriptor has no answers, so its category path is null.
		views.put("v2", stub(IViewDescriptor.class));
		views.put("v3", inMenu);
		// find returns the descriptor mapped to the id, and null for ids such as "hidden.v".
		IViewRegistry viewRegistry = stub(IViewRegistry.class, "find", new InvocationHandler() {
			public Object invoke(Object proxy, Method m, Object[] args) {
				return views.get(args[0]);
			}
		});
		IWorkbench workbench = stub(IWorkbench.class, "getPerspectiveRegistry", perspectives, "getViewRegistry", viewRegistry);
		// the window has opened its first perspective before the title bar is built
		IWorkbenchPage page = stub(IWorkbenchPage.class, "getPerspective", live, "getViewReferences",
				new IViewReference[] { view("v1"), view("hidden.v"), view("v2"), view("v3") });
		IWorkbenchWindow window = stub(IWorkbenchWindow.class, "getWorkbench", workbench, "getActivePage", page);
		BreadcrumbServiceImpl service = new BreadcrumbServiceImpl();
		InvocationHandler recorder = new InvocationHandler() {
			public Object invoke(Object proxy, Method m, Object[] args) {
				// The last argument is printed through toString, so descriptors appear as their
				// ids or as "inMenu".
				events.add(m.getName() + " " + args[args.length - 1]);
				return null;
			}
		};
		service.addListener(stub(BreadcrumbListener.class, "perspectiveSelected", recorder, "viewSelected", recorder));

		BreadcrumbControl breadcrumb = new PerspectiveBreadcrumbBuilder(service).build(shell, window);
		// "hidden.p" is dropped and registry order is kept.
		assertArrayEquals(new String[] { "LIVE", "PLAYBACK" }, labels(breadcrumb));
		// Building reports the window's current perspective once, right away.
		assertEquals("[perspectiveSelected live]", events.toString());
		// View assertions are made only after 50 ms of event dispatching.
		run(50);
		PrimaryItem item = (PrimaryItem) breadcrumb.getChildren()[0];
		// Two secondary items remain: v1 and v3; "hidden.v" is denied and v2 has no breadcrumb
		// category.
		assertEquals(2, find(item.getSecondaryPanel(), SecondaryItem.class).getParent().getChildren().length);
		// v1 and v3 share a descriptor, so this string shows that a breadcrumb view was selected
		// but not which one.
		assertEquals("viewSelected inMenu", events.get(1));
	}

	@Test
	public void aHiddenOpeningPerspectiveGivesWayToTheFirstAllowed() throws Exception {
		hideIdsStartingWithHidden();
		IPerspectiveDescriptor hidden = perspective("hidden.live"), playback = perspective("playback");
		// The opening perspective is denied, so a switch is expected and recorded here.
		IWorkbenchPage page = stub(IWorkbenchPage.class, "getPerspective", hidden, "setPerspective", new InvocationHandler() {
			public Object invoke(Object proxy, Method m, Object[] args) {
				events.add("setPerspective " + args[0]);
				return null;
			}
		});
		// A view registry with no answers returns null from find.
		IWorkbench workbench = stub(IWorkbench.class, "getPerspectiveRegistry", stub(IPerspectiveRegistry.class,
				"getPerspectives", new IPerspectiveDescriptor[] { hidden, playback }), "getViewRegistry", stub(IViewRegistry.class));
		new PerspectiveBreadcrumbBuilder(new BreadcrumbServiceImpl()).build(shell,
				stub(IWorkbenchWindow.class, "getWorkbench", workbench, "getActivePage", page));
		run(50);
		// The page is switched exactly once, to "playback", the first allowed perspective in
		// registry order.
		assertEquals("[setPerspective playback]", events.toString());
	}
}

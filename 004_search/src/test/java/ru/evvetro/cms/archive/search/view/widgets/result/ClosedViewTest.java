/*
 * Two widget tests, each with Activator's favorite-results service swapped for a proxy via
 * reflection. The first records modification listeners, builds a ResultsGroup and a FavoritesPanel
 * inside a plain Composite and disposes only that composite. It expects both listeners to be gone
 * afterwards. The second gives each widget a client area smaller than one 160×120 thumb in one
 * direction, then refreshes its thumb limit and clears its results.
 */
package ru.evvetro.cms.archive.search.view.widgets.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

import ru.evvetro.cms.archive.search.Activator;
import ru.evvetro.cms.archive.search.service.FavoriteSearchResultService;

/** A view closed by the breadcrumb: the workbench disposes its composite, and SWT calls no dispose() of the widgets in it. */
public class ClosedViewTest {

	@Test
	public void resultsOfAClosedViewStopListeningToFavorites() throws Exception {
		final Set<Object> listeners = new HashSet<>();
		// The field is static, which is why set is given null as the target instance.
		Field service = Activator.class.getDeclaredField("favoriteSearchResultService");
		service.setAccessible(true);
		service.set(null, Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { FavoriteSearchResultService.class },
				(proxy, method, args) -> {
					if (method.getName().equals("addModificationListener")) {
						listeners.add(args[0]);
					} else if (method.getName().equals("removeModificationListener")) {
						listeners.remove(args[0]);
					}
					return null;
				}));
		Shell shell = new Shell(Display.getDefault());
		Composite view = new Composite(shell, SWT.NONE);
		new ResultsGroup(view, "dvr1 CH1");
		new FavoritesPanel(view);
		// One listener per widget: the ResultsGroup and the FavoritesPanel each register once when
		// built.
		assertEquals(2, listeners.size());
		view.dispose();
		// Only the parent composite was disposed, so both widgets must have unregistered from the
		// disposal of their parent.
		assertTrue(listeners.isEmpty());
		shell.dispose();
	}

	@Test
	public void aViewNarrowerOrShorterThanOneThumbStillCountsItsPages() throws Exception {
		Field service = Activator.class.getDeclaredField("favoriteSearchResultService");
		service.setAccessible(true);
		service.set(null, Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { FavoriteSearchResultService.class },
				(proxy, method, args) -> null));
		Shell shell = new Shell(Display.getDefault());
		ResultsGroup narrow = new ResultsGroup(shell, "dvr1 CH1");
		// A 50-pixel-wide area is narrower than the 160-pixel thumb passed below.
		narrow.lastClientRectangle = new Rectangle(0, 0, 50, 400);
		narrow.refreshThumbsLimit(new Point(160, 120));
		// There is no assertion; the test fails only if computing the limit or clearing results
		// throws for these tiny areas.
		narrow.clearSearchResults();
		FavoritesPanel flat = new FavoritesPanel(shell);
		// A 60-pixel-high area is shorter than the 120-pixel thumb.
		flat.lastClientRectangle = new Rectangle(0, 0, 400, 60);
		flat.refreshThumbsLimit(new Point(160, 120));
		flat.clearSearchResults();
		shell.dispose();
	}
}

package ru.evvetro.cms.ui.slide.composite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.internal.layout.TrimLayout;
import org.eclipse.ui.internal.util.PrefUtil;
import org.junit.Test;

import ru.evvetro.cms.ui.SwtTest;

public class SlideCompositePresentationTest extends SwtTest {

	@Test
	public void aCollapsedSlideWaitsAtTheEdgeOfTheClientAreaNotOfTheShell() {
		PrefUtil.setUICallback(new PrefUtil.ICallback() { // the store a workbench gives TrimLayout
			public IPreferenceStore getPreferenceStore() {
				return new PreferenceStore();
			}

			public void savePreferences() {
			}
		});
		shell.setLayout(new TrimLayout());
		shell.setMenuBar(new Menu(shell, SWT.BAR)); // the menu bar makes the client area lower than the shell
		new MenuItem(shell.getMenuBar(), SWT.CASCADE).setText("Help");
		shell.setSize(400, 300); // not opened: an opened shell upsets the button tests that follow
		// The panel content is a bare label, because only the panel's position matters here.
		SlideCompositePresentation slide = new SlideCompositePresentation() {
			protected Control createControl(Composite parent) {
				return new Label(parent, SWT.NONE);
			}
		};
		slide.initialize(shell, CompositePosition.Bottom, false, null, false);
		slide.showPanel();
		// The panel's top must sit at the client-area height, which the menu bar makes smaller
		// than the shell height.
		int bottom = shell.getClientArea().height;
		// This guards that the two edges differ; otherwise the next check proves nothing.
		assertTrue(bottom < shell.getSize().y);
		assertEquals(bottom, slide.getRootComposite().getLocation().y);
		slide.hidePanel(); // drops its display filter
	}
}

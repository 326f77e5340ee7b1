/*
 * Builds ApplicationActionBarAdvisor against proxies of the configurer, window and workbench,
 * takes the action registered with id "restart" and runs it twice, checking that the stored
 * language alternates and LocaleProviderImpl follows it. Activator's static plugin field is
 * replaced by reflection so the action writes to a file-backed store, and PrefUtil gets a callback
 * so preference reads work without a workbench. The test then checks that every %key in plugin.xml
 * has an English and a Russian value.
 */
package ru.evvetro.cms.rcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.internal.util.PrefUtil;
import org.junit.Test;

import ru.evvetro.cms.rcp.languages.LocaleProviderImpl;

/** Help > Restart switches the language that LocaleProviderImpl hands the extension registry, and the names of
 * 002's plugin.xml have a translation for it (Bundle-Localization: plugin). */
public class LanguageTest {

	/**
	 * Returns a proxy whose methods answer from answers by method name: an InvocationHandler value
	 * is invoked with the call, any other value is returned as is, and a name not in the map
	 * returns null.
	 */
	private static Object stub(Class<?> type, final Map<String, Object> answers) {
		return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, new InvocationHandler() {
			public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
				Object answer = answers.get(m.getName());
				return answer instanceof InvocationHandler ? ((InvocationHandler) answer).invoke(proxy, m, args) : answer;
			}
		});
	}

	/**
	 * The action must throw IllegalStateException once it reaches the missing workbench; returning
	 * normally fails the test.
	 */
	private static void restart(IAction action) {
		try {
			action.run();
			fail("no workbench to restart");
		} catch (IllegalStateException e) {
			// the language is stored before the workbench is asked to restart
		}
	}

	@Test
	public void restartSwitchesTheLanguageOfThePluginXmlNames() throws Exception {
		final PreferenceStore store = new PreferenceStore("language.prefs");
		// Code reading Activator's static plugin field then gets a subclass whose preference store
		// is language.prefs.
		Field plugin = Activator.class.getDeclaredField("plugin");
		plugin.setAccessible(true);
		plugin.set(null, new Activator() {
			public IPreferenceStore getPreferenceStore() {
				return store;
			}
		});
		Display.getDefault(); // the help action's image registry
		PrefUtil.setUICallback(new PrefUtil.ICallback() {
			public IPreferenceStore getPreferenceStore() {
				return new PreferenceStore();
			}

			public void savePreferences() {
			}
		});
		final Map<String, IAction> registered = new HashMap<String, IAction>();
		Map<String, Object> configurer = new HashMap<String, Object>();
		configurer.put("registerGlobalAction", new InvocationHandler() {
			public Object invoke(Object proxy, Method m, Object[] args) {
				// Keys every registered action by its id, which is how the restart action is found
				// below.
				return registered.put(((IAction) args[0]).getId(), (IAction) args[0]);
			}
		});
		Map<String, Object> workbench = new HashMap<String, Object>();
		// An empty answer map makes every help-system call return null.
		workbench.put("getHelpSystem", stub(org.eclipse.ui.help.IWorkbenchHelpSystem.class, new HashMap<String, Object>()));
		Map<String, Object> window = new HashMap<String, Object>();
		window.put("getWorkbench", stub(org.eclipse.ui.IWorkbench.class, workbench));
		new ApplicationActionBarAdvisor((IActionBarConfigurer) stub(IActionBarConfigurer.class, configurer))
				.makeActions((IWorkbenchWindow) stub(IWorkbenchWindow.class, window));
		IAction action = registered.get("restart");
		LocaleProviderImpl localeProvider = new LocaleProviderImpl();

		// Each run switches the language: the first must leave en, the second ru.
		restart(action);
		assertEquals("en", localeProvider.getLocale().toString().substring(0, 2));
		restart(action);
		assertEquals("ru", localeProvider.getLocale().toString().substring(0, 2));
		// A new store loaded from the file shows ru_RU was saved to disk, not only in memory.
		assertEquals("ru_RU", new PreferenceStore("language.prefs") {{ load(); }}.getString("language"));

		// Paths start with ../, so the test runs one directory below the bundle root; the manifest
		// line makes plugin.xml's %keys resolve in plugin.properties and plugin_ru.properties.
		assertTrue(new String(Files.readAllBytes(Paths.get("../META-INF/MANIFEST.MF"))).contains("Bundle-Localization: plugin\n"));
		Properties english = new Properties(), russian = new Properties();
		english.load(new FileInputStream("../plugin.properties"));
		russian.load(new FileInputStream("../plugin_ru.properties"));
		// Captures the key of each attribute value written as "%key" in plugin.xml.
		Matcher key = Pattern.compile("=\"%([^\"]+)\"").matcher(new String(Files.readAllBytes(Paths.get("../plugin.xml"))));
		while (key.find()) {
			assertNotNull(key.group(1), english.getProperty(key.group(1)));
			// The Russian value must hold only characters from U+0400 to U+04FF and spaces, so an
			// untranslated English value fails; a missing key gives null and fails too.
			assertTrue(key.group(1), russian.getProperty(key.group(1)).matches("[\u0400-\u04ff ]+"));
		}
		assertEquals("\u0416\u0438\u0432\u043e\u0435 \u0432\u0438\u0434\u0435\u043e", russian.getProperty("perspective.liveview"));
	}
}

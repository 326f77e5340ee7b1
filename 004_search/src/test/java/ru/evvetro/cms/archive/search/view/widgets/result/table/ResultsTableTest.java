/*
 * The test sorts three one-minute search results, from 2 February, 15 January and 1 March, by the
 * start date column and then by the end date column. It expects the latest result first, across
 * month boundaries. The static playbackProviderRegistry in Activator is swapped by reflection for
 * one built over a DevicesRegistry proxy, and every result shares one proxy channel. The stub
 * helper answers Object's own methods itself and passes all other calls to the given handler.
 */
package ru.evvetro.cms.archive.search.view.widgets.result.table;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import ru.evvetro.cms.archive.search.Activator;
import ru.evvetro.cms.core.data.persistence.DeviceRegistryEntry;
import ru.evvetro.cms.core.interfaces.playback.ArchiveSearchResult;
import ru.evvetro.cms.core.interfaces.playback.PlaybackChannel;
import ru.evvetro.cms.core.interfaces.playback.PlaybackProvider;
import ru.evvetro.cms.core.services.DevicesRegistry;
import ru.evvetro.cms.playback.proxy.PlaybackProviderRegistry;

/** The search results in the table view, sorted by the column whose header the user clicks. */
public class ResultsTableTest {

	@Test
	public void startAndEndDateColumnsSortResultsOfSeveralMonthsInTimeOrder() throws Exception {
		// The registry stub returns this entry from getDeviceRegistryEntry.
		final DeviceRegistryEntry entry = new DeviceRegistryEntry(1, "dvr", "MDR-4500", "C-String", "");
		final PlaybackProvider device = stub(PlaybackProvider.class, (p, m, a) -> null);
		Field registry = Activator.class.getDeclaredField("playbackProviderRegistry");
		registry.setAccessible(true);
		// The registry stub answers getAll with an empty list, getDeviceRegistryEntry with the
		// entry, and any other method with null.
		registry.set(null, new PlaybackProviderRegistry(stub(DevicesRegistry.class, (p, m, a) ->
				m.getName().equals("getAll") ? Collections.emptyList() : m.getName().equals("getDeviceRegistryEntry") ? entry : null)));
		// getDevice returns the device proxy, and every other channel method answers "CH1". Only
		// the String-returning methods of the channel can be called on it without a
		// ClassCastException.
		PlaybackChannel channel = stub(PlaybackChannel.class, (p, m, a) -> m.getName().equals("getDevice") ? device : "CH1");

		List<ResultsContentProvider.DisplayableSearchResult> rows = new ArrayList<>();
		// The pairs are day and month, in neither time order nor reverse time order, so a sort
		// that does nothing fails the assertion.
		for (int[] dayAndMonth : new int[][] {{2, Calendar.FEBRUARY}, {15, Calendar.JANUARY}, {1, Calendar.MARCH}}) {
			long start = new Calendar.Builder().setDate(2025, dayAndMonth[1], dayAndMonth[0]).setTimeOfDay(10, 0, 0).build().getTimeInMillis();
			// Each result ends 60000 ms, that is one minute, after its 10:00 start. This keeps the
			// end date column in the same order as the start date column.
			ArchiveSearchResult result = new ArchiveSearchResult(0, start, start + 60000, null, null, Collections.emptyList());
			result.setChannel(channel);
			rows.add(new ResultsContentProvider.DisplayableSearchResult(result));
		}
		ResultsViewerComparator comparator = new ResultsViewerComparator();
		for (int column = 1; column <= 2; column++) {
			comparator.setColumn(column); // as a click on the column's header: latest first
			// The comparator is called with a null viewer, since the rows are sorted here without
			// a table.
			rows.sort((a, b) -> comparator.compare(null, a, b));
			List<String> days = new ArrayList<>();
			for (ResultsContentProvider.DisplayableSearchResult row : rows) {
				// The first ten characters are the day, month and year, such as "01.03.2025".
				// Descending order by text would give "15.01.2025", "02.02.2025", "01.03.2025", so
				// the expected list shows the rows are ordered by time, not by the text.
				days.add((column == 1 ? row.getStartDate() : row.getEndDate()).substring(0, 10));
			}
			assertEquals(Arrays.asList("01.03.2025", "02.02.2025", "15.01.2025"), days);
		}
	}

	@SuppressWarnings("unchecked")
	private static <T> T stub(Class<T> type, InvocationHandler answers) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> m.getDeclaringClass() != Object.class
				? answers.invoke(p, m, a) : m.getName().equals("equals") ? p == a[0] : m.getName().equals("hashCode") ? 0 : type.getName());
	}
}

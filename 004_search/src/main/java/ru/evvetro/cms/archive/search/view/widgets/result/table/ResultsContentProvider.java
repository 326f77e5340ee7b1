/*
 * Turns archive search results into table rows and keeps the viewer in step with them. Each
 * ArchiveSearchResult is converted once into a DisplayableSearchResult holding preformatted text
 * plus raw start and end times, and that row is stored in a set and added to the viewer. The
 * viewer reference arrives through inputChanged, so the viewer's input must be set before
 * addSearchResult or clear is called. getElements hands the viewer every stored row.
 */
package ru.evvetro.cms.archive.search.view.widgets.result.table;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

import ru.evvetro.cms.archive.search.Activator;
import ru.evvetro.cms.core.data.archive.events.DiOn;
import ru.evvetro.cms.core.data.archive.events.DoOn;
import ru.evvetro.cms.core.data.archive.events.Event;
import ru.evvetro.cms.core.data.archive.events.MotionOn;
import ru.evvetro.cms.core.data.persistence.DeviceRegistryEntry;
import ru.evvetro.cms.core.interfaces.playback.ArchiveSearchResult;

public class ResultsContentProvider implements IStructuredContentProvider {

    private ResultsTableViewer viewer;
    /**
     * DisplayableSearchResult does not override equals or hashCode, so membership is by identity
     * and two results with the same content are both kept.
     */
    private final Set<DisplayableSearchResult> results = new HashSet<>();
    
    @Override
    public void dispose() {
        results.clear();
    }

    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        // The cast fails with ClassCastException if this provider is attached to any other viewer
        // type.
        this.viewer = (ResultsTableViewer) viewer;
    }

    @Override
    public Object[] getElements(Object inputElement) {
        // Array order follows HashSet iteration and is not meaningful, so any ordering must come
        // from the viewer's comparator.
        return results.toArray();
    }
    
    public void addSearchResult(ArchiveSearchResult searchResult) {
        DisplayableSearchResult displayableSearchResult = new DisplayableSearchResult(searchResult);
        results.add(displayableSearchResult);
        // Adding the one row to the viewer avoids refreshing the whole table for each incoming
        // result.
        viewer.add(displayableSearchResult);
    }

    public void clear() {
        // The viewer is emptied first because the array of rows to remove is built from the set
        // that is cleared next.
        viewer.remove(results.toArray());
        results.clear();
    }
    
    public static class DisplayableSearchResult {
        
        /**
         * For example, a time in the afternoon of the first of March formats as "01.03.yyyy
         * 15:04:05", with day first and a 24-hour clock.
         */
        public static SimpleDateFormat fmt = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
        
        private final String deviceAndChannel;
        private final String startDate;
        private final String endDate;
        private final String events;
        private final long time;
        private final long endTime;
        
        public DisplayableSearchResult(ArchiveSearchResult result) {
            this.deviceAndChannel = getDeviceAndChannel(result);
            this.startDate = getStartDate(result);
            this.endDate = getEndDate(result);
            this.events = getEvents(result);
            this.time = result.getTime();
            this.endTime = result.getEndTime();
        }
        
        public static String getDeviceAndChannel(ArchiveSearchResult searchResult) {
            DeviceRegistryEntry entry = Activator.getPlaybackProviderRegistry().getDeviceRegistryEntry(searchResult.getChannel().getDevice());
            // Produces "deviceName\channelName"; String.valueOf turns a null device name into the
            // text "null".
            return new StringBuilder(String.valueOf(entry.getName())).append('\\').append(searchResult.getChannel().getName()).toString();
        }
        
        public static String getStartDate(ArchiveSearchResult searchResult) {
            return fmt.format(searchResult.getTime());
        }
        
        public static String getEndDate(ArchiveSearchResult searchResult) {
            return fmt.format(searchResult.getEndTime());
        }
        
        public static String getEvents(ArchiveSearchResult searchResult) {
            // Stays null until a recognised event is seen, which is how an empty or unrecognised
            // event list ends up as "".
            Set<String> events = null;
            for (Event ev:searchResult.getEvents()) {
                if (ev instanceof DiOn) {
                    events = addEvent(events, "DI");
                } else if (ev instanceof DoOn) {
                    events = addEvent(events, "DO");
                } else if (ev instanceof MotionOn) {
                    events = addEvent(events, "MOTION");
                }
            }
            if (events != null) {
                // DiOn, DoOn and a second DiOn give a two-element list such as "[DI, DO]", but the
                // order of the labels follows HashSet order and is not guaranteed.
                return Arrays.toString(events.toArray());
            } else {
                return "";
            }
        }
        
        /**
         * Creates the set on first use and returns it, so the caller must store the returned
         * reference.
         */
        private static Set<String> addEvent(Set<String> set, String event) {
            if (set == null) {
                set = new HashSet<>();
            }
            set.add(event);
            return set;
        }
        
        public String getDeviceAndChannel() {
            return this.deviceAndChannel;
        }
        
        public String getStartDate() {
            return this.startDate;
        }
        
        public String getEndDate() {
            return this.endDate;
        }
        
        public String getEvents() {
            return this.events;
        }
        
        public long getTime() {
            return this.time;
        }
        
        public long getEndTime() {
            return this.endTime;
        }
    }

}

/*
 * Abstract search module that builds the standard criteria form (a channel list, a from/to date
 * range and an event list) and turns the user's choices into search parameters. Subclasses supply
 * the event types and may add controls, and search() is not implemented here. Calls must come in
 * order: initBeforeGetCriteriaComposite loads the channels and getCriteriaComposite builds the
 * widgets from them. Then validate and initParametersBeforeSearch read those widgets, and the
 * snapshot in the protected fields serves the search.
 */
package ru.evvetro.cms.archive.search.modules;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.archive.search.Activator;
import ru.evvetro.cms.archive.search.view.widgets.criteria.ChannelsToSearch;
import ru.evvetro.cms.archive.search.view.widgets.criteria.DateTimeRangeChooser;
import ru.evvetro.cms.archive.search.view.widgets.criteria.EventsList;
import ru.evvetro.cms.core.data.archive.events.Event;
import ru.evvetro.cms.core.data.persistence.DeviceRegistryEntry;
import ru.evvetro.cms.core.exceptions.DeviceException;
import ru.evvetro.cms.core.exceptions.service.devicesregistry.CanNotGetDeviceException;
import ru.evvetro.cms.core.interfaces.device.Device;
import ru.evvetro.cms.core.interfaces.playback.ArchiveSearchModule;
import ru.evvetro.cms.core.interfaces.playback.PlaybackChannel;
import ru.evvetro.cms.core.interfaces.playback.PlaybackProvider;
import ru.evvetro.cms.playback.api.PlaybackProviderProxy;
import ru.evvetro.cms.ui.calendar.MonthAdapter;

public abstract class StandartArchiveSearchModule extends ArchiveSearchModule
{
    private final static Logger logger = LoggerFactory.getLogger(StandartArchiveSearchModule.class);

    private static final String START_TIME = "From:";
    private static final String END_TIME = "To:";

    /**
     * Channels of the provider, loaded by initBeforeGetCriteriaComposite, and the channel
     * selector's indices point into this list.
     */
    protected List<PlaybackChannel> channels;
    private Event[] supportedEvents;
    private ChannelsToSearch channelsSelector;
    private DateTimeRangeChooser dateTimeRange;
    private EventsList eventsListSelector;

    /**
     * Filled by initParametersBeforeSearch, together with the three fields below, from the
     * widgets' state at that moment.
     */
    protected Event[] events;
    protected Calendar start;
    protected Calendar end;
    protected int[] selectedChannelsIds;

    public StandartArchiveSearchModule(final PlaybackProvider device) {
        super(device);
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void initBeforeGetCriteriaComposite() throws DeviceException {
        // Resolves the device registered for this module's provider and loads its playback
        // channels. On CanNotGetDeviceException the trace is printed and channels keeps its
        // earlier value.
        final DeviceRegistryEntry entry = Activator.getPlaybackProviderRegistry().getDeviceRegistryEntry(super.getPlaybackProvider());
        try {
            final Device device = Activator.getPlaybackProviderRegistry().getDevice(entry);
            channels = ((PlaybackProvider) device).getPlaybackChannels();
        } catch (final CanNotGetDeviceException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Composite getCriteriaComposite(final Composite parent) {
        final Composite body = new Composite(parent, SWT.NONE);
        final GridLayout layout = new GridLayout();
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        layout.verticalSpacing = 10;
        body.setLayout(layout);

        // The channel selector comes first, then the panel with the date range, events and extra
        // controls, in layout order.
        channelsSelector = createChannelsSelector(body);
        createSearchParameters(body);
        return body;
    }

    private void createSearchParameters(final Composite body) {
        final Composite panel = new Composite(body, SWT.NONE);
        final RowLayout panelLayout = new RowLayout(SWT.VERTICAL);
        panelLayout.spacing = 10;
        panelLayout.fill = true;
        panel.setLayout(panelLayout);
        dateTimeRange = new DateTimeRangeChooser(panel, START_TIME, END_TIME);
        eventsListSelector = createEventsListSelector(panel);
        // Marks calendar days that have records, and any exception is logged while the day counts
        // as having none.
        dateTimeRange.setMonthListener(new MonthAdapter(){
            @Override
            protected boolean hasRecordsInDay(final Calendar day) {
                try {
                    return getPlaybackProvider().hasDayRecords(day);
                } catch (final Exception e) {
                    logger.error("Can't get records for day", e);
                    return false;
                }
            }});
        // Subclass hook, where extra controls go below the event list in the same vertical panel.
        addControls(panel);
    }

    private EventsList createEventsListSelector(final Composite criterionComposite) {
        supportedEvents = getSupportedEvents();

        final List<String> eventsNames = new ArrayList<String>(supportedEvents.length);
        for (final Event event : supportedEvents)
            eventsNames.add(event.getName());

        return new EventsList(criterionComposite, eventsNames);
    }

    private ChannelsToSearch createChannelsSelector(final Composite parent)
    {
        final ChannelsToSearch channelsToSearch = new ChannelsToSearch(parent);
        channelsToSearch.setChannels(getChannelNames());
        final GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        channelsToSearch.setLayoutData(gd);
        return channelsToSearch;
    }

    private String[] getChannelNames()
    {
        // Requires channels to be loaded. Names follow channel order, so a selector index equals
        // an index into channels.
        final String[] names = new String[channels.size()];
        for (int i = 0; i < names.length; ++i)
            names[i] = channels.get(i).getName();
        return names;
    }

    /**
     * Events offered in the list. getEvents maps list indices through a new call, so each call
     * must return the same events in the same order.
     */
    public abstract Event[] getSupportedEvents();

    protected void addControls(final Composite parent) {

    }

    public Calendar getStartTime() {
        return dateTimeRange.getStart();
    }

    public Calendar getEndTime() {
        return dateTimeRange.getEnd();
    }

    /**
     * Maps selector indices to device channel ids. With channel ids 5, 7, 9 and rows 0 and 2
     * selected, the result is {5, 9}.
     */
    public int[] getSelectedChannels() throws DeviceException
    {
        final List<Integer> channelsIds = channelsSelector.getSelectedChannels();
        final int[] realChannelsIds = new int[channelsIds.size()];
        for (int i = 0; i < channelsIds.size(); ++i) {
            realChannelsIds[i] =  channels.get(channelsIds.get(i)).getId();
        }
        return realChannelsIds;
    }

    /**
     * Maps selected list indices to events: supported {A, B, C} and indices [2, 0] give {C, A}.
     */
    public Event[] getEvents() {
        final List<Integer> eventIds = eventsListSelector.getEventsIdxs();
        final Event[] events = new Event[eventIds.size()];
        final Event[] supportedEvents = getSupportedEvents();
        for (int i = 0; i < eventIds.size(); ++i) {
            events[i] = supportedEvents[eventIds.get(i)];
        }
        return events;
    }

    @Override
    public void initParametersBeforeSearch() throws DeviceException {
        // Reads the widgets, so it needs the ones built by getCriteriaComposite.
        start = getStartTime();
        end = getEndTime();
        events = getEvents();
        selectedChannelsIds = getSelectedChannels();
    }

    @SuppressWarnings("rawtypes")
    @Override
    public PlaybackProvider getPlaybackProvider()
    {
        // Looks up the registered device for the stored provider. If it is a
        // PlaybackProviderProxy, the proxied origin device is returned; otherwise the registry's
        // device is fetched again and returned. Null when the registry cannot supply it.
        final DeviceRegistryEntry entry = Activator.getPlaybackProviderRegistry().getDeviceRegistryEntry(super.getPlaybackProvider());
        try {
            final Device device = Activator.getPlaybackProviderRegistry().getDevice(entry);
            if (device instanceof PlaybackProviderProxy)
                return ((PlaybackProviderProxy) device).getOriginDevice();
            else
                return (PlaybackProvider) Activator.getPlaybackProviderRegistry().getDevice(entry);
        } catch (final CanNotGetDeviceException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public List<String> validate()
    {
        // Returns one message per failed check, and an empty list means the criteria are usable.
        // From equal to To fails, since before() is strict.
        final List<String> errors = new ArrayList<String>();
        if (channelsSelector.getSelectedChannels().isEmpty())
            errors.add("No channels selected");

        if (eventsListSelector.getEventsIdxs().isEmpty())
            errors.add("No events selected");

        System.out.println(getStartTime().getTime());
        System.out.println(getEndTime().getTime());

        if (!getStartTime().before(getEndTime()))
            errors.add("From must be earlier than To");

        return errors;
    }
}

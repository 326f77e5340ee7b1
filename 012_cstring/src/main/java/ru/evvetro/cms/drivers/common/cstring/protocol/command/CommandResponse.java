/*
 * Declares descriptors for the responses the other side sends. Each is keyed by a (high, low)
 * short pair in the same form as the request ids, with a body class for responses that carry data
 * and null for those that don't. The descriptor() overloads mirror the request side, but every
 * enum or mixed form funnels into the raw-short overload, which alone constructs a Descriptor.
 * Several responses use the same pair as their request, for example GET_SETUP_RESP and
 * GET_SETUP_REQ.
 */
package ru.evvetro.cms.drivers.common.cstring.protocol.command;

import static ru.evvetro.cms.drivers.common.cstring.protocol.command.impl.CommandHigh.*;
import static ru.evvetro.cms.drivers.common.cstring.protocol.command.impl.CommandLow.*;

import ru.focusmedia.comms.session.client.basic.ResponseDescriptor;
import ru.focusmedia.util.tuple.Pair;
import ru.focusmedia.util.tuple.Tuple;
import ru.evvetro.cms.drivers.common.cstring.protocol.command.data.response.FirmwareResponseData;
import ru.evvetro.cms.drivers.common.cstring.protocol.command.data.response.GetSetupResponseData;
import ru.evvetro.cms.drivers.common.cstring.protocol.command.data.response.HealthCheckAllResponseData;
import ru.evvetro.cms.drivers.common.cstring.protocol.command.data.response.HealthCheckEventInfoResponseData;
import ru.evvetro.cms.drivers.common.cstring.protocol.command.data.response.LogResponseData;
import ru.evvetro.cms.drivers.common.cstring.protocol.command.data.response.OemInfoResponseData;
import ru.evvetro.cms.drivers.common.cstring.protocol.command.data.response.SearchEventListResponseData;
import ru.evvetro.cms.drivers.common.cstring.protocol.command.data.response.SearchRecDayResponseData;
import ru.evvetro.cms.drivers.common.cstring.protocol.command.data.response.SearchRecTimeResponseData;
import ru.evvetro.cms.drivers.common.cstring.protocol.command.data.response.SiteInfoResponseData;
import ru.evvetro.cms.drivers.common.cstring.protocol.command.data.response.Unknown7400ResponseData;
import ru.evvetro.cms.drivers.common.cstring.protocol.command.impl.CommandHeader;
import ru.evvetro.cms.drivers.common.cstring.protocol.command.impl.CommandHigh;
import ru.evvetro.cms.drivers.common.cstring.protocol.command.impl.CommandLow;
import ru.evvetro.cms.drivers.common.cstring.protocol.command.impl.ResponseData;

public class CommandResponse {

    /**
     * Adds nothing beyond building the id tuple. Header and body handling come from
     * ResponseDescriptor, with the id fixed as a Pair of shorts and the header as CommandHeader.
     */
    public static class Descriptor<BODY extends ResponseData> extends ResponseDescriptor<Pair<Short, Short>, CommandHeader, ResponseData, BODY> {

        public Descriptor(short command1, short command2, Class<BODY> bodyClass) {
            super(Tuple.makeTuple(command1, command2), bodyClass);
        }

    }

    /**
     * The login outcomes share the login high code and differ only in the low code. None has a
     * body, so only the id tells them apart.
     */
    public static final Descriptor<?> LOGIN_SUCCESS_RESP = descriptor(CMD_NET_LOGIN, CMD_NET_LOGIN_SUCCESS);

    public static final Descriptor<?> LOGIN_ERROR_ID_RESP = descriptor(CMD_NET_LOGIN, CMD_NET_LOGIN_ERROR_ID);

    public static final Descriptor<?> LOGIN_ERROR_PASS_RESP = descriptor(CMD_NET_LOGIN, CMD_NET_LOGIN_ERROR_PASS);

    public static final Descriptor<?> LOGIN_ERROR_NET_RESP = descriptor(CMD_NET_LOGIN, CMD_NET_LOGIN_ERROR_NET);

    public static final Descriptor<?> LOGIN_SETUP_NET_RESP = descriptor(CMD_NET_LOGIN, CMD_NET_LOGIN_SETUP_NET);

    /**
     * The responses from here to LOG_RESP use low code 0. All of them except MAX_STOP_RESP carry a
     * body.
     */
    public static final Descriptor<?> MAX_STOP_RESP = descriptor(CMD_NET_MAXSTOP, (short) 0);

    public static final Descriptor<SiteInfoResponseData> SITE_INFO_RESP = descriptor(CMD_NET_SITE_INFO, (short) 0, SiteInfoResponseData.class);

    public static final Descriptor<OemInfoResponseData> OEM_INFO_RESP = descriptor(CMD_NET_OEM_INFO, (short) 0, OemInfoResponseData.class);

    public static final Descriptor<FirmwareResponseData> FIRMWARE_RESP = descriptor(CMD_NET_FIRMWARE, (short) 0, FirmwareResponseData.class);

    public static final Descriptor<Unknown7400ResponseData> UNKNOWN_7400_RESP = descriptor(CommandHigh.CMD_UNKNOWN_7400, (short) 0, Unknown7400ResponseData.class);

    public static final Descriptor<LogResponseData> LOG_RESP = descriptor(CMD_NET_LOG, (short) 0, LogResponseData.class);

    /**
     * SEARCH_STOP_RESP has no body. The day, time and event-list responses reuse the low codes of
     * their requests, paired with response data types.
     */
    public static final Descriptor<?> SEARCH_STOP_RESP = descriptor(CMD_NET_SEARCH, CMD_SEARCH_STOP);

    public static final Descriptor<SearchRecDayResponseData> SEARCH_RECDAY_RESP = descriptor(CMD_NET_SEARCH, CMD_SEARCH_RECDAY, SearchRecDayResponseData.class);

    public static final Descriptor<SearchRecTimeResponseData> SEARCH_RECTIME_RESP = descriptor(CMD_NET_SEARCH, CMD_SEARCH_RECTIME, SearchRecTimeResponseData.class);

    public static final Descriptor<SearchEventListResponseData> SEARCH_EVENTLIST_RESP = descriptor(CMD_NET_SEARCH, CMD_SEARCH_EVENTLIST, SearchEventListResponseData.class);

    /**
     * Both health-check responses carry data, keyed by the same CommandLow codes as the matching
     * requests.
     */
    public static final Descriptor<HealthCheckAllResponseData> HEALTH_CHECK_ALL_RESP = descriptor(CMD_NET_HEALTH_CHECK, CMD_NET_HEALTH_ALL, HealthCheckAllResponseData.class);

    public static final Descriptor<HealthCheckEventInfoResponseData> HEALTH_CHECK_EVENT_INFO_RESP = descriptor(CMD_NET_HEALTH_CHECK, CMD_NET_EVENT_INFO, HealthCheckEventInfoResponseData.class);

    /**
     * Low code 0 gives the id (code, 0), identical to GET_SETUP_REQ's id.
     */
    public static final Descriptor<GetSetupResponseData> GET_SETUP_RESP = descriptor(CommandHigh.CMD_NET_GET_SETUP, (short) 0, GetSetupResponseData.class);

    //--------------------------------------------------------------------

    static Descriptor<?> descriptor(CommandHigh command1, CommandLow command2) {
        // The typed null binds BODY to ResponseData, so the descriptor is created without a body
        // class.
        return descriptor(command1, command2, (Class<ResponseData>) null);
    }

    static Descriptor<?> descriptor(CommandHigh command1, short command2) {
        // Same as the overload above, for a raw low code such as the 0 used by MAX_STOP_RESP.
        return descriptor(command1, command2, (Class<ResponseData>) null);
    }

    static <BODY extends ResponseData> Descriptor<BODY> descriptor(CommandHigh command1, CommandLow command2, Class<BODY> bodyClass) {
        // Checked only with assertions enabled. Otherwise a null enum fails at getCode().
        assert (command1 != null);
        assert (command2 != null);
        // Delegates to the raw-short overload rather than constructing directly, so every
        // descriptor in this class is built in one place.
        return descriptor(command1.getCode(), command2.getCode(), bodyClass);
    }

    static <BODY extends ResponseData> Descriptor<BODY> descriptor(CommandHigh command1, short command2, Class<BODY> bodyClass) {
        assert (command1 != null);
        // Passes the raw low code through unchanged after converting only the high code.
        return descriptor(command1.getCode(), command2, bodyClass);
    }

    static <BODY extends ResponseData> Descriptor<BODY> descriptor(short command1, short command2, Class<BODY> bodyClass) {
        return new Descriptor<>(command1, command2, bodyClass);
    }

}

/*
 * Defines the outgoing side of a command protocol. Each constant pairs a high and a low command
 * code with an optional body class. The package-private descriptor() overloads accept enum codes
 * or raw shorts, turn enums into shorts through getCode(), and pass a null body class for commands
 * that have no body. A caller picks a constant and calls create() with a low code and, when the
 * constant has a body class, a body. create() builds a CommandHeader from the constant's high code
 * and the passed low code, then wraps it with the body in a BasicOutgoingUnit. All constants are
 * built once during class initialization and shared.
 */
package ru.evvetro.cms.drivers.common.cstring.protocol.command;

import static ru.evvetro.cms.drivers.common.cstring.protocol.command.impl.CommandHigh.*;
import static ru.evvetro.cms.drivers.common.cstring.protocol.command.impl.CommandLow.*;

import ru.focusmedia.comms.session.client.basic.RequestDescriptor;
import ru.focusmedia.comms.unitstream.basic.BasicOutgoingUnit;
import ru.focusmedia.util.tuple.HeadTail;
import ru.focusmedia.util.tuple.Pair;
import ru.focusmedia.util.tuple.Tuple;
import ru.evvetro.cms.drivers.common.cstring.protocol.command.data.request.LoginRequestData;
import ru.evvetro.cms.drivers.common.cstring.protocol.command.data.request.PTZPresetRequestData;
import ru.evvetro.cms.drivers.common.cstring.protocol.command.data.request.PTZRequestData;
import ru.evvetro.cms.drivers.common.cstring.protocol.command.data.request.SearchEventListRequestData;
import ru.evvetro.cms.drivers.common.cstring.protocol.command.data.request.SearchPlayRequestData;
import ru.evvetro.cms.drivers.common.cstring.protocol.command.data.request.SearchRecDayRequestData;
import ru.evvetro.cms.drivers.common.cstring.protocol.command.data.request.SearchRecTimeRequestData;
import ru.evvetro.cms.drivers.common.cstring.protocol.command.data.request.SetSetupRequestData;
import ru.evvetro.cms.drivers.common.cstring.protocol.command.impl.CommandHeader;
import ru.evvetro.cms.drivers.common.cstring.protocol.command.impl.CommandHigh;
import ru.evvetro.cms.drivers.common.cstring.protocol.command.impl.CommandLow;
import ru.evvetro.cms.drivers.common.cstring.protocol.command.impl.RequestData;

public class CommandRequest {

    /**
     * Keyed by a Pair of (high, low) shorts. BODY is the request data type the descriptor carries.
     * For bodiless commands the class is null and the constant is typed Descriptor<?>.
     */
    public static class Descriptor<BODY extends RequestData> extends RequestDescriptor<Pair<Short, Short>, CommandHeader, RequestData, BODY> {

        public Descriptor(short command1, short command2, Class<BODY> bodyClass) {
            // The id is the (command1, command2) tuple. bodyClass may be null, which is what the
            // bodiless factory overloads pass.
            super(Tuple.makeTuple(command1, command2), bodyClass);
        }

        /**
         * The header takes its low code from cmdLow, not from this descriptor's id. For example,
         * PTZ_LU_REQ.create(x, body) sends the PTZ high code with low code x. The id's own low
         * code is read only by the no-argument createHeader().
         */
        public BasicOutgoingUnit<CommandHeader, RequestData> create(short cmdLow, BODY body) {
            // Checked only when assertions are enabled: a body is required exactly when hasBody()
            // is true. So LOGIN_REQ needs a LoginRequestData, while LIVE_REQ must get null.
            assert (hasBody() && body != null || !hasBody() && body == null);
            return new BasicOutgoingUnit<>(createHeader(cmdLow), body);
        }

        /**
         * Shortcut for bodiless descriptors. On a descriptor whose hasBody() is true, the
         * assertion in create(short, BODY) fails when assertions are enabled.
         */
        public BasicOutgoingUnit<CommandHeader, RequestData> create(short cmdLow) {
            return create(cmdLow, null);
        }

        @Override
        protected CommandHeader createHeader() {
            // Reads both codes from the id pair and passes -1 as the third CommandHeader argument,
            // the same value createHeader(short) uses.
            return new CommandHeader((Short) Pair.first((HeadTail) getId()), (Short) Pair.second((HeadTail) getId()), -1);
        }

        // Same command group as this descriptor, with the given low command code
        protected CommandHeader createHeader(short cmdLow) {
            return new CommandHeader((Short) Pair.first((HeadTail) getId()), cmdLow, -1);
        }

    }

    /**
     * Login goes through the raw-short overload with low code 0 and carries LoginRequestData.
     */
    public static final Descriptor<LoginRequestData> LOGIN_REQ = descriptor(CMD_NET_LOGIN, (short) 0, LoginRequestData.class);

    /**
     * The PTZ constants down to PTZ_IRISOPEN_REQ, plus PTZ_STOP_REQ, share the PTZ high code and
     * PTZRequestData. Only their low codes differ.
     */
    public static final Descriptor<PTZRequestData> PTZ_LU_REQ = descriptor(CMD_NET_PTZ, CMD_PTZ_LU, PTZRequestData.class);

    public static final Descriptor<PTZRequestData> PTZ_UU_REQ = descriptor(CMD_NET_PTZ, CMD_PTZ_UU, PTZRequestData.class);

    public static final Descriptor<PTZRequestData> PTZ_RU_REQ = descriptor(CMD_NET_PTZ, CMD_PTZ_RU, PTZRequestData.class);

    public static final Descriptor<PTZRequestData> PTZ_LL_REQ = descriptor(CMD_NET_PTZ, CMD_PTZ_LL, PTZRequestData.class);

    public static final Descriptor<PTZRequestData> PTZ_RR_REQ = descriptor(CMD_NET_PTZ, CMD_PTZ_RR, PTZRequestData.class);

    public static final Descriptor<PTZRequestData> PTZ_LD_REQ = descriptor(CMD_NET_PTZ, CMD_PTZ_LD, PTZRequestData.class);

    public static final Descriptor<PTZRequestData> PTZ_DD_REQ = descriptor(CMD_NET_PTZ, CMD_PTZ_DD, PTZRequestData.class);

    public static final Descriptor<PTZRequestData> PTZ_RD_REQ = descriptor(CMD_NET_PTZ, CMD_PTZ_RD, PTZRequestData.class);

    public static final Descriptor<PTZRequestData> PTZ_ZOOMIN_REQ = descriptor(CMD_NET_PTZ, CMD_PTZ_ZOOMIN, PTZRequestData.class);

    public static final Descriptor<PTZRequestData> PTZ_ZOOMOUT_REQ = descriptor(CMD_NET_PTZ, CMD_PTZ_ZOOMOUT, PTZRequestData.class);

    public static final Descriptor<PTZRequestData> PTZ_FOCUSNEAR_REQ = descriptor(CMD_NET_PTZ, CMD_PTZ_FOCUSNEAR, PTZRequestData.class);

    public static final Descriptor<PTZRequestData> PTZ_FOCUSFAR_REQ = descriptor(CMD_NET_PTZ, CMD_PTZ_FOCUSFAR, PTZRequestData.class);

    public static final Descriptor<PTZRequestData> PTZ_IRISCLOSE_REQ = descriptor(CMD_NET_PTZ, CMD_PTZ_IRISCLOSE, PTZRequestData.class);

    public static final Descriptor<PTZRequestData> PTZ_IRISOPEN_REQ = descriptor(CMD_NET_PTZ, CMD_PTZ_IRISOPEN, PTZRequestData.class);

    /**
     * The two preset commands take PTZPresetRequestData instead of PTZRequestData.
     */
    public static final Descriptor<PTZPresetRequestData> PTZ_GOTOPRESET_REQ = descriptor(CMD_NET_PTZ, CMD_PTZ_GOTOPRESET, PTZPresetRequestData.class);

    public static final Descriptor<PTZPresetRequestData> PTZ_PRESET_SET_REQ = descriptor(CMD_NET_PTZ, CMD_PTZ_PRESET_SET, PTZPresetRequestData.class);

    public static final Descriptor<PTZRequestData> PTZ_STOP_REQ = descriptor(CMD_NET_PTZ, CMD_PTZ_STOP, PTZRequestData.class);

    /**
     * The sixteen channel selections and AUDIO_STOP_REQ have no body and differ only in their
     * CommandLow code.
     */
    public static final Descriptor<?> AUDIO_CH1_REQ = descriptor(CMD_NET_AUDIO, CMD_NET_AUDIO_CH1);

    public static final Descriptor<?> AUDIO_CH2_REQ = descriptor(CMD_NET_AUDIO, CMD_NET_AUDIO_CH2);

    public static final Descriptor<?> AUDIO_CH3_REQ = descriptor(CMD_NET_AUDIO, CMD_NET_AUDIO_CH3);

    public static final Descriptor<?> AUDIO_CH4_REQ = descriptor(CMD_NET_AUDIO, CMD_NET_AUDIO_CH4);

    public static final Descriptor<?> AUDIO_CH5_REQ = descriptor(CMD_NET_AUDIO, CMD_NET_AUDIO_CH5);

    public static final Descriptor<?> AUDIO_CH6_REQ = descriptor(CMD_NET_AUDIO, CMD_NET_AUDIO_CH6);

    public static final Descriptor<?> AUDIO_CH7_REQ = descriptor(CMD_NET_AUDIO, CMD_NET_AUDIO_CH7);

    public static final Descriptor<?> AUDIO_CH8_REQ = descriptor(CMD_NET_AUDIO, CMD_NET_AUDIO_CH8);

    public static final Descriptor<?> AUDIO_CH9_REQ = descriptor(CMD_NET_AUDIO, CMD_NET_AUDIO_CH9);

    public static final Descriptor<?> AUDIO_CH10_REQ = descriptor(CMD_NET_AUDIO, CMD_NET_AUDIO_CH10);

    public static final Descriptor<?> AUDIO_CH11_REQ = descriptor(CMD_NET_AUDIO, CMD_NET_AUDIO_CH11);

    public static final Descriptor<?> AUDIO_CH12_REQ = descriptor(CMD_NET_AUDIO, CMD_NET_AUDIO_CH12);

    public static final Descriptor<?> AUDIO_CH13_REQ = descriptor(CMD_NET_AUDIO, CMD_NET_AUDIO_CH13);

    public static final Descriptor<?> AUDIO_CH14_REQ = descriptor(CMD_NET_AUDIO, CMD_NET_AUDIO_CH14);

    public static final Descriptor<?> AUDIO_CH15_REQ = descriptor(CMD_NET_AUDIO, CMD_NET_AUDIO_CH15);

    public static final Descriptor<?> AUDIO_CH16_REQ = descriptor(CMD_NET_AUDIO, CMD_NET_AUDIO_CH16);

    public static final Descriptor<?> AUDIO_STOP_REQ = descriptor(CMD_NET_AUDIO, CMD_NET_AUDIO_NONE);

    /**
     * The playback controls, including SEARCH_ARCHIVE_REQ, reuse SearchPlayRequestData. The day,
     * time and event-list queries each have their own body type.
     */
    public static final Descriptor<SearchPlayRequestData> SEARCH_PLAY_REQ = descriptor(CMD_NET_SEARCH, CMD_SEARCH_PLAY, SearchPlayRequestData.class);

    public static final Descriptor<SearchPlayRequestData> SEARCH_STOP_REQ = descriptor(CMD_NET_SEARCH, CMD_SEARCH_STOP, SearchPlayRequestData.class);

    public static final Descriptor<SearchPlayRequestData> SEARCH_FF_REQ = descriptor(CMD_NET_SEARCH, CMD_SEARCH_FF, SearchPlayRequestData.class);

    public static final Descriptor<SearchPlayRequestData> SEARCH_FB_REQ = descriptor(CMD_NET_SEARCH, CMD_SEARCH_FB, SearchPlayRequestData.class);

    public static final Descriptor<SearchPlayRequestData> SEARCH_B1_REQ = descriptor(CMD_NET_SEARCH, CMD_SEARCH_B1, SearchPlayRequestData.class);

    public static final Descriptor<SearchPlayRequestData> SEARCH_P1_REQ = descriptor(CMD_NET_SEARCH, CMD_SEARCH_P1, SearchPlayRequestData.class);

    public static final Descriptor<SearchPlayRequestData> SEARCH_FIRST_REQ = descriptor(CMD_NET_SEARCH, CMD_SEARCH_FIRST, SearchPlayRequestData.class);

    public static final Descriptor<SearchPlayRequestData> SEARCH_END_REQ = descriptor(CMD_NET_SEARCH, CMD_SEARCH_END, SearchPlayRequestData.class);

    public static final Descriptor<SearchRecDayRequestData> SEARCH_RECDAY_REQ = descriptor(CMD_NET_SEARCH, CMD_SEARCH_RECDAY, SearchRecDayRequestData.class);

    public static final Descriptor<SearchRecTimeRequestData> SEARCH_RECTIME_REQ = descriptor(CMD_NET_SEARCH, CMD_SEARCH_RECTIME, SearchRecTimeRequestData.class);

    public static final Descriptor<SearchEventListRequestData> SEARCH_EVENTLIST_REQ = descriptor(CMD_NET_SEARCH, CMD_SEARCH_EVENTLIST, SearchEventListRequestData.class);

    public static final Descriptor<SearchPlayRequestData> SEARCH_ARCHIVE_REQ = descriptor(CMD_NET_SEARCH, CMD_SEARCH_ARCHIVE, SearchPlayRequestData.class);

    /**
     * Both live requests use low code 0 and no body.
     */
    public static final Descriptor<?> LIVE_REQ = descriptor(CMD_NET_LIVE, (short) 0);

    public static final Descriptor<?> LIVE_CH_REQ = descriptor(CMD_NET_LIVE_CH, (short) 0);

    /**
     * The health-check requests carry no body and are distinguished only by their CommandLow code.
     */
    public static final Descriptor<?> HEALTH_CHECK_ALL_REQ = descriptor(CMD_NET_HEALTH_CHECK, CMD_NET_HEALTH_ALL);

    public static final Descriptor<?> HEALTH_CHECK_NONE_REQ = descriptor(CMD_NET_HEALTH_CHECK, CMD_NET_HEALTH_NONE);

    public static final Descriptor<?> HEALTH_CHECK_EVENT_ON_REQ = descriptor(CMD_NET_HEALTH_CHECK, CMD_NET_EVENT_ON);

    public static final Descriptor<?> HEALTH_CHECK_EVENT_OFF_REQ = descriptor(CMD_NET_HEALTH_CHECK, CMD_NET_EVENT_OFF);

    public static final Descriptor<?> HEALTH_CHECK_EVENT_INFO_REQ = descriptor(CMD_NET_HEALTH_CHECK, CMD_NET_EVENT_INFO);

    public static final Descriptor<?> PING_REQ = descriptor(CMD_NET_PING, (short) 0);

    /**
     * PING_ON_REQ and PING_OFF_REQ share the CMD_NET_PING_ON high code and differ only by low
     * code. Their ids are (code, 1) and (code, 0).
     */
    public static final Descriptor<?> PING_ON_REQ = descriptor(CMD_NET_PING_ON, (short) 1);

    public static final Descriptor<?> PING_OFF_REQ = descriptor(CMD_NET_PING_ON, (short) 0);

    /**
     * Setup read and write both use low code 0, and only the write carries a body.
     */
    public static final Descriptor<?> GET_SETUP_REQ = descriptor(CommandHigh.CMD_NET_GET_SETUP, (short) 0);

    public static final Descriptor<SetSetupRequestData> SET_SETUP_REQ = descriptor(CommandHigh.CMD_NET_SET_SETUP, (short) 0, SetSetupRequestData.class);

    //--------------------------------------------------------------------

    static Descriptor<?> descriptor(CommandHigh command1, CommandLow command2) {
        // The typed null selects the generic overload with BODY bound to RequestData, producing a
        // descriptor without a body class.
        return descriptor(command1, command2, (Class<RequestData>) null);
    }

    static Descriptor<?> descriptor(CommandHigh command1, short command2) {
        // Same as the overload above, but for a raw low code such as the 0 used by LIVE_REQ.
        return descriptor(command1, command2, (Class<RequestData>) null);
    }

    static <BODY extends RequestData> Descriptor<BODY> descriptor(CommandHigh command1, CommandLow command2, Class<BODY> bodyClass) {
        // These are assertions only. With assertions disabled, a null enum fails at getCode() with
        // a NullPointerException instead.
        assert (command1 != null);
        assert (command2 != null);
        // Enum constants are reduced to their short codes, so the id holds only Short values and
        // stays equal to a pair built from raw shorts.
        return new Descriptor<>(command1.getCode(), command2.getCode(), bodyClass);
    }

    static <BODY extends RequestData> Descriptor<BODY> descriptor(CommandHigh command1, short command2, Class<BODY> bodyClass) {
        assert (command1 != null);
        return new Descriptor<>(command1.getCode(), command2, bodyClass);
    }

    static <BODY extends RequestData> Descriptor<BODY> descriptor(short command1, short command2, Class<BODY> bodyClass) {
        // Builds from raw shorts, with no nulls to check. None of the constants in this class use
        // this overload.
        return new Descriptor<>(command1, command2, bodyClass);
    }

}

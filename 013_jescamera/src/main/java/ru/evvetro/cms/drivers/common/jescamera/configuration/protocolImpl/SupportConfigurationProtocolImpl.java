/*
 * Reads and writes device module settings over HTTP through JES script requests. Each set method
 * first fills FwModId and FwCgiVer into the caller's configuration when they are absent, then
 * builds a set request from that configuration's properties and sends it. Each get method builds a
 * get request for a module id, plus a port for cameras, and wraps the returned Properties in the
 * matching Information class. Every exchange goes through the private request method, which
 * converts HTTP client failures into the project's device exceptions and always releases the
 * connection. host, getHttpClient and getContext come from JESProtocolImpl.
 */
package ru.evvetro.cms.drivers.common.jescamera.configuration.protocolImpl;

import java.io.IOException;
import java.util.Properties;

import org.apache.http.auth.AuthenticationException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.core.exceptions.DeviceException;
import ru.evvetro.cms.core.exceptions.DeviceIOException;
import ru.evvetro.cms.core.exceptions.ProtocolException;
import ru.evvetro.cms.core.exceptions.connection.AuthException;
import ru.evvetro.cms.core.exceptions.connection.NoResponseException;
import ru.evvetro.cms.drivers.common.jescamera.configuration.config.cam.CamConfiguration;
import ru.evvetro.cms.drivers.common.jescamera.configuration.config.dio.DioConfiguration;
import ru.evvetro.cms.drivers.common.jescamera.configuration.config.ptz.PtzConfiguration;
import ru.evvetro.cms.drivers.common.jescamera.configuration.config.vmd.VmdConfiguration;
import ru.evvetro.cms.drivers.common.jescamera.configuration.info.cam.CamInformation;
import ru.evvetro.cms.drivers.common.jescamera.configuration.info.dio.DioInformation;
import ru.evvetro.cms.drivers.common.jescamera.configuration.info.ptz.PtzInformation;
import ru.evvetro.cms.drivers.common.jescamera.configuration.info.vmd.VmdInformation;
import ru.evvetro.cms.drivers.common.jescamera.protocolImpl.JESProtocolImpl;
import ru.evvetro.cms.protocols.jes.requests.Fwcamget;
import ru.evvetro.cms.protocols.jes.requests.Fwcamset;
import ru.evvetro.cms.protocols.jes.requests.Fwdioget;
import ru.evvetro.cms.protocols.jes.requests.Fwdioset;
import ru.evvetro.cms.protocols.jes.requests.Fwptzget;
import ru.evvetro.cms.protocols.jes.requests.Fwptzset;
import ru.evvetro.cms.protocols.jes.requests.Fwvmdget;
import ru.evvetro.cms.protocols.jes.requests.Fwvmdset;
import ru.evvetro.cms.protocols.jes.requests.base.JesScript;

public class SupportConfigurationProtocolImpl extends JESProtocolImpl {
    /**
     * Only setPtzConfiguration writes to this logger.
     */
    private static Logger logger = LoggerFactory.getLogger(SupportConfigurationProtocolImpl.class);

    /**
     * Values used for FwModId and FwCgiVer whenever a configuration passed to a set method does
     * not already contain them.
     */
    public static class DefaultParameters
    {
        public static final String fwModId = "0";
        public static final String fwCgiVer = "0x0001";
    }

    public SupportConfigurationProtocolImpl(String host, int port, String login, String password) {
        super(host, port, login, password);
    }

    public void setDioConfiguration(DioConfiguration dioConfiguration) throws NoResponseException, AuthException, ProtocolException, DeviceIOException {
        // The defaults are written into the caller's object, so they stay in dioConfiguration
        // after the call returns.
        if(!dioConfiguration.containsKey(DioConfiguration.DioParameter.FwModId.toString()))
            dioConfiguration.setFwModId(DefaultParameters.fwModId);

        if(!dioConfiguration.containsKey(DioConfiguration.DioParameter.FwCgiVer.toString()))
            dioConfiguration.setFwCgiVer(DefaultParameters.fwCgiVer);

        Fwdioset dioset = new Fwdioset(host, dioConfiguration.getProperties());
        request(dioset);
    }

    /**
     * fwmodid is passed straight to the request; the Properties it returns are wrapped without any
     * check on which keys are present.
     */
    public DioInformation getDioInformation(int fwmodid) throws NoResponseException, AuthException, ProtocolException, DeviceIOException {
        Fwdioget dioget = new Fwdioget(host, fwmodid);
        return new DioInformation(request(dioget));
    }

    /**
     * Follows the same steps as setDioConfiguration: fill in missing defaults, then send the
     * configuration's properties.
     */
    public void setVmdConfiguration(VmdConfiguration vmdConfiguration) throws NoResponseException, AuthException, ProtocolException, DeviceIOException {
        if(!vmdConfiguration.containsKey(VmdConfiguration.VmdParameter.FwModId.toString()))
            vmdConfiguration.setFwModId(DefaultParameters.fwModId);

        if(!vmdConfiguration.containsKey(VmdConfiguration.VmdParameter.FwCgiVer.toString()))
            vmdConfiguration.setFwCgiVer(DefaultParameters.fwCgiVer);

        Fwvmdset vmdset = new Fwvmdset(host, vmdConfiguration.getProperties());
        request(vmdset);
    }

    public VmdInformation getVmdInformation(int fwmodid) throws NoResponseException, AuthException, ProtocolException, DeviceIOException {
        Fwvmdget vmdget = new Fwvmdget(host, fwmodid);
        return new VmdInformation(request(vmdget));
    }

    /**
     * Any DeviceException raised inside the try is logged and then rethrown unchanged, so callers
     * still see the original exception.
     */
    public void setPtzConfiguration(PtzConfiguration ptzConfiguration) throws NoResponseException, AuthException, ProtocolException, DeviceIOException, DeviceException {
        try {
            if (!ptzConfiguration.containsKey(PtzConfiguration.PtzParameter.FwModId.toString()))
                ptzConfiguration.setFwModId(DefaultParameters.fwModId);

            if (!ptzConfiguration.containsKey(PtzConfiguration.PtzParameter.FwCgiVer.toString()))
                ptzConfiguration.setFwCgiVer(DefaultParameters.fwCgiVer);

            // These three entries are added on every call, after the defaults and before
            // getProperties is read, so they are part of what Fwptzset receives.
            ptzConfiguration.addProperty("CurPort","AUX");
            ptzConfiguration.addProperty("PtzFlag0", "on");
            ptzConfiguration.addProperty("PtzFlag1", "on");

            Fwptzset ptzset = new Fwptzset(host, ptzConfiguration.getProperties());
            request(ptzset);
        }
        catch (DeviceException e){
            logger.error("Error while executing a method ptz cam set.", e);
            throw e;
        }
    }

    public PtzInformation getPtzInformation(int fwmodid) throws NoResponseException, AuthException, ProtocolException, DeviceIOException {
        Fwptzget ptzget = new Fwptzget(host, fwmodid);
        return new PtzInformation(request(ptzget));
    }

    /**
     * Follows the same steps as the DIO and VMD setters, with no PTZ-specific extra entries.
     */
    public void setCamConfiguration(CamConfiguration camConfiguration) throws NoResponseException, AuthException, ProtocolException, DeviceIOException {
        if(!camConfiguration.containsKey(CamConfiguration.CamParameter.FwModId.toString()))
            camConfiguration.setFwModId(DefaultParameters.fwModId);

        if(!camConfiguration.containsKey(CamConfiguration.CamParameter.FwCgiVer.toString()))
            camConfiguration.setFwCgiVer(DefaultParameters.fwCgiVer);

        Fwcamset camset = new Fwcamset(host, camConfiguration.getProperties());
        request(camset);
    }

    /**
     * Unlike the other getters, the camera request needs both the module id and a portId.
     */
    public CamInformation getCamInformation(int fwmodid, int portId) throws NoResponseException, AuthException, ProtocolException, DeviceIOException {
        Fwcamget camget = new Fwcamget(host, fwmodid, portId);
        return new CamInformation(request(camget));
    }

    /**
     * The IOException catch must stay last. ConnectTimeoutException, ClientProtocolException and
     * HttpHostConnectException are IOException subclasses, so placing it earlier would make their
     * catches unreachable and stop compilation. Both timeout and refused connection map to
     * NoResponseException.
     */
    private Properties request(JesScript jesScript) throws NoResponseException, AuthException, ProtocolException, DeviceIOException {
        try {
            return jesScript.requestProperties(getHttpClient(), getContext());
        } catch (ConnectTimeoutException e) {
            throw new NoResponseException(e);
        } catch (AuthenticationException e) {
            throw new AuthException(e);
        } catch (ClientProtocolException e) {
            throw new ProtocolException(e);
        } catch (HttpHostConnectException e) {
            throw new NoResponseException(e);
        } catch (IOException e) {
            throw new DeviceIOException(e);
        } finally {
            // Runs on success and on every failure. On success the Properties have already been
            // built by the time the connection is released.
            jesScript.getRequest().releaseConnection();
        }
    }
}

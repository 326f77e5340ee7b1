package ru.evvetro.cms.liveview.common;

/**
 * Pairs a device with the result of a request made to it.
 * */
public class DeviceRequestResult<D, R> {

    /** Device the request was made to */
    public final D device;

    /** Result of the request */
    public final R result;

    /**
     * Both fields are final and set only here; either may be null, as nothing is checked.
     */
    public DeviceRequestResult(D device, R result) {
        this.device = device;
        this.result = result;
    }

}

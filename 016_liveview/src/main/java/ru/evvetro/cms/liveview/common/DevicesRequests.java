package ru.evvetro.cms.liveview.common;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.core.exceptions.DeviceException;

/**
 * Runs a request on each device in its own thread and collects the results.
 * */
public abstract class DevicesRequests <T, R> {

    /**
     * Logs only an interrupted join in execute(); failed requests are collected in exceptions
     * instead.
     */
    private final static Logger logger = LoggerFactory.getLogger(DevicesRequests.class);

    /** Devices to run the request on */
    private final Set<T> devices;

    /** Results of successful requests */
    private final List<DeviceRequestResult<T, R>> results;

    /** Exceptions thrown by failed requests */
    private final List<DeviceRequestResult<T, DeviceException>> exceptions;

    /** Task name used in log messages */
    private final String name;

    /**
     * @param devices devices to run the request on
     * @param name task name used in log messages
     * */
    public DevicesRequests (Set<T> devices, String name) {
        this.devices = devices;
        // One slot per device is reserved for results; the exceptions list starts at 2 and grows
        // as needed.
        this.results = new ArrayList<DeviceRequestResult<T, R>>(devices.size());
        this.exceptions = new ArrayList<DeviceRequestResult<T, DeviceException>>(2);
        this.name = name;
    }

    /**
     * Starts the requests in parallel and waits until all of them are done.
     * */
    public void execute() {
        // Every thread is started before any join, so the requests run concurrently and the total
        // wait is about that of the slowest device.
        List<RequestExecutor> executors = new ArrayList<RequestExecutor>(devices.size());
        for (T device: devices) {
            RequestExecutor executor = new RequestExecutor(device);
            executors.add(executor);
            executor.start();
        }
        try {
            for (RequestExecutor executor: executors) {
                executor.join();
            }
        } catch (Exception e) {
            logger.error ("While executing task " + name, e);
        }
    }

    /**
     * Runs the request on a single device.
     * */
    protected abstract R execute (T device) throws DeviceException, InterruptedException;

    /**
     * Returns the result of the request for the given device, or null if there is none.
     * */
    public R getResult (T device) {
        // Linear search using equals(). It returns null for a device that failed, was interrupted
        // or is not in the set. Read only after execute() has returned.
        R result = null;
        for (DeviceRequestResult<T, R> r: results) {
            if (r.device.equals(device)) {
                result = r.result;
                break;
            }
        }
        return result;
    }

    /**
     * Thread running the request on one device.
     * */
    private class RequestExecutor extends Thread {

        private final T device;

        public RequestExecutor(T device) {
            this.device = device;
            setName ("Device request executor " + device);
        }

        @Override
        public void run() {
            R result;
            try {
                result = execute (device);
                DeviceRequestResult<T, R> r = new DeviceRequestResult<T, R>(device, result);
                // Threads add concurrently, so each add locks the list; the readers do not lock.
                synchronized(results){
                    results.add(r);
                }
            } catch (DeviceException e) {
                DeviceRequestResult<T, DeviceException> r = 
                    new DeviceRequestResult<T, DeviceException>(device, e);
                synchronized(exceptions){
                    exceptions.add(r);
                }
            } catch (InterruptedException e) {
                // Do nothing
            }
        }

    }

    /**
     * @return the results
     */
    public List<DeviceRequestResult<T, R>> getResults() {
        // Returns the live list itself, not a copy.
        return results;
    }

    /**
     * @return the exceptions
     */
    public List<DeviceRequestResult<T, DeviceException>> getExceptions() {
        return exceptions;
    }

}

/*
 * Relay that can also be switched: subclasses implement turnOn and turnOff alongside isOn and
 * getName.
 */
package ru.evvetro.cms.core.data.relay;

public abstract class DO extends Relay {
    public abstract void turnOn();

    public abstract void turnOff();
}

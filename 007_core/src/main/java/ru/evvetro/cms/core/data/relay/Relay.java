/*
 * Base of all relay types: each reports whether it is on and gives a name.
 */
package ru.evvetro.cms.core.data.relay;

public abstract class Relay {
    public abstract boolean isOn();
    public abstract String getName();
}

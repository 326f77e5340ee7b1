/*
 * Abstract Relay subtype that adds nothing; concrete subclasses supply isOn and getName.
 */
package ru.evvetro.cms.core.data.relay;

public abstract class DI extends Relay {
}

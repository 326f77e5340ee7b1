/*
 * Abstract Relay subtype that declares nothing beyond isOn and getName.
 */
package ru.evvetro.cms.core.data.relay;

public abstract class RecordRelay extends Relay {
}

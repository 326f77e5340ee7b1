/*
 * Abstract Relay subtype with no members of its own beyond Relay's.
 */
package ru.evvetro.cms.core.data.relay;

public abstract class Motion extends Relay {
}

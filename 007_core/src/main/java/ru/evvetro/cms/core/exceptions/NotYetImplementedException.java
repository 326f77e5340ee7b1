package ru.evvetro.cms.core.exceptions;

/**
 * Unchecked exception with no message or fields beyond RuntimeException's.
 */
public class NotYetImplementedException extends RuntimeException {
}

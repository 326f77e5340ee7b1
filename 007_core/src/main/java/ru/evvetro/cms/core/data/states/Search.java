/*
 * Marker state under Connected; declares no methods.
 */
package ru.evvetro.cms.core.data.states;

public interface Search extends Connected {
}

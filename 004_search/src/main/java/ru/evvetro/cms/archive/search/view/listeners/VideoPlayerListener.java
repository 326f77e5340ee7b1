/*
 * Declares an empty listener interface that has no methods.
 */
package ru.evvetro.cms.archive.search.view.listeners;

public interface VideoPlayerListener {
}

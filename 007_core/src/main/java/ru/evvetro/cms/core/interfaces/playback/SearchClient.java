/*
 * Receives search callbacks in order: start with the providers searched, then each result, then
 * completion.
 */
package ru.evvetro.cms.core.interfaces.playback;

import java.util.List;

public interface SearchClient {

	void notify(ArchiveSearchResult searchResult);

	void searchStart(List<PlaybackProvider> playbackProviders);

	void searchDone();
}

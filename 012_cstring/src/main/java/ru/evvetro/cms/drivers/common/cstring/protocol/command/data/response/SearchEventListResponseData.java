/*
 * Response payload that decodes a sequence of SearchResult records, one after another, until the
 * unpacker reports no bytes available.
 */
package ru.evvetro.cms.drivers.common.cstring.protocol.command.data.response;

import java.util.ArrayList;
import java.util.List;

import ru.focusmedia.comms.binary.BinaryUnpacker;
import ru.focusmedia.comms.binary.BufferUnderflowException;
import ru.focusmedia.comms.binary.BufferUnpackException;
import ru.evvetro.cms.drivers.common.cstring.protocol.command.data.SearchResult;
import ru.evvetro.cms.drivers.common.cstring.protocol.command.impl.ResponseData;

public final class SearchEventListResponseData extends ResponseData
{
    /**
     * Null before unpackData runs; afterwards a new list, which is empty if the payload had no
     * bytes.
     */
    private List<SearchResult> searchResults;
    
    public List<SearchResult> getSearchResults()
    {
        return searchResults;
    }
    
    @Override
    public void unpackData(BinaryUnpacker u) throws BufferUnderflowException, BufferUnpackException
    {
        searchResults = new ArrayList<SearchResult>();
        
        // No record count is read; the number of records comes only from how many bytes remain,
        // with each SearchResult reading its own share.
        while (u.available() > 0)
        {
            SearchResult sr = new SearchResult();
            sr.unpackData(u);
            searchResults.add(sr);
        }
    }
}

/*
 * Decodes a search reply whose leading int decides the layout of the rest. A value of 0 means
 * nothing follows. A positive value gives the number of DataIndex entries that follow. The value
 * -1024 may be followed by one last checked index. unpackData resets both result fields on each
 * branch, so a reused object keeps nothing from an earlier reply.
 */
package ru.evvetro.cms.drivers.protocol.nipp.data.response;

import ru.focusmedia.comms.binary.BinaryUnpacker;
import ru.focusmedia.comms.binary.BufferUnderflowException;
import ru.focusmedia.comms.binary.BufferUnpackException;
import ru.evvetro.cms.drivers.protocol.nipp.data.DataIndex;
import ru.evvetro.cms.drivers.protocol.nipp.impl.ResponseData;

/*
	Формат пакета NIPP_SEARCH_RES:
	Описание			Тип		Размер(байт)	Значение
	Search-result		int		4
	Найденные индексы	--		--				появляющийся при Search-result > 0, смотри формат ниже
	Последний индекс	--		--				появляющийся при Search-result == -1024, смотри формат ниже

*/

public final class SearchIndexResponseBody extends ResponseData
{
	public static final int SEARCH_RESULT_COMPLETED = 0;
	public static final int SEARCH_RESULT_NON_MATCHED = -1024;

	private int searchResult;
	private DataIndex[] matchedIndexes;
	private DataIndex lastCheckedIndex;

	public int getSearchResult()
	{
		return searchResult;
	}

	public DataIndex[] getMatchedIndexes()
	{
		return matchedIndexes;
	}

	public DataIndex getLastCheckedIndex()
	{
		return lastCheckedIndex;
	}

	public void unpackData(BinaryUnpacker unpacker)
		throws BufferUnderflowException, BufferUnpackException
	{
		searchResult = unpacker.unpackInt();
		if (searchResult == SEARCH_RESULT_COMPLETED)
		{
			matchedIndexes = null;
			lastCheckedIndex = null;
		}
		else if (searchResult > 0)
		{
			// A count above the remaining byte count cannot fit, because each entry needs at least
			// one byte. For example, a result of 3 with 2 bytes left throws here before any array
			// is allocated.
			if (searchResult > unpacker.available())
				throw new BufferUnpackException("invalid search-result count " + searchResult);
			matchedIndexes = new DataIndex[searchResult];
			for (int i = 0; i < searchResult; ++i)
			{
				matchedIndexes[i] = new DataIndex();
				matchedIndexes[i].unpackData(unpacker);
			}
			lastCheckedIndex = null;
		}
		else if (searchResult == SEARCH_RESULT_NON_MATCHED)
		{
			matchedIndexes = null;
			lastCheckedIndex = null;

			// The trailing index is optional, so it is read only if bytes remain. Otherwise
			// lastCheckedIndex stays null.
			if (unpacker.available() > 0)
			{
				lastCheckedIndex = new DataIndex();
				lastCheckedIndex.unpackData(unpacker);
			}
		}
		else
			throw new BufferUnpackException("strange search-result value");

		// This check runs only when assertions are enabled.
		assert (unpacker.available() == 0);
	}
}

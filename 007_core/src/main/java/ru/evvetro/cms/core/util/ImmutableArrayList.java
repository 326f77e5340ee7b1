/*
 * Copy-on-write list backed by ArrayList, so each add or remove copies all elements.
 */
package ru.evvetro.cms.core.util;

import java.util.ArrayList;
import java.util.List;

public class ImmutableArrayList<E> extends ImmutableList<E> {

	public ImmutableArrayList() {
		ref = new ArrayList<E>();
	}

	public ImmutableArrayList(int initialCapacity) {
		ref = new ArrayList<E>(initialCapacity);
	}

	@Override
	protected List<E> copy(List<E> list) {
		return new ArrayList<E>(list);
	}

}

/*
 * Copy-on-write list backed by LinkedList, which can be seeded from an existing collection.
 */
package ru.evvetro.cms.core.util;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class ImmutableLinkedList<T> extends ImmutableList<T> {

	public ImmutableLinkedList() {
		ref = new LinkedList<T>();
	}

	public ImmutableLinkedList(Collection<? extends T> c) {
		ref = new LinkedList<>(c);
	}
	
	@Override
	protected List<T> copy(List<T> list) {
		// Copies ref, which the base class always passes in as the list argument.
		return new LinkedList<T>(ref);
	}

}

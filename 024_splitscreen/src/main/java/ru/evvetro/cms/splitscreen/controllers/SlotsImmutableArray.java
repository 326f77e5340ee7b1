/*
 * Holds slots in a copy-on-write array: each mutating call is synchronized and swaps in a new
 * array instead of editing the old one, so an array returned by getSlots is never changed
 * afterwards by this class and readers need no lock. Membership is checked by identity, so each
 * slot appears at most once.
 */
package ru.evvetro.cms.splitscreen.controllers;

import java.util.Arrays;

import ru.evvetro.cms.splitscreen.slot.Slot;

public class SlotsImmutableArray {

	private volatile Slot[] slots = null;

	public SlotsImmutableArray() {
		slots = new Slot[0];
	}

	public synchronized void addSlot(Slot slot)
    {
		if(hasSlot(slot))
			return;

		Slot[] newSlots = Arrays.copyOf(slots, slots.length + 1);
		newSlots[slots.length] = slot;
		slots = newSlots;
    }

	public synchronized void removeSlot(Slot slot)
	{
		if(hasSlot(slot) && (slots.length != 0))
		{
			Slot[] newSlots = new Slot[slots.length - 1];

			int k = 0;
			for(int i = 0; i < slots.length; i++)
			{
				if(slots[i] == slot)
					continue;

				newSlots[k++] = slots[i];
			}

			slots = newSlots;
		}
	}

	public synchronized boolean isEmpty() {
		if(slots.length == 0) {
			return true;
		} else {
			return false;
		}
	}

	public synchronized void removeAllSlots() {
		slots = new Slot[0];
	}

	public Slot[] getSlots()
	{
		return slots;
	}

	private boolean hasSlot(Slot slot)
	{
		for(int i = 0; i < slots.length; i++)
		{
			if(slots[i] == slot)
			{
				return true;
			}
		}

		return false;
	}
}

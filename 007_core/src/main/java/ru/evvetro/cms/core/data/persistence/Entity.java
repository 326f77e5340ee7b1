package ru.evvetro.cms.core.data.persistence;

/**
 * Base of the persisted beans: the primary key ID of their table. Equal when of the same class and id.
 */
public abstract class Entity {

	protected int id;

	public Entity(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	@Override
	public boolean equals(Object obj) {
		// The class must match exactly, so subclasses with equal ids are unequal; the hash is the
		// id, so changing it moves the entity in hashed collections.
		return obj == this || (obj != null && obj.getClass() == getClass() && ((Entity) obj).id == id);
	}

	@Override
	public int hashCode() {
		return id;
	}
}

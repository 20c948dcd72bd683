/*
 * Acts as a serialization proxy that writes only the enum class; reading it back builds a fresh
 * EnumEntryList of that class's constants.
 */
package app.core;

import java.io.Serializable;

// Serialized form of an enum entries list; restores the list from the enum class.
public final class EnumEntriesHolder<E extends Enum<E>>
		implements Serializable {
	private static final long serialVersionUID = 0;
	public final Class<E> elementType;

	public EnumEntriesHolder(E[] entries) {
		Checks.notNullParameter("entries", entries);
		Class componentType = entries.getClass().getComponentType();
		Checks.notNull(componentType);
		this.elementType = componentType;
	}

	/**
	 * Java serialization calls this after reading. Since only the class was kept, the restored
	 * list always holds every constant in declaration order.
	 */
	private final Object readResolve() {
		Class<E> enumClass = this.elementType;
		Object[] enumConstants = enumClass.getEnumConstants();
		Checks.notNullValue("getEnumConstants(...)", enumConstants);
		return new EnumEntryList((Enum[]) enumConstants);
	}
}

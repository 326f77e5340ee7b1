/*
 * Declares a property store keyed by name with values of type T, with add, set, get and removal by
 * name, a bulk clear, key iteration and an integer lookup.
 */
package ru.evvetro.cms.drivers.common.jescamera.configuration.config;

import java.util.Iterator;

/**
 * General configurations interface
 */
public interface Configuration<T> {

    void addProperty(String name, T value);

    void setProperty(String name, T value);

    T getProperty(String name);

    void remove(String name);

    void clear();

    boolean isEmpty();

    boolean containsKey(String name);

    void clearProperty(String name);

    int getInteger(String name);

    Iterator<String> getKeys();
}

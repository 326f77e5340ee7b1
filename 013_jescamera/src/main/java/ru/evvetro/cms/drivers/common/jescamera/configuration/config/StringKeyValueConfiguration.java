/*
 * Holds string properties in a HashMap that starts empty, implementing Configuration with plain
 * put, remove and lookup. An extra int overload of addProperty stores the number as decimal text.
 */
package ru.evvetro.cms.drivers.common.jescamera.configuration.config;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class StringKeyValueConfiguration implements Configuration<String> {

    protected Map<String, String> configurationStore = new HashMap<>();


    @Override
    public void addProperty(String name, String value) {
        this.configurationStore.put(name, value);
    }

    @Override
    public void clear() {
        this.configurationStore.clear();
    }

    @Override
    public void clearProperty(String name) {
        this.configurationStore.remove(name);
    }

    @Override
    public void remove(String name) {
        clearProperty(name);
    }

    @Override
    public boolean containsKey(String name) {
        return this.configurationStore.containsKey(name);
    }

    @Override
    public Iterator<String> getKeys() {
        return this.configurationStore.keySet().iterator();
    }

    @Override
    public int getInteger(String name) {
        // Only a missing key reaches the throw, with NullPointerException; a stored value that is
        // not a decimal int throws NumberFormatException from parseInt.
        Object property = this.configurationStore.get(name);
        if (property instanceof String){
            return Integer.parseInt((String) property);
        }

        throw new NullPointerException("Value of type integer is not presented");
    }

    @Override
    public String getProperty(String name) {
        return this.configurationStore.get(name);
    }

    @Override
    public boolean isEmpty() {
        return this.configurationStore.isEmpty();
    }

    @Override
    public void setProperty(String name, String value) {
        this.configurationStore.put(name, value);
    }

    /**
     * Stores the value in decimal, e.g. 12 becomes "12", so getInteger reads it back unchanged.
     */
    public void addProperty(String name, int value){
        addProperty(name, String.valueOf(value));
    }
}

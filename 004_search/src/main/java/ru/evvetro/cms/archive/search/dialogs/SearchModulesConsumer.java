/*
 * Receives module names: clear the list, then set new names.
 */
package ru.evvetro.cms.archive.search.dialogs;

public interface SearchModulesConsumer {
    void removeSearchModulesNames();
    void setSearchModulesNames(String[] names);
}

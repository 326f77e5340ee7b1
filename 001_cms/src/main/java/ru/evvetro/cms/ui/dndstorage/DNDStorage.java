/*
 * Holds a single object in static state and hands out a nanoTime-based key. get returns that
 * object only for the latest key.
 */
package ru.evvetro.cms.ui.dndstorage;

public class DNDStorage {

  private static Object data = null;
  private static String string = null;

  public static String set(Object data) {
    DNDStorage.data = data;
    string = String.valueOf(System.nanoTime());
    return string;
  }

  public static Object get(String string) {
    if (string.equals(DNDStorage.string)) {
      return data;
    }
    return null;
  }

}

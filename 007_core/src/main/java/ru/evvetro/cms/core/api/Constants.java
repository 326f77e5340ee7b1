/*
 * Declares one shared string constant, CHANNEL, whose value equals its name.
 */
package ru.evvetro.cms.core.api;

public class Constants {
  public static final String CHANNEL = "CHANNEL";
}

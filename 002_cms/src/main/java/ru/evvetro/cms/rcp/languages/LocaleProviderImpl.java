/*
 * Supplies the platform locale from the stored language preference, or null when none is set.
 */
package ru.evvetro.cms.rcp.languages;

import java.util.Locale;

import org.eclipse.osgi.service.localization.LocaleProvider;

import ru.evvetro.cms.rcp.Activator;

public class LocaleProviderImpl implements LocaleProvider {
  public static final String languagePref = "language";
  
  @Override
  public Locale getLocale() {
    String locale =  Activator.getDefault().getPreferenceStore().getString(languagePref);
    if (locale == null || "".equals(locale)) {
      return null;
    } else {
      // Split into at most three parts: en_EN gives Locale("en", "EN"), and a value without an
      // underscore becomes a language-only locale.
      String[] parts = locale.split("_", 3);
      if (parts.length == 3) {
        return new Locale(parts[0], parts[1], parts[2]);
      } else if (parts.length == 2) {
        return new Locale(parts[0], parts[1]);
      }
      return new Locale(locale);
    }
  }

}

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
      return new Locale(locale);
    }
  }

}

/*
 * Preference page with one combo that writes the chosen language code to the plug-in's language
 * preference, which the locale provider reads. Pressing OK stores the value and restarts the
 * workbench so it applies.
 */
package ru.evvetro.cms.rcp.preferences;

import org.eclipse.jface.preference.ComboFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

import ru.evvetro.cms.rcp.Activator;

public class LanguagePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {
  private ComboFieldEditor language;
  /**
   * Label and stored value pairs; the values are the same codes the Restart action toggles.
   */
  private String[][] languages = new String[][]{{"English", "en_EN"}, {"\u0420\u0443\u0441\u0441\u043a\u0438\u0439", "ru_RU"}};
  
  
  @Override
  public void init(IWorkbench workbench) {
    setPreferenceStore(Activator.getDefault().getPreferenceStore());
  }

  @Override
  protected void createFieldEditors() {
    language = new ComboFieldEditor("language", "Language", getLanguages(), getFieldEditorParent());
    addField(language);
  }

  private String[][] getLanguages() {
    return languages;
  }
  
  @Override
  public boolean performOk() {
    boolean result = super.performOk();
    // The restart happens on every OK, even when the language was not changed.
    PlatformUI.getWorkbench().restart();
    return result;
  }

}

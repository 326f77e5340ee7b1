/*
 * Specializes PTZModePage for the MDCi4270C. It overrides getPTZModels and returns the fixed list
 * of pan-tilt-zoom controller names that this model offers. How the names are shown and stored is
 * handled by PTZModePage.
 */
package ru.evvetro.cms.drivers.common.jescamera.configuration.devices.mdci4270c.pages;

import org.eclipse.swt.widgets.Composite;

import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.common.CommonConfiguration;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.common.pages.PTZModePage;

public class MDCi4270cPTZModePage extends PTZModePage{
    public MDCi4270cPTZModePage(Composite parent, int style,
            CommonConfiguration configuration) {
        super(parent, style, configuration);
    }

    @Override
    protected String[] getPTZModels() {
        // The first entry, "Not Installed", stands for having no PTZ controller.
        return new String[] { "Not Installed", 
                "EVVETRO : PS-301",
                "EVVETRO : PS-101",
                "PELCO-D-AUX : EVVETRO", 
                "Pelco-D-AUX : Spectra Dome", 
                "Pelco-P-AUX : Spectra Dome",
                "Seyeon Tech : SRX-500/SPT-102", 
                "Seyeon Tech : FSD-230/270",
                "Seyeon Tech : FSD-301",
                "ELMO : ELDOME",
                "SANTp" };
    }
}

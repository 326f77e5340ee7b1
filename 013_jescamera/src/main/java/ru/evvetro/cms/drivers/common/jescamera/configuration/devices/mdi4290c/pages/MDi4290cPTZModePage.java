/*
 * Supplies the PTZ controller model names shown on the PTZ mode page of the MDi4290C by overriding
 * getPTZModels of PTZModePage. Construction and every other behaviour of the page are inherited
 * unchanged.
 */
package ru.evvetro.cms.drivers.common.jescamera.configuration.devices.mdi4290c.pages;

import org.eclipse.swt.widgets.Composite;

import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.common.CommonConfiguration;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.common.pages.PTZModePage;

/**
 * description The MDi4290cPTZModePage class is used for implementation of ConfigurablePageComposite, using as parent
 *             page (group) in property-tree in the uber-driver GUI.
 */
public class MDi4290cPTZModePage extends PTZModePage {

  /**
   * description Instantiates a new PTZModePage for MDi4290C devices.
   */
  public MDi4290cPTZModePage(Composite parent, int style, CommonConfiguration configuration) {
    // Hands parent, style and configuration to PTZModePage untouched; no device-specific setup
    // happens here.
    super(parent, style, configuration);
  }

  /**
   * A fresh array is created on every call, so changes a caller makes to one result never show up
   * in the next.
   */
  @Override
  protected String[] getPTZModels() {
    // The 55 entries start with "Not Installed" at index 0. Compared with the MDi4260CTD list,
    // index 26 names another model, index 50 has another label, index 52 differs only in letter
    // case, index 53 joins two models into one entry and index 54 adds a model that list lacks, so
    // the two lists are equally long but not interchangeable by index.
    return new String[] { "Not Installed", "Pelco-D-AUX : Spectra Dome", "Pelco-P-AUX : Spectra Dome",
        "Seyeon Tech : SRX-500/SPT-102", "Seyeon Tech : FSD-230/270", "Seyeon Tech : FSD-301", "ELMO : ELDOME",
        "SANTEC : Santec Dome", "Honeywell : HSDN-230/251(H)", "Honeywell : HSDN-230/251(P)", "SAMSUNG : SCC641/643A",
        "SAMSUNG : SCC641/643A(RS422)", "SAMSUNG : MRX-1000", "VICON : V-1311RB", "VICON : Surveyor-1000/2000",
        "SAMSUNG Techwin : SPD1600", "SAMSUNG Techwin : SRX-100B", "SAMSUNG Techwin : SRX-100-R",
        "American Dynamics : DELTA DOME", "KALATEL : CYBER DOME(KTA-xxxx)", "Panasonic : WV-CS854", "SONY : EVI-D30",
        "CANON : VC-C4", "RNK : RNK-DOME", "ERNITEC : BDR-510", "Inter-M : VSD-640/625L", "Seyeon Tech : SMP001",
        "FINE : CRR-1600I", "Dongyang : DY-XXXX", "Bosch : Auto Dome", "Sungjin : SJ2000/3000RX",
        "Honeywell : HRX-2000", "Inter-M : VRX-2201", "LG : Speed Dome", "LILIN : PIH7000", "Yujin : YRX-5000S",
        "INTPLUS : Pelco-P PTZ 1", "VICON : V-1311RB-600", "Pelco-D : SK-D106", "Pelco-D : YuJin", "Pelco-D-AUX : HUVIRON",
        "Pelco-P-AUX : ONE KING", "Pelco-D-AUX : Probe", "Honeywell : HSDN-P 251(H)", "Dong Yang : DMax Series",
        "Pelco-D-AUX : Neo IR Dome", "RVT : EZ Series", "Panasonic : WV-CW864A", "E-ronix : Pelco-D", "SONY : VISCA",
        "Pelco-D-Wonwoo : Spectra Dome", "Sungjin : SJ2819RX3", "Pelco-D-AUX : EVVETRO", "EVVETRO : PS-301/PS-101",
        "Convex : CXD Series" };
  }

}

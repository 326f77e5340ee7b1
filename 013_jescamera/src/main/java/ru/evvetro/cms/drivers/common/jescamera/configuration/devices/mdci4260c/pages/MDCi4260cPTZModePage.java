/*
 * Supplies the list of PTZ model names for this camera's PTZ mode page; all other behaviour comes
 * from PTZModePage.
 */
package ru.evvetro.cms.drivers.common.jescamera.configuration.devices.mdci4260c.pages;

import org.eclipse.swt.widgets.Composite;

import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.common.CommonConfiguration;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.common.pages.PTZModePage;

public class MDCi4260cPTZModePage extends PTZModePage{
	
	public MDCi4260cPTZModePage(Composite parent, int style, CommonConfiguration configuration) {
		super(parent, style, configuration);
	}

	@Override
	protected String[] getPTZModels() {
		// Builds a new array on each call, starting with "Not Installed". The entries keep a fixed
		// order, so inserting or removing one shifts the position of every entry after it.
		return new String[] {"Not Installed", 
				"EVVETRO : PS-301",
				"EVVETRO : PS-101", 
				"PELCO-D-AUX : EVVETRO", 
				"Pelco-D-AUX : Spectra Dome",
				"Pelco-P-AUX : Spectra Dome",
				"Seyeon Tech : SRX-500/SPT-102",
				"Seyeon Tech : FSD-230/270",
				"Seyeon Tech : FSD-301",
				"ELMO : ELDOME",
				"SANTEC : Santec Dome",
				"Honeywell : HSDN-230/251(H)",
				"Honeywell : HSDN-230/251(P)",
				"SAMSUNG : SCC641/643A",
				"SAMSUNG : SCC641/643A(RS422)",
				"SAMSUNG : MRX-1000",
				"VICON : V-1311RB",
				"VICON : Surveyor-1000/2000",
				"SAMSUNG Techwin : SPD1600",
				"SAMSUNG Techwin : SRX-100B",
				"SAMSUNG Techwin : SRX-100-R",
				"American Dynamics : DELTA DOME",
				"KALATEL : CYBER DOME(KTA-xxxx)",
				"Panasonic : WV-CS854",
				"SONY : EVI-D30",
				"CANON : VC-C4",
				"RNK : RNK-DOME",
				"ERNITEC : BDR-510",
				"Inter-M : VSD-640/625L",
				"KODICOM : KRE-301",
				"FINE : CRR-1600I",
				"Dongyang : DY-XXXX",
				"Bosch : Auto Dome",
				"Sungjin : SJ2000/3000RX",
				"Honeywell : HRX-2000",
				"Inter-M : VRX-2201",
				"LG : Speed Dome",
				"LILIN : PIH7000",
				"Yujin : YRX-5000S",
				"INTPLUS : Pelco-P PTZ 1",
				"VICON : V-1311RB-600",
				"Pelco-D : SK-D106",
				"Pelco-D : YuJin",
				"Pelco-D-AUX : HUVIRON",
				"Pelco-P-AUX : ONE KING"};
	}

}

// Stand-in for the maker's framework class com.hihonor.android.telephony.SignalStrengthEx; only the
// members this app calls, answered by the cell signal strengths of android.telephony.SignalStrength.
package com.hihonor.android.telephony;

import android.telephony.CellInfo;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;

import java.util.List;

public class SignalStrengthEx {
    public static int getLteRsrp(SignalStrength signalStrength) {
        List<CellSignalStrengthLte> list = signalStrength == null ? null
                : signalStrength.getCellSignalStrengths(CellSignalStrengthLte.class);
        return (list == null || list.isEmpty()) ? CellInfo.UNAVAILABLE : list.get(0).getRsrp();
    }

    public static int getWcdmaRscp(SignalStrength signalStrength) {
        List<CellSignalStrengthWcdma> list = signalStrength == null ? null
                : signalStrength.getCellSignalStrengths(CellSignalStrengthWcdma.class);
        return (list == null || list.isEmpty()) ? CellInfo.UNAVAILABLE : list.get(0).getRscp();
    }
}

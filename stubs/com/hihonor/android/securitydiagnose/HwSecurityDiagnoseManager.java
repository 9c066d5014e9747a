// Stand-in for the maker's security-diagnosis service client
// com.hihonor.android.securitydiagnose.HwSecurityDiagnoseManager; only the members this app calls.
// The vendor service is not on plain Android: no root is reported (0) and category queries fail (-1).
package com.hihonor.android.securitydiagnose;

public class HwSecurityDiagnoseManager {
    private static final HwSecurityDiagnoseManager INSTANCE = new HwSecurityDiagnoseManager();

    private static final int NOT_ROOTED = 0;

    private static final int NOT_AVAILABLE = -1;

    public static HwSecurityDiagnoseManager getInstance() {
        return INSTANCE;
    }

    public int getRootStatusSync() {
        return NOT_ROOTED;
    }

    public int getStpStatusByCategory(int category, boolean inDetail, boolean withHistory,
            StpExtraStatusInfo extraStatusInfo) {
        return NOT_AVAILABLE;
    }

    /** Text the service fills with per-item status. */
    public static class StpExtraStatusInfo {
        private final StringBuffer mBuffer = new StringBuffer();

        public StpExtraStatusInfo() {
        }

        public StringBuffer getStpExtraStatusBuffer() {
            return mBuffer;
        }
    }
}

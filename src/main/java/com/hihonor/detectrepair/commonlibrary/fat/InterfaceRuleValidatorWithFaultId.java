package com.hihonor.detectrepair.commonlibrary.fat;

/**
 * The interface Interface rule validator with fault id.
 *
 */
public interface InterfaceRuleValidatorWithFaultId extends InterfaceRuleValidator {

    /**
     * Validate fault boolean.
     *
     * @param faultId the fault id
     * @param version version
     * @param mainVersion main version
     * @return the boolean
     */
    boolean validateFault(String faultId, String version, String mainVersion);

}

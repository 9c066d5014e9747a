package com.hihonor.detectrepair.commonlibrary.fat;

/**
 * Interface to validate each leaf event's result by the rules each event owns, defines the judgement of each event.
 *
 */
public interface InterfaceRuleValidator {

    /**
     * Validate fault boolean.
     *
     * @param faultId the fault id
     * @return the boolean
     */
    boolean validateFault(String faultId);
}

package com.hihonor.detectrepair.detectionengine.detections.function;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a check method of an AbstractDetection: the method takes no argument and returns true
 * when it found the fault described here.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Detect {
    /**
     * the fault id saved when the check finds the fault
     *
     * @return the fault id
     */
    String faultId();

    /**
     * the advice id saved with the fault
     *
     * @return the advice id
     */
    String adviceId();

    /**
     * the repair id saved with the fault, empty for none
     *
     * @return the repair id
     */
    String repairId() default "";

    /**
     * the level of the fault
     *
     * @return the level
     */
    int level();
}

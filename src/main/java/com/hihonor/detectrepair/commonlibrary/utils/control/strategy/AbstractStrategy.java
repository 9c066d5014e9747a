package com.hihonor.detectrepair.commonlibrary.utils.control.strategy;

import androidx.annotation.Nullable;

import com.hihonor.detectrepair.commonlibrary.utils.control.AreaEnum;
import com.hihonor.detectrepair.commonlibrary.utils.control.FileEnum;

/**
 * file operation strategy
 *
 */
public interface AbstractStrategy {
    /**
     * according to optA adn optb return area info
     *
     * @param optA optA
     * @param optB optB
     * @return area
     */
    @Nullable
    AreaEnum matchArea(String optA, String optB);

    /**
     * Judge whether a certain type of file is allowed to be used.
     *
     * @param fileEnum file type
     * @return allow or not
     */
    boolean allow(FileEnum fileEnum);

    /**
     * Returns the current policy execution area.
     *
     * @return The executed policy.
     */
    AreaEnum matchedResult();

    /**
     * Determining Whether a Fault Code Is Allowed to Be Uploaded to the remote server
     *
     * @param code errorCode
     * @return true if allowed
     */
    boolean allowUploadRemoteLog(String code);
}

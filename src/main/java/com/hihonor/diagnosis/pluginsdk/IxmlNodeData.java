package com.hihonor.diagnosis.pluginsdk;

import java.io.Serializable;

/**
 * A chart node of a plugin result, written into the result report.
 */
public interface IxmlNodeData extends Serializable {
}

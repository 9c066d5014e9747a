/*
 * Holds the library version string in a package-private field.
 */
package com.hihonor.environment;

public class Version {
    String version_string = "v_1.0.2";
}

package com.hihonor.detectrepair.commonlibrary.fat;

/**
 * Thrown when a fault tree file does not describe a valid tree.
 */
public class FatException extends Exception {
    private static final long serialVersionUID = 1L;

    public FatException(String message) {
        super(message);
    }
}

/*
 * Stand-in for the maker's framework plugin manager interface IPlugin; only the members this app
 * calls (none: plugin tasks only implement it).
 */
package com.hihonor.android.app.pluginmanager;

/**
 * Marks a class the plugin manager can load.
 */
public interface IPlugin {
}

package com.atlassian.upm.api.license.entity;

import com.atlassian.upm.api.util.Option;

/** Stand-in for Jira's API (stubs/): only the members that the plugin and the host start call. */
public interface PluginLicense
{
    /** What is wrong with the licence, if anything. */
    Option<LicenseError> getError();

    boolean isValid();
}

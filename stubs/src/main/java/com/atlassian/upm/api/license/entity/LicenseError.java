package com.atlassian.upm.api.license.entity;

/** Stand-in for Jira's API (stubs/): only the members that the plugin and the host start call. */
public enum LicenseError
{
    EXPIRED
}

package com.atlassian.upm.api.license;

import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.util.Option;

/** Stand-in for Jira's API (stubs/): only the members that the plugin and the host start call. */
public interface PluginLicenseManager
{
    Option<PluginLicense> getLicense();
}

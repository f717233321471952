package jirahost;

import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.util.Option;

/**
 * Stand-in for the host's licence manager (stubs/): it answers unpaid, with no licence. Only a
 * test's own call to {@link #setLicense} gives it one; no setting, start option or default does.
 */
public final class UnpaidLicenseManager implements PluginLicenseManager
{
    private volatile Option<PluginLicense> license = Option.none();

    @Override
    public Option<PluginLicense> getLicense()
    {
        return license;
    }

    /** For tests only. */
    public void setLicense(PluginLicense license)
    {
        this.license = license == null ? Option.none() : Option.some(license);
    }
}

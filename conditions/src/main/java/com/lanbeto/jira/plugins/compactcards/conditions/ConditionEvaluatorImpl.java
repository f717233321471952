/*
 * Answers condition checks from the plugin license reported by the injected license manager:
 * evaluate dispatches on the type, and only LICENSED can yield true, when a license is present and
 * valid.
 */
package com.lanbeto.jira.plugins.compactcards.conditions;

import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.PluginLicense;

public class ConditionEvaluatorImpl implements ConditionEvaluator
{
    private final PluginLicenseManager pluginLicenseManager;

    /**
     * Fails fast on a missing manager so that later license lookups cannot hit a null field.
     */
    public ConditionEvaluatorImpl(@ComponentImport PluginLicenseManager pluginLicenseManager)
    {
        if (pluginLicenseManager == null)
        {
            throw new IllegalArgumentException("PluginLicenseManager cannot be null!");
        }
        this.pluginLicenseManager = pluginLicenseManager;
    }

    @Override
    public boolean evaluate(ConditionType type)
    {
        // A null type throws NullPointerException here, since a Java switch on an enum
        // dereferences the value.
        switch (type)
        {
            case LICENSED:
                return isLicenseValid();
            default:
                return false;
        }
    }

    private boolean isLicenseValid()
    {
        if (pluginLicenseManager.getLicense().isDefined())
        {
            PluginLicense pluginLicense = pluginLicenseManager.getLicense().get();
            if (pluginLicense.isValid())
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        return false;
    }
}

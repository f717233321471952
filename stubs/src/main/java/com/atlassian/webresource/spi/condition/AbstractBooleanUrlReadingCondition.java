package com.atlassian.webresource.spi.condition;

import java.util.Map;

/** Stand-in for Jira's API (stubs/): only the members that the plugin and the host start call. */
public abstract class AbstractBooleanUrlReadingCondition
{
    public void init(Map<String, String> params)
    {
    }

    /** Puts the condition's answer into the query of the web-resource URL. */
    public void addToUrl(Map<String, String> query)
    {
        if (isConditionTrue())
        {
            query.put(queryKey(), "true");
        }
    }

    /** Reads the answer back from the query of a requested web-resource URL. */
    public boolean readFromUrl(Map<String, String> query)
    {
        return Boolean.parseBoolean(query.get(queryKey()));
    }

    protected abstract boolean isConditionTrue();

    protected abstract String queryKey();
}

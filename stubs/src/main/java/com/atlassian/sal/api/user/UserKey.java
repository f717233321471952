package com.atlassian.sal.api.user;

import java.util.Objects;

/** Stand-in for Jira's API (stubs/): only the members that the plugin and the host start call. */
public final class UserKey
{
    private final String value;

    public UserKey(String value)
    {
        this.value = Objects.requireNonNull(value);
    }

    public String getStringValue()
    {
        return value;
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof UserKey && value.equals(((UserKey) o).value);
    }

    @Override
    public int hashCode()
    {
        return value.hashCode();
    }
}

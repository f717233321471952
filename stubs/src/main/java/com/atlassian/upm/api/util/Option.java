package com.atlassian.upm.api.util;

import java.util.NoSuchElementException;
import java.util.Objects;

/** Stand-in for Jira's API (stubs/): only the members that the plugin and the host start call. */
public final class Option<A>
{
    private final A value;

    private Option(A value)
    {
        this.value = value;
    }

    public static <A> Option<A> some(A value)
    {
        return new Option<>(Objects.requireNonNull(value));
    }

    public static <A> Option<A> none()
    {
        return new Option<>(null);
    }

    public boolean isDefined()
    {
        return value != null;
    }

    public A get()
    {
        if (value == null)
        {
            throw new NoSuchElementException("none");
        }
        return value;
    }
}

package com.lanbeto.jira.plugins.termsandconditions.util;

import java.util.Objects;

public class Util
{
    /**
     * Returns the reference, or throws NullPointerException when it is null.
     */
    public static <T> T checkNotNull(T reference)
    {
        // Usable inline in an assignment, because the argument comes back unchanged.
        return Objects.requireNonNull(reference);
    }
}

package com.atlassian.event.api;

/** Stand-in for Jira's API (stubs/): only the members that the plugin and the host start call. */
public interface EventPublisher
{
    void publish(Object event);

    void register(Object listener);

    void unregister(Object listener);
}

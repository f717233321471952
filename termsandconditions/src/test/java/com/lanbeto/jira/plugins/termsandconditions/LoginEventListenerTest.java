/*
 * Records alice as having accessed the page, then publishes a login event for her through the
 * host's event publisher and checks that the flag is cleared.
 */
package com.lanbeto.jira.plugins.termsandconditions;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atlassian.event.api.EventPublisher;
import com.atlassian.jira.event.user.LoginEvent;
import com.lanbeto.jira.plugins.termsandconditions.service.UserAcceptanceService;

import org.junit.jupiter.api.Test;

/** The login listener. */
class LoginEventListenerTest
{
    @Test
    void loginClearsAccessed() throws Exception
    {
        try (PluginHost plugin = new PluginHost())
        {
            plugin.license(true, null);
            plugin.anonymous().json("POST", "/tcs/status", "{\"username\":\"alice\",\"accepted\":true,\"accessed\":true}");
            UserAcceptanceService users = plugin.bean(UserAcceptanceService.class);
            assertTrue(users.getByUsername("alice").getAccessed());

            // Publishing runs the plugin's listener on this thread, so the next read already sees
            // the change.
            plugin.bean(EventPublisher.class).publish(new LoginEvent(() -> "alice"));
            assertFalse(users.getByUsername("alice").getAccessed());
        }
    }
}

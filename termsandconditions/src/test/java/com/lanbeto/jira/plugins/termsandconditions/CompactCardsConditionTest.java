/*
 * Checks that the compact-cards web resources are served only while a valid licence is set, and
 * are withdrawn again when the licence turns invalid.
 */
package com.lanbeto.jira.plugins.termsandconditions;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** The compact-cards web-resource condition of the conditions module, as the host makes it. */
class CompactCardsConditionTest
{
    @Test
    void servesTheResourcesOnlyWithAValidLicence() throws Exception
    {
        try (PluginHost plugin = new PluginHost())
        {
            PluginHost.Session user = plugin.anonymous();
            String resources = "/download/resources/com.lanbeto.jira.plugins.termsandconditions:compactcards-resources";
            // The host answers 404 for a resource whose condition fails; the session is anonymous,
            // so no login is involved.
            assertEquals(404, user.send("GET", resources, null).statusCode());
            plugin.license(true, null);
            assertEquals(200, user.send("GET", resources, null).statusCode());
            plugin.license(false, null);
            assertEquals(404, user.send("GET", resources, null).statusCode());
        }
    }
}

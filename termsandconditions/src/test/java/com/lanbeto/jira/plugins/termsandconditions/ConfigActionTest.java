/*
 * Drives the admin config page over HTTP and reads the stored configs through the service bean. It
 * checks the licence gate and that the global config is created only once.
 */
package com.lanbeto.jira.plugins.termsandconditions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbeto.jira.plugins.termsandconditions.service.TermsAndConditionsService;

import org.junit.jupiter.api.Test;

/** The config action. */
class ConfigActionTest
{
    @Test
    void showsTheInvalidLicenceViewWhileUnpaidAndCreatesTheGlobalConfigOnceWhenLicensed() throws Exception
    {
        try (PluginHost plugin = new PluginHost())
        {
            PluginHost.Session admin = plugin.login("admin");
            // The page is called with the admin session's XSRF token as atl_token.
            String page = "/secure/admin/TermsAndConditionsConfig.jspa?atl_token=" + admin.token;
            TermsAndConditionsService configs = plugin.bean(TermsAndConditionsService.class);
            assertTrue(admin.send("GET", page, null).body().contains("<h1>Invalid licence</h1>"));
            assertTrue(configs.getList().isEmpty());

            plugin.license(true, null);
            // Loading the page twice still leaves one config, so a repeat visit does not add
            // another.
            for (int i = 0; i < 2; i++)
            {
                assertTrue(admin.send("GET", page, null).body().contains("<h1>Terms and Conditions</h1>"));
            }
            assertEquals(1, configs.getList().size());
            assertEquals("global", configs.getList().get(0).getProject());
        }
    }
}

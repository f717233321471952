/*
 * Exercises the end-user resource over HTTP as an anonymous caller. It covers the licence gate,
 * recording and reading a user's acceptance, the redirect on decline, group-wide acceptance with
 * its audit entry, and the reformatting of an ISO-8601 acceptance date. Each test starts its own
 * PluginHost with no licence.
 */
package com.lanbeto.jira.plugins.termsandconditions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atlassian.upm.api.license.entity.LicenseError;
import com.fasterxml.jackson.databind.JsonNode;
import com.lanbeto.jira.plugins.termsandconditions.rest.model.AuditModel;
import com.lanbeto.jira.plugins.termsandconditions.service.AuditService;
import com.lanbeto.jira.plugins.termsandconditions.service.GroupAcceptanceService;

import java.net.http.HttpResponse;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The end-user REST resource tcs. */
class TermsAndConditionsControllerTest
{
    private PluginHost plugin;

    @BeforeEach
    void start() throws Exception
    {
        plugin = new PluginHost();
    }

    @AfterEach
    void stop() throws Exception
    {
        plugin.close();
    }

    @Test
    void refusesWhileUnpaidThenRecordsAnAcceptanceAndRedirectsADecline() throws Exception
    {
        PluginHost.Session user = plugin.anonymous();
        // All four end-user calls, reads and writes alike, are refused before any licence is set.
        String[][] calls = { { "GET", "/tcs", null }, { "POST", "/tcs", "{}" }, { "GET", "/tcs/status/alice", null },
                { "POST", "/tcs/status", "{\"username\":\"alice\",\"accepted\":true}" } };
        for (String[] call : calls)
        {
            HttpResponse<String> response = user.send(call[0], PluginHost.REST + call[1], call[2]);
            assertEquals(400, response.statusCode());
            assertEquals("The Terms and Conditions licence is missing or invalid.", response.body());
        }

        plugin.license(true, null);
        // An anonymous session may record an acceptance for any username.
        assertTrue(user.json("POST", "/tcs/status", "{\"username\":\"alice\",\"accepted\":true}").get("accepted").asBoolean());
        JsonNode status = user.json("GET", "/tcs/status/alice", null);
        assertEquals("alice", status.get("username").asText());
        assertTrue(status.get("accepted").asBoolean());

        // The row is found by username: the body need not carry its id
        String decline = "{\"username\":\"alice\",\"accepted\":false}";
        HttpResponse<String> declined = user.send("POST", PluginHost.REST + "/tcs/status", decline);
        // A decline answers 301 to the login page; the client does not follow it, so the test sees
        // the redirect itself.
        assertEquals(301, declined.statusCode());
        assertEquals(plugin.host.baseUrl + "/login.jsp", declined.headers().firstValue("Location").orElse(null));
        // The decline was still stored before the redirect.
        assertFalse(user.json("GET", "/tcs/status/alice", null).get("accepted").asBoolean());
    }

    @Test
    void refusesALicenceThatReportsAnError() throws Exception
    {
        // The licence claims to be valid but reports an expired error, and the gate still refuses.
        plugin.license(true, LicenseError.EXPIRED);
        assertEquals(400, plugin.anonymous().send("GET", PluginHost.REST + "/tcs", null).statusCode());
    }

    @Test
    void acceptingThroughAConfiguredGroupAcceptsTheGroupForItsOtherUsers() throws Exception
    {
        plugin.license(true, null);
        PluginHost.Session user = plugin.anonymous();
        user.json("POST", "/tcs", "{\"groups\":[{\"name\":\"jira-users\"}]}");
        // bob is in jira-users, but nobody has accepted yet.
        assertFalse(user.json("GET", "/tcs/status/bob", null).get("accepted").asBoolean());

        user.json("POST", "/tcs/status", "{\"username\":\"alice\",\"accepted\":true}");
        // alice's acceptance marks her configured group jira-users as accepted, and the first
        // audit entry records it as her Accept.
        assertEquals(List.of("jira-users"), plugin.bean(GroupAcceptanceService.class).getAllAcceptedGroupNames());
        AuditModel audit = plugin.bean(AuditService.class).getList().get(0);
        assertEquals(List.of("alice", "jira-users", "Accept"), List.of(audit.getUsername(), audit.getGroup(), audit.getAction()));
        // bob, also in jira-users, has no acceptance of his own
        assertTrue(user.json("GET", "/tcs/status/bob", null).get("accepted").asBoolean());
    }

    @Test
    void reformatsOnlyAnIso8601AcceptanceDate() throws Exception
    {
        plugin.license(true, null);
        PluginHost.Session user = plugin.anonymous();
        // An afternoon time keeps its hour
        String iso = LocalDateTime.of(2024, 1, 5, 15, 4, 5).atZone(ZoneId.systemDefault()).toInstant().toString();
        // In this pattern 15 is not a letter, so it is printed as is. The plugin must therefore
        // render the hour on a 24-hour clock; otherwise 3 pm would read 03 and the strings would
        // differ.
        String reformatted = DateTimeFormatter.ofPattern("EEE MMM dd 15:mm:ss zzz yyyy").withZone(ZoneId.systemDefault()).format(Instant.parse(iso));
        // The dateandTime in the answer must equal that string exactly, including the zone name in
        // the system's default zone.
        assertEquals(reformatted, user.json("POST", "/tcs/status", "{\"username\":\"alice\",\"accepted\":true,\"dateandTime\":\"" + iso + "\"}")
                .get("dateandTime").asText());
        // Text that is not ISO-8601 is returned unchanged.
        assertEquals("yesterday", user.json("POST", "/tcs/status", "{\"username\":\"carol\",\"accepted\":true,\"dateandTime\":\"yesterday\"}")
                .get("dateandTime").asText());
    }
}

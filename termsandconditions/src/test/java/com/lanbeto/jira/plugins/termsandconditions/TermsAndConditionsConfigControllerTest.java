/*
 * Exercises the admin REST resource end to end. Configs created through the end-user /tcs resource
 * are read back with their defaults and cleaned content, then updated with new labels and groups.
 * Acceptances are listed, paged, filtered and reset by user or by group. A last test checks the
 * refusals for non-admins, foreign XSRF tokens and unknown reset types. Each test gets a fresh
 * PluginHost, so no rows carry over.
 */
package com.lanbeto.jira.plugins.termsandconditions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.fasterxml.jackson.databind.JsonNode;
import com.lanbeto.jira.plugins.termsandconditions.ao.TermsAndConditions;
import com.lanbeto.jira.plugins.termsandconditions.rest.model.AuditModel;
import com.lanbeto.jira.plugins.termsandconditions.rest.model.GroupAcceptanceModel;
import com.lanbeto.jira.plugins.termsandconditions.rest.model.TermsAndConditionsModel;
import com.lanbeto.jira.plugins.termsandconditions.service.AuditService;
import com.lanbeto.jira.plugins.termsandconditions.service.GroupAcceptanceService;
import com.lanbeto.jira.plugins.termsandconditions.service.UserAcceptanceService;
import com.lanbeto.jira.plugins.termsandconditions.util.TermsAndConditionsDaoToModelMapper;

import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The admin REST resource. */
class TermsAndConditionsConfigControllerTest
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

    private static List<String> values(JsonNode array, String... fields)
    {
        List<String> values = new ArrayList<>();
        // Joins the named fields of each array item with a colon. For example,
        // {"username":"carol","isJsd":true} with username and isJsd gives "carol:true". A missing
        // field makes item.get return null, and the call then throws.
        array.forEach(item -> values.add(List.of(fields).stream().map(field -> item.get(field).asText()).collect(Collectors.joining(":"))));
        return values;
    }

    private static JsonNode list(PluginHost.Session admin, String type, String query) throws Exception
    {
        // The query suffix must begin with & because type and token already fill the query string.
        return admin.json("GET", "/admin/config/list?type=" + type + "&token=" + admin.token + query, null);
    }

    @Test
    void listsConfigsWithDefaultsAndCleanContentAndUpdatesTheirGroups() throws Exception
    {
        plugin.license(true, null);
        PluginHost.Session admin = plugin.login("admin");
        // Two configs: one of plain text with a newline, and one of HTML with a script and a
        // group.
        admin.json("POST", "/tcs", "{\"data\":\"Line one\\nLine two\"}");
        admin.json("POST", "/tcs", "{\"data\":\"<p>One\\nTwo</p><script>alert(1)</script>\",\"groups\":[{\"name\":\"jira-administrators\"}]}");

        JsonNode configs = admin.json("GET", "/admin/config/tcs", null);
        JsonNode config = configs.get(0);
        // Labels left unset come back as Terms and Conditions, Accept and Decline.
        assertEquals("Terms and Conditions:Accept:Decline", values(configs, "pageTitle", "acceptButtonLabel", "declineButtonLabel").get(0));
        String data = config.get("data").asText();
        // The plain text's newline became a <br> tag.
        assertTrue(data.contains("<br>"), data);
        // HTML keeps its own line breaks
        data = configs.get(1).get("data").asText();
        assertTrue(data.startsWith("<p>One") && !data.contains("<br>") && !data.contains("script"), data);

        // JSON prefix holding the first config's id, reused by both PUT bodies.
        String id = "{\"id\":" + config.get("id").asInt();
        JsonNode updated = admin.json("PUT", "/admin/config/tcs", id + ",\"pageTitle\":\"Ours\",\"acceptButtonLabel\":\"Yes\",\"declineButtonLabel\":\"No\","
                + "\"data\":\"Be nice\",\"groups\":[{\"name\":\"jira-users\",\"accepted\":true},{\"name\":\"customers\"}]}");
        assertEquals("Ours:Yes:No:Be nice", values(admin.json("GET", "/admin/config/tcs", null), "pageTitle", "acceptButtonLabel", "declineButtonLabel", "data").get(0));
        // The group sent with accepted true comes back false, so an update does not store
        // acceptance.
        assertEquals(List.of("jira-users:false", "customers:false"), values(updated.get("groups"), "name", "accepted"));
        // A later PUT with only customers drops jira-users from the config.
        updated = admin.json("PUT", "/admin/config/tcs", id + ",\"groups\":[{\"name\":\"customers\"}]}");
        assertEquals(List.of("customers:false"), values(updated.get("groups"), "name", "accepted"));

        // Mapping a config onto its row hands the model that config's groups alone
        TermsAndConditionsModel model = new TermsAndConditionsModel();
        model.setGroups(new ArrayList<>(List.of(new GroupAcceptanceModel())));
        model.getGroups().get(0).setName("customers");
        // The row is read straight through Active Objects, bypassing REST.
        TermsAndConditionsDaoToModelMapper.mapTermsAndConditionsModelToDao(model, plugin.bean(ActiveObjects.class).get(TermsAndConditions.class, config.get("id").asInt()),
                plugin.bean(GroupAcceptanceService.class));
        assertEquals(List.of("customers"), model.getGroups().stream().map(GroupAcceptanceModel::getName).collect(Collectors.toList()));
    }

    @Test
    void resetsAcceptancesAndListsThemPaged() throws Exception
    {
        plugin.license(true, null);
        PluginHost.Session admin = plugin.login("admin");
        String token = "&token=" + admin.token;
        // One config binding jira-users and customers, then acceptances posted in the order alice,
        // carol, admin.
        admin.json("POST", "/tcs", "{\"groups\":[{\"name\":\"jira-users\"},{\"name\":\"customers\"}]}");
        for (String user : List.of("alice", "carol", "admin"))
        {
            admin.json("POST", "/tcs/status", "{\"username\":\"" + user + "\",\"accepted\":true}");
        }

        // Users come back in reverse order of posting, and only carol, through the SD role, is
        // marked JSD.
        assertEquals(List.of("admin:false", "carol:true", "alice:false"), values(list(admin, "user", ""), "username", "isJsd"));
        assertEquals(List.of("carol:true"), values(list(admin, "user", "&all=false"), "username", "isJsd"));
        // With limit 1 and offset 2 the answer is admin, the third of the three rows in the order
        // above.
        assertEquals(List.of("admin:false"), values(list(admin, "user", "&jsd=false&limit=1&offset=2"), "username", "isJsd"));
        // Groups keep the order they were configured in, unlike users.
        assertEquals(List.of("jira-users", "customers"), values(list(admin, "group", ""), "name"));
        assertEquals(List.of("customers"), values(list(admin, "group", "&limit=1&offset=1"), "name"));

        UserAcceptanceService users = plugin.bean(UserAcceptanceService.class);
        // Resetting one user by id answers with that acceptance set to not accepted.
        JsonNode reset = admin.json("PUT", "/admin/config/reset/" + users.getByUsername("alice").getID() + "?type=user" + token, null);
        assertFalse(reset.get("accepted").asBoolean());
        admin.json("PUT", "/admin/config/reset?type=user" + token, "{\"userAcceptances\":[{\"id\":" + users.getByUsername("carol").getID() + ",\"username\":\"carol\"}]}");
        // After the single reset of alice and the bulk reset of carol, only admin is still listed.
        assertEquals(List.of("admin"), values(list(admin, "user", ""), "username"));
        admin.json("PUT", "/admin/config/reset/all?type=user" + token, null);
        assertEquals(0, list(admin, "user", "").size());

        // Resets the first listed group, jira-users.
        admin.json("PUT", "/admin/config/reset/" + list(admin, "group", "").get(0).get("id").asInt() + "?type=group" + token, null);
        assertEquals(List.of("customers"), values(list(admin, "group", ""), "name"));
        // Exactly one Reset audit exists here, for admin's reset of jira-users; the user resets
        // above added no entry with action Reset.
        List<AuditModel> resets = plugin.bean(AuditService.class).getList().stream().filter(audit -> audit.getAction().equals("Reset")).collect(Collectors.toList());
        assertEquals(1, resets.size());
        assertEquals(List.of("admin", "jira-users"), List.of(resets.get(0).getUsername(), resets.get(0).getGroup()));
        admin.json("PUT", "/admin/config/reset/all?type=group" + token, null);
        assertEquals(0, list(admin, "group", "").size());
    }

    @Test
    void refusesNonAdminsWrongTokensAndWrongTypes() throws Exception
    {
        // alice is logged in but is not an administrator, so both a read and a reset are refused
        // with 400 even though her token is her own.
        PluginHost.Session alice = plugin.login("alice");
        for (String[] call : new String[][] { { "GET", "/admin/config/tcs" }, { "PUT", "/admin/config/reset/all?type=user&token=" + alice.token } })
        {
            HttpResponse<String> response = alice.send(call[0], PluginHost.REST + call[1], null);
            assertEquals(400, response.statusCode());
            assertEquals("Admin access required.", response.body());
        }
        PluginHost.Session admin = plugin.login("admin");
        // A real admin sending alice's token is refused, so the token must belong to the calling
        // session.
        HttpResponse<String> response = admin.send("GET", PluginHost.REST + "/admin/config/list?type=user&token=" + alice.token, null);
        assertEquals(400, response.statusCode());
        assertEquals("Invalid Token on request", response.body());
        // An unknown reset type fails with 500 rather than 400.
        response = admin.send("PUT", PluginHost.REST + "/admin/config/reset/all?type=everyone&token=" + admin.token, null);
        assertEquals(500, response.statusCode());
        assertEquals("Invalid type for reset all", response.body());
    }
}

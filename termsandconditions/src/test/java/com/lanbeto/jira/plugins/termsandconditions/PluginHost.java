/*
 * Each instance is one isolated plugin with its own settings, database and port, so tests share no
 * rows or sessions. Tests reach it over HTTP through Session objects, switch the licence with
 * license, get Spring beans with bean, and must close it to stop the host.
 */
package com.lanbeto.jira.plugins.termsandconditions;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.atlassian.upm.api.license.entity.LicenseError;
import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.util.Option;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Properties;
import java.util.UUID;

import jirahost.Host;

/**
 * Boots the plugin as the host start does: its Spring context over the stand-in host components,
 * Active Objects on H2 in memory, served over HTTP on a free port.
 */
final class PluginHost implements AutoCloseable
{
    static final String REST = "/rest/termsandconditions/1.0";
    private static final ObjectMapper JSON = new ObjectMapper();

    final Host host;

    PluginHost() throws Exception
    {
        Properties settings = new Properties();
        // Port 0 lets the host take a free port, so parallel hosts do not clash.
        settings.setProperty("port", "0");
        // A random database name per host keeps tests apart, and DB_CLOSE_DELAY=-1 keeps the
        // in-memory H2 database alive while no connection is open.
        settings.setProperty("jdbc.url", "jdbc:h2:mem:" + UUID.randomUUID() + ";DB_CLOSE_DELAY=-1");
        // alice and bob are in jira-users and carol is in customers. carol is also the one member
        // of the SD project's Service Desk Customers role, and the admin tests list her as the JSD
        // user.
        settings.setProperty("user.admin", "admin,jira-administrators");
        settings.setProperty("user.alice", "alice,jira-users");
        settings.setProperty("user.bob", "bob,jira-users");
        settings.setProperty("user.carol", "carol,customers");
        settings.setProperty("sysadmins", "admin");
        settings.setProperty("projects", "SD,DEV");
        settings.setProperty("role.SD.Service Desk Customers", "carol");
        host = new Host(settings);
    }

    /** Gives the host's licence manager a licence: only a test does this. */
    void license(boolean valid, LicenseError error)
    {
        host.licenseManager.setLicense(new PluginLicense()
        {
            @Override
            public Option<LicenseError> getError()
            {
                return error == null ? Option.none() : Option.some(error);
            }

            @Override
            public boolean isValid()
            {
                return valid;
            }
        });
    }

    <T> T bean(Class<T> type)
    {
        return host.context.getBean(type);
    }

    Session anonymous()
    {
        return new Session();
    }

    Session login(String user) throws Exception
    {
        Session session = new Session();
        // Logs in with the user's name as the password and expects 200 from the form post.
        assertEquals(200, session.send("POST", "/login.jsp", "os_username=" + user + "&os_password=" + user).statusCode());
        for (HttpCookie cookie : session.cookies.getCookieStore().getCookies())
        {
            // The XSRF token is read from the cookie the login sets; if no such cookie is set,
            // token stays null.
            if (cookie.getName().equals("atlassian.xsrf.token"))
            {
                session.token = cookie.getValue();
            }
        }
        return session;
    }

    @Override
    public void close() throws Exception
    {
        host.stop();
    }

    final class Session
    {
        private final CookieManager cookies = new CookieManager();
        /**
         * Each session has its own cookie jar, so logins and XSRF tokens never cross between
         * sessions.
         */
        private final HttpClient client = HttpClient.newBuilder().cookieHandler(cookies).build();
        String token;

        HttpResponse<String> send(String method, String path, String body) throws Exception
        {
            HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(host.baseUrl + path))
                    .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
            if (body != null)
            {
                // The body's first character picks the type: "{}" goes as JSON, while
                // "os_username=admin&..." goes as a form.
                request.header("Content-Type", body.startsWith("{") ? "application/json" : "application/x-www-form-urlencoded");
            }
            // HttpClient does not follow redirects by default, so a 301 reaches the caller.
            return client.send(request.build(), HttpResponse.BodyHandlers.ofString());
        }

        /** Sends to the REST resources and reads the 200 answer. */
        JsonNode json(String method, String path, String body) throws Exception
        {
            HttpResponse<String> response = send(method, REST + path, body);
            assertEquals(200, response.statusCode(), response.body());
            return JSON.readTree(response.body());
        }
    }
}

/*
 * Boots the plugin as Jira would, then serves it. It reads the descriptor and migrates the
 * declared entities through Active Objects. It registers the host components in ComponentAccessor
 * before the plugin's Spring context starts, so the plugin's imports resolve. It then routes HTTP
 * requests to the REST resources, the login page, the webwork actions and the web-resources. Each
 * request is kept in a thread-local while it is handled, which is what the authentication context
 * reads.
 */
package jirahost;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.properties.APKeys;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.event.user.LoginEvent;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.security.request.SupportedMethods;
import com.atlassian.jira.security.roles.ProjectRoleManager;
import com.atlassian.jira.security.xsrf.RequiresXsrfCheck;
import com.atlassian.jira.security.xsrf.XsrfTokenGenerator;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.jira.user.util.UserUtil;
import com.atlassian.jira.web.action.JiraWebActionSupport;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.sal.api.message.I18nResolver;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.webresource.spi.condition.AbstractBooleanUrlReadingCondition;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.DocumentBuilderFactory;

import net.java.ao.EntityManager;
import net.java.ao.RawEntity;
import net.java.ao.atlassian.AtlassianFieldNameConverter;
import net.java.ao.atlassian.AtlassianIndexNameConverter;
import net.java.ao.atlassian.AtlassianTableNameConverter;
import net.java.ao.builder.EntityManagerBuilder;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.HandlerWrapper;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.glassfish.jersey.jackson.JacksonFeature;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.servlet.ServletContainer;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for Jira, the host (stubs/): starts the plugin on the class path as Jira would. It reads
 * the host file, makes Active Objects over its JDBC URL, registers the host components, starts the
 * plugin's Spring context and serves the plugin's modules over HTTP.
 * <ul>
 * <li>{@code port} (8080; 0 takes a free one), {@code base.url} (http://localhost:PORT)</li>
 * <li>{@code jdbc.url} (H2 in memory), {@code jdbc.user}, {@code jdbc.password}</li>
 * <li>the directory: see {@link Directory}</li>
 * </ul>
 */
public final class Host
{
    static final ThreadLocal<HttpServletRequest> REQUEST = new ThreadLocal<>();

    public final UnpaidLicenseManager licenseManager = new UnpaidLicenseManager();
    public final HostEvents events = new HostEvents();
    public final ClassPathXmlApplicationContext context;
    public final String baseUrl;
    private final Element plugin;
    private final Directory directory;
    private final Server server = new Server();

    public static void main(String[] args) throws Exception
    {
        Properties settings = new Properties();
        try (Reader reader = Files.newBufferedReader(Paths.get(args.length > 0 ? args[0] : "stubs/host.properties")))
        {
            settings.load(reader);
        }
        Host host = new Host(settings);
        System.out.println("Jira stand-in with the plugin started at " + host.baseUrl);
        host.server.join();
    }

    @SuppressWarnings("unchecked")
    public Host(Properties settings) throws Exception
    {
        try (InputStream descriptor = Host.class.getResourceAsStream("/atlassian-plugin.xml"))
        {
            plugin = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(descriptor).getDocumentElement();
        }
        ServerConnector connector = new ServerConnector(server);
        connector.setPort(Integer.parseInt(settings.getProperty("port", "8080")));
        connector.open();
        server.addConnector(connector);
        baseUrl = settings.getProperty("base.url", "http://localhost:" + connector.getLocalPort());
        directory = new Directory(settings);

        // Active Objects, named as the host names a plugin's tables, over the JDBC URL.
        String prefix = String.format("AO_%06X_", plugin.getAttribute("key").hashCode() & 0xFFFFFF);
        EntityManager manager = EntityManagerBuilder.url(settings.getProperty("jdbc.url", "jdbc:h2:mem:jira;DB_CLOSE_DELAY=-1"))
                .username(settings.getProperty("jdbc.user", "sa")).password(settings.getProperty("jdbc.password", "")).none()
                .tableNameConverter(new AtlassianTableNameConverter(name -> prefix + name))
                .fieldNameConverter(new AtlassianFieldNameConverter()).indexNameConverter(new AtlassianIndexNameConverter()).build();
        NodeList entities = plugin.getElementsByTagName("entity");
        Class<? extends RawEntity<?>>[] types = new Class[entities.getLength()];
        for (int i = 0; i < types.length; i++)
        {
            types[i] = (Class<? extends RawEntity<?>>) Class.forName(entities.item(i).getTextContent().trim());
        }
        manager.migrate(types);

        // The components that the host exports to plugins.
        Properties i18n = new Properties();
        try (InputStream texts = Host.class.getResourceAsStream("/" + first("resource", "type", "i18n").getAttribute("location").replace('.', '/') + ".properties"))
        {
            i18n.load(texts);
        }
        ComponentAccessor.register(ActiveObjects.class, new HostActiveObjects(manager));
        ComponentAccessor.register(EventPublisher.class, events);
        ComponentAccessor.register(I18nResolver.class, key -> i18n.getProperty(key, key));
        ComponentAccessor.register(PluginLicenseManager.class, licenseManager);
        ComponentAccessor.register(PermissionManager.class, new PermissionManager() {});
        ComponentAccessor.register(PluginAccessor.class, new PluginAccessor() {});
        ComponentAccessor.register(UserManager.class, directory.userManager);
        ComponentAccessor.register(com.atlassian.sal.api.user.UserManager.class, directory.salUserManager);
        ComponentAccessor.register(UserUtil.class, directory.userUtil);
        ComponentAccessor.register(ProjectManager.class, directory.projectManager);
        ComponentAccessor.register(ProjectRoleManager.class, directory.projectRoleManager);
        ComponentAccessor.register(XsrfTokenGenerator.class, directory.xsrfTokenGenerator);
        ComponentAccessor.register(JiraAuthenticationContext.class, directory.authenticationContext);
        // Only the base-URL key gets an answer here, and every other key gives null, unlike Jira,
        // whose application properties hold many more settings.
        ComponentAccessor.register(ApplicationProperties.class, key -> APKeys.JIRA_BASEURL.equals(key) ? baseUrl : null);

        context = new ClassPathXmlApplicationContext("classpath*:META-INF/spring/*.xml");

        ServletContextHandler handler = new ServletContextHandler(ServletContextHandler.SESSIONS);
        Element rest = first("rest", null, null);
        ResourceConfig resources = new ResourceConfig().register(JacksonFeature.class);
        context.getBeansWithAnnotation(javax.ws.rs.Path.class).values().forEach(resources::register);
        handler.addServlet(new ServletHolder(new ServletContainer(resources)), "/rest" + rest.getAttribute("path") + "/" + rest.getAttribute("version") + "/*");
        handler.addServlet(new ServletHolder(new Pages()), "/");
        HandlerWrapper currentRequest = new HandlerWrapper()
        {
            @Override
            public void handle(String target, Request base, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
            {
                REQUEST.set(request);
                try
                {
                    super.handle(target, base, request, response);
                }
                finally
                {
                    REQUEST.remove();
                }
            }
        };
        currentRequest.setHandler(handler);
        server.setHandler(currentRequest);
        server.start();
    }

    public void stop() throws Exception
    {
        server.stop();
        context.close();
    }

    private Element first(String tag, String attribute, String value)
    {
        return find(plugin, tag, attribute, value);
    }

    private static Element find(Element parent, String tag, String attribute, String value)
    {
        NodeList nodes = parent.getElementsByTagName(tag);
        for (int i = 0; i < nodes.getLength(); i++)
        {
            Element element = (Element) nodes.item(i);
            if (attribute == null || element.getAttribute(attribute).equals(value))
            {
                return element;
            }
        }
        return null;
    }

    // A plugin class made as the host makes modules: its constructor autowired from the plugin's context.
    private Object create(String className) throws ClassNotFoundException
    {
        return context.getAutowireCapableBeanFactory().createBean(Class.forName(className), AutowireCapableBeanFactory.AUTOWIRE_CONSTRUCTOR, false);
    }

    /** The login page, the webwork actions and the web-resources. */
    private final class Pages extends HttpServlet
    {
        private static final long serialVersionUID = 1L;

        @Override
        protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException
        {
            String path = request.getRequestURI();
            try
            {
                if (path.equals("/login.jsp"))
                {
                    login(request, response);
                }
                else if (path.startsWith("/secure/admin/") && path.endsWith(".jspa"))
                {
                    action(path.substring("/secure/admin/".length(), path.length() - ".jspa".length()), request, response);
                }
                else if (path.startsWith("/download/resources/"))
                {
                    webResource(path.substring("/download/resources/".length()), response);
                }
                else
                {
                    response.sendError(HttpServletResponse.SC_NOT_FOUND);
                }
            }
            catch (Exception e)
            {
                throw new IOException(e);
            }
        }

        private void login(HttpServletRequest request, HttpServletResponse response) throws IOException
        {
            response.setContentType("text/html;charset=UTF-8");
            if (!request.getMethod().equals("POST"))
            {
                response.getWriter().print("<form method=\"post\" action=\"/login.jsp\"><input name=\"os_username\">"
                        + "<input name=\"os_password\" type=\"password\"><button>Log in</button></form>");
                return;
            }
            String name = request.getParameter("os_username");
            if (!directory.checkPassword(name, request.getParameter("os_password")))
            {
                response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Wrong username or password");
                return;
            }
            HttpSession old = request.getSession(false);
            if (old != null)
            {
                old.invalidate();
            }
            HttpSession session = request.getSession(true);
            String token = UUID.randomUUID().toString();
            session.setAttribute(Directory.USER, name);
            session.setAttribute(Directory.TOKEN, token);
            Cookie cookie = new Cookie("atlassian.xsrf.token", token);
            cookie.setPath("/");
            response.addCookie(cookie);
            events.publish(new LoginEvent(directory.user(name)));
            response.getWriter().print("Logged in as " + name);
        }

        private void action(String alias, HttpServletRequest request, HttpServletResponse response) throws Exception
        {
            Element action = first("action", "alias", alias);
            if (action == null)
            {
                response.sendError(HttpServletResponse.SC_NOT_FOUND);
                return;
            }
            Class<?> type = Class.forName(action.getAttribute("name"));
            SupportedMethods methods = type.getAnnotation(SupportedMethods.class);
            if (methods != null && Arrays.stream(methods.value()).noneMatch(method -> method.name().equals(request.getMethod())))
            {
                response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
                return;
            }
            if (type.getMethod("execute").isAnnotationPresent(RequiresXsrfCheck.class)
                    && !directory.xsrfTokenGenerator.validateToken(request, request.getParameter("atl_token")))
            {
                response.sendError(HttpServletResponse.SC_FORBIDDEN, "XSRF check failed");
                return;
            }
            String result = ((JiraWebActionSupport) create(type.getName())).execute();
            Element view = find(action, "view", "name", result);
            response.setContentType("text/html;charset=UTF-8");
            try (InputStream page = Host.class.getResourceAsStream(view.getTextContent().trim()))
            {
                page.transferTo(response.getOutputStream());
            }
        }

        private void webResource(String key, HttpServletResponse response) throws Exception
        {
            String pluginKey = plugin.getAttribute("key") + ":";
            Element resource = key.startsWith(pluginKey) ? first("web-resource", "key", key.substring(pluginKey.length())) : null;
            if (resource == null || !conditionsHold(resource))
            {
                response.sendError(HttpServletResponse.SC_NOT_FOUND);
                return;
            }
            response.setContentType("text/plain;charset=UTF-8");
            // Answers with the resource key as plain text, where Jira serves the web-resource's
            // files.
            response.getWriter().print(key);
        }

        // Each condition puts its answer into the resource URL's query; the answer read back decides.
        private boolean conditionsHold(Element resource) throws Exception
        {
            NodeList conditions = resource.getElementsByTagName("condition");
            Map<String, String> query = new HashMap<>();
            for (int i = 0; i < conditions.getLength(); i++)
            {
                Element element = (Element) conditions.item(i);
                AbstractBooleanUrlReadingCondition condition = (AbstractBooleanUrlReadingCondition) create(element.getAttribute("class"));
                Map<String, String> params = new HashMap<>();
                NodeList nodes = element.getElementsByTagName("param");
                for (int j = 0; j < nodes.getLength(); j++)
                {
                    params.put(((Element) nodes.item(j)).getAttribute("name"), ((Element) nodes.item(j)).getAttribute("value"));
                }
                condition.init(params);
                // Here the answer is written into the query and read back within one request,
                // whereas Jira adds it when it renders the page's resource URL and reads it back
                // when that URL is requested.
                condition.addToUrl(query);
                if (!condition.readFromUrl(query))
                {
                    return false;
                }
            }
            return true;
        }
    }
}

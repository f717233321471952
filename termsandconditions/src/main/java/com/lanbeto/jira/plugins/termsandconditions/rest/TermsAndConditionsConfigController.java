/*
 * Serves the admin REST endpoints under /admin, which list and update terms-and-conditions pages
 * and list or reset user and group acceptances. All six endpoints first ask the SAL user manager
 * whether the caller is a system admin. The four acceptance endpoints then validate an XSRF token
 * taken from the query string. All of them except resetSelected then dispatch on the type query
 * parameter to the user or the group acceptance service. Page failures come back as 400 and
 * acceptance failures as 500, with the error message as the body. User listings pass through a
 * private filter that tags each accepted entry as JSD or not and keeps entries according to the
 * jsd and all flags.
 */
package com.lanbeto.jira.plugins.termsandconditions.rest;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.security.xsrf.XsrfTokenGenerator;
import com.atlassian.sal.api.user.UserManager;
import com.atlassian.sal.api.user.UserProfile;
import com.lanbeto.jira.plugins.termsandconditions.enums.AcceptanceType;
import com.lanbeto.jira.plugins.termsandconditions.exceptions.ServiceException;
import com.lanbeto.jira.plugins.termsandconditions.rest.model.AcceptanceModels;
import com.lanbeto.jira.plugins.termsandconditions.rest.model.FilterModel;
import com.lanbeto.jira.plugins.termsandconditions.rest.model.GroupAcceptanceModel;
import com.lanbeto.jira.plugins.termsandconditions.rest.model.TermsAndConditionsModel;
import com.lanbeto.jira.plugins.termsandconditions.rest.model.UserAcceptanceModel;
import com.lanbeto.jira.plugins.termsandconditions.service.GroupAcceptanceService;
import com.lanbeto.jira.plugins.termsandconditions.service.JsdFilterService;
import com.lanbeto.jira.plugins.termsandconditions.service.TermsAndConditionsService;
import com.lanbeto.jira.plugins.termsandconditions.service.UserAcceptanceService;
import com.lanbeto.jira.plugins.termsandconditions.util.AcceptanceDaoToAcceptanceModelMapper;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * TermsAndConditionsConfigController is responsible for admin interface calls.
 */
@Path("/admin")
@Produces({MediaType.APPLICATION_JSON})
public class TermsAndConditionsConfigController {

    private static final Logger LOG = LoggerFactory.getLogger(TermsAndConditionsConfigController.class);
    private TermsAndConditionsService termsAndConditionsService;
    private UserAcceptanceService userAcceptanceService;
    private GroupAcceptanceService groupAcceptanceService;
    // Looked up from the Jira component accessor when the controller is built, not injected, and
    // used to check the token on every acceptance endpoint.
    private XsrfTokenGenerator xsrfTokenGenerator;
    // Read only by filterJsdUser, to decide whether an accepted user counts as a JSD user.
    private JsdFilterService jsdFilterService;
    // Used by isAdmin to resolve the caller from the request and to check system-admin rights.
    private final UserManager salUserManager;

    @Inject
    public TermsAndConditionsConfigController(UserAcceptanceService userAcceptanceService, GroupAcceptanceService groupAcceptanceService, TermsAndConditionsService termsAndConditionsService, JsdFilterService jsdFilterService, UserManager salUserManager) {

        if (userAcceptanceService == null && termsAndConditionsService == null) {
            throw new IllegalArgumentException("Required Service classes cannot be null.");
        }
        this.userAcceptanceService = userAcceptanceService;
        this.groupAcceptanceService = groupAcceptanceService;
        this.termsAndConditionsService = termsAndConditionsService;
        // The token generator must already be registered when this constructor runs, because it is
        // fetched here once and then reused.
        this.xsrfTokenGenerator = ComponentAccessor.getComponentOfType(XsrfTokenGenerator.class);
        this.jsdFilterService = jsdFilterService;
        this.salUserManager = salUserManager;
    }

    /*
     * getTermsAndConditions : gets all Terms Condition pages
     */
    @GET
    @Produces({MediaType.APPLICATION_JSON})
    @Path("/config/tcs")
    public Response getTermsAndConditions(@Context HttpServletRequest request) {

        try {
            // The admin check runs before any service call, so a non-admin never reaches the
            // service.
            if (isAdmin(request)) {
                List<TermsAndConditionsModel> tcs = termsAndConditionsService.getList();
                return Response.status(Response.Status.OK).entity(tcs).build();
            } else {
                LOG.error("Admin access required.");
                // A non-admin gets 400 with a plain-text message; every endpoint in this class
                // uses the same status and text for this case.
                return Response.status(Response.Status.BAD_REQUEST).entity("Admin access required.").build();
            }

        } catch (ServiceException e) {
            LOG.error(e.getMessage());
            // The service's message is both logged and returned as the body, so the client sees
            // the same text as the log.
            return Response.status(Response.Status.BAD_REQUEST).entity(e.getMessage()).build();
        }
    }

    /*
     * updateTermsAndConditions perform update operation for term condition details passed
     */
    @PUT
    @Produces({MediaType.APPLICATION_JSON})
    @Path("/config/tcs")
    public Response updateTermsAndConditions(@Context HttpServletRequest request, TermsAndConditionsModel model) {
        // This catches any Exception, not only ServiceException, so every failure inside update
        // becomes a 400 carrying its message.
        try {
            if (isAdmin(request)) {
                // The body is whatever the service's update returns for the submitted model.
                return Response.status(Response.Status.OK).entity(termsAndConditionsService.update(model)).build();
            } else {
                LOG.error("Admin access required.");
                return Response.status(Response.Status.BAD_REQUEST).entity("Admin access required.").build();
            }

        } catch (Exception e) {
            LOG.error(e.getMessage());
            return Response.status(Response.Status.BAD_REQUEST).entity(e.getMessage()).build();
        }
    }

    /*
     * resetAll : makes all entries 'Not Accepted' based on type passed for all users.
     */
    @PUT
    @Produces({MediaType.APPLICATION_JSON})
    @Path("/config/reset/all")
    public Response resetAll(@Context HttpServletRequest request, @QueryParam("type") String type,
                             @QueryParam("token") final String token) {

        // Checks run in a fixed order: admin rights, then the XSRF token, then the type; each
        // failed check returns before any reset happens.
        if (isAdmin(request)) {
            if (xsrfTokenGenerator.validateToken(request, token)) {
                try {
                    // The type is compared case-insensitively with the enum's type strings. Any
                    // other value throws, and the catch below turns it into a 500.
                    if (type.equalsIgnoreCase(AcceptanceType.USER.getType())) {
                        userAcceptanceService.resetAll();
                    } else if (type.equalsIgnoreCase(AcceptanceType.GROUP.getType())) {
                        groupAcceptanceService.resetAll();
                    } else {
                        throw new Exception("Invalid type for reset all");
                    }
                } catch (Exception e) {
                    LOG.error(e.getLocalizedMessage(), e);
                    return Response.status(Response.Status.INTERNAL_SERVER_ERROR)
                            .entity(e.getLocalizedMessage()).build();
                }
            } else {
                LOG.error("The token provided on request was invalid");
                return Response.status(Response.Status.BAD_REQUEST).entity("Invalid Token on request").build();
            }

        } else {
            LOG.error("Admin access required.");
            return Response.status(Response.Status.BAD_REQUEST).entity("Admin access required.").build();
        }
        // Reached only after a successful reset; the body is the JSON value true.
        return Response.ok(true).build();

    }

    /*
     * resetById : makes the entry specified by id and type 'Not Accepted'
     */
    @PUT
    @Produces({MediaType.APPLICATION_JSON})
    @Path("/config/reset/{id}")
    public Response resetById(@Context HttpServletRequest request, @QueryParam("token") final String token,
                              @QueryParam("type") String type, @PathParam("id") int id) {

        if (isAdmin(request)) {
            if (xsrfTokenGenerator.validateToken(request, token)) {
                try {
                    if (type.equalsIgnoreCase(AcceptanceType.USER.getType())) {
                        // For users the entry is fetched, marked not accepted and written back
                        // through update. If no entry has this id, nothing is written and the
                        // response is 200 with an empty entity.
                        UserAcceptanceModel model = userAcceptanceService.getModelById(id);
                        if (model != null) {
                            model.setAccepted(false);
                            userAcceptanceService.update(model);
                        }
                        return Response.ok(model).build();
                    } else if (type.equalsIgnoreCase(AcceptanceType.GROUP.getType())) {
                        GroupAcceptanceModel model = groupAcceptanceService.getModelById(id);
                        if (model != null) {
                            // Groups are reset through the service's reset(id) rather than by
                            // changing the model, and the response carries the model as it was
                            // read before that call.
                            groupAcceptanceService.reset(id);
                        }
                        return Response.ok(model).build();
                    } else {
                        // Only ServiceException is caught in this method, so an unknown type ends
                        // as a 500 with this message.
                        throw new ServiceException("Invalid type for reset by id");
                    }
                } catch (ServiceException exception) {
                    LOG.error(exception.getLocalizedMessage(), exception);
                    return Response.status(Response.Status.INTERNAL_SERVER_ERROR)
                            .entity(exception.getLocalizedMessage()).build();
                }
            } else {
                LOG.error("The token provided on request was invalid");
                return Response.status(Response.Status.BAD_REQUEST).entity("Invalid Token on request").build();
            }
        } else {
            LOG.error("Admin access required.");
            return Response.status(Response.Status.BAD_REQUEST).entity("Admin access required.").build();
        }
    }

    /*
     * resetSelected : makes the given user entries 'Not Accepted'
     */
    @PUT
    @Produces({MediaType.APPLICATION_JSON})
    @Path("/config/reset")
    public Response resetSelected(@Context HttpServletRequest request, @QueryParam("token") final String token,
                                  @QueryParam("type") final String type, AcceptanceModels acceptanceModels) {

        if (isAdmin(request)) {
            if (xsrfTokenGenerator.validateToken(request, token)) {
                try {
                    // Each submitted user entry is marked not accepted and saved. The stored
                    // record returned by update is mapped back to a model that replaces the
                    // original at the same index, so the response lists the stored state in
                    // request order.
                    List<UserAcceptanceModel> models = acceptanceModels.getUserAcceptances();
                    // The for-each loop gives no index, so i tracks it; List.set is not a
                    // structural change, so replacing elements does not disturb the running
                    // iterator.
                    int i = 0;
                    for (UserAcceptanceModel model : models) {
                        model.setAccepted(false);
                        model = AcceptanceDaoToAcceptanceModelMapper.mapStatusDaoToUserModel(userAcceptanceService.update(model));
                        models.set(i, model);
                        i++;
                    }
                    return Response.ok(models).build();
                } catch (ServiceException exception) {
                    LOG.error(exception.getLocalizedMessage(), exception);
                    return Response.status(Response.Status.INTERNAL_SERVER_ERROR)
                            .entity(exception.getLocalizedMessage()).build();
                }
            } else {
                LOG.error("The token provided on request was invalid");
                return Response.status(Response.Status.BAD_REQUEST).entity("Invalid Token on request").build();
            }
        } else {
            LOG.error("Admin access required.");
            return Response.status(Response.Status.BAD_REQUEST).entity("Admin access required.").build();
        }
    }

    /*
     * getAcceptancesByType : returns a page of entries for the provided type
     */
    @GET
    @Produces({MediaType.APPLICATION_JSON})
    @Path("/config/list")
    public Response getAcceptancesByType(@Context HttpServletRequest request, @DefaultValue("100") @QueryParam("limit") int limit,
                                         @DefaultValue("0") @QueryParam("offset") int offset, @QueryParam("token") final String token,
                                         @QueryParam("type") String type, @DefaultValue("true") @QueryParam("jsd") boolean jsd,
                                         @DefaultValue("true") @QueryParam("all") boolean all) {

        // Defaults are limit 100, offset 0, and jsd and all both true, so a bare call returns
        // every accepted user in the first page of 100.
        if (isAdmin(request)) {
            if (xsrfTokenGenerator.validateToken(request, token)) {
                try {
                    if (type.equalsIgnoreCase(AcceptanceType.USER.getType())) {
                        List<UserAcceptanceModel> users = userAcceptanceService.get(limit, offset);
                        // Paging happens in the service before filtering, so a user page can hold
                        // fewer than limit entries, and unaccepted entries never appear.
                        List<UserAcceptanceModel> models = filterJsdUser(users, all, jsd);
                        return Response.ok(models).build();
                    } else if (type.equalsIgnoreCase(AcceptanceType.GROUP.getType())) {
                        // Group entries are returned exactly as paged, without any JSD filtering.
                        List<GroupAcceptanceModel> models = groupAcceptanceService.get(limit, offset);
                        return Response.ok(models).build();
                    } else {
                        throw new ServiceException("Invalid type for getAcceptances");
                    }
                } catch (ServiceException exception) {
                    LOG.error(exception.getLocalizedMessage(), exception);
                    return Response.status(Response.Status.INTERNAL_SERVER_ERROR)
                            .entity(exception.getLocalizedMessage()).build();
                }
            } else {
                LOG.error("The token provided on request was invalid");
                return Response.status(Response.Status.BAD_REQUEST).entity("Invalid Token on request").build();
            }
        } else {
            LOG.error("Admin access required.");
            return Response.status(Response.Status.BAD_REQUEST).entity("Admin access required.").build();
        }
    }

    // Keeps only accepted users and asks the JSD filter service whether each one matches a filter
    // of type jsd with the single value jsd. Matches are tagged isJsd and carry that filter, and
    // each user is then kept or dropped by the jsd and all flags.
    private List<UserAcceptanceModel> filterJsdUser(List<UserAcceptanceModel> users, boolean all, boolean jsd) {
        List<UserAcceptanceModel> models = new ArrayList<>();
        for (UserAcceptanceModel user : users) {
            if (user.getAccepted()) {
                // A new filter is built for each user because a matching user keeps a reference to
                // it.
                FilterModel model = new FilterModel();
                ArrayList<String> values = new ArrayList<String>();
                values.add("jsd");
                model.setType("jsd");
                model.setValues(values);

                // The flag is cleared before the check so a value already set on the model cannot
                // leak into the result.
                user.setIsJsd(false);

                if (jsdFilterService.isValid(user, model)) {
                    user.setFilter(model);
                    user.setIsJsd(true);
                }

                // With jsd=true and all=true every accepted user is kept; jsd only keeps JSD
                // users; all only keeps the rest; with both false the result is empty.
                if ((jsd && user.isJsd()) || (all && !user.isJsd())) {

                    // Inserting at the front reverses the page order: accepted users A, B and C,
                    // all kept, come out as C, B, A.
                    models.add(0, user);

                }

            }
        }
        return models;
    }

    // Needs a logged-in caller. It reports system-admin rights, and the Boolean it returns is
    // unboxed in each if above.
    private Boolean isAdmin(HttpServletRequest request) {
        final UserProfile user = salUserManager.getRemoteUser(request);
        return salUserManager.isSystemAdmin(user.getUserKey());
    }

}

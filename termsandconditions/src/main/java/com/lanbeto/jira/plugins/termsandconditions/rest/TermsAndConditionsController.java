/*
 * Serves the non-admin REST endpoints under tcs, which read and save terms-and-conditions pages
 * and read or record one user's acceptance. Each endpoint first checks that a plugin license is
 * installed and has no error, and answers 400 with a localized message otherwise; any exception
 * also becomes a 400 carrying its message. Membership in an accepted group counts as acceptance:
 * status reads report such users as accepted, and status writes for them skip storage. A declined
 * acceptance is stored and then answered with a redirect to the Jira login page.
 */
package com.lanbeto.jira.plugins.termsandconditions.rest;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.properties.APKeys;
import com.atlassian.sal.api.message.I18nResolver;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.PluginLicense;
import com.lanbeto.jira.plugins.termsandconditions.ao.Acceptance;
import com.lanbeto.jira.plugins.termsandconditions.exceptions.ServiceException;
import com.lanbeto.jira.plugins.termsandconditions.rest.model.TermsAndConditionsModel;
import com.lanbeto.jira.plugins.termsandconditions.rest.model.UserAcceptanceModel;
import com.lanbeto.jira.plugins.termsandconditions.service.TermsAndConditionsService;
import com.lanbeto.jira.plugins.termsandconditions.service.UserAcceptanceService;
import com.lanbeto.jira.plugins.termsandconditions.util.AcceptanceDaoToAcceptanceModelMapper;

import java.net.URI;
import java.util.Objects;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriBuilder;
import javax.ws.rs.core.UriInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("tcs")
@Produces({MediaType.APPLICATION_JSON})
public class TermsAndConditionsController {

    private TermsAndConditionsService termsAndConditionsService;
    private UserAcceptanceService userAcceptanceService;

    // Read only by isLicenseValid.
    private final PluginLicenseManager licenseManager;
    // Resolves the localized text sent back when the license check fails.
    private final I18nResolver i18n;

    private static final Logger LOG = LoggerFactory.getLogger(TermsAndConditionsController.class);

    @Inject
    public TermsAndConditionsController(TermsAndConditionsService termsAndConditionsService, UserAcceptanceService userAcceptanceService, PluginLicenseManager licenseManager, I18nResolver i18n) {
        this.termsAndConditionsService = termsAndConditionsService;
        this.userAcceptanceService = userAcceptanceService;
        this.licenseManager = licenseManager;
        this.i18n = i18n;
    }

    // Returns every page from the service when the license is valid.
    @GET
    @Produces({MediaType.APPLICATION_JSON})
    public Response get() {
         
        try {
             if(isLicenseValid())
                 return Response.status(Response.Status.OK).entity(termsAndConditionsService.getList()).build();
             else
                 return Response.status(Response.Status.BAD_REQUEST).entity(i18n.getText("termsandconditions.invalid.license")).build();
        } catch (Exception e) {
                LOG.error(e.getMessage()); 
                return Response.status(Response.Status.BAD_REQUEST).entity(e.getMessage()).build();
        }
    }

    // Passes the posted model to the service's save and returns whatever the service produces.
    @POST
    @Produces({MediaType.APPLICATION_JSON})
    public Response save(TermsAndConditionsModel model) {
       
    	try {
    		if(isLicenseValid())
    			return Response.status(Response.Status.OK).entity(termsAndConditionsService.save(model)).build();
            else
                return Response.status(Response.Status.BAD_REQUEST).entity(i18n.getText("termsandconditions.invalid.license")).build();
        } catch (Exception e) {
                LOG.error(e.getMessage());    			
                return Response.status(Response.Status.BAD_REQUEST).entity(e.getMessage()).build();
        }
    }

    // Answers the acceptance status for a user name, with group membership overriding the stored
    // flag.
    @Path("/status/{username}")
    @GET
    @Produces({MediaType.APPLICATION_JSON})
    public Response getStatus(@PathParam("username") String username) {

        try {
        	if(isLicenseValid()) {
                UserAcceptanceModel model = new UserAcceptanceModel();
                try {
                    Acceptance userAcceptance = userAcceptanceService.getByUsername(username);
                    // When a stored record exists, its fields are used, but membership in an
                    // accepted group forces username and accepted to true. For example, a stored
                    // decline for a group member is reported as accepted.
                    if (!Objects.isNull(userAcceptance)) {
                        model = AcceptanceDaoToAcceptanceModelMapper.mapStatusDaoToUserModel(userAcceptance);
                        if (userAcceptanceService.isUserInAcceptedGroup(username)) {
                            model.setUsername(username);
                            model.setAccepted(true);
                        }
                    } else {
                        // With no stored record, a group member gets a fresh model marked
                        // accepted; anyone else falls through and gets a blank model.
                        if (userAcceptanceService.isUserInAcceptedGroup(username)) {
                            model.setUsername(username);
                            model.setAccepted(true);
                            return Response.status(Response.Status.OK).entity(model).build();
                        }
                    }
                } catch (ServiceException se) {
                    // Service failures from the lookup or the group check are answered here as 400
                    // before the outer catch is reached.
                    LOG.error(se.getMessage());
                    return Response.status(Response.Status.BAD_REQUEST).entity(se.getMessage()).build();
                }
    			// Reached when a record was found, or when there is neither a record nor group
    			// membership; in that case the body is a blank model with status 200.
    			return Response.status(Response.Status.OK).entity(model).build();
    		}
        	else {
        		return Response.status(Response.Status.BAD_REQUEST).entity(i18n.getText("termsandconditions.invalid.license")).build();
        	}
    	} catch(Exception e) {
                    LOG.error(e.getMessage());    			
                    return Response.status(Response.Status.BAD_REQUEST).entity(e.getMessage()).build();
    	}    		
    }


    @Path("/status")
    @POST
    @Produces({MediaType.APPLICATION_JSON})
    public Response setStatus(@Context UriInfo uriInfo, @Context HttpServletRequest request, @Context HttpServletResponse response, UserAcceptanceModel model) {

        try {
            if (isLicenseValid()) {
                // Group members are echoed back unchanged, and nothing is stored for them.
                if (userAcceptanceService.isUserInAcceptedGroup(model.getUsername())) {
                    return Response.status(Response.Status.OK).entity(model).build();
                } else {
                    // The model is saved before the accepted flag is checked, so a decline is
                    // stored as well.
                    UserAcceptanceModel savedModel = userAcceptanceService.saveOrUpdate(model);
                    if (model.getAccepted()) {
                        return Response.status(Response.Status.OK).entity(savedModel).build();
                    } else {
                        // The redirect target is the configured Jira base URL with /login.jsp
                        // appended.
                        String baseUrl = ComponentAccessor.getApplicationProperties().getString(APKeys.JIRA_BASEURL);
                        UriBuilder builder = UriBuilder.fromPath(baseUrl).path("/login.jsp");
                        URI uri = builder.build();
                        // temporaryRedirect sets the Location header and a 307 status, and the
                        // following status call replaces it with 301 while keeping the Location.
                        return Response.temporaryRedirect(uri).status(Response.Status.MOVED_PERMANENTLY).build();
                    }
                }
    		}
            else {
                return Response.status(Response.Status.BAD_REQUEST).entity(i18n.getText("termsandconditions.invalid.license")).build();
            }
    	} catch(Exception e) {
                LOG.error(e.getMessage());    			
                return Response.status(Response.Status.BAD_REQUEST).entity(e.getMessage()).build();
    	}    		
    }

    // Valid only when a license is present and it reports no error.
    private boolean isLicenseValid() {
    	if (licenseManager.getLicense().isDefined()) {
    		final PluginLicense pluginLicense = licenseManager.getLicense().get();
    		return !pluginLicense.getError().isDefined();  // check if there are problems with the license
        }		
    	return false;  // no license installed
	}
}

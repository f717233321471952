/*
 * Clears a user's accessed flag each time they log in. As a Spring bean, it registers itself with
 * the event publisher once its properties are set and unregisters on destroy. Between those calls,
 * onUserLoginEvent loads the user's acceptance record, copies it into a model, sets accessed to
 * false and saves it through the service. Users with no record are left alone, and service
 * failures are logged instead of thrown.
 */
package com.lanbeto.jira.plugins.termsandconditions.events;

import com.atlassian.event.api.EventListener;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.jira.event.user.LoginEvent;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.sal.api.message.I18nResolver;
import com.lanbeto.jira.plugins.termsandconditions.ao.Acceptance;
import com.lanbeto.jira.plugins.termsandconditions.exceptions.ServiceException;
import com.lanbeto.jira.plugins.termsandconditions.rest.model.UserAcceptanceModel;
import com.lanbeto.jira.plugins.termsandconditions.service.UserAcceptanceService;
import com.lanbeto.jira.plugins.termsandconditions.util.AcceptanceDaoToAcceptanceModelMapper;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;

/**
 * Listener for Login event.
 */
public class LoginEventListener implements InitializingBean, DisposableBean
{
    private static final Logger LOG = LoggerFactory.getLogger(LoginEventListener.class);
    private final EventPublisher eventPublisher;
    private final I18nResolver i18n;
    private UserAcceptanceService userAcceptanceService;


    public LoginEventListener(EventPublisher eventPublisher, UserAcceptanceService userAcceptanceService, I18nResolver i18n)
    {
        this.eventPublisher = eventPublisher;
        this.userAcceptanceService = userAcceptanceService;
        this.i18n = i18n;
    }

    @Override
    public void afterPropertiesSet()
    {
        // Without this registration the @EventListener method receives no events. destroy undoes
        // it, so a disposed bean is no longer called.
        eventPublisher.register(this);
    }

    @Override
    public void destroy()
    {
        eventPublisher.unregister(this);
    }

    @EventListener
    public void onUserLoginEvent(LoginEvent loginEvent)
    {
        ApplicationUser user = loginEvent.getUser();
        try
        {
	        // The lookup uses only the username, so whichever record the service returns for that
	        // name is the one that gets reset.
	        Acceptance acceptance = this.userAcceptanceService.getByUsername(user.getUsername());
	        if(!Objects.isNull(acceptance))
	        {
	        	UserAcceptanceModel model = AcceptanceDaoToAcceptanceModelMapper.mapStatusDaoToUserModel(acceptance);
	            // Every other field, including accepted, is copied unchanged from the stored
	            // record; only accessed is cleared before the update.
	            model.setAccessed(false);
	            this.userAcceptanceService.update(model);
	        }
                
        }
        catch (ServiceException e)
        {
            // The exception is logged with a localized message and not rethrown, so it does not
            // propagate out of the listener.
            LOG.error(i18n.getText("termsandconditions.login.error"),e);
        }
    }
}

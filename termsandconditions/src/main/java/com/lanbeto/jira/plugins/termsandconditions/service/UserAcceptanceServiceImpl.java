package com.lanbeto.jira.plugins.termsandconditions.service;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.activeobjects.tx.Transactional;
import com.atlassian.crowd.embedded.api.Group;
import com.atlassian.jira.user.util.UserUtil;
import com.atlassian.sal.api.message.I18nResolver;
import com.lanbeto.jira.plugins.termsandconditions.ao.Acceptance;
import com.lanbeto.jira.plugins.termsandconditions.ao.GroupAcceptance;
import com.lanbeto.jira.plugins.termsandconditions.enums.Defaults;
import com.lanbeto.jira.plugins.termsandconditions.exceptions.ServiceException;
import com.lanbeto.jira.plugins.termsandconditions.rest.model.AuditModel;
import com.lanbeto.jira.plugins.termsandconditions.rest.model.GroupAcceptanceModel;
import com.lanbeto.jira.plugins.termsandconditions.rest.model.TermsAndConditionsModel;
import com.lanbeto.jira.plugins.termsandconditions.rest.model.UserAcceptanceModel;
import com.lanbeto.jira.plugins.termsandconditions.util.AcceptanceDaoToAcceptanceModelMapper;
import com.lanbeto.jira.plugins.termsandconditions.util.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;
import java.util.SortedSet;

import net.java.ao.EntityStreamCallback;
import net.java.ao.Query;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Services that manage data for T&C user acceptance.
 *
 */
@Transactional
public class UserAcceptanceServiceImpl implements UserAcceptanceService {
	/**
	 * An instance of ActiveObjects.
	 */
	private final ActiveObjects activeObjects;

	/**
	 * An instance of i18n (internationalization service).
	 */
	private final I18nResolver i18n;

	/**
	 * An instance of the user utilities.
	 */
	private final UserUtil userUtil;

	/**
	 * An instance of group acceptance service.
	 */
	private final GroupAcceptanceService groupAcceptanceService;

	/**
	 * An instance of TermsAndConditionsService.
	 */
	private final TermsAndConditionsService termsAndConditionsService;

	/**
	 * An instance of AuditService used to write audit data to persistence
	 * storage.
	 */
	private final AuditService auditService;

	private static final Logger LOG = LoggerFactory
			.getLogger(UserAcceptanceServiceImpl.class);

	/**
	 * Initializes the UserAcceptanceServiceImpl with its services, all of which
	 * must be valid and not null.
	 *
	 * @param activeObjects
	 *            An instance of ActiveObjects.
	 * @param i18n
	 *            An instance of i18n (internationalization service).
	 */
	public UserAcceptanceServiceImpl(ActiveObjects activeObjects,
			I18nResolver i18n, UserUtil userUtil,
			GroupAcceptanceService groupAcceptanceService,
			TermsAndConditionsService termsAndConditionsService,
			AuditService auditService) {

		this.activeObjects = Util.checkNotNull(activeObjects);

		this.i18n = Util.checkNotNull(i18n);

		this.userUtil = Util.checkNotNull(userUtil);

		this.groupAcceptanceService = Util.checkNotNull(groupAcceptanceService);

		this.termsAndConditionsService = Util
				.checkNotNull(termsAndConditionsService);

		this.auditService = Util.checkNotNull(auditService);
	}

	@Override
	public List<UserAcceptanceModel> getList() {
		List<UserAcceptanceModel> models = new ArrayList<UserAcceptanceModel>();
		for (Acceptance acceptance : activeObjects.find(Acceptance.class)) {
			UserAcceptanceModel model = AcceptanceDaoToAcceptanceModelMapper
					.mapStatusDaoToUserModel(acceptance);
			models.add(model);
		}
		return models;
	}

	@Override
	public boolean isAccepted(String username) throws ServiceException {
		// A user with no row raises an exception rather than counting as not accepted.
		Acceptance user = getByUsername(username);
		if (!Objects.isNull(user)) {
			return user.getAccepted();
		} else {
			throw new ServiceException(
					"Could not find user with username: " + username);
		}
	}

	@Override
	public Acceptance getByUsername(String username) {
		Acceptance user = null;
		List<Acceptance> users = getDaosByUsername(username);
		if (users.size() > 0) {
			user = users.get(0);
		}
		return user;
	}

	/**
	 * Retrieves the acceptances whose username matches, ignoring case
	 *
	 * @param user
	 * @return a list containing the matching acceptances
	 */
	private List<Acceptance> getDaosByUsername(final String user) {
		final ArrayList<Acceptance> userAcceptances = new ArrayList<Acceptance>();
		Query query = Query.select(
				"ID, USERNAME, ACCEPTED, ACCESSED, DATEAND_TIME, PROJECT");
		activeObjects.stream(Acceptance.class, query, (Acceptance acceptance) -> {
			// Username match ignores case, so "Alice" and "alice" select the same rows.
			// getByUsername keeps only the first in stream order.
			if (acceptance.getUsername().equalsIgnoreCase(user)) {
				userAcceptances.add(acceptance);
			}
		});

		return userAcceptances;
	}

	@Override
	public Acceptance save(UserAcceptanceModel model) throws ServiceException {
		Acceptance dao = activeObjects.create(Acceptance.class);
		dao = AcceptanceDaoToAcceptanceModelMapper
				.mapUserAcceptanceModelToDao(model, dao);
		dao.save();
		return dao;
	}

	@Override
	public Acceptance update(UserAcceptanceModel model) throws ServiceException {
		Acceptance dao = getById(model.getId());
		if (!Objects.isNull(dao)) {
			dao = AcceptanceDaoToAcceptanceModelMapper
					.mapUserAcceptanceModelToDao(model, dao);
			dao.save();
		} else {
			throw new ServiceException(
					"Could not find user with username: " + model.getUsername());
		}
		return dao;
	}

	@Override
	public void delete(int id) throws ServiceException {
		// getById throws for an unknown id, so nothing reaches delete in that case.
		Acceptance dao = getById(id);
		activeObjects.delete(dao);
	}

	@Override
	public void reset(int id) {
		// Ids of zero or less are ignored. The match is found by scanning every row, and
		// acceptance is cleared through update. A failure is logged and not rethrown, so resetAll
		// carries on with the next row.
		if (id > 0) {
			for (Acceptance acceptance : activeObjects.find(Acceptance.class)) {
				if (acceptance.getID() == id) {
					try {
						UserAcceptanceModel model = getModelById(id);
						model.setAccepted(false);
						update(model);

					} catch (ServiceException e) {
						LOG.error(e.getMessage());
					}
				}
			}
		}
	}

	@Override
	public void resetAll() throws ServiceException {
		// Each reset scans the table again, so with 50 rows this reads the table 51 times.
		for (Acceptance acceptance : activeObjects.find(Acceptance.class)) {
			reset(acceptance.getID());
		}
	}

	@Override
	public boolean isUserInAcceptedGroup(final String username)
			throws ServiceException {
		// An empty username returns false without looking up groups. Returns true on the first
		// group that is in the accepted list.
		if (!username.isEmpty()) {
			List<String> acceptedGroups = groupAcceptanceService
					.getAllAcceptedGroupNames();
			SortedSet<Group> userGroups = userUtil.getGroupsForUser(username);
			for (Group group : userGroups) {
				if (acceptedGroups.contains(group.getName())) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public UserAcceptanceModel saveOrUpdate(final UserAcceptanceModel model)
			throws ServiceException {
		Acceptance acceptance = getByUsername(model.getUsername());
		if (!Objects.isNull(acceptance)) {
			model.setId(acceptance.getID());
			acceptance = update(model);
			associateUserWithGroup(model, acceptance);
			return AcceptanceDaoToAcceptanceModelMapper
					.mapStatusDaoToUserModel(acceptance);
		} else {
			Acceptance result = save(model);
			associateUserWithGroup(model, result);
			return AcceptanceDaoToAcceptanceModelMapper
					.mapStatusDaoToUserModel(result);
		}
	}

	@Override
	public List<Acceptance> getAll() {
		final List<Acceptance> acceptances = new ArrayList<Acceptance>();
		activeObjects.stream(Acceptance.class, acceptance -> {
			acceptances.add(acceptance);
		});

		return acceptances;
	}

	@Override
	public List<UserAcceptanceModel> get(final int limit, final int offset) {
		final List<UserAcceptanceModel> users = new ArrayList<UserAcceptanceModel>();
		// ACCESSED and PROJECT are not selected here, unlike getDaosByUsername.
		Query query = Query.select("ID, USERNAME, ACCEPTED, DATEAND_TIME");
		activeObjects.stream(Acceptance.class, query.limit(limit).offset(offset),
				new EntityStreamCallback<Acceptance, Integer>() {
					@Override
					public void onRowRead(Acceptance acceptance) {
						users.add(
								AcceptanceDaoToAcceptanceModelMapper.mapStatusDaoToUserModel(acceptance));
					}
				});
		return users;
	}

	/**
	 * Retrieves all the users who had accepted the T&C
	 *
	 * @return a list with all the users who accepted the T&C
	 */
	@Override
	public List<UserAcceptanceModel> getAllAcceptedUserModels()
			throws ServiceException {
		final List<UserAcceptanceModel> acceptedUsers = new ArrayList<UserAcceptanceModel>();
		List<Acceptance> acceptances = getAll();
		// Every row is loaded and filtered in memory; only rows with accepted set are kept.
		for (Acceptance acceptance : acceptances) {
			if (acceptance.getAccepted()) {
				acceptedUsers.add(AcceptanceDaoToAcceptanceModelMapper
						.mapStatusDaoToUserModel(acceptance));
			}
		}

		return acceptedUsers;
	}

	/**
	 * Retrieves user acceptance data identified by @id.
	 *
	 * @throws ServiceException
	 *             If status cannot be found by ID.
	 */
	@Override
	public UserAcceptanceModel getModelById(int id) throws ServiceException {
		UserAcceptanceModel model = null;
		// Unlike getById, this returns a mapped model, but it throws the same localized message
		// when the id is absent.
		Acceptance dao = activeObjects.get(Acceptance.class, id);
		if (dao != null) {
			model = AcceptanceDaoToAcceptanceModelMapper
					.mapStatusDaoToUserModel(dao);
			LOG.debug("Status was found with ID: " + id);
		} else {
			LOG.error(i18n.getText("termsandconditions.status.get.fail"));
			throw new ServiceException(
					i18n.getText("termsandconditions.status.get.fail"));
		}
		return model;
	}

	/**
	 * Retrieves user acceptance data for a given ID.
	 *
	 * @throws ServiceException if user cannot be found
	 */
	@Override
	public Acceptance getById(int id) throws ServiceException {
		Acceptance dao = activeObjects.get(Acceptance.class, id);
		if (dao == null) {
			LOG.error(i18n.getText("termsandconditions.status.get.fail"));
			throw new ServiceException(
					i18n.getText("termsandconditions.status.get.fail"));
		}

		return dao;
	}

	/**
	 * Finds the configured group that a given user belongs to
	 *
	 * @param user
	 * @return the first configured group of the user, or null if there is none
	 * @throws ServiceException
	 */
	private GroupAcceptanceModel findConfigureGroupForUser(
			UserAcceptanceModel user) throws ServiceException {
		GroupAcceptanceModel foundGroup = null;
		// Only the configuration stored under the default project name is consulted. The first
		// user group in the SortedSet's order that is configured wins.
		SortedSet<Group> userGroups = userUtil.getGroupsForUser(user.getUsername());
		try {
			TermsAndConditionsModel tcsModel = termsAndConditionsService
					.getByProject(Defaults.PROJECT.getText());
			if (!Objects.isNull(tcsModel) && !Objects.isNull(tcsModel.getGroups())) {
				List<String> configuredGroups = AcceptanceDaoToAcceptanceModelMapper
						.mapGroupAcceptanceModelsToStringList(tcsModel.getGroups());

				for (Group userGroup : userGroups) {
					if (configuredGroups.contains(userGroup.getName())) {
						foundGroup = tcsModel.getGroups().stream().filter(
								group -> userGroup.getName().equals(group.getName())).findAny()
								.orElse(null);
						break;
					}
				}
			}
		} catch (ServiceException exception) {
			throw exception;
		}
		return foundGroup;
	}

	/**
	 * Associates user to a configured group and audits the acceptance.
	 * Conditions for adding are: the user belongs to a configured group, and
	 * either the user or the group has accepted the terms and conditions.
	 *
	 * @param model
	 * @param acceptance
	 * @throws ServiceException
	 */
	private void associateUserWithGroup(UserAcceptanceModel model,
			Acceptance acceptance) throws ServiceException {
		// The group is stamped only when the user belongs to a configured group and either that
		// group or this user has accepted. Accepting through one user marks the whole group
		// accepted and accessed.
		GroupAcceptanceModel gam = findConfigureGroupForUser(model);
		if (gam != null && !gam.getName().isEmpty()
				&& (gam.getAccepted() || model.getAccepted())) {
			gam.setAccepted(true);
			gam.setAccessed(true);
			// One timestamp string, in Date.toString form and the local time zone, goes to both
			// the group row and the audit record so the two line up.
			String datetime = Calendar.getInstance().getTime().toString();
			GroupAcceptance ga = groupAcceptanceService.update(gam);
			ga.setAcceptance(acceptance);
			ga.setDateandTime(datetime);
			ga.save();

			AuditModel audit = new AuditModel();
			audit.setGroup(ga.getName());
			audit.setUsername(model.getUsername());
			audit.setDatetime(datetime);
			audit.setAction(Defaults.ACCEPT.getText());
			auditService.save(audit);
		}
	}

}

/*
 * Active Objects entity for the TCS_AUDIT table. Each row holds a username, an action string, the
 * related group and a date-time stored as text, with one index on each of these four columns.
 */
package com.lanbeto.jira.plugins.termsandconditions.ao;

import net.java.ao.Entity;
import net.java.ao.Preload;
import net.java.ao.schema.Index;
import net.java.ao.schema.Indexes;
import net.java.ao.schema.StringLength;
import net.java.ao.schema.Table;

/**
 * An entity for the JIRA active objects features to access the TCS Audit trail.
 */
@Preload
@Table(value = "TCS_AUDIT")
@Indexes(value =
    { @Index(name = "tcs_audit_name", methodNames = "getUsername"), @Index(name = "tcs_audit_accepted_group", methodNames = "getAcceptedGroup"),
            @Index(name = "tcs_audit_action", methodNames = "getAction"), @Index(name = "tcs_date_and_time", methodNames = "getDateandTime") })
public interface Audit extends Entity
{
	@StringLength(255)
	public String getUsername();
	public void setUsername(String username);

	public String getDateandTime();
	public void setDateandTime(String dateandTime);
	
	// The group name is capped at 255 characters, the same limit as the username.
	@StringLength(255)
	public String getAcceptedGroup();
	public void setAcceptedGroup(String group);
	
	public String getAction();
	public void setAction(String action);
}

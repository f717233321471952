/*
 * Active Objects entity for the TCS_STATUS table. Each row records a user and project, whether the
 * terms were accepted, whether they were accessed, and a date-time kept as text. All five getters
 * are indexed, so lookups on any of these columns can use an index.
 */
package com.lanbeto.jira.plugins.termsandconditions.ao;

import net.java.ao.Entity;
import net.java.ao.Preload;
import net.java.ao.schema.Index;
import net.java.ao.schema.Indexes;
import net.java.ao.schema.StringLength;
import net.java.ao.schema.Table;

/**
 * An entity for the JIRA active objects features to access the TCS Status.
 */
@Preload
@Table(value = "TCS_STATUS")
@Indexes(value =
    { @Index(name = "tcs_username", methodNames = "getUsername"), @Index(name = "tcs_project", methodNames = "getProject"),
            @Index(name = "tcs_accepted", methodNames = "getAccepted"), @Index(name = "tcs_accessed", methodNames = "getAccessed"),
            @Index(name = "tcs_date_and_time", methodNames = "getDateandTime") })
public interface Acceptance extends Entity
{
	@StringLength(255)
	public String getUsername();
	public void setUsername(String username);

	public String getProject();
	public void setProject(String project);

	// Accepted is a boxed Boolean, so unlike the primitive accessed flag it can hold null.
	public Boolean getAccepted();
	public void setAccepted(Boolean accepted);

	boolean getAccessed();
	public void setAccessed(boolean accessed);
	
	public String getDateandTime();
	public void setDateandTime(String datetime);
}

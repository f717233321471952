/*
 * Condition kinds accepted by ConditionEvaluator; LICENSED is the only one.
 */
package com.lanbeto.jira.plugins.compactcards.conditions;

public enum ConditionType
{
    LICENSED;
}

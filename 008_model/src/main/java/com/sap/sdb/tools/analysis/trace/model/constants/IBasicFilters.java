/*
 * String constants for the basic filter names Severity, Component and Time, plus marker values for
 * a variable value and for no value.
 */
package com.sap.sdb.tools.analysis.trace.model.constants;

public interface IBasicFilters {

    final static String SEVERITY = "Severity";
    final static String COMPONENT = "Component";
    final static String TIME = "Time";

    final static String VARIABLE_VALUE = "$variable$";
    final static String NO_VALUE = " ";
}

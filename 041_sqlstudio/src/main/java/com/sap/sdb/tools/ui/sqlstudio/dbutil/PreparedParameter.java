/*
 * Describes one parameter of a prepared statement by name, position, mode and type code and name,
 * with a value string that stays null until setValue is called.
 */
package com.sap.sdb.tools.ui.sqlstudio.dbutil;

public class PreparedParameter {
	
	private String m_name;
	private int m_parameterMode;
	private int m_number;
	private int m_parameterType;
	private String m_parameterTypeName;
	private String m_value;
	
	/**
	 * The number comes before the mode here, so callers pass the position second and the mode
	 * third.
	 */
	public PreparedParameter(String name, int number, int parameterMode, int parameterType, String parameterTypeName) {
		m_name = name;
		m_parameterMode = parameterMode;
		m_parameterType = parameterType;
		m_number = number;
		m_parameterTypeName = parameterTypeName;
	}
	
	public String getName() {
		return m_name;
	}
	public void setName(String name) {
		m_name = name;
	}
	public int getParameterType() {
		return m_parameterType;
	}
	public void setParameterType(int parameterType) {
		m_parameterType = parameterType;
	}
	public String getParameterTypeName() {
		return m_parameterTypeName;
	}
	public void setParameterTypeName(String typeAsString) {
		m_parameterTypeName = typeAsString;
	}
	public int getParameterMode() {
		return m_parameterMode;
	}
	/**
	 * The position has no setter, so it stays as constructed.
	 */
	public int getParamNumber() {
		return m_number;
	}
	public void setParameterMode(int parameterMode) {
		m_parameterMode = parameterMode;
	}
	public String getValue() {
		return m_value;
	}
	public void setValue(String value) {
		m_value = value;
	}
	
}

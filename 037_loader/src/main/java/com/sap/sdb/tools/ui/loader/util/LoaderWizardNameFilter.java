package com.sap.sdb.tools.ui.loader.util;

import java.util.regex.Pattern;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 *	This class is used in the Loader import wizard for filtering the schema names
 *  and the table names.
 * 
 * */
public class LoaderWizardNameFilter extends ViewerFilter
{
	public static final int FILTER_SCHEMA_NAMES = 0;
	public static final int FILTER_TABLE_NAMES = 1;
	
	private String m_MatchingPattern = null;
	private int m_WhichNamesToFilter = FILTER_SCHEMA_NAMES;	
	

	public LoaderWizardNameFilter()
	{
		// The no-argument constructor filters table names, overriding the schema default of the
		// field initializer.
		m_WhichNamesToFilter = FILTER_TABLE_NAMES;
	}
	
	
	public LoaderWizardNameFilter(int whichNamesToFilter)
	{
		m_WhichNamesToFilter = whichNamesToFilter;
	}

	public void setPattern( String pattern )
	{
		// A null or empty pattern turns filtering off, and select then shows every element.
		if( null == pattern || 0 == pattern.length() )
		{
			m_MatchingPattern = pattern;
		}
		else if( null != pattern && 0 != pattern.length() )
		{
			int _len = pattern.length();
			int start = 0;
			int end = _len;
			
			//eliminate the quotes
			if( pattern.startsWith("\"") )
			{
				start = 1;
			}
			
			if( pattern.endsWith("\"") && _len > 1)
			{
				//the length is _len-1 because we eliminate the quote
				end = _len - 1;
			}
			
			
			// if is * or % at the end, eliminate them, because we already have one
			if( true == pattern.endsWith("%") || true == pattern.endsWith("*") )
			{
				end--;
			}
			
			
			// create the regular expression for matching
			m_MatchingPattern = Pattern.quote( pattern.substring( start, end ) ) + ".*";
		}
		
	}



	public boolean select(Viewer viewer, Object parentElement, Object element)
	{
		if(element instanceof String[])
		{
			String _data[] = new String[2];
			_data = (String[])element;
			
			// if the pattern is null or is empty
			if( null == m_MatchingPattern || 0 == m_MatchingPattern.length() )
			{
				return true;
			}
			else
			{				
				// For row arrays the filter constant is the column index: 0 is the schema name and
				// 1 is the table name.
				if( true == _data[m_WhichNamesToFilter].matches(m_MatchingPattern) )
				{
					return true;
				}
				else
				{
					return false;
				}
			}

		}
		else if(element instanceof String)	// we have only one level
		{
			// if the pattern is null or is empty
			if( null == m_MatchingPattern || 0 == m_MatchingPattern.length() )
			{
				return true;
			}
			else
			{				
				if( true == ((String)element).matches(m_MatchingPattern) )
				{
					return true;
				}
				else
				{
					return false;
				}
			}
			
		}
		
		
		// Elements that are neither String[] nor String are always shown.
		return true; 
	}

	
	/**
	 * Returns the row of the element among the rows the table shows, or -1. While this filter
	 * hides rows, it differs from the element's index in the wizard page's own list.
	 */
	public static int rowOf(TableViewer viewer, Object element)
	{
		for (int i = 0; i < viewer.getTable().getItemCount(); i++)
			if (element.equals(viewer.getElementAt(i)))
				return i;
		return -1;
	}
}

package com.sap.sdb.programmargs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * Abstract class that represents a persistent storage of tool parameters
 */
public abstract class ToolParams
{

	/**
	 * File name only; it is resolved against m_folder on every load and save.
	 */
	private String m_propFilename;

	private String m_propDesc;

	protected Properties m_properties = null;

	private String m_folder = null;

	private String m_filesep = null;

	/**
	 * Constructor
	 * 
	 * @param propertiesFilename
	 *            name of file to which settings are saved
	 * @param propertiesDescription
	 *            description for the settings
	 */
	protected ToolParams (String propertiesFilename, String propertiesDescription)
	{
		m_propFilename = propertiesFilename;
		m_propDesc = propertiesDescription;

		// The separator is used both to build m_folder and to join it with the file name.
		m_filesep = System.getProperty("file.separator");
		m_folder = System.getProperty("user.home");
		String os = System.getProperty("os.name").toLowerCase();
		// On Windows the settings live under <appdata>\sdb\syncman, falling back to
		// <user.home>\.sdb\syncman when no appdata path is found. Elsewhere they live under
		// <user.home>/.sdb/syncman, e.g. "/home/u" gives "/home/u/.sdb/syncman".
		if (os.indexOf("windows") > -1)
		{
			String appPath = getAppPath();
			if (appPath != null)
			{
				m_folder = new StringBuffer().append(appPath).append(m_filesep).append("sdb").append(m_filesep).append(
					"syncman").toString();
			}
			else
			{
				m_folder = new StringBuffer().append(m_folder).append(m_filesep).append(".sdb").append(m_filesep).append(
					"syncman").toString();
			}
		}
		else
		{
			m_folder = new StringBuffer().append(m_folder).append(m_filesep).append(".sdb").append(m_filesep).append(
				"syncman").toString();
		}
	}

	/**
	 * Sets internal defaults for the settings
	 * 
	 * @param pProp
	 *            internal property collection
	 */
	protected abstract void setDefaults (Properties pProp);

	/**
	 * Updates the property collection with the given settings
	 */
	protected abstract void updatePropertiesFromSettings ();

	/**
	 * Updates the settings with values from the property collection
	 */
	protected abstract void updateSettingsFromProperties ();

	/**
	 * Loads the parameters from their file
	 * 
	 * @throws IOException
	 * @throws FileNotFoundException
	 */
	public void loadParameters () throws IOException, FileNotFoundException
	{
		Properties defaults = new Properties();
		FileInputStream in = null;

		setDefaults(defaults);
		// The file's values sit on top of the defaults, so a key missing from the file still reads
		// as the value from setDefaults. Properties.store writes only the table's own entries, not
		// these defaults.
		m_properties = new Properties(defaults);

		try
		{
			in = new FileInputStream(new StringBuffer().append(m_folder).append(m_filesep).append(m_propFilename)
				.toString());
			m_properties.load(in);
		}
		catch (FileNotFoundException ex)
		{
			in = null;
			// Only the text of the original exception is carried over. The settings are then not
			// updated from properties.
			throw new FileNotFoundException(ex.toString());
		}
		catch (IOException ex)
		{
			throw new IOException(ex.toString());
		}
		finally
		{
			if (in != null)
			{
				try
				{
					in.close();
				}
				catch (IOException ex)
				{
				}
				in = null;
			}
		}

		// Reached only after a successful load, so settings change only when the file was actually
		// read.
		updateSettingsFromProperties();
	}

	/**
	 * Saves the parameters to their file
	 * 
	 * @param updateProperties
	 *            whether to update the property collection from the settings
	 * @throws IOException
	 */
	public void saveParameters (boolean updateProperties) throws IOException
	{
		if (updateProperties)
		{
			updatePropertiesFromSettings();
		}

		FileOutputStream out = null;

		try
		{
			File file = new File(m_folder);
			if (file != null)
			{
				// Creates the whole folder chain before the file is opened. The result is not
				// checked, so a failure surfaces as the FileOutputStream exception.
				file.mkdirs();
			}
			out = new FileOutputStream(new StringBuffer().append(m_folder).append(m_filesep).append(m_propFilename)
				.toString());
			m_properties.store(out, m_propDesc);
		}
		catch (IOException ex)
		{
			throw new IOException(ex.toString());
		}
		finally
		{
			if (out != null)
			{
				try
				{
					out.close();
				}
				catch (IOException ex)
				{
					out = null;
				}
			}
		}
	}

	/**
	 * Runs "set appdata" and takes the first output line, e.g. "APPDATA=C:\Data\Roaming" gives
	 * "C:\Data\Roaming". It returns null when the command fails or prints nothing. A line without
	 * the prefix is returned unchanged.
	 */
	private static String getAppPath ()
	{
		String appPath = null;
		Process p = null;
		BufferedReader cmdRes = null;
		try
		{
			p = Runtime.getRuntime().exec("cmd /C set appdata");
			cmdRes = new BufferedReader(new InputStreamReader(p.getInputStream()));
			appPath = cmdRes.readLine();
		}
		catch (Exception ex)
		{
		}
		finally
		{
			try
			{
				if (cmdRes != null)
				{
					cmdRes.close();
				}
			}
			catch (IOException ex)
			{
			}
			if (p != null)
			{
				try
				{
					p.getOutputStream().close();
					p.getErrorStream().close();
					p.getInputStream().close();
				}
				catch (IOException ex)
				{
				}
				p.destroy();
			}
		}
		if (appPath != null && appPath.toUpperCase().startsWith("APPDATA"))
		{
			// Skips the 8 characters of "APPDATA=". The prefix test ignores case.
			return appPath.substring(8, appPath.length());
		}
		else
		{
			return appPath;
		}
	}

}

/*
 * Plug-in class of the customer service feature, whose static method reads every .properties file
 * in the service connections folder of the user data path into one IServiceConnectionProperties
 * each. The entries keep the order that File.listFiles gives, which is not guaranteed to be
 * sorted.
 */
package com.sap.sdb.tools.customerservice;

import com.sap.sdb.tools.configuration.Configuration;
import com.sap.sdb.tools.customerservice.internal.ServiceConnectionProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.Vector;

import org.eclipse.core.runtime.Plugin;

public class CustomerServicePlugin extends Plugin {

	private static final String DIR_SERVICE_CONNECTIONS = "ServiceConnections";
	private static final String FILE_EXTENSION          = ".properties";

	/**
	 * One entry per properties file in the service connections folder of the user data, named
	 * after the file; a file that cannot be read is logged and skipped.
	 */
	public static IServiceConnectionProperties[] getServiceConnectionProperties() {
		Vector<IServiceConnectionProperties> result = new Vector<IServiceConnectionProperties>();
		// listFiles gives null when the folder does not exist or cannot be listed; the loop guard
		// then yields an empty array.
		File[] files = new File(Configuration.getSDBUserDataPath(DIR_SERVICE_CONNECTIONS)).listFiles();
		for(int i = 0; files != null && i < files.length; i++) {
			String name = files[i].getName();
			if(name.endsWith(FILE_EXTENSION)) {
				Properties properties = new Properties();
				try {
					FileInputStream in = new FileInputStream(files[i]);
					try {
						properties.load(in);
					} finally {
						// The stream is closed even when load fails, and the IOException still
						// reaches the catch below.
						in.close();
					}
					// The name loses its extension, so C11.properties becomes the connection C11;
					// a file named only .properties gives an empty name.
					result.add(new ServiceConnectionProperties(name.substring(0, name.length() - FILE_EXTENSION.length()), properties));
				} catch (IOException e) {
					Logger.log(e);
				}
			}
		}
		return result.toArray(new IServiceConnectionProperties[result.size()]);
	}

}

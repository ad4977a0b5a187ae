/*
 * Parses a dotted server version string into major, minor, revision and patch numbers, clamps
 * them, and combines them into one int through DM_Utility.getVersionNumber. That int alone drives
 * equals, hashCode and equalsOrGreater, which also accept a version string and parse it with an
 * empty build. The three constructors run the same parsing and differ only in whether a build and
 * the OS and installation details are stored. getText returns the normalized string, not the
 * input.
 */
package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.DM_Utility;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Version;

import java.text.MessageFormat;

/**
 * Version of a Database Server
 * Details see Interface
 */
public class DM_Version implements IDM_Version {

	private String 							version;
	private String 							build;
	private String 							major;
	private String 							minor;
	private String 							revision;
	private String 							patch;
	private int 							number;
	private int 							numberMajor;
	private int 							numberMinor;
	private int 							numberRevision;
	private int 							numberPatch;
	private IDM_Database.DM_OS_TYPE         osType;
	private String                          osName;
	private String                          installationPath;
	private IDM_Database.DM_INSTANCE_TYPE   instanceType;

	//Details see Interface
	public DM_Version(String version) {
		this.version = version;
		this.build   = "";
		analyzeVersion();
	}

	//Details see Interface
	public DM_Version(String version, String build) {
		this.version = version;
		this.build   = build;
		analyzeVersion();
	}

	//Details see Interface
	public DM_Version(String version, String build, IDM_Database.DM_OS_TYPE osType, String osName, String installationPath, IDM_Database.DM_INSTANCE_TYPE instanceType) {
		this.version = version;
		this.build   = build;
		analyzeVersion();

		this.osType           = osType;
		this.osName           = osName;
		this.installationPath = installationPath;
		this.instanceType     = instanceType;		
	}

	//Details see Interface
	public int getNumber() {
		return number;
	}
	
	//Details see Interface
	public int getNumberMajor() {
		return numberMajor;
	}

	//Details see Interface
	public int getNumberMinor() {
		return numberMinor;
	}
	
	//Details see Interface
	public int getNumberPatch() {
		return numberPatch;
	}

	//Details see Interface
	public int getNumberRevision() {
		return numberRevision;
	}	
	
	//Details see Interface
	public String getText() {
		return version;
	}

	//Details see Interface
	public IDM_Database.DM_OS_TYPE getOSType() {
		return osType;
	}

	//Details see Interface
	public String getOSName() {
		return osName;
	}

	//Details see Interface
	public IDM_Database.DM_INSTANCE_TYPE getInstanceType() {
		return instanceType;
	}

	//Details see Interface
	public String getInstallationPath() {
		return installationPath;
	}

	//Details see Interface
	public boolean equals(Object o) {
		// A string is compared by building a version from it with an empty build; an object that
		// is neither a string nor an IDM_Version falls back to Object identity.
		if (o instanceof String) {
			DM_Version version = new DM_Version((String)o);
			return (getNumber()==version.getNumber());
		}
		else	
		if (o instanceof IDM_Version) {
			return (getNumber()==((IDM_Version)o).getNumber());
		}
		else {
			return super.equals(o);
		}
	}

	//Details see Interface
	public int hashCode() {
		// Returns the combined number, which keeps it consistent with equals comparing only that
		// number.
		return getNumber();
	}

	//Details see Interface
	public boolean equalsOrGreater(Object o) {
		// Any argument that is neither a string nor an IDM_Version yields false.
		if (o instanceof String) {
			DM_Version version = new DM_Version((String)o);
			return (getNumber()>=version.getNumber());
		}
		else	
		if (o instanceof IDM_Version) {
			return (getNumber()>=((IDM_Version)o).getNumber());
		}
		else {
			return false;
		}
	}

	//Analyze Version string
	private void analyzeVersion() {

		// assign default values
		major      = "0";
		minor      = "0";
		revision   = "00";
		patch      = "00";
		number     = 0;		
		
		//
		// extract the Version information
		//

		if (version.length()>0) {
			String s[] = version.split("\\.");

			if (s.length>0)
				major = s[0];
			if (s.length>1)
				minor = s[1];
			if (s.length>2)
				revision = s[2];
			if (s.length>3)
				patch  = s[3];
		}

		// A part that is not a decimal integer makes Integer.parseInt throw NumberFormatException
		// out of the constructor.
		numberMajor        = Integer.parseInt(major);
		numberMinor        = Integer.parseInt(minor);
		numberRevision     = Integer.parseInt(revision);
		numberPatch        = Integer.parseInt(patch);

		if (numberPatch==0) {
			
			// A zero patch is taken from the first three characters of the build, so a build
			// starting "035" gives patch 35. A build of two characters or fewer leaves the patch
			// at zero.
			if (build.length()>2)
				patch = build.substring(0,3);
			numberPatch = Integer.parseInt(patch);
		}
		
		// Clamps major to 0..127 and the other three parts to 0..255 before combining them.
		if (numberMajor<0)
			numberMajor = 0;
		if (numberMajor>0x7F)
			numberMajor = 0x7F;

		if (numberMinor<0)
			numberMinor = 0;
		if (numberMinor>=0xFF)
			numberMinor = 0xFF;
		
		if (numberRevision<0)
			numberRevision = 0;
		if (numberRevision>=0xFF)
			numberRevision = 0xFF;

		if (numberPatch<0)
			numberPatch = 0;
		if (numberPatch>=0xFF)
			numberPatch = 0xFF;

		number = DM_Utility.getVersionNumber(numberMajor, numberMinor, numberRevision, numberPatch);

		MessageFormat mf = new MessageFormat("{0,number,#}.{1,number,#}.{2,number,00}.{3,number,00}");
		Object objs[] = { new Integer(numberMajor), new Integer(numberMinor), new Integer(numberRevision), new Integer(numberPatch) };
		version = mf.format(objs);
	}
	
}

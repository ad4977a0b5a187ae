/*
 * Parses a command-line argument array once, at construction, into string settings that the
 * getters return unchanged. Recognised flags are -K, -R, -CSNU and -CSNP, the landscape file,
 * landscape, server, database, user and action flags, and two UMDB sets whose local variants put a
 * dot after the dash. Each flag takes the next element as its value, and any setting not supplied
 * stays null. Flag matching ignores case, unknown elements are skipped, and a repeated flag keeps
 * the last value given.
 */
package com.sap.sdb.tools.core.internal;

import com.sap.sdb.tools.core.ICommandLineArguments;

public class CommandLineArguments implements ICommandLineArguments{

	/**
	 * Flags are matched whole and without regard to case, so -k sets the key just as -K does.
	 */
	private static final String OPT_SAP_NI_KEY="-K";
	private static final String OPT_SAP_NI_ROUTER_STRING="-R";
	private static final String OPT_SAP_NI_CSN_USER="-CSNU";
	private static final String OPT_SAP_NI_CSN_PASSWORD="-CSNP";

	/**
	 * Each value field remains null until its flag is met with an acceptable value after it.
	 */
	private String sapNiKey=null;
	private String sapNiRouterString=null;
	private String sapNiCSNUser=null;
	private String sapNiCSNPassword=null;

	/**
	 * Whole-string matching keeps -ldf and -l apart; neither is treated as a prefix of the other.
	 */
	private static final String OPT_LANDSCAPE_DESCRIPTION_FILE="-ldf";
	private static final String OPT_LANDSCAPE="-l";
	private static final String OPT_SERVER="-n";
	private static final String OPT_DATABASE="-d";
	private static final String OPT_USER="-u";
	private static final String OPT_ACTION="-a";


	private String landscapeDescriptionFile=null;
	private String landscapeName=null;
	private String serverName=null;
	private String databaseName=null;
	private String userName=null;
	private String action=null;

	private static final String OPT_SAP_UMDB_NODE="-UMDBNode";
	private static final String OPT_SAP_UMDB_NAME="-UMDBName";
	private static final String OPT_SAP_UMDB_USER_NAME="-UMDBUserName";
	private static final String OPT_SAP_UMDB_USER_PASSWORD="-UMDBUserPassword";
	private static final String OPT_SAP_UMDB_IDENTITY="-UMDBIdentity";


	/**
	 * These differ from the plain UMDB flags only by the dot, and since matching is exact,
	 * -.UMDBName fills umdbNameLocal and never umdbName.
	 */
	private static final String OPT_SAP_UMDB_NAME_LOCAL="-.UMDBName";
	private static final String OPT_SAP_UMDB_USER_NAME_LOCAL="-.UMDBUserName";
	private static final String OPT_SAP_UMDB_USER_PASSWORD_LOCAL="-.UMDBUserPassword";
	private static final String OPT_SAP_UMDB_IDENTITY_LOCAL="-.UMDBIdentity";


	private String umdbNode=null;
	private String umdbName=null;
	private String umdbUserName=null;
	private String umdbUserPassword=null;
	private String umdbIdentity=null;


	private String umdbNameLocal=null;
	private String umdbUserNameLocal=null;
	private String umdbUserPasswordLocal=null;
	private String umdbIdentityLocal=null;

	/**
	 * All parsing happens here, so getters are ready at once; a null array, or a null element,
	 * throws NullPointerException from the loop.
	 */
	public CommandLineArguments(String[] args ) {
		analyzerArguments(args);
	}

	/**
	 * Like every getter here, returns null when the flag was absent or had no usable value after
	 * it.
	 */
	public String getUMDBNode() {
		return umdbNode;
	}

	public String getUMDBName() {
		return umdbName;
	}

	public String getUMDBUserName() {
		return umdbUserName;
	}

	public String getUMDBUserPassword() {
		return umdbUserPassword;
	}

	public String getUMDBIdentity() {
		return umdbIdentity;
	}

	public String getUMDBNameLocal() {
		return umdbNameLocal;
	}

	public String getUMDBUserNameLocal() {
		return umdbUserNameLocal;
	}

	public String getUMDBUserPasswordLocal() {
		return umdbUserPasswordLocal;
	}

	public String getUMDBIdentityLocal() {
		return umdbIdentityLocal;
	}

	public String getSapNiKey() {
		return sapNiKey;
	}

	public String getSapNiRouterString() {
		return sapNiRouterString;
	}

	public String getSapNiCSNUser() {
		return sapNiCSNUser;
	}

	public String getSapNiCSNPassword() {
		return sapNiCSNPassword;
	}

	public String getLandscapeDescriptionFile() {
		return landscapeDescriptionFile;
	}

	public String getLandscapeName() {
		return landscapeName;
	}

	public String getServerName() {
		return serverName;
	}

	public String getDatabaseName() {
		return databaseName;
	}

	public String getUserName() {
		return userName;
	}

	public String getAction() {
		return action;
	}



	/**
	 * Walks args left to right, testing each element against the flags. Example:
	 * {"-n","srv","-d","-u","bob"} sets serverName to srv at i=0 and moves i to 1; at i=2, -d is
	 * followed by -u, so databaseName stays null; at i=3, -u takes bob as userName.
	 */
	private void analyzerArguments(String[] args) {
		for(int i = 0; i < args.length; i++) {

			// At most one branch can match each element; an element matching no flag, such as a
			// stray value, falls through every test.
			if(args[i].equalsIgnoreCase(OPT_SAP_UMDB_NODE) ) {
				// The length check keeps args[i+1] in range when the flag is the last element. A
				// next element beginning with "-" is never taken as a value; that element is
				// instead checked as a flag on the next pass, and the field keeps any earlier
				// value.
				if( i != args.length-1  &&   !args[i+1].startsWith("-") )
				{
					// Advancing i consumes the value, so the loop's own increment moves on to the
					// element after it.
					i++;
					umdbNode = args[i];
				}
			}else
				if(args[i].equalsIgnoreCase(OPT_SAP_UMDB_NAME) ) {
					if( i != args.length-1  &&  !args[i+1].startsWith("-") )
					{
						i++;
						umdbName = args[i];
					}
				}else
					if(args[i].equalsIgnoreCase(OPT_SAP_UMDB_USER_NAME) ) {
						if( i != args.length-1  &&  !args[i+1].startsWith("-") )
						{
							i++;
							umdbUserName = args[i];
						}
					}else
						if(args[i].equalsIgnoreCase(OPT_SAP_UMDB_USER_PASSWORD) ) {
							if( i != args.length-1  &&  !args[i+1].startsWith("-")  )
							{
								i++;
								umdbUserPassword = args[i];

							}
						}else
							if(args[i].equalsIgnoreCase(OPT_SAP_UMDB_IDENTITY) ) {
								if( i != args.length-1  &&  !args[i+1].startsWith("-") )
								{
									i++;
									umdbIdentity =args[i];
								}
							}else
								if(args[i].equalsIgnoreCase(OPT_SAP_UMDB_NAME_LOCAL) ) {
									if( i != args.length-1  &&  !args[i+1].startsWith("-") )
									{
										i++;
										umdbNameLocal = args[i];
									}
								}else
									if(args[i].equalsIgnoreCase(OPT_SAP_UMDB_USER_NAME_LOCAL) ) {
										if( i != args.length-1  &&  !args[i+1].startsWith("-") )
										{
											i++;
											umdbUserNameLocal = args[i];
										}
									}else
										if(args[i].equalsIgnoreCase(OPT_SAP_UMDB_USER_PASSWORD_LOCAL) ) {
											if( i != args.length-1  &&  !args[i+1].startsWith("-") )
											{
												i++;
												umdbUserPasswordLocal = args[i];
											}
										}else
											if(args[i].equalsIgnoreCase(OPT_SAP_UMDB_IDENTITY_LOCAL) ) {
												if( i != args.length-1  &&  !args[i+1].startsWith("-") )
												{
													i++;
													umdbIdentityLocal = args[i];
												}
											}else
												if(args[i].equalsIgnoreCase(OPT_SAP_NI_KEY) ) {
													if( i != args.length-1  &&  !args[i+1].startsWith("-") )
													{
														i++;
														sapNiKey = args[i];
													}
												}else
													if(args[i].equalsIgnoreCase(OPT_SAP_NI_ROUTER_STRING) ) {
														if( i != args.length-1  &&  !args[i+1].startsWith("-") )
														{
															i++;
															sapNiRouterString = args[i];
														}
													}else
														if(args[i].equalsIgnoreCase(OPT_SAP_NI_CSN_USER) ) {
															if( i != args.length-1  &&  !args[i+1].startsWith("-") )
															{
																i++;
																sapNiCSNUser =args[i];
															}
														}else
															if(args[i].equalsIgnoreCase(OPT_SAP_NI_CSN_PASSWORD) ) {
																if( i != args.length-1  &&  !args[i+1].startsWith("-") )
																{
																	i++;
																	sapNiCSNPassword = args[i];
																}
															}else
																if(args[i].equalsIgnoreCase(OPT_LANDSCAPE_DESCRIPTION_FILE) ){
																	if( i != args.length-1  &&  !args[i+1].startsWith("-") )
																	{
																		i++;
																		landscapeDescriptionFile = args[i];
																	}
																}else
																	if(args[i].equalsIgnoreCase(OPT_LANDSCAPE) ){
																		if( i != args.length-1  &&  !args[i+1].startsWith("-") )
																		{
																			i++;
																			landscapeName = args[i];
																		}
																	}else
																		if(args[i].equalsIgnoreCase(OPT_SERVER) ){
																			if( i != args.length-1  &&  !args[i+1].startsWith("-") )
																			{
																				i++;
																				serverName = args[i];
																			}
																		}else
																			if(args[i].equalsIgnoreCase(OPT_DATABASE) ){
																				if( i != args.length-1  &&  !args[i+1].startsWith("-") )
																				{
																					i++;
																					databaseName = args[i];
																				}
																			}else
																				if(args[i].equalsIgnoreCase(OPT_USER) ){
																					if( i != args.length-1  &&  !args[i+1].startsWith("-") )
																					{
																						i++;
																						userName = args[i];
																					}
																				}else
																					if(args[i].equalsIgnoreCase(OPT_ACTION) ){
																						if( i != args.length-1  &&  !args[i+1].startsWith("-") )
																						{
																							i++;
																							action = args[i];
																						}
																					}
		}
	}
}

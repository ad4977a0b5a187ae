package com.sap.sdb.syncMan.design;

import com.sap.sdb.syncMan.tool.ConDataBase;
import com.sap.sdb.syncMan.util.SQLBuilder;

import java.sql.SQLException;
import java.util.Vector;

/**
 * A replication unit of a design: the master or a client, on its database. The master receives
 * on the design's queue and publishes on its topic; clients subscribe to the topic and send to
 * the queue. Participant type 2 replicates both ways.
 */
public class Participant {

	private long m_designID;
	private long m_participantID;
	private String m_participantName;
	private int m_participantType;
	private String m_host;
	private String m_dataBase;
	private String m_user;
	private String m_passWord;
	private boolean m_isMaster;
	private boolean m_isInstalled;
	private ParticipantConfig m_config = null;
	private int m_masterParticipantType = -1;

	public Participant(long designID, long participantID, String participantName, int participantType, String host,
			String dataBase, String user, String passWord, boolean isMaster, boolean isInstalled) {
		m_designID = designID;
		m_participantID = participantID;
		m_participantName = participantName;
		m_participantType = participantType;
		m_host = host;
		m_dataBase = dataBase;
		m_user = user;
		m_passWord = passWord;
		m_isMaster = isMaster;
		m_isInstalled = isInstalled;
	}

	public long getDesignID() {
		return m_designID;
	}

	public long getParticipantID() {
		return m_participantID;
	}

	public String getParticipantName() {
		return m_participantName;
	}

	public void setParticipantName(String participantName) {
		m_participantName = participantName;
	}

	public int getParticipantType() {
		return m_participantType;
	}

	public void setParticipantType(int participantType) {
		m_participantType = participantType;
	}

	/**
	 * The type of the design's master, which limits the types a client can have.
	 */
	public int getMasterParticipantType() {
		return m_masterParticipantType;
	}

	public void setMasterParticipantType(int masterParticipantType) {
		m_masterParticipantType = masterParticipantType;
	}

	public String getHost() {
		return m_host;
	}

	public void setHost(String host) {
		m_host = host;
	}

	public String getDataBase() {
		return m_dataBase;
	}

	public void setDataBase(String dataBase) {
		m_dataBase = dataBase;
	}

	public String getUser() {
		return m_user;
	}

	public void setUser(String user) {
		m_user = user;
	}

	public String getPassWord() {
		return m_passWord;
	}

	public void setPassWord(String passWord) {
		m_passWord = passWord;
	}

	public boolean isMaster() {
		return m_isMaster;
	}

	public boolean isInstalled() {
		return m_isInstalled;
	}

	public void setIsInstalled(boolean isInstalled) {
		m_isInstalled = isInstalled;
	}

	public ParticipantConfig getConfig() {
		return m_config;
	}

	public void setConfig(ParticipantConfig config) {
		m_config = config;
	}

	/**
	 * @return the destination this unit receives from
	 */
	public String getInDest() {
		return m_isMaster ? SQLBuilder.makeQueueDestName(m_designID) : SQLBuilder.makeTopicDestName(m_designID);
	}

	/**
	 * @return the destination this unit sends to
	 */
	public String getOutDest() {
		return m_isMaster ? SQLBuilder.makeTopicDestName(m_designID) : SQLBuilder.makeQueueDestName(m_designID);
	}

	/**
	 * @return the unit tables (UnitDesignTable) of this participant in the design database
	 */
	public Vector getTables(ConDataBase dbCon) throws SQLException {
		return DesignSQLLayer.selectUnitTables(dbCon, m_designID, m_participantID);
	}

	public String toString() {
		return m_participantName;
	}
}

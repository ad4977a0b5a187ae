package com.sap.sdb.msgServer.agents;

import com.sap.sdb.msgServer.database.DBConnectionPool;
import com.sap.sdb.msgServer.database.SendOrderTable;
import com.sap.sdb.msgServer.database.UserConnection;
import com.sap.sdb.msgServer.service.JmsService;
import com.sap.sdb.msgServer.util.AckOneMessageByClientNotification;
import com.sap.sdb.msgServer.util.ClientEndTransNotification;
import com.sap.sdb.msgServer.util.ErrorNotification;
import com.sap.sdb.msgServer.util.Notification;
import com.sap.sdb.msgServer.util.NotificationQueue;
import com.sap.sdb.msgServer.util.SendOrderKey;

/**
 * Acknowledgements and ends of client transactions. An acknowledged send order is deleted; a
 * commit releases the messages sent in the transaction and deletes the send orders of the
 * messages received in it, a rollback drops the sent messages and makes the received ones ready
 * again.
 */
public class AcknowledgeAgent extends Agent {

	public AcknowledgeAgent(JmsService service, NotificationQueue queue) {
		super(service, queue, "AcknowledgeAgent");
	}

	protected Notification process(Notification notification) throws Exception {
		UserConnection connection = DBConnectionPool.useConnection();
		try {
			if (notification instanceof AckOneMessageByClientNotification) {
				AckOneMessageByClientNotification ack = (AckOneMessageByClientNotification) notification;
				SendOrderTable.delete(connection, ack.getDeliveryMode(), ack.getMessageID(), ack.getConsumerID());
				// a close handled first has made the queue order ready again for any receiver
				if (ack.isQueueMessage())
					SendOrderTable.delete(connection, ack.getDeliveryMode(), ack.getMessageID(), SendOrderTable.NO_CONSUMER);
			} else if (notification instanceof ClientEndTransNotification) {
				ClientEndTransNotification end = (ClientEndTransNotification) notification;
				boolean commit = end.getType() == ClientEndTransNotification.COMMIT;
				for (int store = UserConnection.TRANSIENT; store <= UserConnection.PERSISTENT; store++) {
					SendOrderTable.endTransaction(connection, store, end.getTransactionID(), commit);
					SendOrderKey[] keys = end.getSendOrderKeys(store);
					for (int i = 0; keys != null && i < keys.length; i++) {
						if (commit)
							SendOrderTable.delete(connection, store, keys[i].getMessageID(), keys[i].getConsumerID());
						else
							SendOrderTable.reset(connection, store, keys[i].getMessageID(), keys[i].getConsumerID(),
									keys[i].isQueue());
					}
				}
			} else {
				return new ErrorNotification("AcknowledgeAgent: unexpected " + notification);
			}
			connection.commit();
		} finally {
			DBConnectionPool.returnConnection(connection);
		}
		SendOrderPolling.wakeUp();
		return FreeLists.getOkNotification();
	}
}

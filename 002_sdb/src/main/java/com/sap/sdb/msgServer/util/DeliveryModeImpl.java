/*
 * Rejects any int other than the two JMS delivery mode constants, such as 0, with a JMSException
 * naming the value.
 */
package com.sap.sdb.msgServer.util;

import javax.jms.DeliveryMode;
import javax.jms.JMSException;

/**
 * Checks JMS delivery modes.
 */
public class DeliveryModeImpl {

	public static void checkModeThrowJMSException(int mode) throws JMSException {
		if (mode != DeliveryMode.NON_PERSISTENT && mode != DeliveryMode.PERSISTENT) {
			throw new JMSException("invalid delivery mode: " + mode);
		}
	}
}

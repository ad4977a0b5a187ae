package com.sap.sdb.syncMan.capture;

import com.sap.sdb.syncMan.message.MessageFreeList;
import com.sap.sdb.syncMan.message.RowSendMessage;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.QueueSender;
import javax.jms.TopicPublisher;

/**
 * Sends the messages of one unit: a master publishes to its outbound topic, a client sends to its
 * outbound queue. The newest message is held back so that the last one of a transaction can be
 * flagged.
 */
class CaptureUnitSender {
    private CaptureUnit m_unit;
    private TopicPublisher m_publisher = null;
    private QueueSender m_sender = null;
    private RowSendMessage m_pendingMsg = null;

    CaptureUnitSender(CaptureUnit unit) throws JMSException {
        m_unit = unit;
        if (unit.isMaster())
            m_publisher = CaptureManager.getJMSTopicPublisher(unit.getDestName());
        else
            m_sender = CaptureManager.getJMSQueueSender(unit.getDestName());
        if (m_publisher == null && m_sender == null)
            throw new JMSException("no JMS session for unit " + unit.getUnitID());
    }

    void addDataMessage(RowSendMessage msg) throws JMSException {
        if (m_pendingMsg != null)
            send(m_pendingMsg);
        m_pendingMsg = msg;
    }

    void sendLastMessage() throws JMSException {
        if (m_pendingMsg == null)
            return;
        m_pendingMsg.setIsLastInTransaction();
        send(m_pendingMsg);
        m_pendingMsg = null;
    }

    private void send(RowSendMessage msg) throws JMSException {
        Message jmsMsg;
        if (m_publisher != null) {
            jmsMsg = CaptureManager.getJMSTopicMessage();
            msg.buildJMSMessage(jmsMsg);
            m_publisher.publish(jmsMsg);
        } else {
            jmsMsg = CaptureManager.getJMSQueueMessage();
            msg.buildJMSMessage(jmsMsg);
            m_sender.send(jmsMsg);
        }
        MessageFreeList.freeRowSendMessage(msg);
    }
}

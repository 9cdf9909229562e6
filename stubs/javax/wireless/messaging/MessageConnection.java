/*
 * Unlike JSR 120's interface, this one has no receive, listener or TEXT_MESSAGE constant.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

/**
 * Stand-in for the Wireless Messaging API (JSR 120), which no registry serves: the connection that
 * Connector.open returns for an "sms://" address.
 */
public interface MessageConnection extends Connection {

    /** A new message of the given type ("text") for this connection's address. */
    Message newMessage(String type);

    void send(Message message) throws IOException;
}

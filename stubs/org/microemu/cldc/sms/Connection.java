package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

/**
 * Billing stand-in: MicroEmulator opens "sms://" addresses through this class. No message leaves the
 * machine. Each message it is given is kept, with its number and text, and its send is refused, unless a
 * test's own call to accept lets the sends through.
 */
public final class Connection implements MessageConnection, ConnectionImplementation {

    /** The messages given to send, oldest first, each as {number, text}. */
    public static final Vector messages = new Vector();

    private static boolean accepting = false;

    private String number;

    /** For tests only: lets the sends that follow through, or refuses them again. */
    public static void accept(boolean letThrough) {
        accepting = letThrough;
    }

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) {
        this.number = name.substring("sms://".length());
        return this;
    }

    /**
     * The type is ignored and a text message is always returned, where JSR 120 throws
     * IllegalArgumentException for an unknown type.
     */
    public Message newMessage(String type) {
        return new Text();
    }

    public void send(Message message) throws IOException {
        messages.addElement(new String[] {this.number, ((Text) message).text});
        if (!accepting) {
            throw new IOException("message refused: billing is not available");
        }
    }

    public void close() {
    }

    private static final class Text implements TextMessage {
        String text;

        public void setPayloadText(String data) {
            this.text = data;
        }
    }
}

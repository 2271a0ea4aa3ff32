/*
 * Holds one int connection state, fixed at construction and read through getConnectionState.
 */
package com.elvatec.chatfind.events;

public class XmppConnectionStatusEvent {

    private int connectionState;

    public XmppConnectionStatusEvent(int connectionState){
        this.connectionState = connectionState;
    }

    public int getConnectionState()
    {
        return connectionState;
    }
}

/*
 * Stand-in for the Getui SDK's message type: the payload bytes of one push.
 */
package com.igexin.sdk;

public class PushMessage {
    private final byte[] payload;

    public PushMessage(byte[] payload) {
        this.payload = payload;
    }

    public byte[] getPayload() {
        return payload;
    }
}

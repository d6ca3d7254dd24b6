/*
 * Callback interface through which a sender hands over each received text message.
 */
package com.cyvorix.pos.services;

public interface MessageListener {
    void messageReceived(String message);
}

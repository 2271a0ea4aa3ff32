/*
 * A memberless class; an instance means nothing beyond its type.
 */
package com.elvatec.chatfind.events;

public class PingEvent {
}

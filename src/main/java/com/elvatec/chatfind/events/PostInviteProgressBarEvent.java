/*
 * A single callback that asks the implementer to move to the screen at a given position.
 */
package com.elvatec.chatfind.events;

public interface PostInviteProgressBarEvent {

    void moveToScreen(int position);

}

/*
 * A pair of callbacks that report, per position, whether all contacts are selected and how many
 * contacts there are.
 */
package com.elvatec.chatfind.events;

public interface PostInviteContactsEvent {

    void allContactsSelected(int position,boolean allSelected);
    void numberOfContacts(int numberOfContacts,int position);

}

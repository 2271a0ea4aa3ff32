package com.elvatec.chatfind.api.models.postnotifications;

/**
 * Friend-joined notification; it has no properties.
 */
public class FriendJoined {


}

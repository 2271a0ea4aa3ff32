/*
 * Holds a follower's account type and user id as two mutable strings. The constructor sets both
 * together, and getters and setters read or replace them one at a time. No checks are made, so
 * either may be null.
 */
package com.elvatec.chatfind.events;

public class FreshFollowersEvent {

    private String followeraccounttype;
    private String followeruserid;

    public FreshFollowersEvent(String followeraccounttype,String followeruserid){
        this.followeraccounttype = followeraccounttype;
        this.followeruserid = followeruserid;
    }

    public String getFolloweraccounttype(){
        return this.followeraccounttype;
    }

    public void setFolloweraccounttype(String followeraccounttype){
        this.followeraccounttype = followeraccounttype;
    }

    public String getFolloweruserid(){
        return this.followeruserid;
    }

    public void setFolloweruserid(String followeruserid){
        this.followeruserid = followeruserid;
    }
}

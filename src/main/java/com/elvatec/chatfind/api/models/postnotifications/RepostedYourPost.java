package com.elvatec.chatfind.api.models.postnotifications;

/**
 * Reposted-your-post notification; it has no properties.
 */
public class RepostedYourPost {


}

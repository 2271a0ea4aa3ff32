package com.elvatec.chatfind.api.models;

/**
 * Gson model of the app version that an AppVersionEvent carries. No member of it is read yet.
 */
public class AppVersion {
}

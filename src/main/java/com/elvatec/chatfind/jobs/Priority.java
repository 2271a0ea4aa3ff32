/*
 * Priority levels for queued jobs; larger values take precedence.
 */
package com.elvatec.chatfind.jobs;

public class Priority {
    public static int HIGH = 1000;
    public static int MID = 500;
    public static int LOW = 0;
}

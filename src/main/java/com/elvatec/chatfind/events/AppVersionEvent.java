/*
 * Carries an AppVersion value from whoever creates the event to readers of getAppVersion.
 */
package com.elvatec.chatfind.events;

import com.elvatec.chatfind.api.models.AppVersion;

public class AppVersionEvent {

    AppVersion appVersion ;

    public AppVersionEvent(AppVersion appVersion){
        this.appVersion = appVersion ;
    }

    public AppVersion getAppVersion(){
        return appVersion ;
    }

}

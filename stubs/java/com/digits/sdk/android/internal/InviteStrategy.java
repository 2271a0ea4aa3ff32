// Stand-in for Digits (com.digits.sdk.android.internal.InviteStrategy), used only by the in-tree com/digits files:
// how an invite is sent, by e-mail or by text message, and which apps can send it.
package com.digits.sdk.android.internal;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import com.digits.sdk.android.InvitesFactory;

public abstract class InviteStrategy {

    public static final InviteStrategy emailInviteStrategy = new InviteStrategy() {
        @Override
        public boolean isCompatibleApp(String packageName) {
            return packageName.contains("mail");
        }

        @Override
        Intent newIntent(Context context, Bundle bundle, InvitesFactory invitesFactory, String message) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            String email = bundle.getString("email");
            if (email != null) {
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
            }
            intent.putExtra(Intent.EXTRA_SUBJECT, invitesFactory.generateTitle(bundle));
            intent.putExtra(Intent.EXTRA_TEXT, message);
            return intent;
        }
    };

    public static final InviteStrategy mmsInviteStrategy = new InviteStrategy() {
        @Override
        public boolean isCompatibleApp(String packageName) {
            return packageName.contains("mms") || packageName.contains("messaging");
        }

        @Override
        Intent newIntent(Context context, Bundle bundle, InvitesFactory invitesFactory, String message) {
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + bundle.getString("phone_number")));
            intent.putExtra("sms_body", message);
            return intent;
        }
    };

    public abstract boolean isCompatibleApp(String packageName);

    abstract Intent newIntent(Context context, Bundle bundle, InvitesFactory invitesFactory, String message);

    /** The intent that sends message; aimed at the app of resolveInfo when one is given. */
    public Intent createIntent(ResolveInfo resolveInfo, Context context, Bundle bundle, InvitesFactory invitesFactory,
                               String message) {
        Intent intent = newIntent(context, bundle, invitesFactory, message);
        if (resolveInfo != null) {
            intent.setComponent(new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name));
        }
        return intent;
    }
}

/*
 * Builds and launches an Android share chooser for an invite. show() writes the contact fields
 * into the shared bundle and calls generateFullInvite. That method asks the InvitesFactory for a
 * title at once, and for a message and a URL through callbacks. Whichever callback completes the
 * pair calls startActivity. startActivity offers every ACTION_SEND text handler to the registered
 * strategies and wraps each accepted one as a LabeledIntent. These are attached to a chooser whose
 * base intent comes from the default strategy. The same bundle object is passed to every strategy
 * and factory call.
 */
package com.digits.sdk.android.internal;

import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.digits.sdk.android.DefaultInvitesFactory;
import com.digits.sdk.android.InviteFactoryMessageCallback;
import com.digits.sdk.android.InviteFactoryUrlCallback;
import com.digits.sdk.android.InvitesFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * InviteStrategyChooser class shows invite sharing activities and uses provided
 * invite strategies and InvitesFactory to populate the intent.
 * More information on strategies can be find in InviteStrategy.java
 */
public class InviteStrategyChooser {
    final Bundle bundle;
    final Context context;
    InviteStrategy defaultStrategy;
    List<InviteStrategy> inviteStrategies;
    InvitesFactory invitesFactory;
    DefaultInvitesFactory defaultInvitesFactory;

    public InviteStrategyChooser(Context context, Bundle bundle, InviteStrategy defaultStrategy,
                                 InvitesFactory invitesFactory) {
        this.context = context;
        this.bundle = bundle;
        this.defaultStrategy = defaultStrategy;
        this.inviteStrategies = new ArrayList<>();
        // Only the email strategy is registered, so only packages it accepts get their own labeled
        // entry at the top of the chooser.
        inviteStrategies.add(InviteStrategy.emailInviteStrategy);
        this.invitesFactory = invitesFactory;
        this.defaultInvitesFactory = new DefaultInvitesFactory();
    }

    public void show(String displayName, String phoneNumber, String email) {
        bundle.putString("display_name", displayName);
        bundle.putString("phone_number", phoneNumber);
        bundle.putString("email", email);
        generateFullInvite(bundle, invitesFactory);
    }

    /**
     * Creates initial intents for the compatible apps, and then
     * passes them to the chooser.
     */
    protected void startActivity(final String content, final String url, final String title) {
        final String inviteMessage = content + " " + url;
        final PackageManager pm = context.getPackageManager();
        final Intent baseIntent = new Intent(Intent.ACTION_SEND);
        baseIntent.setType("text/plain");
        List<ResolveInfo> intentsList = pm.queryIntentActivities(baseIntent, 0);

        List<LabeledIntent> initialIntents = new ArrayList<>();
        // The loops are nested, so an app accepted by several strategies gets one labeled intent
        // per accepting strategy.
        for (int i = 0; i < intentsList.size(); i++) {
            ResolveInfo rInfo = intentsList.get(i);
            for (InviteStrategy strategy: inviteStrategies) {
                String pkg = rInfo.activityInfo.packageName;
                if(strategy.isCompatibleApp(pkg)) {
                    initialIntents.add(createLabeledIntent(pm, rInfo, pkg,
                            strategy.createIntent(rInfo, context, bundle, invitesFactory, inviteMessage)));
                }
            }
        }

        LabeledIntent[] extraIntents = initialIntents.toArray(
                new LabeledIntent[initialIntents.size()]);
        Intent chooserIntent = createIntentChooser(bundle, title, inviteMessage);
        // The chooser lists EXTRA_INITIAL_INTENTS in addition to the apps that handle its base
        // intent, so the strategy-built intents sit alongside the generic share targets.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
        context.startActivity(chooserIntent);
    }

    protected void generateFullInvite(final Bundle bundle, final InvitesFactory invitesFactory) {
        final StringBuilder inviteUrl = new StringBuilder();
        final StringBuilder inviteMessage = new StringBuilder();

        // There is one count for each callback. Each callback appends its part before it
        // decrements, so the callback that brings the count to zero sees both the message and the
        // URL filled in, whatever order they arrive in.
        final CountDownLatch waitLatch = new CountDownLatch(2);
        // The title is fetched synchronously, so it is ready before either callback can fire.
        final String title = invitesFactory.generateTitle(bundle);

        InviteFactoryUrlCallback linkCallback = new InviteFactoryUrlCallback() {
            @Override
            public void onUrlGenerated(String url) {
                inviteUrl.append(url);
                waitLatch.countDown();
                if (waitLatch.getCount() == 0) {
                    startActivity(inviteMessage.toString(), inviteUrl.toString(), title);
                }
            }
        };
        InviteFactoryMessageCallback messageCallback = new InviteFactoryMessageCallback() {
            @Override
            public void onMessageGenerated(String message) {
                inviteMessage.append(message);
                waitLatch.countDown();
                if (waitLatch.getCount() == 0) {
                    startActivity(inviteMessage.toString(), inviteUrl.toString(), title);
                }
            }
        };
        // The factory may call back at once or later, so the chooser is started from the callbacks
        // and not after these two calls.
        invitesFactory.generateMessage(bundle, messageCallback);
        invitesFactory.generateUrl(bundle, linkCallback);
    }

    public Intent createIntentChooser(Bundle bundle, String title, String inviteMessage) {
        // A null ResolveInfo is passed because this base intent is not tied to any one resolved
        // app.
        return Intent.createChooser(
                defaultStrategy.createIntent(null, context, bundle, invitesFactory, inviteMessage),
                title
        );
    }

    @NonNull
    public LabeledIntent createLabeledIntent(PackageManager pm, ResolveInfo rInfo, String packageName, Intent intent) {
        // The package name is given as the source package, so the chooser loads the resource id in
        // rInfo.icon from that app.
        return new LabeledIntent(
                intent,
                packageName, rInfo.loadLabel(pm),
                rInfo.icon
        );
    }
}

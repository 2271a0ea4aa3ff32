/*
 * Wraps single-step fragment transactions. Each public method opens a transaction from either the
 * activity's support fragment manager or a fragment's own fragment manager. It applies one
 * replace, add or remove, optionally records it on the back stack under the given tag, and commits
 * at once.
 */
package com.elvatec.chatfind.helpers;

import android.annotation.SuppressLint;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

public class FragmentUtils {

    @SuppressLint("CommitTransaction")
    private static FragmentTransaction getFragmentTransaction(AppCompatActivity activity) {
        return activity.getSupportFragmentManager().beginTransaction();
    }

    @SuppressLint("CommitTransaction")
    private static FragmentTransaction getFragmentTransaction(Fragment fragment) {
        // Uses the manager that holds the given fragment, not its child manager, so the container
        // is looked up among the views the host manages.
        return fragment.getFragmentManager().beginTransaction();
    }

    public static void replaceFragment(AppCompatActivity activity, int container, Fragment fragment) {
        // commit() applies the change asynchronously, and the support library throws if it runs
        // after the host's state has been saved.
        getFragmentTransaction(activity).replace(container, fragment).commit();
    }

    public static void replaceFragment(Fragment parentFragment, int container, Fragment fragment) {
        getFragmentTransaction(parentFragment).replace(container, fragment).commit();
    }

    public static void replaceFragmentAndAddToBackStack(AppCompatActivity activity, int container, Fragment fragment, String tag){
        // With the replace on the back stack, pressing back reverses it and restores the previous
        // fragment.
        getFragmentTransaction(activity).replace(container, fragment).addToBackStack(tag).commit();
    }

    public static void replaceFragmentAndAddToBackStack(Fragment parentFragment, int container, Fragment fragment, String tag){
        getFragmentTransaction(parentFragment).replace(container, fragment).addToBackStack(tag).commit();
    }

    public static void addFragment(AppCompatActivity activity, int container, Fragment fragment) {
        getFragmentTransaction(activity).add(container, fragment).commit();
    }

    public static void removeFragment(AppCompatActivity activity, Fragment fragment) {
        getFragmentTransaction(activity).remove(fragment).commit();
    }
}

// Stand-in for the Facebook SDK's com.facebook.AccessToken: no sign-in service here, so nobody is signed in.
package com.facebook;

public final class AccessToken {
    private AccessToken() {
    }

    public static AccessToken getCurrentAccessToken() {
        // Always null here, whereas the SDK returns the signed-in user's token when there is one.
        return null;
    }
}

// Stand-in for the Facebook SDK's CallbackManager. The stand-in sign-in answers at once, without
// a sign-in activity, so there is no activity result to route.
package com.facebook;

import android.content.Intent;

public class CallbackManager {

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static class Factory {

        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}

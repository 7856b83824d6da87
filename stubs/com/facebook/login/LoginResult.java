// Stand-in for the Facebook SDK's LoginResult: the outcome of a sign-in, of which the app reads
// nothing; the signed-in token is the current AccessToken.
package com.facebook.login;

public class LoginResult {
}

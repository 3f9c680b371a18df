package com.google.firebase.auth;

/** Stand-in for Firebase Auth's credential (see FirebaseAuth): the provider and its token. */
public class AuthCredential {

    /**
     * The fields are public here; Firebase's AuthCredential is abstract and gives its provider
     * through getProvider().
     */
    public final String provider;
    public final String token;

    AuthCredential(String provider, String token) {
        this.provider = provider;
        this.token = token;
    }
}

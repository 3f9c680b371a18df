package com.google.firebase.auth;

/** Stand-in for Firebase Auth's user type (see FirebaseAuth). */
public class FirebaseUser {
}

package com.google.firebase.auth;

/** Stand-in for Firebase Auth's sign-in result type (see FirebaseAuth). */
public interface AuthResult {
}

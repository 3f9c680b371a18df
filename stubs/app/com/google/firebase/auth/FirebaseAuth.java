package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Firebase Auth, which the registry does not serve. The Firebase service cannot be
 * reached here, so every sign-in fails as an offline one would, and no user is signed in.
 */
public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    /**
     * No FirebaseApp is needed here, whereas Firebase's getInstance throws IllegalStateException
     * when the default app is not initialized.
     */
    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        return Tasks.forException(new IllegalStateException(
                "Firebase sign-in is not available (" + credential.provider + ")"));
    }

    public FirebaseUser getCurrentUser() {
        return null;
    }

    /**
     * Empty in this stub; Firebase's signOut clears the signed-in user.
     */
    public void signOut() {
    }
}

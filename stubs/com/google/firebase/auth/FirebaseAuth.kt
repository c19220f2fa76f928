// Stands in for Firebase Auth: anonymous sign-in only; the user lasts as long as the process.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseAuth private constructor() {
    var currentUser: FirebaseUser? = null
        private set

    /** Signs in a new anonymous user, or keeps the one already signed in. */
    @Synchronized
    fun signInAnonymously(): Task<AuthResult> {
        // The uid is random and made locally with no server call, and the task is already
        // complete; Firebase Auth gets the uid from its backend.
        val user = currentUser ?: FirebaseUser(UUID.randomUUID().toString().replace("-", "").take(28))
        currentUser = user
        return Tasks.forResult(AuthResult(user))
    }

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance() = instance
    }
}

class FirebaseUser internal constructor(val uid: String)

class AuthResult internal constructor(val user: FirebaseUser?)

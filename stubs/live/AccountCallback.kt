// Stands in for Firebase Auth's account-info callback.
package live

interface AccountCallback { fun onUser(request: com.google.android.gms.internal.firebase_auth_api.I_2?, user: com.google.android.gms.internal.firebase_auth_api.G_2) }

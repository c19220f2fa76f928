// Stands in for Firebase Auth internals: the auth component and a user's profile extras.
package model

class AuthComponent
class ProfileExtras

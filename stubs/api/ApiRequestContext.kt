// Stands in for Firebase Auth's API request context (app, client version header).
package api

class ApiRequestContext(context: android.content.Context, app: app.AppInstance, clientVersion: String)

// Stands in for App Check's DefaultFirebaseAppCheck.
package service

class AppService(provider: Any?, executor: java.util.concurrent.Executor?, lightweight: java.util.concurrent.Executor?,
                 background: java.util.concurrent.Executor?, scheduler: java.util.concurrent.ScheduledExecutorService?, app: base.App?)

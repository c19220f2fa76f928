// Stands in for firebase-common's executor qualifier annotations (internal; compiles only).
package executors

annotation class Background

annotation class Blocking

annotation class Lightweight

annotation class Lite

// Stands in for firebase-common's executor qualifier annotations (Background, Blocking, Lightweight, UiThread).
package executors

annotation class Background
annotation class Blocking
annotation class Lightweight
annotation class Lite

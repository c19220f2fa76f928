// Stands in for FirebaseApp as App Check's registrar receives it.
package base

class App

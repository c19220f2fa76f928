// Stands in for the unidentified stdlib class (R8 name E2.b) that LoadContinuation keeps as a field.
package E2

class b

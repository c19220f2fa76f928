// Stands in for the unidentified stdlib class (E2.b, as the code names it) that LoadContinuation keeps as a field.
package E2

class b

// Stands in for the unidentified library marker interface that LayoutCalculator implements.
package app.markers

interface Marker

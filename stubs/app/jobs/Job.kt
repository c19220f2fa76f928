// Stands in for the unidentified library type whose constructor argument picks LayoutCalculator kind 23.
package app.jobs

interface Job

// Stands in for Firestore's auth User as its credential listener receives it.
package result

class TaskResult

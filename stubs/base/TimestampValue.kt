// Stands in for the renamed com.google.firebase.Timestamp (FirestoreWriteOperation's import).
package base

typealias TimestampValue = com.google.firebase.Timestamp

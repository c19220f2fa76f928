// Stands in for the renamed com.google.firebase.firestore.Transaction.
package txn

typealias Transaction = com.google.firebase.firestore.Transaction

// Stands in for the renamed com.google.firebase.firestore.Transaction.Function.
package docs

typealias TransactionFunction<TResult> = com.google.firebase.firestore.Transaction.Function<TResult>

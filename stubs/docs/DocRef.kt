// Stands in for the renamed com.google.firebase.firestore.DocumentReference.
package docs

typealias DocRef = com.google.firebase.firestore.DocumentReference

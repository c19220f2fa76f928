// Stands in for firebase-common's com.google.firebase.Timestamp: joined to the tree's own copy of it.
package com.google.firebase

typealias Timestamp = app.timestamp.Timestamp

// Stands in for Firestore's LocalSerializer.
package convert

class DataConverter(val serializer: Any?)

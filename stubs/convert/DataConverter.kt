// Stands in for Firestore's UserDataReader and LocalSerializer.
package convert

class DataConverter(val serializer: Any?) { fun parseData(data: Any?, context: Any?): Any? = null }

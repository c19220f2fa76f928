// Stands in for firebase-analytics' AnalyticsConnectorRegistrar factory.
package com.google.firebase.analytics.connector.internal

class AnalyticsConnectorRegistrar { companion object { fun zza(container: container.DependencyContainer): Any = Any() } }

// Stands in for firebase-common's ComponentRegistrar.
package com.google.firebase.components

interface ComponentRegistrar { val components: List<component.Component<*>> }

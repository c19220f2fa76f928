// Builds androidx.fragment's FragmentManagerViewModel, whose constructor is package-private.
package androidx.fragment.app

fun newFragmentManagerViewModel(stateAutomaticallyRetained: Boolean): androidx.lifecycle.ViewModel = FragmentManagerViewModel(stateAutomaticallyRetained)

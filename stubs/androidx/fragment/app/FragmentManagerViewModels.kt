// Stands in for the R8 name F_2 of androidx.fragment's package-private FragmentManagerViewModel: builds the real one.
package androidx.fragment.app

fun F_2(stateAutomaticallyRetained: Boolean): androidx.lifecycle.ViewModel = FragmentManagerViewModel(stateAutomaticallyRetained)

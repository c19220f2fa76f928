// Stands in for the unidentified library class (R8 name P1.m_2) whose suspend load LoadContinuation resumes.
package P1

class m_2 { companion object { @JvmStatic fun a(owner: m_2, key: String?, continuation: kotlin.coroutines.Continuation<*>): Any? = null } }

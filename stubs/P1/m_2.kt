// Stands in for the unidentified library class (P1.m_2, as the code names it) whose suspend load LoadContinuation resumes.
package P1

class m_2 { companion object { @JvmStatic fun a(owner: m_2, key: String?, continuation: kotlin.coroutines.Continuation<*>): Any? = null } }

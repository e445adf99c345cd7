/*
 * The two outcomes of the agreement prompt: refused or accepted.
 */
package unnamed

interface AgreementCallback {
    fun onRejected()
    fun onAccepted()
}

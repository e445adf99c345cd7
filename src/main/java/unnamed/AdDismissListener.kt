/*
 * Listener for an ad that ends in one of two ways: onAdSkipped or onAdDismiss.
 */
package unnamed

interface AdDismissListener {
    fun onAdSkipped()
    fun onAdDismiss()
}

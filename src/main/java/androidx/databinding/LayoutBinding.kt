/*
 * Gives the hand-written bindings a ViewDataBinding with no variables and no observed fields
 * (count 0). As a result setVariable reports every variable as unknown, nothing is ever pending,
 * and executing bindings does nothing.
 */
package androidx.databinding

import android.view.View

/**
 * Base of the hand-written bindings (see [DataBinderMapperImpl]): subclasses find their views by id and wire
 * their variables in the setters, which is what the layout's binding expressions would do.
 */
abstract class LayoutBinding(component: DataBindingComponent?, root: View) : ViewDataBinding(component, root, 0) {
    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int): Boolean = false
    override fun setVariable(variableId: Int, value: Any?): Boolean = false
    override fun executeBindings() {}
    override fun invalidateAll() {}
    override fun hasPendingBindings(): Boolean = false
}

// Stand-in for JetpackMvvm's view-model helpers (me.hgj.jetpackmvvm, not served here).
package me.hgj.jetpackmvvm.ext

import java.lang.reflect.ParameterizedType

/** The class of the first type argument of [obj]'s generic superclass: the screen's view model. */
@Suppress("UNCHECKED_CAST")
fun <VM> getVmClazz(obj: Any): VM =
    (obj.javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0] as VM

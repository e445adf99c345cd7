/*
 * Resolves layouts to their binding classes by name so DataBindingUtil can bind them.
 * getDataBinder derives a class name from the layout id and builds that class reflectively on the
 * root, and getLayoutId maps a root's tag back to a layout id.
 */
package androidx.databinding

import android.view.View
import com.garrilix.common.app.AppConfig

/**
 * What the data-binding compiler would generate (no AGP here): a layout `foo_bar` binds to the hand-written
 * `FooBarBinding` in the `databinding` package of one of the app's R packages, built from its root view.
 * A layout that DataBindingUtil.bind() is given carries the tag `layout/foo_bar_0` on its root.
 */
class DataBinderMapperImpl : DataBinderMapper() {

    /**
     * A layout named dialog_level_up becomes DialogLevelUpBinding. The first package in PACKAGES
     * that has that class wins, and if none has it the result is null.
     */
    override fun getDataBinder(component: DataBindingComponent?, view: View, layoutId: Int): ViewDataBinding? {
        val name = view.resources.getResourceEntryName(layoutId)
            .split('_').joinToString("") { part -> part.replaceFirstChar { it.uppercaseChar() } } + "Binding"
        val type = PACKAGES.firstNotNullOfOrNull { runCatching { Class.forName("$it.databinding.$name") }.getOrNull() }
            ?: return null
        return type.getConstructor(DataBindingComponent::class.java, View::class.java).newInstance(component, view) as ViewDataBinding
    }

    override fun getDataBinder(component: DataBindingComponent?, views: Array<View>, layoutId: Int): ViewDataBinding? =
        views.singleOrNull()?.let { getDataBinder(component, it, layoutId) }

    override fun getLayoutId(tag: String?): Int {
        // The tag layout/dialog_level_up_0 gives dialog_level_up, which is looked up in the app's
        // package; a null or unknown tag gives 0.
        val name = tag?.removePrefix("layout/")?.substringBeforeLast('_') ?: return 0
        val context = AppConfig.appContext
        return context.resources.getIdentifier(name, "layout", context.packageName)
    }

    override fun convertBrIdToString(localId: Int): String? = null

    companion object {
        private val PACKAGES = listOf("com.brivalio.v.show", "com.common.withdraw", "com.ralrolio.common_business", "com.garrilix.splash")
    }
}

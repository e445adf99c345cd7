/*
 * Provides the per-view-type item logic a list adapter delegates to. A subclass must supply
 * layoutId and convert; onCreateViewHolder inflates that layout into a BaseViewHolder, and the
 * other hooks either do nothing or return false until they are overridden. The click and
 * long-click id lists are created on first use, and the same mutable instance is handed to callers
 * so they can add ids to it. The context property must be assigned before anything reads it, or
 * Kotlin throws UninitializedPropertyAccessException.
 */
package com.chad.library.adapter.base.provider

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import unnamed.ViewHolderInflater

@Suppress("unused", "UNUSED_PARAMETER")
abstract class BaseItemProvider<T> {

    /**
     * @note 必须设置上下文
     */
    lateinit var context: Context

    /**
     * LazyThreadSafetyMode.NONE adds no locking, so first access is expected from a single thread,
     * normally the main thread. After that, every getter call returns this same list, and ids
     * added by one caller stay in place.
     */
    private val longClickViewIds by lazy(LazyThreadSafetyMode.NONE) { ArrayList<Int>() }
    private val clickViewIds by lazy(LazyThreadSafetyMode.NONE) { ArrayList<Int>() }

    fun getChildLongClickViewIds() = longClickViewIds
    fun getChildClickViewIds() = clickViewIds

    /**
     * 布局资源 id
     */
    @LayoutRes
    abstract fun layoutId(): Int

    open fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        // Inflates the layout whose id layoutId() returns into a new holder under parent.
        return BaseViewHolder(ViewHolderInflater.inflateItemView(parent, layoutId()))
    }

    open fun Ӳ(helper: BaseViewHolder, view: View, item: T?, position: Int) {
    }

    open fun onViewHolderCreated(viewHolder: BaseViewHolder, viewType: Int) {
    }

    open fun ᘐ(holder: BaseViewHolder) {
    }

    open fun ᡏ(holder: BaseViewHolder) {
    }

    open fun ጰ(helper: BaseViewHolder, view: View, item: T?, position: Int) {
    }

    /**
     * The default of false reports the event as not handled.
     */
    open fun ߊ(helper: BaseViewHolder, view: View, item: T?, position: Int): Boolean {
        return false
    }

    open fun ఠ(helper: BaseViewHolder, view: View, item: T?, position: Int): Boolean {
        return false
    }

    /**
     * This is the only required binder. The payload variant of convert does nothing unless it is
     * overridden.
     */
    abstract fun convert(helper: BaseViewHolder, item: T?)

    /**
     * The adapter calls this variant for partial updates; with an empty body, a payload bind
     * changes nothing unless a subclass overrides it.
     */
    open fun convert(helper: BaseViewHolder, item: T?, payloads: List<Any>) {
    }
}

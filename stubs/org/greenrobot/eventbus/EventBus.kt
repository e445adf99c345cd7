// Stand-in for EventBus 3 (org.greenrobot:eventbus, whose members the app calls under scrambled names): delivers
// events to @Subscribe methods by event type; MAIN modes run on the main thread, the others on a worker.
package org.greenrobot.eventbus

import android.os.Handler
import android.os.Looper
import java.lang.reflect.Method
import java.util.concurrent.Executors

class EventBus {
    private val subscribers = LinkedHashMap<Any, List<Method>>()
    private val sticky = LinkedHashMap<Class<*>, Any>()
    private val mainHandler = Handler(Looper.getMainLooper())
    private val worker = Executors.newCachedThreadPool()

    @Synchronized
    fun register(subscriber: Any) {
        val methods = subscriber.javaClass.methods.filter {
            it.isAnnotationPresent(Subscribe::class.java) && it.parameterTypes.size == 1
        }.onEach { it.isAccessible = true }
        subscribers[subscriber] = methods
        for (method in methods) {
            if (!method.getAnnotation(Subscribe::class.java).sticky) continue
            sticky.values.filter { method.parameterTypes[0].isInstance(it) }.forEach { deliver(subscriber, method, it) }
        }
    }

    @Synchronized
    fun unregister(subscriber: Any) {
        subscribers.remove(subscriber)
    }

    @Synchronized
    fun isRegistered(subscriber: Any): Boolean = subscribers.containsKey(subscriber)

    fun post(event: Any) {
        val targets = synchronized(this) { subscribers.entries.map { it.key to it.value } }
        for ((subscriber, methods) in targets) {
            methods.filter { it.parameterTypes[0].isInstance(event) }.forEach { deliver(subscriber, it, event) }
        }
    }

    fun postSticky(event: Any) {
        synchronized(this) { sticky[event.javaClass] = event }
        post(event)
    }

    /** post */
    fun ߊ(event: Any) = post(event)

    /** postSticky */
    fun `ཌྷ`(event: Any) = postSticky(event)

    private fun deliver(subscriber: Any, method: Method, event: Any) {
        val call = Runnable { method.invoke(subscriber, event) }
        val onMain = Looper.myLooper() == Looper.getMainLooper()
        when (method.getAnnotation(Subscribe::class.java).threadMode) {
            ThreadMode.POSTING -> call.run()
            ThreadMode.MAIN -> if (onMain) call.run() else mainHandler.post(call)
            ThreadMode.MAIN_ORDERED -> mainHandler.post(call)
            ThreadMode.BACKGROUND -> if (onMain) worker.execute(call) else call.run()
            ThreadMode.ASYNC -> worker.execute(call)
        }
    }

    companion object {
        private val shared by lazy { EventBus() }

        @JvmStatic
        fun getDefault(): EventBus = shared
    }
}

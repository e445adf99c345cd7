package unnamed

/** Marks a click handler meant to run once per click (repeat clicks are filtered by the click aspect). */
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.EXPRESSION)
@Retention(AnnotationRetention.SOURCE)
annotation class SingleClick

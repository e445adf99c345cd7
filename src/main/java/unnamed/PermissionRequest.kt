package unnamed

/** The runtime [permissions] a method needs before it runs. */
@Target(AnnotationTarget.FUNCTION)
annotation class PermissionRequest(val permissions: Array<String>)

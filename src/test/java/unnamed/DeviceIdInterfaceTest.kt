/*
 * Checks DeviceIdInterface's binder plumbing: asInterface returns a local stub itself and null for
 * null, and a DeviceIdProxy over a stub passes id and isSupported through, for true and false
 * alike.
 */
package unnamed

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DeviceIdInterfaceTest {
    /**
     * Builds a stub whose id and support flag are fixed by the arguments.
     */
    private fun service(id: String, supported: Boolean) = object : DeviceIdInterface.DeviceIdStub() {
        override fun getId() = id
        override fun isSupported() = supported
    }

    @Test
    fun answersLocallyAndThroughTheProxysTransact() {
        val local = service("oaid-1", true)
        assertSame(local, DeviceIdInterface.DeviceIdStub.asInterface(local))
        assertNull(DeviceIdInterface.DeviceIdStub.asInterface(null))

        val proxy = DeviceIdInterface.DeviceIdStub.DeviceIdProxy(local)
        assertEquals("oaid-1", proxy.id)
        assertTrue(proxy.isSupported)
        assertFalse(DeviceIdInterface.DeviceIdStub.DeviceIdProxy(service("oaid-2", false)).isSupported)
    }
}

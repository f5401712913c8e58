/*
 * Checks small value types one at a time: a list iterator over a two-item list, the message
 * dispatch of a generated proto class, and the equals, hashCode and toString of a token result and
 * a client info.
 */
package unnamed

import org.junit.Assert.*
import org.junit.*

class ValueClassesTest {
    private val list = object : IndexedList {
        override fun size() = 2
        override fun get(index: Int) = "ab"[index]
    }

    @Test fun iteratorWalksBothWaysWithinBounds() {
        val i = ListItemIterator(list, 0)
        assertEquals(listOf('a', 'b'), listOf(i.next(), i.next()))
        assertThrows(NoSuchElementException::class.java) { i.next() }
        assertEquals(listOf('b', 'a'), listOf(i.previous(), i.previous()))
        assertThrows(NoSuchElementException::class.java) { i.previous() }
        listOf({ i.add(1) }, { i.set(1) })
            .forEach { assertThrows(UnsupportedOperationException::class.java, it) }
        // Starting at the size is allowed, and previous then gives the last item; -1 and 3 below
        // are rejected with messages naming the index and the size.
        assertEquals('b', ListItemIterator(list, 2).previous())
        assertEquals("index (-1) is negative", assertThrows(IndexOutOfBoundsException::class.java) { ListItemIterator(list, -1) }.message)
        assertEquals("index (3) is greater than the size (2)", assertThrows(IndexOutOfBoundsException::class.java) { ListItemIterator(list, 3) }.message)
    }

    @Test fun protoDispatch() {
        val m = ProtoMessage()
        // Every call passes null; the object from 6 is the one kept in DEFAULT_INSTANCES, and the
        // results from 3 and 5 point back to it.
        val d = m.dispatch(6, null)
        assertSame(d, LiteMessage.DEFAULT_INSTANCES[ProtoMessage::class.java])
        assertEquals(1.toByte(), m.dispatch(1, null))
        assertSame(d, (m.dispatch(3, null) as SchemaInfo).instance)
        val n = m.dispatch(4, null)
        assertTrue(n is ProtoMessage && n !== d && n !== m)
        assertSame(d, (m.dispatch(5, null) as MessageBuilder).defaultInstance)
        assertNull(m.dispatch(2, null))
    }

    @Test fun tokenResultAndClientInfoEquality() {
        // The first argument is the expiration timestamp, so toString lists it after the token and
        // prints the code by name.
        val t = TokenResult(5, "t", 2)
        assertEquals(t, TokenResult(5, "t", 2))
        assertEquals(t.hashCode(), TokenResult(5, "t", 2).hashCode())
        // Changing any one of the three fields breaks equality, including a null token.
        listOf(TokenResult(6, "t", 2), TokenResult(5, "u", 2), TokenResult(5, null, 2), TokenResult(5, "t", 0))
            .forEach { assertNotEquals(t, it) }
        assertEquals("TokenResult{token=t, tokenExpirationTimestamp=5, responseCode=BAD_CONFIG}", t.toString())
        val a = AndroidClientInfo(AndroidInfo(35, "m"))
        assertEquals(a, AndroidClientInfo(AndroidInfo(35, "m")))
        assertEquals(a.hashCode(), AndroidClientInfo(AndroidInfo(35, "m")).hashCode())
        // Equality follows the fields of the nested AndroidInfo.
        assertNotEquals(a, AndroidClientInfo(AndroidInfo(34, "m")))
        assertNotEquals(a, "x")
        assertEquals("ClientInfo{clientType=ANDROID_FIREBASE, androidClientInfo=AndroidInfo(sdkVersion=35, model=m)}", a.toString())
    }
}

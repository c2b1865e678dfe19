/*
 * Checks the package's own Optional: of refuses null, ofNullable(null) is the shared empty
 * instance, get on empty throws, and equality is by contained value. The map, flatMap, filter and
 * orElse methods each keep or drop the value as the assertions show.
 */
package com.quavatro.ingkee.base.utils.common.func;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

import java.util.NoSuchElementException;

public class OptionalTest {
    @Test
    public void ofOfNullableGetAndEquals() {
        assertThrows(NullPointerException.class, () -> Optional.of(null));
        assertSame(Optional.empty(), Optional.ofNullable(null));
        assertThrows(NoSuchElementException.class, () -> Optional.empty().get());
        // new String gives a distinct but equal string, so equals compares contents, not identity.
        assertEquals(Optional.of("a"), Optional.of(new String("a")));
        assertNotEquals(Optional.of("a"), Optional.of("b"));
        // An Optional never equals its bare value.
        assertNotEquals(Optional.of("a"), "a");
    }

    @Test
    public void mapFlatMapAndFilter() {
        Optional<String> a = Optional.of("a");
        assertEquals(Optional.of("A"), a.map(String::toUpperCase));
        // A mapper that returns null gives empty rather than a present null.
        assertFalse(a.map(s -> null).isPresent());
        assertEquals(Optional.of(1), a.flatMap(s -> Optional.of(s.length())));
        assertFalse(Optional.<String>empty().flatMap(s -> Optional.of(1)).isPresent());
        // A filter that passes hands back the same instance.
        assertSame(a, a.filter(s -> s.equals("a")));
        assertFalse(a.filter(s -> s.isEmpty()).isPresent());
    }

    @Test
    public void orElseFamily() {
        Optional<String> empty = Optional.empty();
        assertEquals("a", Optional.of("a").orElse("b"));
        assertEquals("b", empty.orElse("b"));
        // A present value never calls the supplier; if this one ran, the test would fail.
        assertEquals("a", Optional.of("a").orElseGet(() -> { throw new AssertionError(); }));
        assertEquals("b", empty.orElseGet(() -> "b"));
        IllegalStateException e = new IllegalStateException();
        // orElseThrow throws the exact exception the supplier built.
        assertSame(e, assertThrows(IllegalStateException.class, () -> empty.orElseThrow(() -> e)));
    }
}

/*
 * Pins down CollectionUtils' contracts: dict builds a read-only map from pairs, map transforms a
 * list element by element, and isEmpty treats null the same as an empty collection.
 */
package com.quavatro.ingkee.base.utils.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static java.util.Arrays.asList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CollectionUtilsTest {
    @Test
    public void dictOfPairsKeepsFirstPositionAndLastValueAndIsReadOnly() {
        // The repeated key a keeps its first slot but takes the later value 3, so the map prints
        // as {a=3, b=2} in insertion order.
        Map<String, Integer> map = CollectionUtils.dict(CollectionUtils.pair("a", 1),
                CollectionUtils.pair("b", 2), CollectionUtils.pair("a", 3));
        assertEquals("{a=3, b=2}", map.toString());
        assertThrows(UnsupportedOperationException.class, () -> map.put("c", 4));
        // pair refuses a null key at once, before any map is built.
        assertThrows(NullPointerException.class, () -> CollectionUtils.pair(null, 1));
    }

    @Test
    public void mapAndIsEmpty() {
        // Each element goes through the function in order, so [1, 2] gives ["1", "2"].
        assertEquals(asList("1", "2"), CollectionUtils.map(asList(1, 2), String::valueOf));
        assertTrue(CollectionUtils.isEmpty(null));
        assertTrue(CollectionUtils.isEmpty(Collections.emptyList()));
        assertFalse(CollectionUtils.isEmpty(Collections.singleton(1)));
    }
}

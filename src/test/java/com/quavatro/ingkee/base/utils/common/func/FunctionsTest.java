/*
 * Checks the lazy iteration helpers in FluentIterable and Functions. filter and map run only when
 * the result is walked, flatMap skips empty and null inner iterables and can be walked again, max
 * keeps the first of equal elements and toSet drops duplicates. The set helpers return new sets
 * without touching their inputs, and safe routes an action's exception to an error callback while
 * the walk goes on.
 */
package com.quavatro.ingkee.base.utils.common.func;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static java.util.Arrays.asList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class FunctionsTest {
    private static Set<Integer> set(Integer... elements) {
        return new HashSet<>(asList(elements));
    }

    @Test
    public void filterAndMapAreLazy() {
        // An array so the lambdas can bump it. filter runs on all 4 elements and map on the 2 that
        // pass, 6 calls in total and none before toList; ++calls[0] * 0 counts a map call without
        // changing its value.
        int[] calls = {0};
        FluentIterable<Integer> even = FluentIterable.of(asList(1, 2, 3, 4))
                .filter(x -> ++calls[0] > 0 && x % 2 == 0).map(x -> ++calls[0] * 0 + x * 10);
        assertEquals(0, calls[0]);
        assertEquals(asList(20, 40), even.toList());
        assertEquals(6, calls[0]);
    }

    @Test
    public void flatMapSkipsEmptyAndNullInnerIterables() {
        List<List<String>> outer = asList(asList("a", "b"), Collections.emptyList(), null,
                Collections.singletonList("c"));
        assertEquals(asList("a", "b", "c"), Functions.toList(Functions.flatMap(outer)));
    }

    @Test
    public void flatMapCanBeWalkedTwice() {
        Iterable<String> flat = Functions.flatMap(asList(asList("a", "b"), asList("c")));
        assertEquals(asList("a", "b", "c"), Functions.toList(flat));
        assertEquals(asList("a", "b", "c"), Functions.toList(flat));
    }

    @Test
    public void maxKeepsTheFirstOfEqualsAndToSetDropsDuplicates() {
        // new String makes an object distinct from the literal, so assertSame proves that of the
        // two length-2 words the first, "bb", is returned, not "cc".
        String first = new String("bb");
        FluentIterable<String> words = FluentIterable.of(asList("a", first, "cc", "d"));
        assertSame(first, words.max(Comparator.comparingInt(String::length)));
        // The repeated 2 collapses, leaving {1, 2}.
        assertEquals(set(1, 2), FluentIterable.of(asList(1, 2, 2)).toSet());
    }

    @Test
    public void setHelpersLeaveTheirArgumentsAlone() {
        Set<Integer> one = set(1, 2, 3);
        Set<Integer> two = set(2, 3, 4);
        assertEquals(set(1, 2, 3, 4), Functions.aggregate(one, two));
        assertEquals(set(2, 3), Functions.intersection(one, two));
        assertEquals(set(1, 4), Functions.difference(one, two));
        // The inputs are compared again to show that none of the three helpers changed them.
        assertEquals(set(1, 2, 3), one);
        assertEquals(set(2, 3, 4), two);
    }

    @Test
    public void safePassesTheActionsExceptionToItsErrorAction() {
        List<Integer> seen = new ArrayList<>();
        List<Throwable> errors = new ArrayList<>();
        RuntimeException boom = new RuntimeException();
        // safe wraps the action: x == 2 throws, the error goes to errors, and 3 is still seen, so
        // one failure does not end the walk.
        FluentIterable.of(asList(1, 2, 3)).foreach(Functions.safe(x -> {
            if (x == 2) {
                throw boom;
            }
            seen.add(x);
        }, errors::add));
        assertEquals(asList(1, 3), seen);
        assertEquals(Collections.singletonList(boom), errors);
    }
}

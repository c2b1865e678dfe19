/*
 * Static helpers for iterables, sets, predicates and actions. map, filter and flatMap return views
 * built on AbstractIterator, whose computeNext pulls from the source one element at a time and
 * returns endOfData() when it runs out. all, any, max, toList, toSet and foreach walk their input
 * at once. The predicate factories (equal, not, nonNull) and the action wrappers (safe,
 * emptyAction1, logError) return small objects whose call methods plug into those walks. The set
 * helpers always build a new HashSet and leave both arguments unchanged.
 */
package com.quavatro.ingkee.base.utils.common.func;

import android.util.Log;

import java.util.Objects;
import com.google.common.collect.AbstractIterator;
import com.quavatro.ingkee.base.utils.mechanism.helper.Contract;

import rx.functions.Action1;
import rx.functions.Func1;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class Functions {
    /**
     * A shared, stateless no-op that emptyAction1 hands out for any element type.
     */
    private static final Action1 EMPTY_ACTION1 = EmptyAction.INSTANCE;
    /**
     * Prints the throwable's stack trace; the one-argument safe uses it as the default error
     * handler.
     */
    private static final Action1<Throwable> LOG_ERROR = Throwable::printStackTrace;

    private static final class MapIterable<T, R> implements Iterable<R> {
        private final Func1<T, R> transform;

        private final Iterable<T> source;

        MapIterable(Iterable<T> source, Func1<T, R> transform) {
            this.source = source;
            this.transform = transform;
        }

        @Override
        public Iterator<R> iterator() {
            Iterator<T> iterator = source.iterator();
            // Each iterator() call makes a new iterator over a new source iterator, so every walk
            // re-reads the source, and transform runs once per element as it is reached.
            return new AbstractIterator<R>() {
                @Override
                protected R computeNext() {
                    if (!iterator.hasNext()) {
                        return endOfData();
                    }
                    return transform.call(iterator.next());
                }
            };
        }
    }

    private static final class FilterIterable<T> implements Iterable<T> {
        private final Func1<T, Boolean> predicate;

        private final Iterable<? extends T> source;

        FilterIterable(Iterable<? extends T> source, Func1<T, Boolean> predicate) {
            this.source = source;
            this.predicate = predicate;
        }

        @Override
        public Iterator<T> iterator() {
            Iterator<? extends T> iterator = source.iterator();
            return new AbstractIterator<T>() {
                @Override
                protected T computeNext() {
                    // Skips rejected elements until one passes, and ends the data if none remain;
                    // for source 1, 2, 3, 4 and an is-even predicate the iterator yields 2, then
                    // 4.
                    while (iterator.hasNext()) {
                        T t = iterator.next();
                        if (predicate.call(t)) {
                            return t;
                        }
                    }
                    return endOfData();
                }
            };
        }
    }

    private static final class EqualPredicate<T> implements Func1<T, Boolean> {
        public final T value;

        EqualPredicate(T value) {
            this.value = value;
        }

        @Override
        public Boolean call(T t) {
            return Objects.equals(value, t);
        }
    }

    private static final class NotPredicate<T> implements Func1<T, Boolean> {
        public final Func1<T, Boolean> predicate;

        NotPredicate(Func1<T, Boolean> predicate) {
            this.predicate = predicate;
        }

        @Override
        public Boolean call(T t) {
            return !predicate.call(t);
        }
    }

    private static final class NonNullPredicate implements Func1<Object, Boolean> {
        static final NonNullPredicate INSTANCE = new NonNullPredicate();

        @Override
        public Boolean call(Object t) {
            return t != null;
        }

        private NonNullPredicate() {

        }
    }

    private static final class SafeAction<T> implements Action1<T> {
        private final Action1<T> action;
        private final Action1<Throwable> errorAction;

        SafeAction(Action1<T> action, Action1<Throwable> errorAction) {
            this.action = action;
            this.errorAction = errorAction;
        }

        @Override
        public void call(T t) {
            // Any Throwable from the action, Errors included, goes to errorAction instead of
            // propagating, so one failing element does not stop a foreach loop that uses this
            // wrapper.
            try {
                action.call(t);
            } catch (Throwable e) {
                errorAction.call(e);
            }
        }
    }

    private static final class EmptyAction implements Action1 {
        static final EmptyAction INSTANCE = new EmptyAction();

        @Override
        public void call(Object t) {

        }

        private EmptyAction() {

        }
    }

    private static final class LogErrorAction implements Action1<Throwable> {
        private final String tag;

        LogErrorAction(String tag) {
            this.tag = tag;
        }

        @Override
        public void call(Throwable throwable) {
            Log.e(tag, String.valueOf(throwable), throwable);
        }
    }

    private static final class IterableIdentity implements Func1 {
        /**
         * Returns its argument unchanged; the one-argument flatMap uses it so that each outer
         * element, already an Iterable, is flattened as it is.
         */
        static final IterableIdentity INSTANCE = new IterableIdentity();

        @Override
        public Object call(Object iterable) {
            return iterable;
        }

        private IterableIdentity() {
        }
    }


    public static <T> Set<T> aggregate(Set<T> one, Set<T> two) {
        // Copies one into a new HashSet before adding two, so neither argument changes; {1,2} and
        // {2,3} give {1,2,3}.
        Set<T> set = new HashSet<>(one);
        set.addAll(two);
        return set;
    }

    public static <T> boolean all(Iterable<? extends T> iterable, Func1<T, Boolean> fn) {
        // Stops at the first element the callback rejects; an empty iterable yields true.
        for (T t : iterable) {
            if (!fn.call(t)) {
                return false;
            }
        }
        return true;
    }

    public static <T> boolean any(Iterable<? extends T> iterable, Func1<T, Boolean> fn) {
        // Stops at the first match; an empty iterable yields false.
        for (T t : iterable) {
            if (fn.call(t)) {
                return true;
            }
        }
        return false;
    }

    public static <T> Set<T> difference(Set<T> one, Set<T> two) {
        // Union minus intersection, leaving the elements found in exactly one set: {1,2,3} and
        // {2,3,4} give union {1,2,3,4}, intersection {2,3} and result {1,4}.
        Set<T> set = aggregate(one, two);
        set.removeAll(intersection(one, two));
        return set;
    }

    public static <T> Action1<T> emptyAction1() {
        return EMPTY_ACTION1;
    }

    public static <T> Func1<T, Boolean> equal(T value) {
        return new EqualPredicate<>(value);
    }

    public static <T> Iterable<T> filter(Iterable<? extends T> iterable, Func1<T, Boolean> predicate) {
        // The predicate is not called here, only as the returned iterable is walked.
        return new FilterIterable<>(iterable, predicate);
    }

    public static <T extends Iterable<R>, R> Iterable<R> flatMap(Iterable<T> iterable) {
        return flatMap(iterable, IterableIdentity.INSTANCE);
    }

    public static <T extends Iterable, R> Iterable<R> flatMap(final Iterable<T> iterable, final Func1<T, Iterable<R>> transform) {
        return new Iterable<R>() {
            @Override
            public Iterator<R> iterator() {
                // Each iterator() call takes a new outer iterator and keeps its own inner one, so
                // every walk starts from the first element.
                final Iterator<T> outIter = iterable.iterator();
                return new AbstractIterator<R>() {
                    private Iterator<R> curFlatIter;
                    @Override
                    protected R computeNext() {
                        // The current inner iterator is drained before the outer one advances.
                        if (curFlatIter != null && curFlatIter.hasNext()) {
                            return curFlatIter.next();
                        }
                        while (outIter.hasNext()) {
                            Iterable<R> flatIter = transform.call(outIter.next());
                            if (flatIter == null) {
                                continue;
                            }
                            curFlatIter = flatIter.iterator();
                            // A null result from transform and an empty inner iterable are both
                            // passed over by the loop, so outer elements [a,b], [], [c] yield a,
                            // b, c.
                            if (curFlatIter.hasNext()) {
                                return curFlatIter.next();
                            }
                        }
                        return endOfData();
                    }
                };
            }
        };
    }

    public static <T> void foreach(Iterable<? extends T> iterable, Action1<T> action) {
        Contract.require(iterable != null);
        Contract.require(action != null);
        // Every element goes to action in iteration order; an exception from action stops the loop
        // unless the action was wrapped by safe.
        for (T t : iterable) {
            action.call(t);
        }
    }

    public static <T> Set<T> intersection(Set<T> one, Set<T> two) {
        // retainAll on a copy keeps only the elements found in both sets; {1,2,3} and {2,3,4} give
        // {2,3}.
        Set<T> set = new HashSet<>(one);
        set.retainAll(two);
        return set;
    }

    public static Action1<Throwable> logError() {
        return LOG_ERROR;
    }

    public static <T, R> Iterable<R> map(Iterable<T> iterable, Func1<T, R> transform) {
        Contract.require(iterable != null);
        Contract.require(transform != null);
        // Returns a lazy view, so transform runs only when the result is iterated, once per
        // element visited.
        return new MapIterable<>(iterable, transform);
    }

    public static <T> T max(Iterable<? extends T> iterable, Comparator<T> comparator) {
        Iterator<? extends T> iterator = iterable.iterator();
        // An empty input yields null rather than an exception.
        if (!iterator.hasNext()) {
            return null;
        }
        T max = iterator.next();
        while (iterator.hasNext()) {
            T next = iterator.next();
            // Only a strictly greater element replaces the current one, so among equal maxima the
            // first one met is kept; for 3, 7, 7 in natural order the first 7 is returned.
            if (comparator.compare(next, max) > 0) {
                max = next;
            }
        }
        return max;
    }

    public static <T> Func1<T, Boolean> nonNull() {
        // This is a raw cast of the shared singleton; it accepts any Object, so the cast holds for
        // every T.
        return (Func1) NonNullPredicate.INSTANCE;
    }

    public static <T> Func1<T, Boolean> not(Func1<T, Boolean> predicate) {
        return new NotPredicate<>(predicate);
    }

    public static Action1<Throwable> report2Bugly(String tag) {
        Contract.require(tag != null);
        return new LogErrorAction(tag);
    }
    public static <T> Action1<T> safe(Action1<T> action) {
        Contract.require(action != null);
        // The error handler defaults to LOG_ERROR, which prints the stack trace.
        return safe(action, logError());
    }

    public static <T> Action1<T> safe(Action1<T> action, Action1<Throwable> errorAction) {
        Contract.require(action != null);
        Contract.require(errorAction != null);
        return new SafeAction<>(action, errorAction);
    }

    public static <T> List<T> toList(Iterable<? extends T> iterable) {
        if (iterable instanceof List) {
            // A List comes back as the same instance, not a copy, so later changes to it show
            // through. Other collections are copied into a new ArrayList, and plain iterables are
            // walked once.
            return (List<T>) iterable;
        } else if (iterable instanceof Collection) {
            return new ArrayList<>((Collection<? extends T>) iterable);
        }
        List<T> list = new ArrayList<>();
        for (T t : iterable) {
            list.add(t);
        }
        return list;
    }

    public static <T> Set<T> toSet(Iterable<T> iterable) {
        if (iterable instanceof Set) {
            // Same order of checks as toList: a Set is returned as it is, other collections are
            // copied into a HashSet, and the rest are walked, dropping duplicates.
            return (Set<T>) iterable;
        } else if (iterable instanceof Collection) {
            return new HashSet<>((Collection<? extends T>) iterable);
        }
        HashSet<T> set = new HashSet<>();
        for (T t : iterable) {
            set.add(t);
        }
        return set;
    }


}

/*
 * Wraps an array or Iterable so calls can be chained. filter and map pass this object to
 * Functions, and of wraps the lazy iterables they return; only foreach, max, toList and toSet
 * actually walk the elements. Each wrapper's iterator() just asks its source for a new iterator.
 */
package com.quavatro.ingkee.base.utils.common.func;

import rx.functions.Action1;
import rx.functions.Func1;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public abstract class FluentIterable<T> implements Iterable<T> {

    @SafeVarargs
    public static <T> FluentIterable from(final T... elements) {
        return of(elements);
    }

    public static <T> FluentIterable<T> of(final T[] elements) {
        return of(Arrays.asList(elements));
    }

    public static <T> FluentIterable<T> of(final Iterable<? extends T> iterable) {
        return new FluentIterable<T>() {
            @Override
            public Iterator<T> iterator() {
                // The source yields subtypes of T, so reading its elements as T holds despite the
                // unchecked cast.
                return (Iterator<T>) iterable.iterator();
            }
        };
    }

    @Override
    public String toString() {
        return "FluentIterable{" +
                '}';
    }

    public FluentIterable<T> filter(Func1<T, Boolean> predicate) {
        // No element is tested here; the predicate runs only when the result is later walked.
        return of(Functions.filter(this, predicate));
    }

    public void foreach(Action1<T> action) {
        Functions.foreach(this, action);
    }

    public <R> FluentIterable<R> map(Func1<T, R> transform) {
        return of(Functions.map(this, transform));
    }

    public T max(Comparator<T> comparator) {
        return Functions.max(this, comparator);
    }

    public List<T> toList() {
        return Functions.toList(this);
    }

    public Set<T> toSet() {
        return Functions.toSet(this);
    }
}

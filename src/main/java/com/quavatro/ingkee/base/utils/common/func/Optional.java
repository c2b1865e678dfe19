/*
 * Holds at most one value, with a null field meaning absent. Absent results from empty,
 * ofNullable, map and flatMap all come back as the shared EMPTY instance. map wraps the mapper's
 * result with ofNullable, flatMap returns the mapper's own Optional, and filter keeps this
 * instance or drops to empty. Absence therefore passes along a chain without any callback being
 * called.
 */
package com.quavatro.ingkee.base.utils.common.func;

import java.util.Objects;
import com.google.common.base.Supplier;

import rx.functions.Action1;
import rx.functions.Func1;

import java.util.NoSuchElementException;

/**
 * 容器对象，可能包含也可能不包含 非 null 值。
 * 如果存在一个值，方法{@link #isPresent()}将返回 true
 * 在这种情况下，方法 {@link #get()}将返回该值。
 *
 * <p>
 * 这个类的其他方法类似地返回一个 {@code Optional}
 * 包含值的是当 {@code Optional} 存在值，否则包含缺省值。
 */
public final class Optional<T> {
    //空的 Optional，泛型不是限定在一个范围，是通用的
    private static final Optional<?> EMPTY = new Optional<>();
    /**
     * Null means absent; isPresent, get, ifPresent and the orElse family all branch on this field
     * directly.
     */
    private final T value;
    //私有无参构造函数
    private Optional() {
        this.value = null;
    }

    /**
     * 返回一个空值{@code Optional}
     *
     * @param <T> 选择性类型
     */
    public static <T> Optional<T> empty() {
        // EMPTY holds no T, so the unchecked cast can never expose a value of the wrong type, and
        // every caller gets the same instance.
        @SuppressWarnings("unchecked")
        Optional<T> t = (Optional<T>) EMPTY;
        return t;
    }

    /**
     * 返回指定值的{@code Optional}
     * 必需非 null， 为空会抛异常
     *
     * @param value 这个 {@code Optional}被返回的值 非 {@code null}
     * @param <T>   该值的类型
     * @return 值为非 null，{@code Optional}
     * @throws NullPointerException if value is {@code null}
     */
    public static <T> Optional<T> of(T value) {
        return new Optional<>(value);
    }

    /**
     * 返回一个指定值的具有{@code Optional}
     * 如果是 null，返回一个空的{@code Optional}
     *
     * @param value 这个 {@code Optional}要返回，或 {@code null}
     * @param <T>   该值的类型
     * @return 非 null {@code Optional}
     */
    public static <T> Optional<T> ofNullable(T value) {
        // Null goes to the shared EMPTY instance and anything else to the private constructor, so
        // ofNullable never passes null to that constructor's check.
        return value == null ? empty() : of(value);
    }

    /**
     * 检测 {@code Optional} 相等性
     * 如果另外的对象是一个 {@code Optional} 和 它的包含值相等时返回true。
     *
     * @param obj 另外的 {@code Optional}对象
     * @return {@code true} 如果另外一个 {@code Optional} 是相等的，{@code false} 否则
     */
    @Override
    public boolean equals(Object obj) {
        // After the identity test, two Optionals match when Objects.equals matches their values;
        // the instanceof test means an Optional never equals its bare value.
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Optional)) {
            return false;
        }
        Optional<?> other = (Optional<?>) obj;
        return Objects.equals(value, other.value);
    }

    /**
     * 如果该值存在，并且这个 {@code Optional} 的predicate 会 true， return
     * this {@code Optional}, 否则返回空
     *
     * @param predicate 一个非干扰式的 predicate 作用于值
     * @return 1. 如果此值存在，并且满足 predicate ，返回 this {@code Optional};
     * 2. 否则返回空
     * @throws NullPointerException if the predicate is {@code null}
     */
    public Optional<T> filter(Func1<? super T, Boolean> predicate) {
        Objects.requireNonNull(predicate);
        if (!isPresent()) {        //先判断值是否存在
            // Returning this when absent means the predicate is never called.
            return this;
        } else {
            // A predicate that returns false swaps in EMPTY, so Optional.of(5) with x > 3 stays
            // itself, while with x > 9 it becomes empty.
            return predicate.call(value) ? this : empty(); //不是空时,表达式在行动
        }
    }

    /**
     * 如果存在一个值，则将调用应用于{@code Optional}的映射函数
     * 将这个基于该值的 {@code Optional} 结果返回
     * 否则 返回一个空的 {@code Optional}
     * <p>
     * 这个方法类似于{@link #map(Func1)},
     * 作用是：这里的映射函数是{@code Optional}创建和值不在
     * 必须处理包装{@code Optional}.
     *
     * @param <U>    选择性类型
     * @param mapper 的映射函数为值
     * @return 1. 如果此值存在，则该{@code Optional}描述该值，否则返回一个空的{ @code Optional}
     * 2. 否则返回 空的 Optional
     * @throws NullPointerException 如果返回结果是null
     */
    public <U> Optional<U> flatMap(Func1<? super T, Optional<U>> mapper) {
        Objects.requireNonNull(mapper);
        if (!isPresent()) {
            return empty();
        } else {
            // Unlike map, the mapper's Optional is returned unwrapped, and a null return is passed
            // to Objects.requireNonNull instead of being turned into empty.
            return Objects.requireNonNull(mapper.call(value));
        }
    }

    /**
     * 如果值存在，返回值，否则抛出 {@code NoSuchElementException}
     *
     * @return 返回此 {@code Optional} 的值
     * @throws NoSuchElementException 如果没有为此{@code Optional}的值
     * @see #isPresent()
     */
    public T get() {
        if (value == null) {
            throw new NoSuchElementException("No value present");
        }
        return value;
    }

    /**
     * 返回一个数，如果存在
     * 否则返回 {@code 0},这 hashCode 这个值累加
     *
     * @return hash code this 值或者 0(如果不存在)
     * @see Objects#hashCode
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(value);
    }

    /**
     * 如果该值存在，则执行所提供的处理，否则什么都不做
     */
    public void ifPresent(Action1<? super T> consumer) {
        if (value != null) {
            consumer.call(value);
        }
    }

    /**
     * 如果存在值返回ture，否则返回false
     *
     * @return {@code true} 如果{@code Optional}描述的值
     * {@code false} 否则
     */
    public boolean isPresent() {
        return value != null;
    }

    /**
     * Optional则存在的应用映射函数值的结果返回
     * Optional ，否则返回 empty Optional。
     *
     * @throws NullPointerException If 的映射功能为空。
     */
    public <U> Optional<U> map(Func1<? super T, ? extends U> mapper) {
        Objects.requireNonNull(mapper);
        if (!isPresent()) {
            return empty();
        } else {
            // ofNullable turns a null mapper result into empty, so mapping Optional.of("a") with a
            // function that returns null yields Optional.empty.
            return Optional.ofNullable(mapper.call(value));
        }
    }

    /**
     * 返回一个值为的 这个值存在，否则返回 other
     *
     * @param other the value to be returned if there is no value present, may
     *              be null
     * @return the value, if present, otherwise {@code other}
     */
    public T orElse(T other) {
        return value != null ? value : other;
    }
    /**
     * 返回一个值为的 这个值存在，否则返回 other 提供的值
     *
     * @param other the supplier whose result is returned if there is no value present
     * @return the value, if present, otherwise the result of {@code other.get()}
     */
    public T orElseGet(Supplier<? extends T> other) {
        // The supplier is called only when the value is absent, so a costly default is not built
        // otherwise.
        return value != null ? value : other.get();
    }

    /**
     * 返回此容器中包含的值，如果值不存在则抛出由 exceptionSupplier 提供的异常.
     *
     * @return 如果此值存在，则返回此{@code Optional}的值
     * @throws X 如果此 {@code Optional} 无值
     */
    public <X extends Throwable> T orElseThrow(Supplier<? extends X> exceptionSupplier) throws X {
        if (value != null) {
            return value;
        } else {
            // The supplier's exception is thrown as it is, and the supplier is never called when a
            // value is present.
            throw exceptionSupplier.get();
        }
    }

    /**
     * 返回Optional的非空字符串
     * 这个值包含在{@code Optional.empty}.
     *
     * @return 得到替代值
     */
    @Override
    public String toString() {
        // A present value prints through String.format, so 5 gives Optional[5]; an absent one
        // prints Optional.empty.
        return value != null
                ? String.format("Optional[%s]", value)
                : "Optional.empty";
    }

    private Optional(T value) {
        // Every present Optional is built here; of, and ofNullable for non-null input, are the
        // only callers.
        this.value = Objects.requireNonNull(value);
    }

}

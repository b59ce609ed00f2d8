/*
 * Static entry points for array helpers, with no state of their own. Each method passes its
 * arguments straight to ArraysKt___ArraysKt or ArraysKt___ArraysJvmKt, and the class also inherits
 * the statics of ArraysKt___ArraysKt. Most methods return the delegate's result unchanged. The two
 * "...To" and "toCollection" methods instead return the destination the caller passed in. Nothing
 * here checks or changes arguments, so the empty, null and out-of-range behaviour is whatever the
 * delegates define.
 */
package kotlin.collections;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import kotlin.Pair;
import kotlin.sequences.Sequence;

public abstract class ArraysKt extends ArraysKt___ArraysKt {
    public static <T> List<T> asList(T[] $this$asList) {
        return ArraysKt___ArraysJvmKt.asList($this$asList);
    }

    public static <T> Sequence<T> asSequence(T[] $this$asSequence) {
        return ArraysKt___ArraysKt.asSequence($this$asSequence);
    }

    public static <T> boolean contains(T[] $this$contains, T element) {
        return ArraysKt___ArraysKt.contains($this$contains, element);
    }

    public static <T> List<T> drop(T[] $this$drop, int n) {
        return ArraysKt___ArraysKt.drop($this$drop, n);
    }

    public static <T> List<T> filterNotNull(T[] $this$filterNotNull) {
        return ArraysKt___ArraysKt.filterNotNull($this$filterNotNull);
    }

    /**
     * Returns the caller's own destination rather than the delegate's return value, so calls can
     * be chained on the collection that was filled.
     */
    public static <C extends Collection<? super T>, T> C filterNotNullTo(T[] $this$filterNotNullTo, C destination) {
        ArraysKt___ArraysKt.filterNotNullTo($this$filterNotNullTo, destination);
        return destination;
    }

    /**
     * Declared to throw Throwable, so Java callers must catch or declare it.
     */
    public static <T> T first(T[] $this$first) throws Throwable {
        return ArraysKt___ArraysKt.first($this$first);
    }

    public static <T> int getLastIndex(T[] $this$lastIndex) {
        return ArraysKt___ArraysKt.getLastIndex($this$lastIndex);
    }

    public static <T> T getOrNull(T[] $this$getOrNull, int index) {
        return ArraysKt___ArraysKt.getOrNull($this$getOrNull, index);
    }

    public static <T> int indexOf(T[] $this$indexOf, T element) {
        return ArraysKt___ArraysKt.indexOf($this$indexOf, element);
    }

    /**
     * A primitive char overload sits beside the generic one, so char arrays resolve here without
     * boxing.
     */
    public static char single(char[] $this$single) {
        return ArraysKt___ArraysKt.single($this$single);
    }

    /**
     * Like first, it declares Throwable for Java callers.
     */
    public static <T> T single(T[] $this$single) throws Throwable {
        return ArraysKt___ArraysKt.single($this$single);
    }

    public static <T> void sortWith(T[] $this$sortWith, Comparator<? super T> comparator) {
        ArraysKt___ArraysJvmKt.sortWith($this$sortWith, comparator);
    }

    /**
     * Declares Throwable as well; the handling of n, including negative values, comes from the
     * delegate.
     */
    public static <T> List<T> takeLast(T[] $this$takeLast, int n) throws Throwable {
        return ArraysKt___ArraysKt.takeLast($this$takeLast, n);
    }

    /**
     * As with filterNotNullTo, the same destination object that was passed in is returned once the
     * delegate has added the elements.
     */
    public static <T, C extends Collection<? super T>> C toCollection(T[] $this$toCollection, C destination) {
        ArraysKt___ArraysKt.toCollection($this$toCollection, destination);
        return destination;
    }

    public static <T> List<T> toList(T[] $this$toList) {
        return ArraysKt___ArraysKt.toList($this$toList);
    }

    public static <T> List<T> toMutableList(T[] $this$toMutableList) {
        return ArraysKt___ArraysKt.toMutableList($this$toMutableList);
    }

    public static <T> Set<T> toSet(T[] $this$toSet) {
        return ArraysKt___ArraysKt.toSet($this$toSet);
    }

    /**
     * Only a byte[] overload of zip is exposed here, and its result boxes both sides into
     * Pair<Byte, Byte>.
     */
    public static List<Pair<Byte, Byte>> zip(byte[] $this$zip, byte[] other) {
        return ArraysKt___ArraysKt.zip($this$zip, other);
    }
}

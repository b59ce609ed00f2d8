package kotlin.collections;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import kotlin.Pair;
import kotlin.sequences.Sequence;

/**
 * Compile-only signatures of the stdlib part that ArraysKt extends and forwards to; never
 * packaged, the real kotlin-stdlib class is used at run time.
 */
class ArraysKt___ArraysKt extends ArraysKt___ArraysJvmKt {
    static <T> Sequence<T> asSequence(T[] a) { throw new UnsupportedOperationException(); }
    static <T> boolean contains(T[] a, T element) { throw new UnsupportedOperationException(); }
    static <T> List<T> drop(T[] a, int n) { throw new UnsupportedOperationException(); }
    static <T> List<T> filterNotNull(T[] a) { throw new UnsupportedOperationException(); }
    static <C extends Collection<? super T>, T> C filterNotNullTo(T[] a, C destination) { throw new UnsupportedOperationException(); }
    static <T> T first(T[] a) throws Throwable { throw new UnsupportedOperationException(); }
    static <T> int getLastIndex(T[] a) { throw new UnsupportedOperationException(); }
    static <T> T getOrNull(T[] a, int index) { throw new UnsupportedOperationException(); }
    static <T> int indexOf(T[] a, T element) { throw new UnsupportedOperationException(); }
    static char single(char[] a) { throw new UnsupportedOperationException(); }
    static <T> T single(T[] a) throws Throwable { throw new UnsupportedOperationException(); }
    static <T> List<T> takeLast(T[] a, int n) throws Throwable { throw new UnsupportedOperationException(); }
    static <T, C extends Collection<? super T>> C toCollection(T[] a, C destination) { throw new UnsupportedOperationException(); }
    static <T> List<T> toList(T[] a) { throw new UnsupportedOperationException(); }
    static <T> List<T> toMutableList(T[] a) { throw new UnsupportedOperationException(); }
    static <T> Set<T> toSet(T[] a) { throw new UnsupportedOperationException(); }
    static List<Pair<Byte, Byte>> zip(byte[] a, byte[] other) { throw new UnsupportedOperationException(); }
}

package kotlin.collections;

import java.util.Comparator;
import java.util.List;

/**
 * Compile-only signatures of the stdlib part that ArraysKt forwards to; never packaged, the real
 * kotlin-stdlib class is used at run time.
 */
class ArraysKt___ArraysJvmKt {
    static <T> List<T> asList(T[] array) { throw new UnsupportedOperationException(); }

    static <T> void sortWith(T[] array, Comparator<? super T> comparator) { throw new UnsupportedOperationException(); }
}

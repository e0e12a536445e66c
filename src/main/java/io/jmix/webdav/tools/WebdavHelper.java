package io.jmix.webdav.tools;

import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Basic methods.
 */
public class WebdavHelper {

  /**
   * Both suppliers are evaluated lazily. The default is computed only when the first one yields
   * null, and then its result is returned even if that is also null.
   */
  public static <T> T getOrDefault(Supplier<? extends T> obj1, Supplier<? extends T> getDefault) {
    T obj1Val = obj1.get();
    return obj1Val != null ? obj1Val : getDefault.get();
  }

  /**
   * The mapper always runs, including on a null result, so it must accept null when both suppliers
   * can return null.
   */
  public static <T, R> R getOrDefault(
      Supplier<? extends T> obj1,
      Supplier<? extends T> getDefault,
      Function<? super T, ? extends R> mapper
  ) {
    T res = getOrDefault(obj1, getDefault);
    return mapper.apply(res);
  }
}

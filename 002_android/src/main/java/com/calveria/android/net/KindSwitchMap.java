/*
 * Maps each BaseRequest.Kind ordinal to a small integer for switching on request kinds. Only POST,
 * PUT and GET get entries, so any other kind stays 0.
 */
package com.calveria.android.net;

final class KindSwitchMap {
  static final int[] kindIndex;
  private static long[] keys = new long[6];

  static {
    keys[0] = 472663725L;
    keys[1] = 1989234966L;
    keys[2] = 1923164720L;
    keys[3] = 1146625964L;
    keys[4] = 940271075L;
    keys[5] = 1837113312L;
    kindIndex = new int[BaseRequest.Kind.all().length];
    try {
      // NoSuchFieldError guards each entry, so a kind missing at run time leaves its slot at 0
      // instead of failing class loading.
      kindIndex[BaseRequest.Kind.POST.ordinal()] =
          (int) keys[0] ^ 0x1c2c46ac;
    } catch (NoSuchFieldError e) {
    }
    try {
      kindIndex[BaseRequest.Kind.PUT.ordinal()] =
          (int) keys[1] ^ 0x76915114;
    } catch (NoSuchFieldError e) {
    }
    try {
      kindIndex[BaseRequest.Kind.GET.ordinal()] =
          (int) keys[2] ^ 0x72a12a33;
    } catch (NoSuchFieldError e) {
    }
  }
}

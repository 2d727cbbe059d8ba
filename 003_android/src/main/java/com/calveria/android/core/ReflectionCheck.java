package com.calveria.android.core;

import com.calveria.android.internal.Encryptor;
import com.calveria.android.internal.NativeUtils;

import java.lang.reflect.Method;

public class ReflectionCheck {

	private static final Method checkMethod;

	// Resolves IdGenerator.a(NativeUtils, Encryptor) by name; null when it is missing
	static {
		Method method = null;
		try {
			method = IdGenerator.class.getMethod("a", NativeUtils.class, Encryptor.class);
		} catch (Exception ignored) {
		}
		checkMethod = method;
	}

	public static boolean isAvailable() {
		return checkMethod != null;
	}
}

package com.hihonor.detectrepair.commonlibrary.utils;

import android.text.TextUtils;

import com.hihonor.detectrepair.commonlibrary.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Optional;

/**
 * The type Reflection utils.
 *
 */
public class ReflectionUtils {
    private static final String TAG = "ReflectionUtils";

    private ReflectionUtils() {
    }

    /**
     * Gets class.
     *
     * @param className the class name
     * @return the class
     */
    public static Optional<Class<?>> getClass(String className) {
        Class<?> clazz;
        try {
            clazz = Class.forName(className);
            return Optional.ofNullable(clazz);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "className not found:" + className);
            return Optional.empty();
        }
    }

    /**
     * Gets method.
     *
     * @param clazz          the class
     * @param methodName     the method name
     * @param parameterTypes the parameter types
     * @return the method
     */
    public static Optional<Method> getMethod(Class<?> clazz, String methodName, Class<?>... parameterTypes) {
        if (clazz == null || TextUtils.isEmpty(methodName)) {
            return Optional.empty();
        }

        Method method;
        try {
            method = clazz.getMethod(methodName, parameterTypes);
        } catch (SecurityException | NoSuchMethodException e) {
            Log.e(TAG, "Security error or no such method.");
            return Optional.empty();
        }
        return Optional.ofNullable(method);
    }

    /**
     * Gets declared field.
     *
     * @param clazz     the clazz
     * @param fieldName the field name
     * @return the declared field
     */
    public static Optional<Field> getDeclaredField(Class<?> clazz, String fieldName) {
        if (clazz == null || TextUtils.isEmpty(fieldName)) {
            return Optional.empty();
        }
        Field field = null;
        try {
            field = clazz.getDeclaredField(fieldName);
        } catch (SecurityException | NoSuchFieldException e) {
            Log.e(TAG, "Security error or no such method.");
            return Optional.empty();
        }
        return Optional.ofNullable(field);
    }

    /**
     * Invoke optional.
     *
     * @param obj    the class instance
     * @param method the method
     * @param args   the args
     * @return the optional
     */
    public static Optional<Object> invoke(Object obj, Method method, Object... args) {
        Object object = null;
        if (method != null) {
            try {
                object = method.invoke(obj, args);
            } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
                Log.e(TAG, "failed to invoke, method is " + method.getName());
            }
        }
        return Optional.ofNullable(object);
    }

    /**
     * Invoke optional.
     *
     * @param obj    the class instance
     * @param method the method
     * @return the optional
     */
    public static Optional<Object> invoke(Object obj, Method method) {
        Object object = null;
        if (method == null) {
            return Optional.ofNullable(object);
        }
        try {
            object = method.invoke(obj);
        } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            Log.e(TAG, "failed to invoke, method is " + method.getName());
        }
        return Optional.ofNullable(object);
    }
}

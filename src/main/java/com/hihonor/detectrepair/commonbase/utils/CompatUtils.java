package com.hihonor.detectrepair.commonbase.utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Optional;

import com.hihonor.detectrepair.commonlibrary.Log;

/**
 * Reflection helpers of the common base: every result is an Optional, empty when the class,
 * member or call is not available. The lookups are those of the commonlibrary CompatUtils.
 */
public final class CompatUtils {
    private static final String TAG = "CompatUtils";

    private CompatUtils() {
    }

    /**
     * Loads a class by name.
     *
     * @param className full class name
     * @return the class, empty when it is not there
     */
    public static Optional<Class<?>> getClass(String className) {
        return com.hihonor.detectrepair.commonlibrary.utils.CompatUtils.getClass(className);
    }

    /**
     * Loads a class by name.
     *
     * @param className full class name
     * @return the class, empty when it is not there
     */
    public static Optional<Class<?>> getDeclaredClass(String className) {
        return getClass(className);
    }

    /**
     * Gets the no-argument constructor of a class.
     *
     * @param cls class
     * @return the constructor, empty when it is not there
     */
    public static Optional<Constructor<?>> getClassConstructor(Class<?> cls) {
        return com.hihonor.detectrepair.commonlibrary.utils.CompatUtils.getConstructor(cls);
    }

    /**
     * Creates an object with a no-argument constructor.
     *
     * @param constructor constructor
     * @return the object, empty when it fails
     */
    public static Optional<Object> newClassInstance(Constructor<?> constructor) {
        return com.hihonor.detectrepair.commonlibrary.utils.CompatUtils.newInstance(constructor);
    }

    /**
     * Gets a field of a class.
     *
     * @param cls       class
     * @param fieldName field name
     * @return the field, empty when it is not there
     */
    public static Optional<Field> getField(Class<?> cls, String fieldName) {
        return com.hihonor.detectrepair.commonlibrary.utils.CompatUtils.getField(cls, fieldName);
    }

    /**
     * Reads a field of an object.
     *
     * @param target object, null for a static field
     * @param field  field
     * @return the value, empty when it is null or can't be read
     */
    public static Optional<Object> getFieldValue(Object target, Field field) {
        if (field == null) {
            return Optional.empty();
        }
        try {
            return Optional.ofNullable(field.get(target));
        } catch (IllegalAccessException | IllegalArgumentException e) {
            Log.w(TAG, "get field value failed: " + field.getName());
            return Optional.empty();
        }
    }

    /**
     * Calls a method by name.
     *
     * @param methodName method name
     * @param target     object to call it on; a Class means a static method of that class
     * @param args       arguments, null for none
     * @return what the method returns, empty when it returns null or the call is not possible
     */
    public static Optional<Object> invokeMethod(String methodName, Object target, Object... args) {
        try {
            return Optional.ofNullable(
                    com.hihonor.detectrepair.commonlibrary.utils.CompatUtils.invokeMethod(methodName, target, args));
        } catch (UnsupportedOperationException e) {
            Log.w(TAG, "invoke failed: " + methodName);
            return Optional.empty();
        }
    }
}

package com.hihonor.detectrepair.commonlibrary.utils;

import com.hihonor.detectrepair.commonlibrary.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Optional;

/**
 * Reflection helpers for framework classes and members that are not in the public SDK.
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
        if (className == null) {
            return Optional.empty();
        }
        try {
            return Optional.of(Class.forName(className));
        } catch (ClassNotFoundException | LinkageError e) {
            Log.w(TAG, "class not found: " + className);
            return Optional.empty();
        }
    }

    /**
     * Gets a constructor of a class, public or not.
     *
     * @param cls        class
     * @param paramTypes parameter types
     * @return the constructor, empty when it is not there
     */
    public static Optional<Constructor<?>> getConstructor(Class<?> cls, Class<?>... paramTypes) {
        if (cls == null) {
            return Optional.empty();
        }
        try {
            Constructor<?> constructor = cls.getDeclaredConstructor(paramTypes);
            constructor.setAccessible(true);
            return Optional.of(constructor);
        } catch (NoSuchMethodException | SecurityException e) {
            Log.w(TAG, "constructor not found in " + cls.getName());
            return Optional.empty();
        }
    }

    /**
     * Creates an object with a constructor.
     *
     * @param constructor constructor
     * @param args        arguments
     * @return the object, empty when the constructor is null or fails
     */
    public static Optional<Object> newInstance(Constructor<?> constructor, Object... args) {
        if (constructor == null) {
            return Optional.empty();
        }
        try {
            return Optional.ofNullable(constructor.newInstance(args));
        } catch (InstantiationException | IllegalAccessException | InvocationTargetException
                | IllegalArgumentException e) {
            Log.w(TAG, "new instance failed: " + constructor.getName());
            return Optional.empty();
        }
    }

    /**
     * Gets a field of a class: a public one, inherited ones included, or else one declared in
     * the class itself.
     *
     * @param cls       class
     * @param fieldName field name
     * @return the field, empty when it is not there
     */
    public static Optional<Field> getField(Class<?> cls, String fieldName) {
        if (cls == null || fieldName == null) {
            return Optional.empty();
        }
        try {
            return Optional.of(cls.getField(fieldName));
        } catch (NoSuchFieldException e) {
            try {
                Field field = cls.getDeclaredField(fieldName);
                field.setAccessible(true);
                return Optional.of(field);
            } catch (NoSuchFieldException | SecurityException ex) {
                Log.w(TAG, "field not found: " + fieldName);
                return Optional.empty();
            }
        }
    }

    /**
     * Gets a public method of a class.
     *
     * @param cls        class
     * @param methodName method name
     * @param paramTypes parameter types
     * @return the method, empty when it is not there
     */
    public static Optional<Method> getMethod(Class<?> cls, String methodName, Class<?>... paramTypes) {
        if (cls == null || methodName == null) {
            return Optional.empty();
        }
        try {
            return Optional.of(cls.getMethod(methodName, paramTypes));
        } catch (NoSuchMethodException | SecurityException e) {
            Log.w(TAG, "method not found: " + methodName);
            return Optional.empty();
        }
    }

    /**
     * Calls a method.
     *
     * @param target object to call it on, null for a static method
     * @param method method
     * @param args   arguments
     * @return what the method returns
     * @throws UnsupportedOperationException when the method is null or the call fails
     */
    public static Object invoke(Object target, Method method, Object... args) {
        if (method == null) {
            throw new UnsupportedOperationException("method is null");
        }
        try {
            return method.invoke(target, args);
        } catch (IllegalAccessException | InvocationTargetException | IllegalArgumentException e) {
            throw new UnsupportedOperationException("invoke " + method.getName() + " failed", e);
        }
    }

    /**
     * Calls a method by name, picking the method whose parameters take the arguments (boxed
     * numbers and booleans are taken by primitive parameters).
     *
     * @param methodName method name
     * @param target     object to call it on; a Class means a static method of that class
     * @param args       arguments, null for none
     * @return what the method returns
     * @throws UnsupportedOperationException when there is no such method or the call fails
     */
    public static Object invokeMethod(String methodName, Object target, Object... args) {
        if (target == null || methodName == null) {
            throw new UnsupportedOperationException("no target for " + methodName);
        }
        Object[] callArgs = args == null ? new Object[0] : args;
        boolean isStatic = target instanceof Class;
        Class<?> cls = isStatic ? (Class<?>) target : target.getClass();
        Method method = findMethod(cls, methodName, callArgs, isStatic);
        if (method == null) {
            throw new UnsupportedOperationException("method not found: " + methodName);
        }
        return invoke(isStatic ? null : target, method, callArgs);
    }

    private static Method findMethod(Class<?> cls, String methodName, Object[] args, boolean isStatic) {
        for (Class<?> current = cls; current != null; current = current.getSuperclass()) {
            for (Method method : current.getDeclaredMethods()) {
                if (method.getName().equals(methodName)
                        && (!isStatic || Modifier.isStatic(method.getModifiers()))
                        && isArgsMatched(method.getParameterTypes(), args)) {
                    method.setAccessible(true);
                    return method;
                }
            }
        }
        for (Method method : cls.getMethods()) {
            if (method.getName().equals(methodName) && isArgsMatched(method.getParameterTypes(), args)) {
                return method;
            }
        }
        return null;
    }

    private static boolean isArgsMatched(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            if (args[i] == null) {
                if (types[i].isPrimitive()) {
                    return false;
                }
                continue;
            }
            if (!box(types[i]).isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == int.class) {
            return Integer.class;
        } else if (type == long.class) {
            return Long.class;
        } else if (type == boolean.class) {
            return Boolean.class;
        } else if (type == byte.class) {
            return Byte.class;
        } else if (type == short.class) {
            return Short.class;
        } else if (type == char.class) {
            return Character.class;
        } else if (type == float.class) {
            return Float.class;
        } else if (type == double.class) {
            return Double.class;
        }
        return Void.class;
    }
}

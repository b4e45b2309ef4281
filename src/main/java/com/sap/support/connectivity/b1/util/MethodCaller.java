/*
 * Invokes a method by name through reflection, either on a given object or on a class looked up by
 * its fully qualified name. The shorter forms pass null parameter types and arguments, which
 * reflection treats as a method with no parameters. For a class name, a static method is called
 * without an instance; otherwise a new instance is built with the public no-argument constructor
 * and the method is called on it. Reflection exceptions reach the caller unchanged.
 */
package com.sap.support.connectivity.b1.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;

public abstract class MethodCaller {
    public static final Object execute(final Object o, final String methodName) throws IllegalAccessException,
            IllegalArgumentException, InvocationTargetException, NoSuchMethodException, SecurityException {
        return execute(o, methodName, null, null);
    }

    public static final Object execute(final Object o, final String methodName, final Class<?>[] types, final Object[] params)
            throws IllegalAccessException, IllegalArgumentException, InvocationTargetException, NoSuchMethodException,
            SecurityException {
        // getMethod finds only public methods, inherited ones included, on the runtime class of o.
        return o.getClass().getMethod(methodName, types).invoke(o, params);
    }

    public static final Object execute(final String className, final String methodName) throws ClassNotFoundException, NoSuchMethodException,
            SecurityException, IllegalAccessException, IllegalArgumentException, InvocationTargetException, InstantiationException {
        return execute(className, methodName, null, null);
    }

    public static final Object execute(final String className, final String methodName, final Class<?>[] types, final Object[] params)
            throws ClassNotFoundException, NoSuchMethodException, SecurityException, IllegalAccessException, IllegalArgumentException,
            InvocationTargetException, InstantiationException {
        Object ret = null;
        final Class<?> c = Class.forName(className);
        // getDeclaredMethod sees only methods declared by this class itself, not inherited ones.
        final boolean b = Modifier.isStatic(c.getDeclaredMethod(methodName, types).getModifiers());
        if (b) {
            ret = c.getDeclaredMethod(methodName, types).invoke(null, params);
        } else {
            // Throws NoSuchMethodException when the class has no public no-argument constructor.
            final Constructor<?> ct = c.getConstructor();
            ret = c.getDeclaredMethod(methodName, types).invoke(ct.newInstance(), params);
        }
        return ret;
    }
}

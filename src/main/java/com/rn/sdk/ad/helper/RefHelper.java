/*
 * Reflection helpers that look classes up by name, call static or instance methods, read static
 * fields and construct objects. Each one catches every exception, logs it and returns null, so a
 * class absent from the classpath yields null rather than an exception. The objectTo* converters
 * turn those untyped results into primitives or strings, with sentinel fallbacks. AdAPI and
 * TouTiaoInternalAPI test results for null instead of catching exceptions.
 */
package com.rn.sdk.ad.helper;

import com.rn.sdk.util.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class RefHelper {
    /**
     * Returns false for a false Boolean and also for null or a non-Boolean, so a failed call
     * cannot be told apart from a false result.
     */
    public static boolean objectToBoolean(Object object) {
        boolean result = false;
        if (object != null && (object instanceof Boolean)) {
            result = (Boolean) object;
        }
        Logger.i("RefHelper.objectToBoolean => " + result);
        return result;
    }

    /**
     * Only an exact Integer is accepted. A Long, a Short or null all give Integer.MIN_VALUE; for
     * example, 5L gives MIN_VALUE.
     */
    public static int objectToInt(Object object) {
        int result = Integer.MIN_VALUE;
        if (object != null && (object instanceof Integer)) {
            result = (Integer) object;
        }
        Logger.i("RefHelper.objectToInt => " + result);
        return result;
    }

    /**
     * Only an exact Long is accepted; an Integer such as 5 gives Long.MIN_VALUE.
     */
    public static long objectToLong(Object object) {
        long result = Long.MIN_VALUE;
        if (object != null && (object instanceof Long)) {
            result = (Long) object;
        }
        Logger.i("RefHelper.objectToLong => " + result);
        return result;
    }

    /**
     * Null or any non-String gives the empty string.
     */
    public static String objectToString(Object object) {
        String result = "";
        if (object != null && (object instanceof String)) {
            result = (String) object;
        }
        Logger.i("RefHelper.objectToString => " + result);
        return result;
    }

    /**
     * Class.forName also initialises the class. Any failure, ClassNotFoundException included, is
     * logged and gives null.
     */
    public static Class getClass(String className) {
        Class aClass = null;
        try {
            aClass = Class.forName(className);
        } catch (Exception e) {
            Logger.e("RefHelper.getClass(...) exception: " + e);
            e.printStackTrace();
        }
        return aClass;
    }

    /**
     * getMethod finds only public methods, inherited ones included, whose parameters match
     * argTypes exactly; null argTypes means no parameters. The call uses a null receiver, so the
     * target must be static. Exceptions thrown by the target arrive wrapped in
     * InvocationTargetException and are swallowed too, so null can mean failure or a void or null
     * return.
     */
    public static Object invokeStaticMethod(String className, String methodName, Class[] argTypes, Object[] values) {
        Logger.d("invokeStaticMethod called => [className = " + className + ", methodName = " + methodName + "]");
        Object result = null;
        Class aClass = getClass(className);
        if (aClass != null) {
            try {
                Method method = aClass.getMethod(methodName, argTypes);
                if (method != null) {
                    result = method.invoke(null, values);
                }
            } catch (Exception e) {
                Logger.e("RefHelper.invokeStaticMethod(...) exception: " + e.getLocalizedMessage());
                e.printStackTrace();
            }
        }


        return result;
    }

    /**
     * className only locates the method. If instance is null, for example because an earlier
     * chained call failed, invoking a non-static method throws inside the try and the result is
     * null, so a failure flows on through later chain steps.
     */
    public static Object invokeInstanceMethod(String className, Object instance, String methodName, Class[] argTypes, Object[] values) {

        Logger.d("invokeInstanceMethod called => [className = " + className + ", methodName = " + methodName + "]");
        Object result = null;
        Class aClass = getClass(className);
        if (aClass != null) {
            try {
                Method method = aClass.getMethod(methodName, argTypes);
                if (method != null) {
                    result = method.invoke(instance, values);
                }
            } catch (Exception e) {
                Logger.e("RefHelper.invokeInstanceMethod(...) exception: " + e.getLocalizedMessage());
                e.printStackTrace();
            }

        }
        return result;
    }

    public static Object getStaticFieldObject(String className, String fieldName, boolean isDeclared) {
        Logger.i("getStaticFieldObject called => [ " + className +"." + fieldName + " ]");
        Object result = null;
        try {
            Class clazz = getClass(className);
            if (clazz != null) {
                Field field;
                if (isDeclared) {
                    field = clazz.getDeclaredField(fieldName); //用于获取当前类本身声明的字段，不限访问权限。
                } else {
                    field = clazz.getField(fieldName); //返回类的 public 字段，包括继承的字段
                }
                // setAccessible lets a private declared field be read. The argument to get is
                // ignored for static fields, so a non-static field fails here and yields null.
                field.setAccessible(true);
                result = field.get(clazz);
            }
        } catch (Exception ex) {
            Logger.e("RefHelper.getStaticFieldObject(...) Exception:" + ex.getLocalizedMessage());
            ex.printStackTrace();
        }
        return result;
    }


    /**
     * getConstructor matches only a public constructor with exactly paramsTypes; AdAPI relies on
     * one taking a single String. Exceptions thrown by the constructor are also caught and give
     * null.
     */
    public static Object getInstance(String className, Class[] paramsTypes, Object[] args) {
        Object result = null;
            try {
                Class aClass = getClass(className);
                if (aClass != null) {
                    Constructor constructor = aClass.getConstructor(paramsTypes);

                    if (constructor != null) {
                        result = constructor.newInstance(args);
                    }
                }
            } catch (Exception ex) {
                Logger.e("RefHelper.getInstance(...) exception: " + ex.getLocalizedMessage());
                ex.printStackTrace();
            }
        return result;
    }

}

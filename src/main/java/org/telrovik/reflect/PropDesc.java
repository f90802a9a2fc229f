/*
 * Gives one read and write handle over a bean property, whether it lives in a field or in a getter
 * and setter pair. Each constructor fixes the name, type and declaring class up front. get and set
 * then use the field when there is one, or else the methods, and wrap reflective failures in the
 * unchecked InvocationTargetRuntimeException.
 */
package org.telrovik.reflect;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * One bean property, backed by a field, or by a getter with its setter. Private members are
 * reached too.
 */
public class PropDesc {

    private final String name;

    private final Class<?> type;

    private final Class<?> declaringClass;

    private final Field field;

    private final Method getter;

    private final Method setter;

    public PropDesc(Field field) {
        this.name = field.getName();
        this.type = field.getType();
        this.declaringClass = field.getDeclaringClass();
        this.field = field;
        this.getter = null;
        this.setter = null;
        field.setAccessible(true);
    }

    public PropDesc(Method getter) {
        // Strips one leading get or is: getAuthor gives Author and isOpen gives Open, while a name
        // with neither prefix stays whole.
        final String n = getter.getName().replaceFirst("^(get|is)", "");
        this.name = Character.toLowerCase(n.charAt(0)) + n.substring(1);
        this.type = getter.getReturnType();
        this.declaringClass = getter.getDeclaringClass();
        this.field = null;
        this.getter = getter;
        try {
            // The setter must be declared in the same class and take exactly the getter's return
            // type: getPages returning Integer needs setPages(Integer), and setPages(int) is not
            // found.
            this.setter = declaringClass.getDeclaredMethod("set" + n, type);
        } catch (NoSuchMethodException e) {
            // A getter without its setter fails here, so every getter-backed property can be set.
            throw new IllegalArgumentException("No setter for " + getter, e);
        }
        getter.setAccessible(true);
        setter.setAccessible(true);
    }

    public String getName() {
        return name;
    }

    public Class<?> getType() {
        return type;
    }

    public Class<?> getDeclaringClass() {
        return declaringClass;
    }

    public <A extends Annotation> A getAnnotation(Class<A> annotationClass) {
        // The field or the getter carries the property's annotations.
        return (field != null ? field : getter).getAnnotation(annotationClass);
    }

    public Object get(Object bean) {
        try {
            return field != null ? field.get(bean) : getter.invoke(bean);
        } catch (InvocationTargetException e) {
            // Unwraps the bean's own exception, so that exception is the cause the caller sees.
            throw new InvocationTargetRuntimeException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new InvocationTargetRuntimeException(e);
        }
    }

    public void set(Object bean, Object value) {
        try {
            if (field != null) {
                field.set(bean, value);
            } else {
                setter.invoke(bean, value);
            }
        } catch (InvocationTargetException e) {
            throw new InvocationTargetRuntimeException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new InvocationTargetRuntimeException(e);
        }
    }

    @Override
    public String toString() {
        return declaringClass.getName() + "." + name;
    }
}

package org.telrovik.reflect;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The properties of a bean class and its superclasses whose field or getter carries an
 * annotation.
 */
public class PropsDesc {

    private final PropDesc[] props;

    public PropsDesc(Class<?> beanClass, Class<? extends Annotation> annotationClass) {
        final List<PropDesc> list = new ArrayList<PropDesc>();
        for (Class<?> c = beanClass; c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(annotationClass)) {
                    list.add(new PropDesc(f));
                }
            }
            for (Method m : c.getDeclaredMethods()) {
                if (m.isAnnotationPresent(annotationClass)) {
                    list.add(new PropDesc(m));
                }
            }
        }
        props = list.toArray(new PropDesc[list.size()]);
    }

    public interface WrapCallback<D> extends IterableUtils.Wrap<PropDesc, D> {
    }

    /**
     * @return every property wrapped, in order, in an array of dest's type
     */
    public <D> D[] wrap(WrapCallback<? extends D> callback, D[] dest) {
        return IterableUtils.each(props, callback, dest);
    }
}

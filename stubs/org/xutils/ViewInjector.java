// Stand-in for xUtils 3's view injector (x.view()): fills @ViewInject fields with the views of
// their ids and binds @Event methods as listeners, by reflection over the object's class and its
// app superclasses.
package org.xutils;

import android.app.Activity;
import android.view.View;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public final class ViewInjector {

    private interface ViewFinder {
        View findViewById(int id);
    }

    ViewInjector() {
    }

    public void inject(final Activity activity) {
        injectObject(activity, new ViewFinder() {
            @Override
            public View findViewById(int id) {
                return activity.findViewById(id);
            }
        });
    }

    public void inject(View view) {
        inject(view, view);
    }

    /** For fragments and view holders: the handler's fields and methods, the view's children. */
    public void inject(Object handler, final View view) {
        injectObject(handler, new ViewFinder() {
            @Override
            public View findViewById(int id) {
                return view.findViewById(id);
            }
        });
    }

    private static void injectObject(Object handler, ViewFinder finder) {
        for (Class<?> cls = handler.getClass(); cls != null && !isFrameworkClass(cls); cls = cls.getSuperclass()) {
            for (Field field : cls.getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                if (inject != null) {
                    injectField(handler, field, finder.findViewById(inject.value()));
                }
            }
            for (Method method : cls.getDeclaredMethods()) {
                Event event = method.getAnnotation(Event.class);
                if (event != null) {
                    for (int id : event.value()) {
                        View view = finder.findViewById(id);
                        if (view != null) {
                            bindEvent(handler, method, event.type(), view);
                        }
                    }
                }
            }
        }
    }

    private static boolean isFrameworkClass(Class<?> cls) {
        String name = cls.getName();
        return name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("android.");
    }

    private static void injectField(Object handler, Field field, View view) {
        if (view == null) {
            return;
        }
        // A view of the wrong type throws here, unlike xUtils, which logs the failed injection and
        // goes on with the next field.
        if (!field.getType().isInstance(view)) {
            throw new IllegalStateException("@ViewInject " + field.getDeclaringClass().getName() + "." + field.getName()
                    + ": view " + view.getClass().getName() + " is not a " + field.getType().getName());
        }
        try {
            field.setAccessible(true);
            field.set(handler, view);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void bindEvent(final Object handler, final Method method, Class<?> listenerType, View view) {
        method.setAccessible(true);
        Object listener = Proxy.newProxyInstance(listenerType.getClassLoader(), new Class<?>[]{listenerType},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method called, Object[] args) throws Throwable {
                        if (called.getDeclaringClass() == Object.class) {
                            return invokeObjectMethod(proxy, called, args);
                        }
                        Object[] handlerArgs = method.getParameterTypes().length == 0 ? new Object[0] : args;
                        Object result;
                        try {
                            result = method.invoke(handler, handlerArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                        return returnValue(called.getReturnType(), result);
                    }
                });
        String setterName = "set" + listenerType.getSimpleName();
        try {
            view.getClass().getMethod(setterName, listenerType).invoke(view, listener);
        } catch (NoSuchMethodException | IllegalAccessException e) {
            throw new IllegalStateException("@Event: " + view.getClass().getName() + " has no " + setterName, e);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(e.getCause());
        }
    }

    private static Object invokeObjectMethod(Object proxy, Method called, Object[] args) {
        switch (called.getName()) {
            case "equals":
                return proxy == args[0];
            case "hashCode":
                return System.identityHashCode(proxy);
            default:
                return "EventListener@" + Integer.toHexString(System.identityHashCode(proxy));
        }
    }

    private static Object returnValue(Class<?> type, Object result) {
        if (type == boolean.class && !(result instanceof Boolean)) {
            return false;
        }
        return type == void.class ? null : result;
    }
}

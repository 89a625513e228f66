// Stand-in for xUtils 2's ViewUtils: annotation-driven view injection (@ContentView, @ViewInject, @OnClick,
// @OnRadioGroupCheckedChange) for activities and for holders/fragments given a root view.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;
import android.widget.RadioGroup;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnRadioGroupCheckedChange;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class ViewUtils {

    private ViewUtils() {
    }

    /**
     * 设置类上@ContentView指定的布局（如有），再注入activity的控件和事件
     */
    public static void inject(Activity activity) {
        ContentView contentView = activity.getClass().getAnnotation(ContentView.class);
        if (contentView != null) {
            activity.setContentView(contentView.value());
        }
        inject(activity, activity.getWindow().getDecorView());
    }

    /**
     * 在view中查找控件，注入handler中声明的@ViewInject字段和事件方法；找不到的id跳过
     */
    public static void inject(final Object handler, View view) {
        for (Field field : handler.getClass().getDeclaredFields()) {
            ViewInject viewInject = field.getAnnotation(ViewInject.class);
            if (viewInject == null) {
                continue;
            }
            View found = view.findViewById(viewInject.value());
            if (found == null) {
                continue;
            }
            field.setAccessible(true);
            try {
                field.set(handler, found);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException("无法注入 " + field, e);
            }
        }
        // Only @OnClick and @OnRadioGroupCheckedChange are read here, unlike xUtils 2, which also
        // wires other event annotations such as @OnLongClick and @OnItemClick; methods carrying
        // those get no listener in this stub.
        for (final Method method : handler.getClass().getDeclaredMethods()) {
            OnClick onClick = method.getAnnotation(OnClick.class);
            if (onClick != null) {
                for (int id : onClick.value()) {
                    View found = view.findViewById(id);
                    if (found != null) {
                        found.setOnClickListener(v -> invoke(handler, method, v));
                    }
                }
            }
            OnRadioGroupCheckedChange onChange = method.getAnnotation(OnRadioGroupCheckedChange.class);
            if (onChange != null) {
                for (int id : onChange.value()) {
                    View found = view.findViewById(id);
                    if (found != null) {
                        ((RadioGroup) found).setOnCheckedChangeListener(
                                (group, checkedId) -> invoke(handler, method, group, checkedId));
                    }
                }
            }
        }
    }

    /** 调用事件方法 */
    private static void invoke(Object handler, Method method, Object... args) {
        method.setAccessible(true);
        try {
            method.invoke(handler, args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("无法调用 " + method, e);
        }
    }
}

// Stand-in for xUtils 2's @OnClick: ViewUtils.inject makes the method the click listener of the listed views.
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnClick {
    /** 控件id，方法以 (View) 调用 */
    int[] value();
}

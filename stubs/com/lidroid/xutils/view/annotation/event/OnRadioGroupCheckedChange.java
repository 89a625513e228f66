// Stand-in for xUtils 2's @OnRadioGroupCheckedChange: ViewUtils.inject makes the method the checked-change
// listener of the listed RadioGroups.
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnRadioGroupCheckedChange {
    /** RadioGroup的id，方法以 (RadioGroup, int checkedId) 调用 */
    int[] value();
}

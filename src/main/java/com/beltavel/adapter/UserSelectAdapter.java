/*
 * Wraps a string array as spinner options, using the platform's single-line layouts for both the
 * closed view and the dropdown rows.
 */
package com.beltavel.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * 资料页下拉框（星座、省、市、情感状态）的选项，每行一段文字
 */
public class UserSelectAdapter extends ArrayAdapter<String> {

    public UserSelectAdapter(Context context, String[] items) {
        super(context, android.R.layout.simple_spinner_item, items);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}

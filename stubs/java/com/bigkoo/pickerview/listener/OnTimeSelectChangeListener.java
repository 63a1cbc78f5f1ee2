/* Stand-in for Android-PickerView (not served): called with the new date whenever the user moves a picker. */
package com.bigkoo.pickerview.listener;

import java.util.Date;

public interface OnTimeSelectChangeListener {
    void onTimeSelectChanged(Date date);
}

/*
 * Single-method callback that receives a View and an IntHolder and answers with a boolean.
 */
package com.velreren.papaqi.listener;

import android.view.View;

import com.velreren.papaqi.ui.view.IntHolder;

public interface ViewActionListener {

    boolean onViewAction(View view, IntHolder action);
}

/*
 * Callback that receives the file path of a tapped grid cell.
 */
package com.km.cutpaste.advanceedit;

public interface ItemClickListener {
    void onItemClick(String path);
}

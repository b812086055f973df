/*
 * Exposes the values of a SparseArray as an ItemSource, labelling each by toString at its storage
 * position rather than its key. Nothing is selected, so getSelectedIndex returns -1.
 */
package com.galvalix.ui.adapter;

import android.util.SparseArray;

public final class SparseArraySource<T> implements ItemSource {

   private SparseArray<T> items;
   private int selectedIndex;

   private SparseArraySource(SparseArray<T> items) {
      this.items = items;
      selectedIndex = -1;
   }

   public SparseArraySource(SparseArray<T> items, byte marker) {
      this(items);
   }

   public final String getLabel(int index) {
      // The index is a position from 0 to size-1; outside that range the label is null.
      if (index >= 0 && index < items.size()) {
         T value = items.valueAt(index);
         return value.toString();
      }
      return null;
   }

   public final int size() {
      return items.size();
   }

   public final int getSelectedIndex() {
      return selectedIndex;
   }

}

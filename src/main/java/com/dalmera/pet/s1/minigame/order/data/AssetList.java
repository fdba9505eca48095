/*
 * Holds the eight order item drawables and a shared, static pick of ITEM_SIZE distinct ones. The
 * pick is kept as two parallel lists, one of indices into ITEM and one of the matching drawable
 * ids. resetOrderItems refills both lists, and the getters read them back as arrays.
 */
package com.dalmera.pet.s1.minigame.order.data;

import com.dalmera.pet.s1.minigame.R;

import java.util.ArrayList;

public class AssetList {
    public static final int ITEM_SIZE = 3;
    
    public static final int[] ITEM = new int[] { R.drawable.order_item_1,
            R.drawable.order_item_2, R.drawable.order_item_3,
            R.drawable.order_item_4, R.drawable.order_item_5,
            R.drawable.order_item_6, R.drawable.order_item_7,
            R.drawable.order_item_8 };
    
    private static ArrayList<Integer> orderItemImgs = new ArrayList<Integer>(
            ITEM_SIZE);
    private static ArrayList<Integer> orderItems = new ArrayList<Integer>(
            ITEM_SIZE);
    
    public static void resetOrderItems() {
        orderItemImgs.clear();
        orderItems.clear();
        
        int temp;
        // This is rejection sampling: each draw is 0..7 for eight items, and a repeated index is
        // skipped, so the loop ends with ITEM_SIZE distinct picks. ITEM_SIZE must not exceed
        // ITEM.length, or the loop never ends.
        while (orderItems.size() != ITEM_SIZE) {
            temp = (int) (Math.random() * ITEM.length);
            if (orderItems.indexOf(temp) == -1) {
                orderItems.add(temp);
                orderItemImgs.add(ITEM[temp]);
            }
        }
    }
    
    public static Integer[] getOrderItemImgs() {
        return orderItemImgs.toArray(new Integer[ITEM_SIZE]);
    }
    
    /**
     * Indices into ITEM, not drawable ids; same order as getOrderItemImgs.
     */
    public static Integer[] getOrderItems() {
        return orderItems.toArray(new Integer[ITEM_SIZE]);
    }
    
}

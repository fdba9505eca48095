/*
 * Holds one eagerly created, process-wide first-in first-out queue of EffectObject items, reached
 * through getInstance.
 */
package com.dalmera.pet.s1.data;

import com.dalmera.pet.s1.object.EffectObject;

import java.util.ArrayList;

public class EffectData {  
  private final static EffectData instance
    = new EffectData(new SingletonEnforcer());
  private ArrayList<EffectObject> list;
  
  
  public EffectData(SingletonEnforcer in) {
    list = new ArrayList<EffectObject>();
  }
  
  public static EffectData getInstance() { 
    return instance;
  }
  
  public void push(EffectObject object) {
    list.add(object);
  }
  
  /**
   * Returns null when the queue is empty. Removing index 0 shifts the remaining items forward.
   */
  public EffectObject pop() {
    EffectObject object = null;
    
    if (list.size() != 0) {
      object = list.get(0);
      list.remove(0);
    }
    
    return object;
  }
  
  public int size() {
    return list.size();
  }
}

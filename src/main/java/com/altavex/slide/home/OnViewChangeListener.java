package com.altavex.slide.home;

/**
 * Implemented by anything that must react after a screen switch; only the new screen index is
 * passed.
 */
public interface OnViewChangeListener {  
    
    /** 
     * 当屏幕切换时调用此方法 
     * @param currentItem  当前所在屏幕 
     */  
    public void OnViewChange(int currentItem);  
}

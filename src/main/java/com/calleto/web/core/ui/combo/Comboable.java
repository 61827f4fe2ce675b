package com.calleto.web.core.ui.combo;

/**
 * 可以被转换成Combo对象
 */
public interface Comboable {
    
    /**
     *
     * <pre>
     * 返回combo
     * </pre>
     * @param valueWithId
     * @return
     */
    public Combo toCombo(boolean valueWithId) ;

}

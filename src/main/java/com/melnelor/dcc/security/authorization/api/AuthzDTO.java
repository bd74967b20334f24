/*
 * A FunctionDTO extended with a selected flag, false by default, that marks whether the function
 * is granted.
 */
package com.melnelor.dcc.security.authorization.api;

import com.melnelor.dcc.security.api.authorization.FunctionDTO;

/**
 * 授权项：功能及其是否已授权
 */
public class AuthzDTO extends FunctionDTO {

    private static final long serialVersionUID = 1L;

    private boolean selected = false;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

/*
 * An action whose exec does nothing for any arguments.
 */
package com.hr.message;

public class M904 {
    public void exec(MsgParmBean args) {

    }
    public static void main(String[] args) {
        M904 op = new M904();
    }
}

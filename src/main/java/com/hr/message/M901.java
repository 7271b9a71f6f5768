package com.hr.message;

/**
 * An action whose exec does nothing for any arguments.
 */
public class M901 {
    public void exec(MsgParmBean args) {

    }
    public static void main(String[] args) {
        M901 op = new M901();
    }
}

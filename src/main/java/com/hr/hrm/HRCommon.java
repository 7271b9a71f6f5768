/*
 * Holds only an empty constructor and a main that creates an instance.
 */
package com.hr.hrm;

/**
 * <p>Description: 系统常用基础信息类</p>
 */

public class HRCommon {
    public HRCommon() {
    }

    public static void main(String[] args) {
        HRCommon HC = new HRCommon();
    }

}

/*
 * Builds a 5-by-7 HTML img tag for water/di-02.gif, found one level up in UserVar.getFolder().
 */
package com.hr.gw;

import com.hr.basic.UserVar;

public class Style {
    public static void main(String[] args) {
        new Style();
    }

    public static String getGwlistPic() {
        return "<img src=\"../" + UserVar.getFolder() + "water/di-02.gif\" width='5' height='7'>";
    }

}

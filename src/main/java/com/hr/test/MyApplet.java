/*
 * An applet that paints a fixed sentence on a cyan background and sets the status-bar text. Its
 * main, run outside a browser, instead queries one user name with BaseDataOP over the pool from
 * ConnectionPool.getPool() and prints the result.
 */
package com.hr.test;

import com.hr.util.BaseDataOP;
import com.hr.util.ConnectionPool;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Graphics;

public class MyApplet
    extends Applet
{
    /**
     * Set only by main; the applet methods never use it.
     */
    static BaseDataOP op = null;

    public void init()
    {
        this.setBackground(Color.cyan);
    }

    public void paint(Graphics g)
    {
        String name = "";
        g.drawString(name + " IS A MAN!!", 20, 20);
        showStatus("go home"); //在浏览器下面信息栏显示的信息
    }

    public static void main(String[] args)
    {
        MyApplet myapp = new MyApplet();
        op = new BaseDataOP(ConnectionPool.getPool());
        String name = op.querySingleData(
            "select name from runadmin.dbo.UserInfo where id='10159'");
        System.out.println(name);
    }
}

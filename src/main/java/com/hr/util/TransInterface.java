package com.hr.util;

import java.sql.Connection;
import java.sql.SQLException;

import javax.transaction.UserTransaction;

/**
 * <p>Title: 事务处理接口</p>
 * <p>Description: 这里提供事务处理的规范接口</p>
 */

public interface TransInterface extends UserTransaction{
    /**
    * 初始化事务管理，采用事务模型
    * @param connection Connection
    */
    public void init(Connection connection);

    /**
    * 将SQL语句加入栈中
    * @param SQL String
    * @throws SQLException
    */
 public void addStmt(String SQL) throws SQLException;

    /**
    * 具体执行事务管理
    * @throws SQLException
    */
 public void ExecTrans() throws SQLException;

}

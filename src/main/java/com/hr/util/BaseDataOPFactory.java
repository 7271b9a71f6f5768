package com.hr.util;

/**
 * <p>Title: BaseDataOP 工厂类</p>
 * <p>Description: 根据已经配置的连接名获取所连接库的数据源</p>
 */

public class BaseDataOPFactory {

    private static String xmlPath = "d:\\db.xml";

    /**
     * 根据要请求的数据库连接池名称以及配置文件路径请求一个数据库连接对象
     * @param poolname 数据库连接池名称
     * @param xml 配置文件路径
     * @return Object 返回一个BaseDataOP数据源
     */
    public static synchronized Object getBaseDataOP(String poolname, String xml){
        // The path is kept in a static field, so it also applies to every later
        // getBaseDataOP(poolname) call.
        xmlPath= xml;
        return getBaseDataOP(poolname);
    }

    /**
     * 根据要请求的数据库连接池名称请求一个数据库连接对象
     * @param poolname 数据库连接池名称
     * @return Object 返回一个BaseDataOP数据源
     */

    public static Object getBaseDataOP(String poolname){
        Object op = null;
        try{
            final Object pool = new TempConnectionPool(poolname, xmlPath);
            op = new BaseDataOP(pool);
        }catch(Exception e){
            e.printStackTrace();
        }
        return op;
    }

    /**
     * 测试代码
     * @param args String[]
     * @throws Exception
     */
    public static void main(String[] args) throws Exception {
        BaseDataOP OP = new BaseDataOP(ConnectionPool.getPool());
        while(true){
            System.out.println(
                    OP.querySingleData(
                    "select name from runadmin.dbo.userInfo where email='su'")+" --name--"
                    );
            Thread.sleep(1000);
        }
    }
}

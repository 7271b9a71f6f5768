/*
 * Servlet that serves images whose files may live only in the database. A request path carries an
 * extra "."+imagehz suffix. The servlet strips that suffix to find the real file, restores the
 * file from the ImagesList table if it is missing, then redirects the client to the unsuffixed
 * path. insertIntoImagesList stores a file in that table and getImageName produces unique names
 * for such files.
 */
package com.hr.servlet;

import com.hr.table.Constants;
import com.hr.util.BaseDataOP;
import com.hr.util.Encry;
import com.hr.util.Md5;
import com.hr.util.tab;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.rmi.server.UID;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

// 如图片在本地不存在，则从数据库中的 ImagesList表查询相关数据
/*
 * ImagesList表中imagedata为image类型，insertIntoImagesList方法会将一个图片文件插入其中
 */

public class ImageCheck extends HttpServlet {

    /**
     * Suffix marking image requests. Both the file lookup and the redirect cut the path at
     * "."+imagehz, so /img/a.png.hrimg becomes /img/a.png; request paths must contain it.
     */
    public static String imagehz="hrimg";

    private static final String CONTENT_TYPE = "text/html; charset=GBK";
    /**
     * Column definitions passed to Constants.BuildCreateTabSql, each giving name, type and length
     * followed by two flags that builder interprets. savename is the lookup key used by getImage
     * and by the blob update.
     */
    public static String[][] ImagesList = {
        {"savename", "varchar", "50", "0", "1"},
        {"parentdesc", "varchar", "50", "1", "0"},
        {"imagename", "varchar", "200", "0", "0"},
        {"uploaddate", "varchar", "30", "1", "0"},
        {"userid", Constants.fieldTypeNumber, "10", "1", "0"},
        {"flag", Constants.fieldTypeNumber, "10", "1", "0"},
        {"imagedata", Constants.fieldTypeImage, "16", "1", "0"}
    };

    //Process the HTTP Get request
    //本地图片不存在时从数据库中取出，再重定向到图片地址
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

        String servletPath=request.getServletPath();
        String abspath=getServletContext().getRealPath(servletPath);
         int _index=abspath.indexOf("."+imagehz);
         abspath=abspath.substring(0, _index);
         // Only the file name is used as the database key, so rows are matched by savename
         // regardless of directory.
         File imagefile=new File(abspath);
        if (!imagefile.exists()) {
            //取图片并生成
            try {
                 BaseDataOP op = new BaseDataOP(getServletContext().getAttribute("mypool"));
                 // Any retrieval failure is ignored and the redirect below still runs.
                 ImageCheck.getImage(op, imagefile.getName(), imagefile.getAbsolutePath()); //将图片文件取到本地
       }catch (Exception ex1) {
     }

        }
        try{
             response.sendRedirect(request.getContextPath() + servletPath.substring(0,servletPath.indexOf("."+imagehz)));
       }catch(Exception ex){

       }
    }
             //Process the HTTP Post request
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        doGet(request, response);
    }

    /**
     * Each call creates a fresh UID, so the three printed names differ.
     */
    public static void main(String[] args) {
        new ImageCheck();
        System.out.println(ImageCheck.getImageName());
        System.out.println(ImageCheck.getImageName());
        System.out.println(ImageCheck.getImageName());
    }

    /**
     * Streams the imagedata column of the matching row into targetfile. Any failure is printed and
     * rethrown as a new Exception naming the image.
     */
    public static void getImage(BaseDataOP op, String saveimagename, String targetfile) throws Exception {
        try {
            String tabname=tab.get("ImagesList","RunInfo");
            //文件名来自请求路径，单引号需转义
            String safeName = saveimagename == null ? null : saveimagename.replace("'", "''");
            op.getBlobToFile("select imagedata from " + tabname + " where savename='" + safeName + "'", targetfile);

        } catch (Exception ex) {
            ex.printStackTrace();
            throw new Exception(saveimagename + ":图片文件不存在！");
        }

    }

    /**
     * Stores a file in two steps: first insert the metadata row without imagedata, then stream the
     * file into that row's imagedata by savename. The table is created in RunInfo on first use.
     * savename is the file's own name, which is what getImage later looks up.
     */
    public static void insertIntoImagesList(BaseDataOP op, String parentdesc, String upimagename, File imagefile, int userId, int flag) throws
            Exception {
        if (!imagefile.exists()) {
            throw new Exception("图片文件不存在！"+imagefile.getAbsolutePath());
        }

        String tabname = tab.get("ImagesList", "RunInfo");
        if (!op.ifExistsTab("ImagesList","RunInfo"))
             op.ExecSql(Constants.BuildCreateTabSql(tabname, ImagesList));

        String sql = "insert into " + tabname +
                "(savename,parentdesc,imagename,uploaddate,userid,flag)" +
                "values(?,?,?,?,?,?)";

        String savename = imagefile.getName();
        String uploaddate = Md5.date("yyyy-MM-dd HH:mm:ss");
        op.ExecSql(sql, new String[] {savename,parentdesc,upimagename,uploaddate,String.valueOf(userId),String.valueOf(flag)});
        //写入图片数据
        FileInputStream in = null;
        try {
            in = (new FileInputStream(imagefile));
            op.UpdateBlob("where savename='" + savename + "'", tabname, "imagedata", in);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
            } finally {

                // Closing in finally releases the file handle even when the blob write throws.
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException ex1) {
                }

            }
    }

    /**
     * Builds UID + "@" + local IP and returns its hex digest from Encry. If the host lookup fails,
     * traceNumber stays null and Md5.md5(32) supplies the name; if only hashing throws, the
     * unhashed UID@IP string is returned.
     */
    public static String getImageName (){
        String traceNumber = null;
        //由UID和本机IP生成唯一串
        try {
            String hostIp = InetAddress.getLocalHost().getHostAddress();
            UID uid = new UID();
            StringBuffer sb = new StringBuffer();
            sb.append(uid.toString());
            sb.append("@");
            sb.append(hostIp);
            traceNumber = sb.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            if (traceNumber != null) {
                Encry md5 = new Encry(traceNumber);
                md5.getDigest();
                traceNumber = md5.getStringDigest();

            }
        } catch (Exception ex1) {
            ex1.printStackTrace();

        }
        if (traceNumber==null) {
            traceNumber=Md5.md5(32);
        }
        return traceNumber;
    }
}

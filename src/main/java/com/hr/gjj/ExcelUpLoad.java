/*
 * Takes the files uploaded in an HTTP request, stores them under a directory built from
 * d.getGpkSavePath and a name starting with zfgjj, and imports each workbook through ImportExcel.
 * The original file name picks the import: nhdqc.xls goes to importNhdqc, grzhqk.xls goes to
 * importGrzhqk, and any other name stops with an exception. Files are handled in list order, so
 * files before an unrecognised one are already imported when the exception is thrown.
 */
package com.hr.gjj;

import com.hr.util.BaseDataOP;
import com.hr.util.FupLoadBase;
import com.hr.util.TableIndex;
import com.hr.util.d;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ExcelUpLoad extends BaseDataOP {
    Object pool = null;
    TableIndex index = null;
    ImportExcel ie = null;

    Object[] rowData = null;

    public ExcelUpLoad(Object pool) {
        super(pool);
        this.pool = pool;
        ie = new ImportExcel(pool);
    }

    /**
     * 作用：上传Excel文件，并插入模型数据表
     */
    public void excelUp(HttpServletRequest request,
                        HttpServletResponse response) throws Exception {
        // ---------------附件上传初始化开始
        String gpk = d.getGpkSavePath(this);
        String workPath = "zfgjj" + d.fgh();
        FupLoadBase fload = new FupLoadBase();
        String path = d.addPath(gpk, workPath);
        java.io.File f = new java.io.File(path);
        // The directory is created here so that it exists before getFiles runs against the path.
        f.mkdirs();
        fload.setPath(path);
        try {
            List al = fload.getFiles(request, response);
            ImportExcel ie = new ImportExcel(pool);
            for (int i = 0; i < al.size(); i++) {
                // Each entry is an Object array. Element 0 is read as the original file name and
                // element 1 as the stored file path.
                rowData = (Object[]) al.get(i);
                String RealName = (String) rowData[0];
                String filePath = (String) rowData[1];
                // The comparison is exact and case-sensitive, so a file named NHDQC.xls falls into
                // the error branch.
                if (RealName.equals("nhdqc.xls")) {
                    try {
                        ie.importNhdqc(filePath);
                    } catch (Exception ex1) {
                        throw ex1;
                    }
                } else if (RealName.equals("grzhqk.xls")) {
                    try {
                        ie.importGrzhqk(filePath);
                    } catch (Exception ex1) {
                        throw ex1;
                    }
                } else {
                    // The exception message is itself an HTML script snippet that shows a browser
                    // alert when written into a page.
                    throw new Exception(
                            "<SCRIPT language=javascript>window.alert('导入Excel文件错误，请重新正确选择!')</SCRIPT>");
                }
            }
        } catch (ServletException ex) {
            throw ex;
        } catch (IOException ex) {
            throw ex;
        } catch (Exception ex) {
            throw ex;
        }
    }
}
